// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging), whose servers these machines
// lack. This install's token and its topic subscriptions live in the app's own preferences; each call
// completes on the main thread, as the real tasks do, and needs the default FirebaseApp by then.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static final String PREFS = "com.google.firebase.messaging";
    private static final FirebaseMessaging sInstance = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return sInstance;
    }

    /**
     * Stores any string as given; the real FCM rejects topic names outside its allowed characters
     * and length.
     */
    public Task<Void> subscribeToTopic(final String topic) {
        return Tasks.call(() -> {
            Set<String> topics = getSubscribedTopics();
            topics.add(topic);
            prefs().edit().putStringSet("topics", topics).apply();
            return null;
        });
    }

    public Task<Void> unsubscribeFromTopic(final String topic) {
        return Tasks.call(() -> {
            Set<String> topics = getSubscribedTopics();
            topics.remove(topic);
            prefs().edit().putStringSet("topics", topics).apply();
            return null;
        });
    }

    /** This install's token, made on first use and kept; a new one goes to the app's service too. */
    public Task<String> getToken() {
        return Tasks.call(() -> {
            String token = prefs().getString("token", null);
            if (token == null) {
                byte[] bytes = new byte[32];
                new SecureRandom().nextBytes(bytes);
                token = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
                prefs().edit().putString("token", token).apply();
                Context context = FirebaseApp.getInstance().getApplicationContext();
                context.startService(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN)
                        .setPackage(context.getPackageName())
                        .putExtra(FirebaseMessagingService.EXTRA_TOKEN, token));
            }
            return token;
        });
    }

    /** The topics this install is subscribed to, read by tests and the start. */
    public Set<String> getSubscribedTopics() {
        // Copied because the set getStringSet returns must not be changed, and the subscribe calls
        // edit it; the real class has no such method.
        return new HashSet<>(prefs().getStringSet("topics", new HashSet<String>()));
    }

    private static SharedPreferences prefs() {
        return FirebaseApp.getInstance().getApplicationContext()
                .getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
