// Stand-in for Firebase Cloud Messaging's message (com.google.firebase.messaging), read from the
// extras FCM delivers: "gcm.notification.*" keys make the notification payload, keys starting with
// "google." or "gcm." are FCM's own, and every other key is the message's data.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> mData = new HashMap<>();
    private Notification mNotification;

    public RemoteMessage(Bundle extras) {
        if (extras == null) {
            return;
        }
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (key.startsWith("gcm.notification.")) {
                mNotification = new Notification();
            } else if (!key.startsWith("google.") && !key.startsWith("gcm.") && value instanceof String) {
                mData.put(key, (String) value);
            }
        }
    }

    public Map<String, String> getData() {
        return mData;
    }

    /** The notification payload, or null for a data-only message. */
    public Notification getNotification() {
        return mNotification;
    }

    /**
     * Empty here, while the real Notification gives the title, body and other display fields.
     */
    public static class Notification {
    }
}
