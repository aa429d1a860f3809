/*
 * Checks the first screen the launcher opens: Login when Prefs holds no session, and Home when a
 * registration has left one. Both tests go through Splash by way of AppTestSupport.launch. After
 * every test, the runner waits until Volley's threads have gone quiet.
 */
package com.pelsalia.mobileapp;

import static com.pelsalia.mobileapp.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelsalia.mobileapp.activities.Home;
import com.pelsalia.mobileapp.activities.Login;
import com.pelsalia.mobileapp.fragments.HomeFrag;
import com.pelsalia.mobileapp.utils.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: the launcher opens Login without a session and Home with one. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @After
    public void answered() {
        requestsAnswered();
    }

    @Before
    public void noStoredSession() {
        // Prefs is a process-wide singleton that outlives Robolectric's per-test application.
        Constants.getPrefs().clearPrefs();
    }

    @Test
    public void launcherOpensLogin() {
        Activity first = launch();
        // The first screen's class and its shown texts are printed, so a failing run shows what
        // actually opened.
        System.out.println("First screen: " + first.getClass().getSimpleName() + " " + shownTexts(first.getWindow().getDecorView()));
        assertTrue(first instanceof Login);
        assertEquals(View.VISIBLE, first.findViewById(R.id.loginBtn).getVisibility());
    }

    @Test
    public void storedSessionOpensHomeForItsUserType() {
        String email = newEmail("farmer");
        // A registration through the app stores the session in Prefs, so the next launch opens
        // Home.
        register("Farmer", "Asha Devi", email, null);
        Home home = (Home) launch();
        // The home fragment sits in the container when Home opens.
        assertTrue(current(home) instanceof HomeFrag);
        assertEquals("FARMER", Constants.getPrefs().getUserModel().getUserType());
        assertEquals(View.VISIBLE, home.findViewById(R.id.myProductsTvD).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.myServicesTvD).getVisibility());
        View frag = current(home).requireView();
        // The list must have items, and at least six texts must be shown, so the screen is filled
        // and not empty.
        assertTrue(((RecyclerView) frag.findViewById(R.id.rv)).getAdapter().getItemCount() > 0);
        assertTrue(shownTexts(frag).size() >= 6);
    }
}
