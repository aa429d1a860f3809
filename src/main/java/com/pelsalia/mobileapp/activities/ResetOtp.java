/*
 * Last step of a password reset. The screen takes a userId and otp from the launching Intent, asks
 * for a new password twice, validates it, and POSTs userId, otp and password as JSON to the
 * reset-password URL. On status 1 it finishes and opens Login; otherwise it shows the server's
 * message and stays open. Without extras, userId stays 0 and otp stays null, and those values are
 * what gets submitted.
 */
package com.pelsalia.mobileapp.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.pelsalia.mobileapp.R;
import com.pelsalia.mobileapp.models.CommonResponseModel;
import com.pelsalia.mobileapp.utils.APIs;
import com.pelsalia.mobileapp.utils.Constants;
import com.pelsalia.mobileapp.utils.VolleyHelper;

import org.json.JSONObject;

public class ResetOtp extends AppCompatActivity {

    private EditText newPassEt, cnfPassEt;
    private Button submitBtn;
    /**
     * Bundle.getInt returns 0 when the key is missing.
     */
    int userId;
    String otp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_otp);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            userId = extras.getInt("userId");
            otp = extras.getString("otp");

        }
        newPassEt = findViewById(R.id.newPassEt);
        cnfPassEt = findViewById(R.id.cnfPassEt);
        submitBtn = findViewById(R.id.submitBtn);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network call is made only after validate passes, with the text read at the
                // moment of the click.
                if(validate(newPassEt.getText().toString(), cnfPassEt.getText().toString())){
                    resetPassword(userId, newPassEt.getText().toString());
                }
            }
        });
    }
    /**
     * Stops at the first failed rule, so only one toast appears. Here the minimum is 8 characters,
     * so "abcdefg" (7) is rejected even though it would pass the 6-character rule on the sign-up
     * screen.
     */
    private boolean validate(String newPass, String cnfPass) {
        if (newPass.isEmpty()) {
            Constants.showToastShort(this, "New password can not be Empty");
            return false;
        }
        if (newPass.length() < 8) {
            Constants.showToastShort(this, "New password must be atleast 8 characters");
            return false;
        }
        if(!newPass.equals(cnfPass)){
            Constants.showToastShort(this, "Confirm password is not matched");
            return false;
        }
        return true;
    }


    private void resetPassword(int userId, String newPass) {

        Dialog dialog = Constants.getProgressDialog(this);
        if (!isFinishing()) {
            dialog.show();
        }

        // userId is wrapped in quotes by hand, so 42 is sent as the JSON string "42". The otp and
        // password go through JSONObject.quote, so quotes or backslashes in them cannot end their
        // field early.
        String data =
                "{\n" +
                        "\"userId\":\"" + userId + "\"," +
                        "\n" +
                        "\"otp\":" + JSONObject.quote(otp) + "," +
                        "\n" +
                        "\"password\":" + JSONObject.quote(newPass) + "\n" +
                        "}";

        new VolleyHelper.Builder(this)
                .setMethod(Request.Method.POST)
                .setDataString(data)
                .setUrl(APIs.getResetPasswordUrl())
                .setOnResponseHelper(new VolleyHelper.OnResponseHelper() {
                    @Override
                    public void onSuccess(String response) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        // Gson parses the response into CommonResponseModel, and status 1 is the
                        // only value treated as success.
                        CommonResponseModel responseModel = new Gson().fromJson(response, CommonResponseModel.class);
                        if (responseModel.getStatus() == 1) {
                            //call login activity
                            finish();
                            Constants.showToastShort(ResetOtp.this, responseModel.getMsg());
                            Intent intent = new Intent(ResetOtp.this, Login.class);
                            startActivity(intent);

                        } else {
                            // On a non-success status the dialog is already closed, so the user
                            // can correct the input and submit again.
                            Constants.showToastShort(ResetOtp.this, responseModel.getMsg());
                        }

                    }

                    @Override
                    public void onFailure(String error) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // The error text from VolleyHelper is shown after the dialog closes.
                        Constants.showToastShort(ResetOtp.this, error);
                    }
                })
                .build()
                .execute();
    }

}
