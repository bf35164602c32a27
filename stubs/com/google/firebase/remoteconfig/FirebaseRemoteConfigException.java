// Stand-in for Firebase Remote Config's error (com.google.firebase.remoteconfig). The stand-in's
// real-time updates never fail, so nothing raises it here.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigException extends Exception {
    /**
     * The real Code enum has more values.
     */
    public enum Code { UNKNOWN }

    private final Code mCode;

    public FirebaseRemoteConfigException(String message, Code code) {
        super(message);
        mCode = code;
    }

    public Code getCode() {
        return mCode;
    }
}
