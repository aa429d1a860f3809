/*
 * Fetches the terms and conditions text from the server and shows it as HTML in a single text
 * view, with the action bar set to a back button and a fixed title.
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
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.pelsalia.mobileapp.R;
import com.pelsalia.mobileapp.interfaces.Communicator;
import com.pelsalia.mobileapp.models.AboutPrivacyTermsModel;
import com.pelsalia.mobileapp.utils.APIs;
import com.pelsalia.mobileapp.utils.Constants;
import com.pelsalia.mobileapp.utils.VolleyHelper;

public class Terms extends Fragment {
    private Context ctx;
    private Communicator comm;
    private View view;
    private TextView termsTv;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        ctx = context;
        comm = (Communicator) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once, but term() runs on every onCreateView, so the text is fetched
        // again each time the screen is shown.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_terms, container, false);
        }
        term();
        comm.adjustActionBar("Terms");
        comm.setActionbarType(Constants.AB_NO_MENU_BACK);
        comm.setPageTitle("Terms and Conditions");
        return view;
    }

    private void term() {
        // The text view is looked up from the cached view on each call.
        termsTv = view.findViewById(R.id.termsTv);
        Dialog dialog = Constants.getProgressDialog(ctx);
        if (!comm.isActivityFinishing())
            dialog.show();
        new VolleyHelper.Builder(ctx)
                .setMethod(Request.Method.GET)
                .setUrl(APIs.getTermsConditionsUrl())
                .setOnResponseHelper(new VolleyHelper.OnResponseHelper() {
                    @Override
                    public void onSuccess(String response) {
                        if (dialog.isShowing())
                            dialog.dismiss();
                        AboutPrivacyTermsModel model = new Gson().fromJson(response, AboutPrivacyTermsModel.class);
                        // Status 1 shows the text; any other status only toasts the message and
                        // leaves whatever text was there.
                        if (model.getStatus() == 1) {
                            // From API 24 (N), the flag-taking fromHtml is used in legacy mode,
                            // which separates block elements with blank lines as the one-argument
                            // call does; earlier releases have only the one-argument call.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                termsTv.setText(Html.fromHtml(model.getPayload().getTermsCondition(), Html.FROM_HTML_MODE_LEGACY));
                            } else {
                                termsTv.setText(Html.fromHtml(model.getPayload().getTermsCondition()));
                            }
                        } else {
                            Constants.showToastShort(ctx, model.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        if (dialog.isShowing())
                            dialog.dismiss();
                        // A network failure only toasts the error; the text view keeps its current
                        // content.
                        Constants.showToastShort(ctx, error);
                    }
                })
                .build().execute();
    }
}
