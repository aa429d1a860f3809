/*
 * Lets the user enter a new mobile number, checks it locally and posts it to the server. The
 * stored user model gets the number only when the server reports success. A submit click runs
 * validate first and calls changeMobileNo only when validate returns true.
 */
package com.pelsalia.mobileapp.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Patterns;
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
import com.pelsalia.mobileapp.models.UserModel;
import com.pelsalia.mobileapp.utils.APIs;
import com.pelsalia.mobileapp.utils.Constants;
import com.pelsalia.mobileapp.utils.VolleyHelper;

import org.json.JSONObject;

public class UpdateMobileNoFrag extends Fragment implements View.OnClickListener {
    private View view;
    private Context ctx;
    private Communicator comm;
    private final String fragname = "CHANGE MOBILE NO";

    private EditText phoneNoEt;
    private Button submitBtn;


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        ctx = context;
        comm = (Communicator) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views and the click listener are set up only on the first inflation; afterwards the
        // cached view is returned with the typed text still in it.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_update_mobile_no, container, false);
            initViews();
            initClicks();
        }
        comm.adjustActionBar(fragname);
        comm.setActionbarType(Constants.AB_NO_MENU_BACK);
        comm.setPageTitle("UPDATE MOBILE NO");
        return view;
    }

    private void initClicks() {
        submitBtn.setOnClickListener(this);
    }

    private void initViews() {
        phoneNoEt = view.findViewById(R.id.phoneNoEt);
        submitBtn = view.findViewById(R.id.submitBtn);
    }


    @Override
    public void onClick(View v) {
        // submitBtn is the only view that initClicks registers with this listener.
        if (v.equals(submitBtn)) {
            if (validate(phoneNoEt.getText().toString())) {
                changeMobileNo(phoneNoEt.getText().toString());
            }
        }
    }

    /**
     * Checks run in order and stop at the first failure, which toasts a reason, focuses the field
     * and returns false. Length counts every character: "98765 4321" has 10 and passes, "12345"
     * fails the length check, and "abcdefghij" passes length but fails Patterns.PHONE, which
     * expects digits with an optional leading + and separators such as spaces, dashes or dots.
     */
    private boolean validate(String mobileNo) {

        if (mobileNo.isEmpty()) {
            Constants.showToastShort(ctx, "Mobile can not be empty");
            phoneNoEt.requestFocus();
            return false;
        } else if (mobileNo.length() < 10) {
            Constants.showToastShort(ctx, "Less than 10 digits are entered");
            phoneNoEt.requestFocus();
            return false;
        } else if (!Patterns.PHONE.matcher(mobileNo).matches()) {
            Constants.showToastShort(ctx, "Invalid phone number");
            phoneNoEt.requestFocus();
            return false;
        }
        return true;
    }

    private void changeMobileNo(final String mobile) {
        Dialog dialog = Constants.getProgressDialog(ctx);
        // The dialog is shown only if the host is not finishing; both callbacks dismiss it if it
        // is showing.
        if (!comm.isActivityFinishing())
            dialog.show();
        // The number is sent as a JSON string, exactly as typed, so whatever the phone pattern
        // accepts (a "+", spaces, dashes, leading zeros) reaches the server unchanged.
        String dataString = "{\n" +
                "\"phone\":" + JSONObject.quote(mobile) + "\n" +
                "}";
        new VolleyHelper.Builder(ctx)
                .setMethod(Request.Method.POST)
                .setDataString(dataString)
                .setUrl(APIs.getUpdatePhoneNoUrl())
                .setOnResponseHelper(new VolleyHelper.OnResponseHelper() {
                    @Override
                    public void onSuccess(String response) {
                        if (dialog.isShowing())
                            dialog.dismiss();
                        CommonResponseModel model = new Gson().fromJson(response, CommonResponseModel.class);
                        // On status 1 the server message is toasted and the stored user is
                        // updated; on any other status only the message is shown.
                        if (model.getStatus() == 1) {
                            Constants.showToastShort(ctx, model.getMsg());
                            // The locally stored user is updated only after the server reports
                            // status 1, and it keeps the text as entered, as it was sent.
                            UserModel userModel = Constants.getPrefs().getUserModel();
                            userModel.setPhone(mobile);
                            Constants.getPrefs().setUserModel(userModel);
                        } else {
                            Constants.showToastShort(ctx, model.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        if (dialog.isShowing())
                            dialog.dismiss();
                        Constants.showToastShort(ctx, error);
                    }
                })
                .build().execute();
    }
}
