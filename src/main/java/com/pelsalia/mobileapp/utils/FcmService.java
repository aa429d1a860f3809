/*
 * Handles Firebase Cloud Messaging events. A new token is saved in Prefs and posted to the server.
 * An incoming data message becomes a system notification only if a user is logged in and the
 * message's userId matches theirs. Tapping a notification opens Splash. Both paths read
 * Constants.getPrefs(), so Prefs must be set before the service runs.
 */
package com.pelsalia.mobileapp.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.res.ResourcesCompat;

import com.android.volley.Request;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pelsalia.mobileapp.R;
import com.pelsalia.mobileapp.activities.Splash;

import java.util.Map;

public class FcmService extends FirebaseMessagingService {

    private static final String TAG = "FcmService";

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        Log.e(TAG, "updateDeviceToken");
        // Stored locally before the request, so the token is kept whatever the request's outcome.
        Constants.getPrefs().setFcmToken(token);
        updateFcmToken(token);
    }

    private void updateFcmToken(String fcmToken) {
        // The JSON body is built by hand, with deviceType fixed to ANDROID.
        String data = "{\"deviceType\":\"ANDROID\", \"deviceToken\" : " + "\"" + fcmToken + "\"" + "}";
        new VolleyHelper.Builder(this).setMethod(Request.Method.POST).setDataString(data).setUrl(APIs.getUpdateDeviceTokenUrl())
                .setOnResponseHelper(new VolleyHelper.OnResponseHelper() {
                    // Both callbacks are empty, so the update's outcome is neither reported nor
                    // retried.
                    @Override
                    public void onSuccess(String response) {

                    }

                    @Override
                    public void onFailure(String error) {

                    }
                }).build().execute();
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        if (Constants.getPrefs().isLoggedIn()) {
            // The stored id is turned into a string and compared case-insensitively with the
            // "userId" data entry; a missing key yields null, equalsIgnoreCase returns false, and
            // the message is dropped.
            if (("" + Constants.getPrefs().getUserModel().getUserId()).equalsIgnoreCase(remoteMessage.getData().get("userId"))) {
                handleNotification(remoteMessage.getData());
            }
        }
    }

    private void handleNotification(Map<String, String> data) {
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, Splash.class), PendingIntent.FLAG_UPDATE_CURRENT);

        // This channel id must match the one created below, or Android O and later will not show
        // the notification.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "Pelsalia Notifications");
        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(R.drawable.logo_64);
        builder.setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL);
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.logo_64));
        builder.setColorized(true);
        builder.setAutoCancel(true);
        builder.setColor(ResourcesCompat.getColor(getResources(), R.color.colorAccent, getTheme()));
        builder.setTicker(getString(R.string.app_name));
        builder.setContentTitle(data.get("title"));
        builder.setContentText(data.get("msg"));
        builder.setStyle(new NotificationCompat.BigTextStyle());

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from Android O on; creating one that already exists has no further
        // effect, so repeating this for each message is fine.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("Pelsalia Notifications", getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(true);
            manager.createNotificationChannel(notificationChannel);
        }
        // The current time cast to int serves as the id, so each message usually gets a new id
        // rather than replacing an earlier notification.
        manager.notify((int) System.currentTimeMillis(), builder.build());

    }
}
