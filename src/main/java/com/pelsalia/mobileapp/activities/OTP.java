/*
 * Handles the code step of a password reset. Six one-character fields are joined into one code and
 * posted with the email taken from the launching intent, and the success callback opens ResetOtp
 * with the user id and that code. setupAutoCursorMovement links the fields so that typing a
 * character moves focus forward and backspace on an empty field moves it back. Resend posts the
 * email again and, on status 1, replaces userId with the one in the response, so a later verify
 * forwards the newer id. If the intent has no extras, email stays null and userId stays 0.
 */
package com.pelsalia.mobileapp.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.pelsalia.mobileapp.R;
import com.pelsalia.mobileapp.models.ForgotPasswordModel;
import com.pelsalia.mobileapp.utils.APIs;
import com.pelsalia.mobileapp.utils.Constants;
import com.pelsalia.mobileapp.utils.VolleyHelper;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

public class OTP extends AppCompatActivity
{

    private Button submitBtn;
    private TextView resendOTP;
    private TextView OTP;
    private EditText otpEt1;
    private EditText otpEt2;
    private EditText otpEt3;
    private EditText otpEt4;
    private EditText otpEt5;
    private EditText otpEt6;
    private String email;

    private int userId;

    /**
     * Works on any number of fields in the order given. Each field gets a watcher that moves focus
     * to the next field. The last field's next index equals the list size, so it never moves
     * forward.
     */
    public static void setupAutoCursorMovement(EditText... editTextList)
    {
        final List<EditText> ets = Arrays.asList(editTextList);
        for(int i = 0; i < ets.size(); i++)
        {
            // Copied into a final local on every pass so each anonymous watcher keeps its own
            // index. The lambda below does the same with index.
            final int nextIndex = i + 1;
            ets.get(i).addTextChangedListener(new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Moves focus only when the field's whole text is one character. For example,
                    // typing "7" into an empty first field moves focus to the second, while
                    // pasting "78" leaves length 2 and no move. If the next field already holds a
                    // character, setSelection(1) puts the cursor after it.
                    if (nextIndex < ets.size()&& charSequence.toString().length() == 1)
                    {
                        ets.get(nextIndex).requestFocus();
                        if (ets.get(nextIndex).getText().toString().trim().length() == 1)
                        {
                            ets.get(nextIndex).setSelection(1);
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {}
            });
            // The first field has no previous field to go back to, so it gets no key listener.
            if (i > 0)
            {
                final int index = i;
                // backspace (KEYCODE_DEL) on an empty field moves focus to the previous one
                ets.get(i).setOnKeyListener((view, keyCode, keyEvent) ->
                {
                    if (keyCode == KeyEvent.KEYCODE_DEL && ets.get(index).getText().toString().trim().length() == 0)
                    {
                        ets.get(index - 1).requestFocus();
                        if (ets.get(index - 1).getText().toString().trim().length() == 1)
                        {
                            ets.get(index - 1).setSelection(1);
                        }
                    }
                    // Returning false leaves the key event unconsumed, so the field still
                    // processes the delete itself.
                    return false;
                });
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_o_t_p);

        // Extras are read once here. A missing "userId" key gives getInt's default of 0, and a
        // missing "email" gives null.
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null)
        {
            userId = bundle.getInt("userId");
            email = bundle.getString("email");
        }

        submitBtn = findViewById(R.id.submitBtn);
        resendOTP = findViewById(R.id.resendOTP);
        OTP = findViewById(R.id.OTP);




        otpEt1 = findViewById(R.id.otpEt1);
        otpEt2 = findViewById(R.id.otpEt2);
        otpEt3 = findViewById(R.id.otpEt3);
        otpEt4 = findViewById(R.id.otpEt4);
        otpEt5 = findViewById(R.id.otpEt5);
        otpEt6 = findViewById(R.id.otpEt6);

        // The argument order sets the focus order, from otpEt1 to otpEt6.
        setupAutoCursorMovement(otpEt1,otpEt2,otpEt3,otpEt4,otpEt5,otpEt6);

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                vreifyOTP();
            }
        });

        resendOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resendOTP();
            }
        });
    }

    private void vreifyOTP()
    {
          // Empty fields add nothing to the joined code, so "1","2","","4","5","6" gives "12456".
          String otpEntered = otpEt1.getText().toString().trim()+
                  otpEt2.getText().toString().trim()+
                  otpEt3.getText().toString().trim()+
                  otpEt4.getText().toString().trim()+
                  otpEt5.getText().toString().trim()+
                  otpEt6.getText().toString().trim();

        // The server checks the typed code (it was only mailed); a wrong one gets the server's message.
        Dialog dialog = Constants.getProgressDialog(this);
        if(!this.isFinishing())
            dialog.show();

        String dataStr = "{\n" +
                "\"email\":\""+email+"\",\n" +
                "\"otp\":"+ JSONObject.quote(otpEntered)+"\n" +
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

                        // This callback opens ResetOtp without reading the response body. It
                        // forwards userId as an int extra and the joined code as the "otp" extra.
                        Intent intent = new Intent(OTP.this, ResetOtp.class);
                        intent.putExtra("userId",userId);
                        intent.putExtra("otp",otpEntered);
                        startActivity(intent);
                        Constants.showToastShort(OTP.this,"OTP Verified");
                    }

                    @Override
                    public void onFailure(String error) {
                        if(dialog.isShowing())
                            dialog.dismiss();

                        Constants.showToastShort(OTP.this,
                                error);
                    }
                }).build();
        helper.execute();
    }

    /**
     * Sends the same one-field email body to the same endpoint as ForgotPassword's request.
     */
    private void resendOTP()
    {
        Dialog dialog = Constants.getProgressDialog(this);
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
                        if(model.getStatus() == 1)
                        {
                            // Overwrites the id taken from the intent, so the next verify passes
                            // on the id from this response.
                            userId = model.getPayload().getUserId();
                            Constants.showToastShort(OTP.this,model.getMsg());

                        }
                        else {
                            Constants.showToastShort(OTP.this,
                                    model.getMsg());
                        }

                    }

                    @Override
                    public void onFailure(String error) {
                        if(dialog.isShowing())
                            dialog.dismiss();

                        Constants.showToastShort(OTP.this,
                                error);
                    }
                }).build();
        helper.execute();

    }
}
