package com.veldevik.lib;

import android.util.Log;

/**
 * Simple log api class.
 *
 */
public class VeldevikLog {

    static final String TAG = "## DV Dlog ##";

    /**
     * Adds file name and method name of the caller in front of the log message.
     * @param logMessage which is to append to actual log
     * @return returns string with formated log message
     */
    public static String buildLogMsg(String logMessage) {
        // Index 4 assumes the call comes through one of the level methods below. Calling
        // buildLogMsg directly names a frame one level too high.
        StackTraceElement ste = Thread.currentThread().getStackTrace()[4];
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append(ste.getFileName().replace(".java", ""));
        sb.append("::");
        sb.append(ste.getMethodName());
        // For a call from Foo.java's onCreate with "hi", the result is "[Foo::onCreate]hi".
        sb.append("]" + logMessage);
        return sb.toString();
    }

    /**
     * Send a DEBUG log message when debugging is enabled.
     * @param tag Used to identify the source of a log message. It usually identifies the class or activity where the log call occurs.
     * @param message The message you would like logged.
     */
    public final static void d(String tag,String message) {
        // When DEBUG is false, the message is dropped before the stack walk runs. The other level
        // methods follow the same rule.
        if (ActDragonVillage.DEBUG)
            Log.d(tag, buildLogMsg(message));
    }

    /**
     * Send a DEBUG log message under TAG when debugging is enabled (Dlog's one-argument form).
     */
    public final static void d(String message) {
        if (ActDragonVillage.DEBUG)
            Log.d(TAG, buildLogMsg(message));
    }

    /**
     * Send an ERROR log message when debugging is enabled.
     * @param tag Used to identify the source of a log message. It usually identifies the class or activity where the log call occurs.
     * @param message The message you would like logged.
     */
    public final static void e(String tag,String message) {
        if (ActDragonVillage.DEBUG)
            Log.e(tag, buildLogMsg(message));
    }

    /**
     * Send an ERROR log message under TAG when debugging is enabled (Dlog's one-argument form).
     */
    public final static void e(String message) {
        if (ActDragonVillage.DEBUG)
            Log.e(TAG, buildLogMsg(message));
    }

    /**
     * Send an INFO log message when debugging is enabled.
     * @param tag Used to identify the source of a log message. It usually identifies the class or activity where the log call occurs.
     * @param message The message you would like logged.
     */
    public final static void i(String tag,String message){
        if (ActDragonVillage.DEBUG)
            Log.i(tag, buildLogMsg(message));
    }

    /**
     * Send a VERBOSE log message when debugging is enabled.
     * @param tag Used to identify the source of a log message. It usually identifies the class or activity where the log call occurs.
     * @param message The message you would like logged.
     */
    public final static void v(String tag,String message) {
        if (ActDragonVillage.DEBUG)
            Log.v(tag, buildLogMsg(message));
    }

    /**
     * Send a WARN log message when debugging is enabled.
     * @param tag Used to identify the source of a log message. It usually identifies the class or activity where the log call occurs.
     * @param message The message you would like logged.
     */
    public final static void w(String tag,String message) {
        if (ActDragonVillage.DEBUG)
            Log.w(tag, buildLogMsg(message));
    }

}
