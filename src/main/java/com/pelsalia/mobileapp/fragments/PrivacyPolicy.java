/*
 * Fetches the privacy policy from the server and shows it, rendered from HTML, in a single
 * TextView. privacy() runs on every onCreateView, so the policy is requested again each time the
 * page is shown, while the inflated view itself is kept and reused. A progress dialog covers the
 * request and is dismissed on success and on failure.
 */
package com.pelsalia.mobileapp.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.pelsalia.mobileapp.R;
import com.pelsalia.mobileapp.interfaces.Communicator;
import com.pelsalia.mobileapp.models.AboutPrivacyTermsModel;
import com.pelsalia.mobileapp.utils.APIs;
import com.pelsalia.mobileapp.utils.Constants;
import com.pelsalia.mobileapp.utils.VolleyHelper;

public class PrivacyPolicy extends Fragment {

    private Context ctx;
    private Communicator comm;
    private View view;
    private TextView privacyTv;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        ctx = context;
        // The host activity must implement Communicator or this cast throws ClassCastException.
        comm = (Communicator) context;

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated once; later calls reuse the same view.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_privacy_policy, container, false);
        }

        privacy();

        comm.setActionbarType(Constants.AB_NO_MENU_BACK);
        comm.adjustActionBar("Privacy");
        comm.setPageTitle("Privacy policy");
        return view;
    }

    private void privacy() {
        // Looked up on each call; the view it comes from is the same cached one.
        privacyTv = view.findViewById(R.id.privacyTv);
        Dialog dialog = Constants.getProgressDialog(ctx);
        if (!comm.isActivityFinishing()) {
            dialog.show();
        }
        new VolleyHelper.Builder(ctx)
                .setMethod(Request.Method.GET)
                .setUrl(APIs.getPrivacyPolicyUrl())
                .setOnResponseHelper(new VolleyHelper.OnResponseHelper() {
                    @Override
                    public void onSuccess(String response) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        AboutPrivacyTermsModel privacyTermsModel = new Gson().fromJson(response, AboutPrivacyTermsModel.class);
                        // Status 1 carries the policy text in the payload; any other status only
                        // toasts the message and leaves the TextView as it was.
                        if (privacyTermsModel.getStatus() == 1) {
                            // The two-argument Html.fromHtml exists from API 24 (N); older devices
                            // use the one-argument form.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                privacyTv.setText(Html.fromHtml(privacyTermsModel.getPayload().getPrivacyPolicy(), Html.FROM_HTML_MODE_LEGACY));
                            } else {
                                privacyTv.setText(Html.fromHtml(privacyTermsModel.getPayload().getPrivacyPolicy()));
                            }
                        } else {
                            Constants.showToastShort(ctx, privacyTermsModel.getMsg());
                        }

                    }

                    @Override
                    public void onFailure(String error) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Constants.showToastShort(ctx, error);
                    }
                })
                .build()
                .execute();
    }
}
