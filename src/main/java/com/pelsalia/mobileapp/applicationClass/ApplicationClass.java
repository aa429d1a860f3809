/*
 * Sets up process-wide state when the app starts and logs the app's lifecycle transitions as a
 * whole. onCreate registers this object with the process lifecycle owner, so onStateChanged gets
 * combined events for all activities rather than one screen's. It also hands the shared
 * preferences wrapper to Constants, so other code can reach it through Constants.getPrefs().
 */
package com.pelsalia.mobileapp.applicationClass;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.pelsalia.mobileapp.utils.Constants;
import com.pelsalia.mobileapp.utils.Prefs;

public class ApplicationClass extends Application implements LifecycleEventObserver {

    private static final String TAG = "ApplicationClass";

    @Override
    public void onCreate() {
        super.onCreate();
        // Process events fire once for the whole app: ON_START and ON_RESUME when the first
        // activity becomes visible, ON_PAUSE and ON_STOP shortly after the last one leaves.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        // This must run before any screen reads Constants.getPrefs(); CommonProfileFrag, for
        // example, reads the stored user model from it.
        Constants.setPrefs(Prefs.getInstance(this));
    }
    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        switch (event) {
            case ON_CREATE:
                Log.e(TAG, "onStateChanged: APP IS CREATED");
                break;
            case ON_START:
                Log.e(TAG, "onStateChanged: APP IS STARTED");
                break;
            case ON_RESUME:
                Log.e(TAG, "onStateChanged: APP IS IN FOREGROUND");
                break;
            case ON_PAUSE:
                Log.e(TAG, "onStateChanged: APP IS IN BACKGROUND");
                break;
            case ON_STOP:
                Log.e(TAG, "onStateChanged: APP IS STOPPED");
                break;
            case ON_DESTROY:
                Log.e(TAG, "onStateChanged: APP IS BEING DESTROYED");
                break;
        }
    }
}
