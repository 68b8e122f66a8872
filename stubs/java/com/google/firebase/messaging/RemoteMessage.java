// Stand-in for Firebase's RemoteMessage: a message read from a Bundle; its
// notification is present when the bundle has a "body" string.
package com.google.firebase.messaging;

import android.os.Bundle;

public class RemoteMessage {

    private final Bundle data;

    public RemoteMessage(Bundle data) {
        this.data = data;
    }

    public Notification getNotification() {
        String body = data != null ? data.getString("body") : null;
        if (body == null) {
            return null;
        }
        return new Notification(body);
    }

    public static class Notification {

        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
