// Stand-in for Firebase Remote Config's real-time update (com.google.firebase.remoteconfig): the keys
// a newly published template changed.
package com.google.firebase.remoteconfig;

import java.util.Collections;
import java.util.Set;

public class ConfigUpdate {
    private final Set<String> mUpdatedKeys;

    public ConfigUpdate(Set<String> updatedKeys) {
        mUpdatedKeys = Collections.unmodifiableSet(updatedKeys);
    }

    public Set<String> getUpdatedKeys() {
        return mUpdatedKeys;
    }
}
