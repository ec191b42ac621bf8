package com.starwebindia.mycityinbox.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.starwebindia.mycityinbox.activity.BaseActivity;

import java.util.HashMap;

/**
 * The signed-in user's details, kept in the app's SharedPreferences under the keys "name",
 * "mobile" and "userid". Signing in is done outside this program, which writes those keys.
 */
public class SessionManager {

    public static final String PREF_NAME = "session";

    // Class Variables
    private Context context;
    private SharedPreferences preferences;

    public SessionManager(Context context) {
        this.context = context;
        // The file is private to this app. Tests write to the same PREF_NAME file to fake a
        // sign-in.
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<>();
        // A key that was never written comes back as null, so with no session every value is null.
        user.put("name", preferences.getString("name", null));
        user.put("mobile", preferences.getString("mobile", null));
        user.put("userid", preferences.getString("userid", null));
        return user;
    }

    /**
     * Clears the session and starts the app again on a cleared task.
     */
    public void logout() {
        // commit writes synchronously, so the cleared session is stored before the restart.
        preferences.edit().clear().commit();
        Intent intent = new Intent(context, BaseActivity.class);
        // NEW_TASK lets a non-activity context start the screen. CLEAR_TASK drops every screen
        // behind it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
