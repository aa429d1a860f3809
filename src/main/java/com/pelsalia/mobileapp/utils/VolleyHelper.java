/*
 * Sends one HTTP request through Volley and reports the outcome to a callback as a single string.
 * A Builder collects the context, method, URL, body and extra headers, and build() adds fixed
 * headers (auth token, JSON content type and accept, version, device description). execute()
 * checks connectivity, then queues a non-caching StringRequest on a queue shared by the whole app.
 * A reply is read with Gson into SimpleResponseModel: status 1 hands the raw body to onSuccess,
 * while other statuses, unparsable JSON and network errors become onFailure messages, and some of
 * those clear stored preferences.
 */
package com.pelsalia.mobileapp.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import androidx.annotation.IntDef;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.pelsalia.mobileapp.R;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VolleyHelper {

    private static final String TAG = "VolleyHelper";

    /**
     * Lint-only check that limits setMethod to GET or POST; with SOURCE retention nothing is
     * enforced at runtime.
     */
    @IntDef({Request.Method.GET, Request.Method.POST})
    @Retention(RetentionPolicy.SOURCE)
    private @interface RequestMethod {
    }

    /** One request queue for the whole app, made on the first request from the application context. */
    private static RequestQueue requestQueue;

    private Context ctx;
    private int method;
    /**
     * This is the Builder's own map, not a copy, so the fixed entries put below are also written
     * into the Builder's map.
     */
    private Map<String, String> header;
    private String url, dataString;
    private OnResponseHelper helper;

    private VolleyHelper() {
    }

    private VolleyHelper(Context ctx, int method, Map<String, String> header, String url, String dataString, OnResponseHelper helper) {
        this.ctx = ctx;
        this.method = method;
        this.header = header;
        this.url = url;
        this.dataString = dataString;
        this.helper = helper;
        // These puts run after the custom headers, so a custom header with the same key, such as
        // "Accept", is replaced.
        this.header.put("Authorization", Constants.getPrefs().getAuthToken());
        this.header.put("Content-Type", "application/json");
        this.header.put("Accept", "application/json");
        this.header.put("versionName", "1.0.1");
        this.header.put("brandModel", (Build.MANUFACTURER + ", " + Build.BRAND + ", " + Build.MODEL));
    }

    /**
     * Synchronized so that two threads making their first request at the same time still create
     * only one queue.
     */
    private static synchronized RequestQueue getRequestQueue(Context ctx) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(ctx.getApplicationContext());
        }
        return requestQueue;
    }

    @SuppressWarnings("all")
    public void execute() {
        // When offline, onFailure is called at once on the calling thread and nothing is queued.
        if (isOnline()) {
            // The app's one queue (its dispatcher threads serve every request); its cache is
            // cleared on each call.
            RequestQueue queue = getRequestQueue(ctx);
            queue.getCache().clear();
            StringRequest req = new StringRequest(method, url,
                    response -> {
                        Log.e(TAG, "URL => " + url);
                        Log.e(TAG, "DataString => " + dataString);
                        Log.e(TAG, "Response => " + response);
                        try {
                            // Gson fills only fields named status, msg and payload; if "status" is
                            // absent it stays 0 and the reply takes the failure branch.
                            final SimpleResponseModel data = new Gson().fromJson(response, SimpleResponseModel.class);
                            // Status 1 is the only success value; the raw string is passed on, so
                            // callers parse their own model from it.
                            if (data.getStatus() == 1) {
                                helper.onSuccess(response);
                            } else {
                                helper.onFailure(data.getMsg());
                            }
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            Log.e(TAG, "execute: ", e);
                            helper.onFailure(ctx.getString(R.string.something_went_wrong));
                        }
                    }, error -> {
                Log.e(TAG, "URL => " + url);
                Log.e(TAG, "DataString => " + dataString);
                String msg;
                // Messages are matched as lowercase substrings. Both checks run in order, so a
                // message that matches both ends with the disabled-account text.
                if (error.getLocalizedMessage() != null) {
                    msg = error.getLocalizedMessage();
                    if (msg.toLowerCase().contains("unable to resolve host") || msg.toLowerCase().contains("connection closed by peer")) {
                        msg = "Could not connect to the server. Please check your internet connection.";
                    }
                    // Clears the stored preferences, including what getAuthToken reads, so later
                    // requests carry no old token.
                    if (msg.toLowerCase().contains("blocked") || msg.toLowerCase().contains("unauthorized")) {
                        Constants.getPrefs().clearPrefs();
                        msg = "Your account is temporarily disabled. Please contact with administration.";
                    }
                } else {
                    // With no message, the server's error body is read instead; a null
                    // networkResponse throws NullPointerException, which gives the generic
                    // message.
                    try {
                        String errorBody = new String(error.networkResponse.data);
                        Log.e(TAG, "ErrorBody => " + errorBody);
                        // Parsing comes before the keyword checks, so a body that is not JSON gets
                        // the generic message even when it contains "Unauthenticated".
                        JSONObject object = new JSONObject(errorBody);
                        if (errorBody.contains("Unauthenticated") || errorBody.contains("Token has expired")) {
                            Constants.getPrefs().clearPrefs();
                            msg = "Unauthorized. Please login again";
                        } else if (errorBody.contains("payload") && errorBody.contains("verrors")) {
                            msg = object.getJSONObject("payload").getString("verrors");
                        } else {
                            msg = ctx.getString(R.string.something_went_wrong);
                        }
                    } catch (JSONException | NullPointerException e) {
                        e.printStackTrace();
                        Log.e(TAG, "execute: ", e);
                        msg = ctx.getString(R.string.something_went_wrong);

                    }
                }
                // Every error path reaches this one onFailure call, so each failed request reports
                // exactly once.
                helper.onFailure(msg);
                Log.e(TAG, "Error msg => " + msg);
            }) {
                @Override
                public byte[] getBody() {
                    // The body is the data string encoded with the platform's default charset.
                    return dataString.getBytes();
                }

                @Override
                public Map<String, String> getHeaders() {
                    // Returns the shared map, with the custom headers plus the fixed ones added in
                    // the constructor.
                    return header;
                }
            };
            // Set before add(), so the request goes straight to the network: in the app's one
            // queue a request still waiting for the cache would be held back behind another in
            // flight to the same URL, and could be handed that request's reply.
            req.setShouldCache(false);
            queue.add(req);
        } else {
            helper.onFailure(ctx.getResources().getString(R.string.error_internet_unavailable));
        }
    }

    /**
     * A network that is still connecting counts as online, and a missing ConnectivityManager
     * counts as offline.
     */
    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = null;
        if (cm != null) {
            netInfo = cm.getActiveNetworkInfo();
        }
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Each execute() with a non-null helper calls exactly one of these once; success receives the
     * raw body and failure receives a readable message.
     */
    public interface OnResponseHelper {
        void onSuccess(String body);

        void onFailure(String msg);
    }

    /**
     * Defaults are GET, an empty URL and body, and no helper; the helper should be set before
     * execute(), because every path calls it.
     */
    public static class Builder {
        private final Context ctx;
        private final Map<String, String> header = new HashMap<>();
        @RequestMethod
        private int method = Request.Method.GET;
        private String url = "", dataString = "";
        private OnResponseHelper helper;

        public Builder(Context ctx) {
            this.ctx = ctx;
        }

        public Builder setMethod(@RequestMethod int method) {
            this.method = method;
            return this;
        }

        /**
         * A repeated key keeps its last value, and the keys the constructor sets are overwritten
         * at build time.
         */
        public Builder setCustomHeaderProperties(String key, String value) {
            this.header.put(key, value);
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setDataString(String dataString) {
            this.dataString = dataString;
            return this;
        }

        public Builder setOnResponseHelper(OnResponseHelper helper) {
            this.helper = helper;
            return this;
        }

        /**
         * Each build passes the same header map, so instances built from one Builder share and
         * change the same headers.
         */
        public VolleyHelper build() {
            return new VolleyHelper(ctx, method, header, url, dataString, helper);
        }
    }

    /**
     * Fields start with defaults, so any that are missing from the JSON keep 0, an empty string or
     * an empty Payload rather than null.
     */
    public static class SimpleResponseModel implements Serializable {
        private int status = 0;
        private String msg = "";
        private Payload payload = new Payload();

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public Payload getPayload() {
            return payload;
        }

        public void setPayload(Payload payload) {
            this.payload = payload;
        }

        /**
         * Only payload keys with these exact names are filled; every other key in the payload is
         * ignored.
         */
        public static class Payload implements Serializable {
            private String userId = "";
            private String otp = "";
            private String aboutUs = "";
            private String privacyPolicy = "";
            private String termsCondition = "";
            private String resume = "";

            public String getUserId() {
                return userId;
            }

            public void setUserId(String userId) {
                this.userId = userId;
            }

            public String getOtp() {
                return otp;
            }

            public void setOtp(String otp) {
                this.otp = otp;
            }

            public String getAboutUs() {
                return aboutUs;
            }

            public void setAboutUs(String aboutUs) {
                this.aboutUs = aboutUs;
            }

            public String getPrivacyPolicy() {
                return privacyPolicy;
            }

            public void setPrivacyPolicy(String privacyPolicy) {
                this.privacyPolicy = privacyPolicy;
            }

            public String getTermsCondition() {
                return termsCondition;
            }

            public void setTermsCondition(String termsCondition) {
                this.termsCondition = termsCondition;
            }

            public String getResume() {
                return resume;
            }

            public void setResume(String resume) {
                this.resume = resume;
            }
        }
    }
}
