/*
 * Reads its extras once in onCreate, then keeps only the cancel choice in mCancel so that
 * onBackPressed can honour it later.
 */
package com.veldevik.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.veldevik.game.R;

/**
 * Shows a push message over the game. Extras: "MESSAGE" the text, "HOLD" true to show over the
 * lock screen, "CANCEL" false to keep back and outside touches from closing it (default true).
 * The button always closes it.
 */
public class ActDialog extends Activity {
    private boolean mCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        // Without HOLD, the dialog follows the normal lock-screen rules.
        if (intent.getBooleanExtra("HOLD", false)) {
            // API 27 and later use the activity methods; older releases get the equivalent window
            // flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                setShowWhenLocked(true);
                setTurnScreenOn(true);
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            }
        }

        mCancel = intent.getBooleanExtra("CANCEL", true);
        setFinishOnTouchOutside(mCancel);

        setContentView(R.layout.act_dialog);
        TextView message = (TextView) findViewById(R.id.dialog_message);
        // A missing MESSAGE leaves the text empty.
        message.setText(intent.getStringExtra("MESSAGE"));
        findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Skipping super is what ignores the back key; the default would finish the activity.
        if (mCancel) {
            super.onBackPressed();
        }
    }
}
