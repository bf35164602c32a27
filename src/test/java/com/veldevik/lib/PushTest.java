/*
 * Checks how the app reacts to push messages under Robolectric. FCM intents go through
 * FirebaseMessagingService by way of deliver, and GCM intents go straight to GCMIntentService.
 * Each test then checks whether a dialog activity started or a notification was posted. Whether
 * the app counts as being in front is set per test by inFront, which replaces the process list
 * reported by the ActivityManager shadow. setUp resets that list to cached, so every test starts
 * in the background unless it switches.
 */
package com.veldevik.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.veldevik.game.ActIntro;
import com.veldevik.game.R;
import com.veldevik.lib.manager.GCMIntentService;
import com.veldevik.lib.manager.GCMRegistrar;
import com.veldevik.lib.manager.Manager_Market;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import standin.server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance for each test, so this handle and its shadow's recorded
     * notifications belong to the current test only.
     */
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);

    @Before
    public void setUp() {
        inFront(false);
    }

    /** The app's process as the system lists it: on top (process state 2) or cached. */
    private void inFront(boolean top) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        process.importance = top ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        // processState is not a public field, hence the reflective write; importance and
        // processState are both set, so a foreground check that reads either of them gets the same
        // answer.
        ReflectionHelpers.setField(process, "processState", top ? 2 : 16);
        // setProcesses replaces the whole list, so the last inFront call decides the state and no
        // older entry lingers.
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(List.of(process));
    }

    /** Hands the app's messaging service an FCM intent, as FCM does. */
    private void deliver(Intent fcm) {
        // The explicit class sends the intent to the app's service without relying on intent
        // resolution of the action.
        fcm.setClass(app, FirebaseMessagingService.class);
        // One call runs the whole service lifecycle. Idling the main looper afterwards runs
        // anything the service posted, such as the dialog start or the notification, before the
        // assertions.
        Robolectric.buildService(FirebaseMessagingService.class, fcm).create().startCommand(0, 1).destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void deliverData(String body, String message) {
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("body", body).putExtra("message", message));
    }

    @Test
    public void dataMessageWithTheGameInFrontOpensTheDialog() throws Exception {
        GameServer.start();
        GameServer.clear();
        ActDragonVillage game = Robolectric.setupActivity(ActDragonVillage.class);
        // Fetching the game's start-up request to /totalPage.php ties the test to the launch
        // having reached the server before the push arrives.
        GameServer.request("api.server.example", "/totalPage.php");
        // The empty loop drains every activity started during start-up, so the next
        // getNextStartedActivity returns only what the push caused.
        while (shadowOf(game).getNextStartedActivity() != null) {
        }
        // The app is switched to the front only after start-up, so the launch itself ran in the
        // cached state from setUp.
        inFront(true);

        deliverData("News", "A dragon hatched");

        Intent dialog = shadowOf(game).getNextStartedActivity();
        assertEquals(ActDialog.class.getName(), dialog.getComponent().getClassName());
        ActDialog shown = Robolectric.buildActivity(ActDialog.class, dialog).setup().get();
        assertEquals("A dragon hatched", ((TextView) shown.findViewById(R.id.dialog_message)).getText().toString());
        // In front, the message becomes a dialog and no notification is posted.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void dataMessageInTheBackgroundPostsANotificationThatOpensTheIntro() {
        // setUp left the app cached, so the same data message ends up as a notification with id 0
        // instead of a dialog.
        deliverData("News", "A dragon hatched");

        Notification n = shadowOf(notifications).getNotification(0);
        assertEquals("News", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("A dragon hatched", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(ActIntro.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void notificationPayloadAndNewTokenShowNothing() {
        // The body sits under the gcm.notification.body key rather than body, and the test expects
        // this payload to show nothing.
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("gcm.notification.body", "News")
                .putExtra("message", "A dragon hatched"));
        deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "t1"));

        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
        // The new-token intent only leaves the "new Token received" log line under the
        // FirebaseMsgService tag.
        assertEquals("new Token received", ShadowLog.getLogsForTag("FirebaseMsgService").get(0).msg);
    }

    @Test
    public void gcmMessageOpensTheDialogWithTheGameInFrontElsePostsANotification() {
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("title", "A dragon hatched");
        inFront(true);
        // handleIntent runs the service's work synchronously on the test thread, so no looper
        // idling is needed before the checks.
        Robolectric.buildIntentService(GCMIntentService.class, message).create().handleIntent();
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(ActDialog.class.getName(), dialog.getComponent().getClassName());
        assertEquals("A dragon hatched", dialog.getStringExtra("MESSAGE"));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        inFront(false);
        Robolectric.buildIntentService(GCMIntentService.class, message).create().handleIntent();
        // In the background the GCM path posts under id 1992, and its content intent opens
        // ActDragonVillage, unlike the FCM path, which opens ActIntro.
        Notification n = shadowOf(notifications).getNotification(1992);
        assertEquals("A dragon hatched", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(ActDragonVillage.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void gcmRegistrationStoresTheIdAsPush() {
        GCMRegistrar.register(app, Manager_Market.PROJECT_ID);
        // register starts a service with a registration intent. The test hands that same intent
        // back to GCMIntentService, which reads registration_id from it.
        Intent registration = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(GCMIntentService.class, registration).create().handleIntent();

        String id = registration.getStringExtra("registration_id");
        // The id must end up both under PUSH in the PrefSpace preferences (mode 0, private) and in
        // GCMRegistrar's own record.
        assertEquals(id, app.getSharedPreferences("PrefSpace", 0).getString("PUSH", null));
        assertEquals(id, GCMRegistrar.getRegistrationId(app));
    }
}
