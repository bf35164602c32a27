// Stand-in for Firebase App Check (com.google.firebase.appcheck), whose attestation service these
// machines lack. It keeps the provider factory the app installs.
package com.google.firebase.appcheck;

public class FirebaseAppCheck {
    private static final FirebaseAppCheck sInstance = new FirebaseAppCheck();

    private AppCheckProviderFactory mFactory;

    public static FirebaseAppCheck getInstance() {
        // Works without a default FirebaseApp, unlike Firebase's, which then throws.
        return sInstance;
    }

    public void installAppCheckProviderFactory(AppCheckProviderFactory factory) {
        mFactory = factory;
    }

    /** The installed factory, read by tests and the start. */
    public AppCheckProviderFactory getInstalledProviderFactory() {
        return mFactory;
    }
}
