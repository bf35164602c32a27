/*
 * Shadows QRScannerActivity's nativeQRCallback so the result is appended as
 * "nativeQRCallback(result)" to ShadowActDragonVillage's shared call list and never reaches native
 * code.
 */
package com.veldevik.game;

import com.veldevik.lib.QRScannerActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * The native game's QR callback under the host: records nativeQRCallback among
 * ShadowActDragonVillage's calls. Registered for every test in robolectric.properties.
 */
@Implements(value = QRScannerActivity.class, isInAndroidSdk = false)
public class ShadowQRScannerActivity extends ShadowActivity {
    @Implementation
    protected void nativeQRCallback(String result) {
        ShadowActDragonVillage.call("nativeQRCallback", result);
    }
}
