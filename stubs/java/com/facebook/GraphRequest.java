// Stand-in for the Facebook SDK's GraphRequest: the "me" request answers, on the
// main thread, with the profile carried by the access token instead of asking Facebook.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    /**
     * The bundle is stored but executeAsync never reads it, so a fields list doesn't shape the
     * reply as it would with the Facebook SDK.
     */
    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        final JSONObject object = new JSONObject();
        try {
            object.put("id", accessToken.getUserId());
            object.put("name", accessToken.getName());
            object.put("email", accessToken.getEmail());
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(object, new GraphResponse());
                }
            }
        });
    }
}
