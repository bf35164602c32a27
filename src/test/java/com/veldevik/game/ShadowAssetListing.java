/*
 * Shadows AssetManager's native listing: it delegates to ShadowArscAssetManager10's listing and
 * keeps only the first path segment of each name.
 */
package com.veldevik.game;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.Arrays;

/**
 * The host lists each file under a subfolder as "sub/c.json"; a device lists the subfolder once,
 * as "sub". This lists assets as a device does (registered in robolectric.properties).
 */
@Implements(value = AssetManager.class, isInAndroidSdk = false)
public class ShadowAssetListing extends ShadowArscAssetManager14 {
    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        String[] names = ShadowArscAssetManager10.nativeList(ptr, path);
        // For example, "a.json", "sub/c.json", "sub/d.json" become "a.json", "sub". distinct()
        // keeps the first-seen order, and a null listing stays null.
        return names == null ? null : Arrays.stream(names).map(n -> n.split("/")[0]).distinct().toArray(String[]::new);
    }
}
