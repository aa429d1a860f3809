/*
 * Shows the About Us text fetched from the server. The host activity is cast to Communicator on
 * attach, and onCreateView starts the request and sets up the action bar. aboutUs shows a progress
 * dialog and issues a GET through VolleyHelper. On success it parses the JSON into
 * AboutPrivacyTermsModel and renders its HTML payload; otherwise it toasts the server message or
 * the error text.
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

public class About extends Fragment {
    private static final String TAG = "About";
    private Context ctx;
    private Communicator comm;
    private View view;
    private TextView aboutTv;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        ctx = context;
        // This throws ClassCastException if the host activity does not implement Communicator.
        comm = (Communicator) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached in the field, so coming back from the back stack reuses it;
        // the request still runs on every onCreateView call.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_about, container, false);
        }
        aboutUs(view);
        comm.setActionbarType(Constants.AB_NO_MENU_BACK);
        comm.setPageTitle("About Us");
        comm.adjustActionBar("About");
        return view;
    }

    private void aboutUs(View v)
    {
        aboutTv = v.findViewById(R.id.aboutTv);
        Dialog dialog = Constants.getProgressDialog(ctx);
        // Showing a dialog over a finishing activity can fail with a bad window token, so the
        // dialog is skipped then; the request is still sent.
        if (!comm.isActivityFinishing())
            dialog.show();
        new VolleyHelper.Builder(ctx)
                .setMethod(Request.Method.GET)
                .setUrl(APIs.getAboutUsUrl())
                .setOnResponseHelper(new VolleyHelper.OnResponseHelper() {
                    @Override
                    public void onSuccess(String response) {
                        if(dialog.isShowing())
                            dialog.dismiss();
                        AboutPrivacyTermsModel obj = new Gson().fromJson(response,AboutPrivacyTermsModel.class);
                        // Status 1 means the payload holds the text; any other status shows the
                        // server's msg instead.
                        if(obj.getStatus()==1)
                        {
                            // The two-argument fromHtml with FROM_HTML_MODE_LEGACY exists only
                            // from API 24; older devices use the one-argument form.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                            {
                                aboutTv.setText(Html.fromHtml(obj.getPayload().getAboutUs(),Html.FROM_HTML_MODE_LEGACY));
                            }
                            else {
                                aboutTv.setText(Html.fromHtml(obj.getPayload().getAboutUs()));
                            }
                        }
                        else
                            Constants.showToastShort(ctx,obj.getMsg());
                    }

                    @Override
                    public void onFailure(String error) {
                        if(dialog.isShowing())
                            dialog.dismiss();
                        Constants.showToastShort(ctx,error);
                    }
                })
                .build()
                .execute();
    }
}
