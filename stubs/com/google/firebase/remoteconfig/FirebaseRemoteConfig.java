// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig), whose console and servers
// these machines lack. A run or test publishes the template through publish() (the console); the app
// fetches it (at most once per minimum fetch interval), activates it and reads the activated values,
// "" for an unknown key. A publish reaches registered update listeners with the keys it changed,
// leaving activation to the app, as the real-time updates do. Tasks complete on the main thread.
package com.google.firebase.remoteconfig;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class FirebaseRemoteConfig {
    /** The console's published template, the same for every app, like the real backend. */
    private static final Map<String, String> sPublished = new HashMap<>();
    private static FirebaseRemoteConfig sInstance;

    private final FirebaseApp mApp;
    private final List<ConfigUpdateListener> mListeners = new ArrayList<>();
    private Map<String, String> mFetched = null;
    private Map<String, String> mActive = new HashMap<>();
    private long mMinimumFetchIntervalMillis = 12 * 60 * 60 * 1000L;
    private long mLastFetchMillis;

    private FirebaseRemoteConfig(FirebaseApp app) {
        mApp = app;
    }

    /** The instance of the default FirebaseApp, which must be initialized. */
    public static synchronized FirebaseRemoteConfig getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (sInstance == null || sInstance.mApp != app) {
            sInstance = new FirebaseRemoteConfig(app);
        }
        return sInstance;
    }

    /** The console: replaces the published template and tells the live instance's listeners. */
    public static synchronized void publish(Map<String, String> template) {
        sPublished.clear();
        sPublished.putAll(template);
        if (sInstance != null) {
            sInstance.onPublished();
        }
    }

    public Task<Void> setConfigSettingsAsync(final FirebaseRemoteConfigSettings settings) {
        return Tasks.call(() -> {
            mMinimumFetchIntervalMillis = settings.getMinimumFetchIntervalInSeconds() * 1000L;
            return null;
        });
    }

    /** Fetches unless the last fetch is younger than the minimum interval, then activates. */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.call(() -> {
            long now = System.currentTimeMillis();
            if (mFetched == null || now - mLastFetchMillis >= mMinimumFetchIntervalMillis) {
                synchronized (FirebaseRemoteConfig.class) {
                    mFetched = new HashMap<>(sPublished);
                }
                mLastFetchMillis = now;
            }
            return activateFetched();
        });
    }

    /** Makes the last fetched values the active ones; true when that changed them. */
    public Task<Boolean> activate() {
        return Tasks.call(this::activateFetched);
    }

    public String getString(String key) {
        String value = mActive.get(key);
        return value != null ? value : "";
    }

    public void addOnConfigUpdateListener(ConfigUpdateListener listener) {
        // Returns nothing here; the real method returns a registration whose remove() stops the
        // updates.
        mListeners.add(listener);
    }

    private boolean activateFetched() {
        if (mFetched == null || mFetched.equals(mActive)) {
            return false;
        }
        mActive = new HashMap<>(mFetched);
        return true;
    }

    private void onPublished() {
        final Map<String, String> fetched = new HashMap<>(sPublished);
        new Handler(Looper.getMainLooper()).post(() -> {
            Map<String, String> before = mFetched != null ? mFetched : mActive;
            Set<String> changed = new HashSet<>();
            for (String key : fetched.keySet()) {
                if (!Objects.equals(fetched.get(key), before.get(key))) changed.add(key);
            }
            for (String key : before.keySet()) {
                if (!fetched.containsKey(key)) changed.add(key);
            }
            // The fetched values change even with no listener registered; the real client takes
            // real-time updates only while a listener is registered.
            mFetched = fetched;
            mLastFetchMillis = System.currentTimeMillis();
            if (changed.isEmpty()) {
                return;
            }
            for (ConfigUpdateListener listener : new ArrayList<>(mListeners)) {
                listener.onUpdate(new ConfigUpdate(changed));
            }
        });
    }
}
