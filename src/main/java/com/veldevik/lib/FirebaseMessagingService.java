/*
 * Shows push messages that arrive as data-only FCM messages. onMessageReceived reads the "body"
 * and "message" data fields and passes them to sendNotification. sendNotification asks useActivity
 * whether this app's process is in front. If it is, and the Cocos2dx activity context is
 * available, the text is shown by starting ActDialog from that context. Otherwise it posts a
 * high-priority notification on the CHANNEL_ID channel, which createNotificationChannel sets up,
 * and tapping that notification opens ActIntro. New tokens are only logged here.
 */
package com.veldevik.lib;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.veldevik.game.ActIntro;
import com.veldevik.game.R;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.cocos2dx.lib.Cocos2dxActivity;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {
    private static final String TAG = "FirebaseMsgService";
    /**
     * The channel id is used both when the channel is created and when each notification is built,
     * so both stay tied to this one value.
     */
    private static final String CHANNEL_ID = "dvnews";
    private Vibrator vibrator;

    /**
     * 새로운 토큰이 생성되면 호출된다.
     * @param s 새로 생성된 토큰
     */

    @Override
    public void onNewToken(String s){
        super.onNewToken(s);
        Log.d(TAG, "new Token received");
    }

    /**
     * 알림이 없는 data 메시지만 직접 표시한다.
     * @param remoteMessage 서버에서 보낸 정보가 담겨있음
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only data-only messages are shown by this code; a message that carries a notification
        // payload is ignored in this method.
        if(remoteMessage.getNotification() == null){
            // Either field may be absent from the data map, in which case null is passed on as the
            // title or the text.
            String msg = remoteMessage.getData().get("body");
            String topMsg = remoteMessage.getData().get("message");
            sendNotification(msg, topMsg);
        }
    }

    /**
     * 메시지를 수신하면 수신한 메시지의 정보를 담아 display 한다.
     * 앱이 화면에 떠 있으면 다이얼로그를, 아니면 알림을 띄운다.
     * @param messageBody 알림 제목
     * @param message 알림 내용
     */
    private void sendNotification(String messageBody, String message) {
        vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        KeyguardManager keyguardManager = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
        // isLock reports whether the keyguard is active; it is handed to ActDialog as the HOLD
        // extra.
        boolean isLock = keyguardManager.inKeyguardRestrictedInputMode();
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // A foreground process named after either the game package or the library package counts
        // as the app being in front.
        boolean useActivity = useActivity(FirebaseMessagingService.this, "com.veldevik.game", "com.veldevik.lib");
        Context gameContext = useActivity ? Cocos2dxActivity.getContext() : null;
        // The dialog is started from the game's activity context, so a null context falls back to
        // the notification path even when the app is in front.
        if (useActivity && gameContext != null) {
            Intent intent = new Intent(this, ActDialog.class);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Only the "message" field reaches the dialog; "body" is not shown in this branch.
            // ACTIVITY is always true here and CANCEL always false.
            intent.putExtra("MESSAGE", message);
            intent.putExtra("ACTIVITY", useActivity);
            intent.putExtra("HOLD", isLock);
            intent.putExtra("CANCEL", false);
            gameContext.startActivity(intent);
        }
        else{
                // Any exception while building or posting the notification is printed, and the
                // message is dropped.
                try {
                    Intent notifyIntent = new Intent(this,ActIntro.class);
                    // FLAG_ACTIVITY_CLEAR_TOP reuses an ActIntro already in the task and drops the
                    // activities above it, and FLAG_ONE_SHOT lets the PendingIntent fire only
                    // once.
                    notifyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent pendingIntent =
                            PendingIntent.getActivity(this, 0, notifyIntent, PendingIntent.FLAG_ONE_SHOT);

                    // BigTextStyle shows the full message when the notification is expanded; when
                    // collapsed, only the single line from setContentText shows.
                    NotificationCompat.BigTextStyle notiStyle = new NotificationCompat.BigTextStyle();
                    notiStyle.setBigContentTitle(messageBody);
                    notiStyle.bigText(message);
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                            .setSmallIcon(R.drawable.icon_small)
                            .setContentTitle(messageBody)
                            .setContentText(message)
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setStyle(notiStyle)
                            .setContentIntent(pendingIntent)
                            .setPriority(NotificationCompat.PRIORITY_MAX);
                    NotificationManager notificationManager =
                            (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);

                    // The fixed id 0 means each new message replaces the previous notification
                    // instead of stacking.
                    notificationManager.notify(0, builder.build());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    /**
     * The channel push notifications are posted on; from Android 8 a notification without one is dropped.
     */
    public static void createNotificationChannel(Context context) {
        // NotificationChannel exists only from API 26, so older versions create nothing and rely
        // on the builder priority.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is named after the app. Calling this again with the same id updates that
            // name rather than adding a second channel.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            ((NotificationManager) context.getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
    }

    /**
     * push 토큰을 서버로 전송한다.
     * @param token 전송할 토큰
     */
    private void sendRegistrationToServer(String token){
        // Sends the token as a form field named Token and ignores the response. execute() blocks
        // the calling thread until the server answers or fails, and an IOException is only
        // printed.
        OkHttpClient client = new OkHttpClient();
        FormBody requestBody = new FormBody.Builder()
                .add("Token",token)
                .build();

        Request request = new Request.Builder()
                .url("https://203.0.113.10/nosync/fcm/register.php")
                .post(requestBody)
                .build();

        try{
            client.newCall(request).execute();
        }catch (IOException e){
            e.printStackTrace();
        }
    }

    /**
     * Returns true when a process named packageName or otherPackageName has foreground importance
     * and a processState value of 2, read through reflection. Before API 21 it instead compares
     * the package of the front task's top activity. Any exception, such as a missing field or an
     * empty list, yields false.
     */
    private boolean useActivity(Context context, String packageName, String otherPackageName) {
        try {
            ActivityManager am = (ActivityManager)context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                List<ActivityManager.RunningAppProcessInfo> appList = am.getRunningAppProcesses();
                // If the hidden processState field cannot be found, getDeclaredField throws and
                // the method returns false.
                Field processStateField = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");

                for (ActivityManager.RunningAppProcessInfo app : appList) {
                    if (app.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {

                        Integer state = processStateField.getInt(app);
                        if (state != null && state == 2 && (app.processName.equals(packageName) || app.processName.equals(otherPackageName))) {
                            return true;
                        }
                    }
                }
            } else {
                // getRunningTasks(1) returns at most the front task. An empty list makes get(0)
                // throw, and the catch turns that into false.
                List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
                if (taskList.get(0).topActivity.getPackageName().equals(packageName) ||
                        taskList.get(0).topActivity.getPackageName().equals(otherPackageName)) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }
}
