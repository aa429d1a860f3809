/*
 * Lets the signed-in user change their password. onClick reads the three fields and passes them to
 * validate, which checks them in order and stops at the first failure with a toast. Only then does
 * changePassword POST the current and new password as JSON through VolleyHelper, showing a
 * progress dialog while it runs and toasting the server's msg or the error text. The layout is
 * inflated and wired once and kept in a field, while the action bar is set again on every
 * onCreateView.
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

public class ChangePasswordFrag extends Fragment implements View.OnClickListener {

    private Context ctx;
    /**
     * This name is passed to adjustActionBar; the visible title is set separately in onCreateView.
     */
    private final String fragname = "Manage Password";
    private Communicator comm;
    private View view;
    private EditText oldPassEt, newPassEt, cnfPassEt;
    private Button submitBtn;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        ctx = context;
        comm = (Communicator) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views and the listener are bound only on first inflation; when the user returns from the
        // back stack, the cached view still holds the text they typed.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_change_password, container, false);
            initViews();
            initClicks();
        }
        comm.adjustActionBar(fragname);
        comm.setActionbarType(Constants.AB_NO_MENU_BACK);
        comm.setPageTitle("Manage Password");
        return view;
    }

    private void initViews() {
        oldPassEt = view.findViewById(R.id.oldPassEt);
        newPassEt = view.findViewById(R.id.newPassEt);
        cnfPassEt = view.findViewById(R.id.cnfPassEt);
        submitBtn = view.findViewById(R.id.submitBtn);
    }

    private void initClicks() {
        submitBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The submit button is the only view registered with this listener.
        if (v.equals(submitBtn)) {
            if (validate(oldPassEt.getText().toString(), newPassEt.getText().toString(), cnfPassEt.getText().toString())) {
                changePassword(oldPassEt.getText().toString(), newPassEt.getText().toString());
            }
        }
    }

    /**
     * Checks run in a fixed order and only the first failure is reported. For example, old "a",
     * new "abc" and confirm "abc" fail at the length check with the 8-character message, before
     * the match is compared. Length counts Java chars, and spaces are not trimmed.
     */
    private boolean validate(String oldPass, String newPass, String cnfPass) {
        if (oldPass.isEmpty()) {
            Constants.showToastShort(ctx, "Old password can not be empty");
            return false;
        }
        if (newPass.isEmpty()) {
            Constants.showToastShort(ctx, "New password can not be empty");
            return false;
        }
        if (newPass.length() < 8) {
            Constants.showToastShort(ctx, "New password should be at least 8 characters");
            return false;
        }
        if (cnfPass.isEmpty()) {
            Constants.showToastShort(ctx, "Confirm password can not be empty");
            return false;
        }
        // The comparison is exact and case-sensitive.
        if (!newPass.equals(cnfPass)) {
            Constants.showToastShort(ctx, "Confirm Password does not match");
            return false;
        }
        return true;
    }

    private void changePassword(String oldPass, String newPass) {
        Dialog dialog = Constants.getProgressDialog(ctx);
        if (!comm.isActivityFinishing())
            dialog.show();
        // passwords are quoted and escaped so any character stays valid JSON
        String dataString = "{\n" +
                "\"currentPassword\":" + JSONObject.quote(oldPass) + ",\n" +
                "\"newPassword\":" + JSONObject.quote(newPass) + "\n" +
                "}";
        // Success and failure both dismiss the progress dialog first. The fields are not cleared
        // afterwards, so the same text stays on screen whatever the outcome.
        new VolleyHelper.Builder(ctx)
                .setMethod(Request.Method.POST)
                .setDataString(dataString)
                .setUrl(APIs.getChangePasswordUrl())
                .setOnResponseHelper(new VolleyHelper.OnResponseHelper() {
                    @Override
                    public void onSuccess(String response) {
                        if (dialog.isShowing())
                            dialog.dismiss();
                        // Whatever the status, the user sees the server's msg.
                        CommonResponseModel model = new Gson().fromJson(response, CommonResponseModel.class);
                        if (model.getStatus() == 1)
                            Constants.showToastShort(ctx, model.getMsg());
                        else
                            Constants.showToastShort(ctx, model.getMsg());
                    }

                    @Override
                    public void onFailure(String error) {
                        if (dialog.isShowing())
                            dialog.dismiss();
                        Constants.showToastShort(ctx, error);
                    }
                })
                .build()
                .execute();
    }
}
