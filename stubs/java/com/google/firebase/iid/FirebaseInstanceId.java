// Stand-in for Firebase's FirebaseInstanceId: a random token made once per install
// and kept in the app's own SharedPreferences file, so later calls return the same one.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final String PREFS_NAME = "firebase_iid";
    private static final String KEY_TOKEN = "token";
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private static Context context;

    private FirebaseInstanceId() {
    }

    // Called by FirebaseInstanceIdService when it is created.
    static synchronized void setContext(Context appContext) {
        context = appContext;
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        synchronized (FirebaseInstanceId.class) {
            if (context == null) {
                return null;
            }
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String token = prefs.getString(KEY_TOKEN, null);
            if (token == null) {
                // Made locally here; Firebase's tokens come from its servers.
                token = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(KEY_TOKEN, token).apply();
            }
            return token;
        }
    }
}
