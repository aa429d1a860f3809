package com.pelsalia.mobileapp.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.pelsalia.mobileapp.utils.Constants;

/**
 * Launcher: opens Home when a session is stored, otherwise Login, and closes itself.
 */
public class Splash extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Constants.getPrefs().isLoggedIn()) {
            startActivity(new Intent(Splash.this, Home.class));
        } else {
            startActivity(new Intent(Splash.this, Login.class));
        }
        // Finishing after the start call keeps Splash off the back stack, so pressing Back in Home
        // or Login does not return here.
        finish();
    }
}
