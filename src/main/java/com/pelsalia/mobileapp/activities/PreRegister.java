/*
 * Asks the user to pick a user type from a radio group and passes it to Scanner as the "userType"
 * extra. The checked button's label becomes the value after trimming and replacing spaces with
 * underscores. Proceed is blocked with a toast until a button has been checked.
 */
package com.pelsalia.mobileapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.pelsalia.mobileapp.R;
import com.pelsalia.mobileapp.utils.Constants;

public class PreRegister extends AppCompatActivity implements View.OnClickListener
{

    private Button proceedBtn;
    private RadioGroup rdoGrp;
    private RadioButton utype;
    private String userType ="";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_register);

        initViews();
        initClicks();
        getUserType();

    }

    /**
     * Only registers the listener, so userType is set later, when a button is checked.
     */
    private void getUserType()
    {
        rdoGrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int radioButtonId)
            {
                utype = findViewById(radioButtonId);
                // Turns the label into the value, so " New User " becomes "New_User".
                userType = utype.getText().toString().trim().replace(" ","_");
            }

        });
    }

    private void initViews()
    {
        proceedBtn = findViewById(R.id.proceedBtn);
        rdoGrp = findViewById(R.id.rdoGrpId);


    }

    private void initClicks()
    {
        proceedBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
       if(view.getId() == R.id.proceedBtn)
       {
           // userType starts as "" and only the listener changes it, so an empty value means no
           // button has been checked yet.
           if(!userType.equals(""))
           {
               startActivity(new Intent (PreRegister.this, Scanner.class)
                       .putExtra("userType",userType));

           }
           else {
               Constants.showToastShort(this,"Please select user type");
           }

       }
    }
}
