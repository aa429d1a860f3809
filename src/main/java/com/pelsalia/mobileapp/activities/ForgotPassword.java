/*
 * Collects an email address, checks it on the device, and posts it as a JSON body to the
 * forgot-password endpoint through VolleyHelper. A progress dialog is shown while the request
 * runs, and both callbacks dismiss it. If Gson parses the response with status 1, a toast shows
 * the server message and the OTP screen opens with the payload's user id and the typed email. Any
 * other status, or a failed request, shows the message or error as a short toast and stays on this
 * screen.
 */
package com.pelsalia.mobileapp.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.pelsalia.mobileapp.R;
import com.pelsalia.mobileapp.models.ForgotPasswordModel;
import com.pelsalia.mobileapp.utils.APIs;
import com.pelsalia.mobileapp.utils.Constants;
import com.pelsalia.mobileapp.utils.VolleyHelper;

public class ForgotPassword extends AppCompatActivity {

    private Button submitBtn;
    private EditText emailEt;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        emailEt = findViewById(R.id.emailEt);
        submitBtn = findViewById(R.id.submitBtn);



        submitBtn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Nothing is sent unless validate passes, and validate has already shown the
                // reason when it returns false.
                if(validate(emailEt.getText().toString()))
                {
                    forgotPassword(emailEt.getText().toString());
                }
            }
        });

    }


    private boolean validate(String email)
    {
        if(email.isEmpty())
        {
            Constants.showToastShort(this,"Email address can not be empty");
            return false;
        }

        if(!Patterns.EMAIL_ADDRESS.matcher(email).matches())
        {
            Constants.showToastShort(this,"Invalid email address");
            return false;
        }

        return true;
    }

    private void forgotPassword(String email)
    {
        Dialog dialog = Constants.getProgressDialog(this);
        // Showing a dialog on a finishing activity can fail because its window is being torn down,
        // so the show is skipped then. The callbacks check isShowing before dismissing for the
        // same reason.
        if(!this.isFinishing())
            dialog.show();

        String dataStr = "{\n" +
                "\"email\":\""+email+"\"\n" +
                "}";
        VolleyHelper helper  = new VolleyHelper.Builder(this).
                setMethod(Request.Method.POST).
                setDataString(dataStr).
                setUrl(APIs.getForgotPasswordUrl()).
                setOnResponseHelper(new VolleyHelper.OnResponseHelper() {
                    @Override
                    public void onSuccess(String response) {
                        if(dialog.isShowing())
                            dialog.dismiss();

                        ForgotPasswordModel model = new Gson().fromJson(response,ForgotPasswordModel.class);
                        // Status 1 marks success, and only this branch reads getPayload.
                        if(model.getStatus() == 1)
                        {
                            Constants.showToastShort(ForgotPassword.this,model.getMsg());
                            Intent intent = new Intent(ForgotPassword.this,OTP.class);
                            // OTP reads these two extras in its onCreate, with getInt for "userId"
                            // and getString for "email".
                            intent.putExtra("userId",model.getPayload().getUserId());
                            intent.putExtra("email",email);
                            startActivity(intent);
                        }
                        else {
                            Constants.showToastShort(ForgotPassword.this,
                                    model.getMsg());
                        }

                    }

                    @Override
                    public void onFailure(String error) {
                        if(dialog.isShowing())
                            dialog.dismiss();

                        Constants.showToastShort(ForgotPassword.this,
                                error);
                    }
                }).build();
        // execute only starts the request and the callbacks run later, so the click handler
        // returns at once.
        helper.execute();

    }
}
