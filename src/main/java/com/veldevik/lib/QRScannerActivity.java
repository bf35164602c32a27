package com.veldevik.lib;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.veldevik.game.GameResourceIds;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;

/**
 * Gets camera permission, then passes the first result with a non-null getText() to native code and
 * closes.
 */
public class QRScannerActivity extends Activity {
    private static final int CAMERA_PERMISSION_REQUEST = 100;
    private DecoratedBarcodeView barcodeView;

    // JNI 메서드 선언
    private native void nativeQRCallback(String result);

    private BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            // Results whose getText() is null are ignored and the activity stays open.
            if (result.getText() != null) {
                String qrResult = result.getText();
                // QR 스캔 결과를 JNI 레이어로 전달
                barcodeView.pause();
                // Runs after barcodeView.pause() and before finish(), so native code gets the text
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
        barcodeView.decodeContinuous(callback);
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
            barcodeView.resume();
        }
    }

    @Override
    protected void onPause() {
        if (barcodeView != null) {
            barcodeView.pause();
        }
        super.onPause();
    }
}
