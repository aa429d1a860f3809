/*
 * Signs the user in by validating the email and password fields and posting them as JSON to the
 * sign-in endpoint. On status 1 it saves the logged-in flag, the user model and an auth header
 * value through Constants.getPrefs(), then opens Home and closes this task's activities. One click
 * handler serves four views and branches on the clicked view's id. Besides login, it toggles
 * password visibility and opens PreRegister or ForgotPassword. onClick fills the email and pws
 * fields just before login() reads them.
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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.pelsalia.mobileapp.R;
import com.pelsalia.mobileapp.models.RegisterResponseModel;
import com.pelsalia.mobileapp.utils.APIs;
import com.pelsalia.mobileapp.utils.Constants;
import com.pelsalia.mobileapp.utils.VolleyHelper;

import org.json.JSONObject;

public class Login extends AppCompatActivity implements View.OnClickListener
{

    private Button loginBtn;
    private Button registerBtn;
    private TextView forgotTv;
    private EditText emailEt;
    private EditText pwsEt;
    private ImageView pwsVisibility;
    /**
     * These hold the trimmed inputs captured by the login click. login() reads these fields
     * instead of taking parameters, so they must be set before it is called.
     */
    private String email = "";
    private String pws = "";


    private static final String TAG = "Login";
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // initViews must run first because initClicks sets listeners on the views it looks up. In
        // the other order the listener calls would throw a NullPointerException.
        initViews();
        initClicks();


    }

    private void initClicks()
    {
        loginBtn.setOnClickListener(this);
        registerBtn.setOnClickListener(this);
        pwsVisibility.setOnClickListener(this);
        forgotTv.setOnClickListener(this);
    }

    private void initViews()
    {
        loginBtn = findViewById(R.id.loginBtn);
        registerBtn= findViewById(R.id.registerBtn);
        emailEt =  findViewById(R.id.usernameEt);
        pwsEt =  findViewById(R.id.passwordEt);
        pwsVisibility = findViewById(R.id.pwsVisibilityIv);
        forgotTv = findViewById(R.id.forgotTv);

    }

    @Override
    public void onClick(View view)
    {
        // Both inputs are trimmed before validation and sending, so a password typed with leading
        // or trailing spaces is sent without them.
        if(view.getId() == R.id.loginBtn)
        {
            email = emailEt.getText().toString().trim();
            pws = pwsEt.getText().toString().trim();

            if(validate(email,pws))
            {
                login();
            }
        }

        if(view.getId() == R.id.registerBtn)
        {
            startActivity(new Intent(this,PreRegister.class));
        }

        if(view.getId() == pwsVisibility.getId())
        {
            // The check is an exact match on the hidden-password input type. Any other type goes
            // to the else branch, so a first tap from some other type switches the field to hidden
            // mode rather than visible.
            if(pwsEt.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD))
            {
                pwsEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                pwsVisibility.setImageResource(R.drawable.ic_visibility_64);
            }
            else
            {
                pwsEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                pwsVisibility.setImageResource(R.drawable.ic_visibility_off_24);
            }

        }

        if(view.getId() == forgotTv.getId())
            startActivity(new Intent(this,ForgotPassword.class));
    }

    private void login()
    {
        Dialog dialog = Constants.getProgressDialog(this);
        if(!this.isFinishing())
            dialog.show();

        // the password is free text, so it is escaped as a JSON string
        String dataStr = "{\n" +
                "\"email\":\""+email+"\",\n" +
                "\"password\":"+JSONObject.quote(pws)+"\n" +
                "}";
        // Same request pattern as the other screens: POST the hand-built JSON body and handle the
        // result in the two callbacks.
        VolleyHelper helper  = new VolleyHelper.Builder(this).
                setMethod(Request.Method.POST).
                setDataString(dataStr).
                setUrl(APIs.getSignInUrl()).
                setOnResponseHelper(new VolleyHelper.OnResponseHelper() {
                    @Override
                    public void onSuccess(String response) {
                        if(dialog.isShowing())
                            dialog.dismiss();

                        RegisterResponseModel model = new Gson().
                                fromJson(response,RegisterResponseModel.class);

                        // All three preference writes happen before Home starts, so Home already
                        // sees the signed-in state. The stored token is tokenType, a space, then
                        // token, so type "T" with token "x" is saved as "T x".
                        if(model.getStatus() == 1)
                        {
                            Constants.getPrefs().setLoggedIn(true);
                            Constants.getPrefs().setUserModel(model.getPayload().getUserModel());
                            Constants.getPrefs().setAuthToken(model.getPayload().getTokenType() + " " +
                                    model.getPayload().getToken());

                            Intent intent = new Intent(Login.this, Home.class);
                            startActivity(intent);
                            // finishAffinity closes this activity and those beneath it in the task
                            // with the same affinity, so Back from Home does not return to Login.
                            finishAffinity();
                        }
                        else {
                            Constants.showToastShort(Login.this,
                                    model.getMsg());
                        }

                    }

                    @Override
                    public void onFailure(String error) {
                        if(dialog.isShowing())
                            dialog.dismiss();

                        Constants.showToastShort(Login.this,
                                error);
                    }
                }).build();
        helper.execute();

    }

    /**
     * The checks run in a fixed order: empty email, empty password, then email format. Each
     * failure focuses the field at fault and shows a toast, so an empty email is reported even
     * when the password is also empty.
     */
    private boolean validate(String email, String pws)
    {
        if (email.isEmpty())
        {
            emailEt.requestFocus();
            Constants.showToastShort(this,"Email Id can not be Empty");
            return false;
        }

        if (pws.isEmpty())
        {
            pwsEt.requestFocus();
            Constants.showToastShort(this,"Password can not be Empty");
            return false;
        }


        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches())
        {
            emailEt.requestFocus();
            Constants.showToastShort(this,"Invalid email address");
            return false;
        }


        return true;
    }
}
