/*
 * Stand-in for Firebase's RemoteMessage, built from a Bundle: the data, and the notification
 * (extras "gcm.notification.title" and "gcm.notification.body"), or null without either.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    static final String TITLE = "gcm.notification.title";
    static final String BODY = "gcm.notification.body";

    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    public RemoteMessage(Bundle extras) {
        String title = null;
        String body = null;
        boolean hasNotification = false;
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                String text = value == null ? null : String.valueOf(value);
                if (TITLE.equals(key)) {
                    title = text;
                    hasNotification = true;
                } else if (BODY.equals(key)) {
                    body = text;
                    hasNotification = true;
                } else {
                    // Every other key goes into the data, including any other gcm. key, whereas
                    // Firebase leaves its own reserved keys out of getData.
                    data.put(key, text);
                }
            }
        }
        notification = hasNotification ? new Notification(title, body) : null;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    /** The notification: its title and body. */
    public static class Notification {

        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
