/*
 * Keeps login state, the auth token, the FCM token, and Gson-serialized user and business objects
 * in two private SharedPreferences files, behind one instance shared across the process. The FCM
 * token lives in its own file, so clearPrefs, which empties only the main file, keeps it.
 */
package com.pelsalia.mobileapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.pelsalia.mobileapp.models.BusinessDetailsResponseModel;
import com.pelsalia.mobileapp.models.UserModel;

import org.json.JSONObject;

public class Prefs {
    private final String isLoggedIn = "isLoggedIn";
    private final String authToken = "authToken";
    private final String fcmToken = "fcmToken";
    private final String userModel = "userModel";
    private final String businessDetail = "businessDetailsModel";

    private final SharedPreferences sp;
    private final SharedPreferences fcmSp;
    private final SharedPreferences.Editor ed;
    private final SharedPreferences.Editor fcmEd;
    /**
     * The context given to the first getInstance call is used once, in the constructor. Later
     * calls get the same instance whatever context they pass.
     */
    private static Prefs instance;

    private Prefs(Context ctx) {
        this.sp = ctx.getSharedPreferences("E_Express_SP", Context.MODE_PRIVATE);
        this.fcmSp = ctx.getSharedPreferences("E_Express_FCM_SP", Context.MODE_PRIVATE);
        // Each editor is made once and reused by every setter. Every setter ends with apply, which
        // writes to disk in the background.
        this.ed = sp.edit();
        this.ed.apply();
        this.fcmEd = fcmSp.edit();
        this.fcmEd.apply();
    }

    public static synchronized Prefs getInstance(Context ctx) {
        if (instance == null)
            instance = new Prefs(ctx);
        return instance;
    }

    public void clearPrefs() {
        this.ed.clear().apply();
    }

    public boolean isLoggedIn() {
        return sp.getBoolean(isLoggedIn, false);
    }

    public void setLoggedIn(boolean b) {
        ed.putBoolean(isLoggedIn, b).apply();
    }

    public String getAuthToken() {
        return sp.getString(authToken, "");
    }

    public void setAuthToken(String s) {
        ed.putString(authToken, s).apply();
    }

    public String getFcmToken() {
        return fcmSp.getString(fcmToken, "");
    }

    public void setFcmToken(String s) {
        fcmEd.putString(fcmToken, s).apply();
    }

    public UserModel getUserModel() {
        // With nothing stored, the default "{}" is parsed, so this returns an object with default
        // field values, never null.
        return new Gson().fromJson(sp.getString(userModel, new JSONObject().toString()), UserModel.class);
    }

    public void setUserModel(UserModel model) {
        ed.putString(userModel, new Gson().toJson(model)).apply();
    }

    public BusinessDetailsResponseModel.Payload.BusinessDetails getBusinessDetail() {
        return new Gson().fromJson(sp.getString(businessDetail, new JSONObject().toString()), BusinessDetailsResponseModel.Payload.BusinessDetails.class);
    }

    public void setBusinessDetail(BusinessDetailsResponseModel.Payload.BusinessDetails model) {
        ed.putString(businessDetail, new Gson().toJson(model)).apply();
    }
}
