/*
 * Lets a user type feedback and post it to the save-feedback endpoint. The view is inflated and
 * wired once per fragment instance, while each onCreateView sets the action bar and title through
 * the Communicator host cast in onAttach. Submit trims the text, JSON-quotes it, posts it and
 * shows the server's message.
 */
package com.pelsalia.mobileapp.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.pelsalia.mobileapp.R;
import com.pelsalia.mobileapp.interfaces.Communicator;
import com.pelsalia.mobileapp.models.CommonResponseModel;
import com.pelsalia.mobileapp.utils.APIs;
import com.pelsalia.mobileapp.utils.Constants;
import com.pelsalia.mobileapp.utils.VolleyHelper;

import org.json.JSONObject;

public class Feedback extends Fragment {
    private View view;
    private Context ctx;
    private Communicator comm;
    private EditText feedbackEt;
    private Button submitBtn;

    public Feedback() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        ctx = context;
        comm = (Communicator) ctx;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_feedback, container, false);

            feedbackEt = view.findViewById(R.id.feedbackEt);
            // The sample hint is cleared while the field has focus and put back when focus leaves.
            feedbackEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        feedbackEt.setHint("");
                    } else {
                        feedbackEt.setHint("Ex- Wow! Very useful app..");
                    }
                }
            });

            submitBtn = view.findViewById(R.id.submitBtn);
            // Each tap sends a new request with the field's current text.
            submitBtn.setOnClickListener(view -> {
                feedback();
            });
        }

        // Runs on every onCreateView, including when the cached view is reused.
        comm.setActionbarType(Constants.AB_NO_MENU_BACK);
        comm.setPageTitle("Feedback");
        comm.adjustActionBar("Feedback");
        return view;
    }

    private void feedback() {
        // The progress dialog is shown only while the activity is not finishing and is dismissed
        // in both callbacks.
        Dialog dialog = Constants.getProgressDialog(ctx);
        if (!comm.isActivityFinishing()) {
            dialog.show();
        }

        // Trimmed, then quoted, e.g. "  Great app " is sent as {"feedback": "Great app"}.
        String data = "{\n" +
                "\"feedback\": " + JSONObject.quote(feedbackEt.getText().toString().trim()) + "\n" +
                "}";
        VolleyHelper helper = new VolleyHelper.Builder(ctx)
                .setMethod(Request.Method.POST)
                .setDataString(data)
                .setUrl(APIs.getSaveFeedbackUrl())
                .setOnResponseHelper(new VolleyHelper.OnResponseHelper() {
                    @Override
                    public void onSuccess(String response) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        CommonResponseModel model = new Gson().fromJson(response,
                                CommonResponseModel.class);
                        // Both branches show the server's message and clear the field; the typed
                        // text stays only when the request fails, through onFailure.
                        if (model.getStatus() == 1) {
                            Constants.showToastShort(ctx, model.getMsg());
                            feedbackEt.setText("");
                        } else {
                            Constants.showToastShort(ctx, model.getMsg());
                            feedbackEt.setText("");
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // The error string from the helper is shown and the field keeps the text
                        // for another try.
                        Constants.showToastShort(ctx, error);
                    }
                }).build();
        helper.execute();
    }
}
