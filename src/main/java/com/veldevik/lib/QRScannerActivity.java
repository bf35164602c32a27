package com.veldevik.lib;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.veldevik.game.GameResourceIds;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import s0.a_2;
import s0.b_2;

/**
 * Gets camera permission, then passes the first result with a non-null e() to native code and
 * closes.
 */
public class QRScannerActivity extends Activity {
    private static final int CAMERA_PERMISSION_REQUEST = 100;
    private DecoratedBarcodeView barcodeView;

    // JNI 메서드 선언
    private native void nativeQRCallback(String result);

    private a_2 callback = new a_2() {
        @Override
        public void barcodeResult(b_2 result) {
            // Results whose e() is null are ignored and the activity stays open.
            if (result.e() != null) {
                String qrResult = result.e();
                // QR 스캔 결과를 JNI 레이어로 전달
                barcodeView.f();
                // Runs after barcodeView.f() and before finish(), so native code gets the text
                // while the activity is still alive.
                nativeQRCallback(qrResult);  // JNI 콜백 호출
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GameResourceIds.layout.activity_qr_scanner);

        if (checkCameraPermission()) {
            initializeScanner();
        } else {
            requestCameraPermission();
        }
    }

    private boolean checkCameraPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED;
    }

    private void requestCameraPermission() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.CAMERA},
                CAMERA_PERMISSION_REQUEST);
    }

    private void initializeScanner() {
        barcodeView = findViewById(GameResourceIds.id.barcode_scanner);
        barcodeView.b(callback);
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == CAMERA_PERMISSION_REQUEST) {
            // An empty grantResults means the request was cancelled. That is handled like a denial
            // and closes the activity.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initializeScanner();
            } else {
                // 권한이 거부된 경우 처리
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // barcodeView stays null until permission is granted, so resume and pause skip it until
        // then.
        if (barcodeView != null) {
            barcodeView.h();
        }
    }

    @Override
    protected void onPause() {
        if (barcodeView != null) {
            barcodeView.f();
        }
        super.onPause();
    }
}
