/*
 * Displays a full-screen translucent overlay with a centered indeterminate spinner drawn from
 * veldevik_progress. It has no buttons, dismiss listener or callbacks, so whoever shows it must
 * also dismiss it.
 */
package com.veldevik.games.sdk;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Veldevik Loading Dialog
 */
public class DialogVeldevikLoading extends Dialog {
    private ViewGroup layout;

    public DialogVeldevikLoading(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        // A plain FrameLayout built in code, so CENTER gravity places the spinner in the middle of
        // the whole screen.
        layout = new FrameLayout(getContext());
        setContentView(layout, params);

        // The window draws its own translucent black background in place of the system dim, which
        // is cleared.
        getWindow().setBackgroundDrawable(new ColorDrawable(0xd9000000));
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // Loaded with a null theme; this drawable replaces the spinner's default indeterminate
        // animation.
        Drawable drawable = getContext().getResources().getDrawable(R.drawable.veldevik_progress, null);

        FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        progressParams.gravity = Gravity.CENTER;

        ProgressBar progress = new ProgressBar(getContext());
        progress.setIndeterminate(true);
        progress.setIndeterminateDrawable(drawable);
        layout.addView(progress, progressParams);
    }
}
