/*
 * Runs the sign-up screen. It validates the phone, email and password fields. It then merges them
 * with identity values read from the launching Intent's extras and an optional referral code, and
 * POSTs the result as JSON through VolleyHelper. getBundleData runs in onCreate, so the name,
 * gender, address and related fields are set before saveUserData reads them; without extras they
 * stay null. If the response has status 1, the screen stores the login flag, user model and auth
 * token in the shared prefs, then opens Home and clears the task stack. Two eye icons toggle
 * whether each password field hides its text.
 */
package com.pelsalia.mobileapp.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.pelsalia.mobileapp.R;
import com.pelsalia.mobileapp.models.RegisterResponseModel;
import com.pelsalia.mobileapp.utils.APIs;
import com.pelsalia.mobileapp.utils.Constants;
import com.pelsalia.mobileapp.utils.VolleyHelper;

import org.json.JSONObject;

public class Register extends AppCompatActivity implements View.OnClickListener {

    private ImageView backIv, pwsVisibility, cnfPwsVisibility;
    private EditText emailEt, mobEt, pwsEt, cnfrmEt, refByEt;
    private Button saveBtn;
    /**
     * Set only by getBundleData from the launching extras. They are sent unchanged in the sign-up
     * body, and userType is also passed on to Home.
     */
    private String userType, uid, name, gender, dob, adrs, dist, state, pin;
    private static final String TAG = "Register";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initViews();
        initClicks();
        // The toolbar back arrow behaves like the system back action.
        backIv.setOnClickListener(v -> onBackPressed());
        getBundleData();
    }

    private void initClicks() {
        saveBtn.setOnClickListener(this);
        pwsVisibility.setOnClickListener(this);
        cnfPwsVisibility.setOnClickListener(this);
    }

    private void initViews() {
        backIv = findViewById(R.id.backIv);
        emailEt = findViewById(R.id.emailEt);
        mobEt = findViewById(R.id.mobEt);
        pwsEt = findViewById(R.id.pwsEt);
        cnfrmEt = findViewById(R.id.cnfrmPwsEt);
        saveBtn = findViewById(R.id.saveBtn);
        pwsVisibility = findViewById(R.id.pwsVisibilityIv);
        cnfPwsVisibility = findViewById(R.id.cnfPwsVisibilityIv);
        refByEt = findViewById(R.id.refByEt);
    }

    private void getBundleData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // userType is upper-cased before being sent and forwarded. For gender, only the exact
            // value "M" becomes "MALE"; any other value, such as "F" or "m", becomes "FEMALE".
            userType = bundle.getString("userType").toUpperCase();
            uid = bundle.getString("uid");
            name = bundle.getString("name");
            gender = bundle.getString("gender").equals("M") ? "MALE" : "FEMALE";
            dob = bundle.getString("dob");
            adrs = bundle.getString("adrs");
            dist = bundle.getString("dist");
            state = bundle.getString("state");
            pin = bundle.getString("pin");
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. The three checks are independent, and each view id
        // matches at most one of them.
        if (v.getId() == R.id.saveBtn) {
            // validate shows its own toasts. saveUserData, and so the network call, only runs when
            // every field group passes.
            if (validate(mobEt.getText().toString(), emailEt.getText().toString(), pwsEt.getText().toString(), cnfrmEt.getText().toString())) {
                saveUserData(mobEt.getText().toString(), emailEt.getText().toString(), pwsEt.getText().toString());
            }
        }
        if (v.getId() == pwsVisibility.getId()) {
            // The toggle compares against the exact TEXT|PASSWORD combination. Any other current
            // input type takes the else branch, so the first tap on such a field hides the text.
            // The open-eye icon marks visible text.
            if (pwsEt.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                pwsEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                pwsVisibility.setImageResource(R.drawable.ic_visibility_64);
            } else {
                pwsEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                pwsVisibility.setImageResource(R.drawable.ic_visibility_off_24);
            }
        }
        if (v.getId() == cnfPwsVisibility.getId()) {
            if (cnfrmEt.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                cnfrmEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                cnfPwsVisibility.setImageResource(R.drawable.ic_visibility_64);
            } else {
                cnfrmEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                cnfPwsVisibility.setImageResource(R.drawable.ic_visibility_off_24);
            }
        }
    }

    /**
     * All three field groups are checked without returning early, so each failing group shows its
     * own toast. The counters only record that a group failed. For the phone, "12345" fails the
     * length check, while "98765abcde" passes length but fails Patterns.PHONE. Only the pattern
     * and email-format failures move focus to the field.
     */
    private boolean validate(String phNo, String email, String pws, String cnfpws) {

        int invalidPhNo = 0, invalidMail = 0, invalidPws = 0;
        /*phone field validations*/
        if (phNo.isEmpty()) {
            Constants.showToastShort(this, "Phone number can not be Empty");
            invalidPhNo++;
        } else if (phNo.length() < 10) {
            Constants.showToastShort(this, "Less than 10 digits are entered");
            invalidPhNo++;
        } else if (!Patterns.PHONE.matcher(phNo).matches()) {
            Constants.showToastShort(this, "Invalid phone number");
            mobEt.requestFocus();
            if (!phNo.isEmpty()) mobEt.setSelection(phNo.length());
            invalidPhNo++;
        }

        /*email field validations*/
        if (email.isEmpty()) {
            Constants.showToastShort(this, "Email address can not be Empty");
            invalidMail++;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            Constants.showToastShort(this, "Invalid email address");
            emailEt.requestFocus();
            invalidMail++;
        }

        /*password field validations*/
        if (pws.isEmpty()) {
            Constants.showToastShort(this, "Password can not be Empty");
            invalidPws++;
        } else {
            // Length and match are checked separately, so a password "abc" with confirmation "abd"
            // raises two toasts.
            if (pws.length() < 6) {
                Constants.showToastShort(this, "Password must be Atleast 6 characters");
                invalidPws++;
            }
            if (!pws.equals(cnfpws)) {
                Constants.showToastShort(this, "Confirm password is not matched");
                invalidPws++;
            }
        }
        // True only when no counter was incremented in any group.
        return invalidPhNo == 0 && invalidMail == 0 && invalidPws == 0;
    }

    // Escapes a value as a JSON string literal so input cannot break out of its field
    private static String jsonString(String value) {
        // JSONObject.quote escapes quotes, backslashes and control characters and wraps the value
        // in quotes. String.valueOf turns a null field into the text "null", which is then sent as
        // a string.
        return JSONObject.quote(String.valueOf(value));
    }

    private void saveUserData(String mobNo, String email, String pws) {
        // The progress dialog is shown only while the activity is not finishing. Both callbacks
        // dismiss it before acting.
        Dialog dialog = Constants.getProgressDialog(this);
        if (!isFinishing()) {
            dialog.show();
        }

        // The body is built by concatenation, with every user-entered or extras value passed
        // through jsonString so it stays inside its own string. The referral code is trimmed, so a
        // blank field sends "". adminHelper is always the fixed "NA".
        String data = "{\n" +
                "\"name\": " + jsonString(name) + ",\n" +
                "\"phone\":" + jsonString(mobNo) + ",\n" +
                "\"email\":" + jsonString(email) + ",\n" +
                "\"password\":" + jsonString(pws) + ",\n" +
                "\"userType\":" + jsonString(userType) + ",\n" +
                "\"adharCardNo\":" + jsonString(uid) + ",\n" +
                "\"gender\":" + jsonString(gender) + ",\n" +
                "\"dob\":" + jsonString(dob) + ",\n" +
                "\"address\":" + jsonString(adrs) + ",\n" +
                "\"district\":" + jsonString(dist) + ",\n" +
                "\"state\":" + jsonString(state) + ",\n" +
                "\"pincode\":" + jsonString(pin) + ",\n" +
                "\"referralCode\":" + jsonString(refByEt.getText().toString().trim()) + ",\n" +
                "\"adminHelper\":\"NA\"\n" +
                "}";

        new VolleyHelper.Builder(this)
                .setMethod(Request.Method.POST)
                .setDataString(data)
                .setUrl(APIs.getSignUpUrl())
                .setOnResponseHelper(new VolleyHelper.OnResponseHelper() {
                    @Override
                    public void onSuccess(String response) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // Gson maps the raw response onto RegisterResponseModel, and status 1 is
                        // the only value treated as success.
                        RegisterResponseModel responseModel = new Gson().fromJson(response, RegisterResponseModel.class);
                        if (responseModel.getStatus() == 1) {
                            Constants.getPrefs().setLoggedIn(true);
                            Constants.getPrefs().setUserModel(responseModel.getPayload().getUserModel());
                            // The stored token joins type and value with a space; for example,
                            // type "Bearer" and token "abc" give "Bearer abc".
                            Constants.getPrefs().setAuthToken(responseModel.getPayload().getTokenType() + " " + responseModel.getPayload().getToken());
                            startActivity(new Intent(Register.this, Home.class).putExtra("userType", userType));
                            // finishAffinity drops this activity and the ones below it in the
                            // task, so pressing back from Home does not return to the sign-up or
                            // scan screens.
                            finishAffinity();
                        } else {
                            // On a non-success status, the server's msg is shown and the user
                            // stays on the form to retry.
                            Constants.showToastShort(Register.this, responseModel.getMsg());
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // The error text from VolleyHelper is shown as-is after the dialog closes.
                        Constants.showToastShort(Register.this, error);
                    }
                })
                .build()
                .execute();
    }
}
