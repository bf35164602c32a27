// Stand-in for the Google Cloud Messaging client library's service base, under the name and package
// the game's files give it. It handles the intents GCM sends the app: a registration result (the id
// is kept for GCMRegistrar.getRegistrationId) or its error, and a message.
package com.veldevik.lib.manager;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {
    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_ERROR = "error";

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService-" + String.join(",", senderIds));
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    @Override
    protected void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        if (ACTION_REGISTRATION.equals(intent.getAction())) {
            String regId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
            String error = intent.getStringExtra(EXTRA_ERROR);
            if (regId != null) {
                context.getSharedPreferences(GCMRegistrar.PREFS, Context.MODE_PRIVATE).edit()
                        .putString(GCMRegistrar.PROPERTY_REG_ID, regId).commit();
                onRegistered(context, regId);
            } else {
                // Every registration error goes to onError; the real library retries
                // SERVICE_NOT_AVAILABLE with backoff, and its unregister results call
                // onUnregistered, which nothing here calls.
                onError(context, error);
            }
        } else if (ACTION_MESSAGE.equals(intent.getAction())) {
            onMessage(context, intent);
        }
    }
}
