/*
 * Shows a full-screen translucent dialog asking the player to confirm leaving. It shows either a
 * web page loaded from the given URL or, when that URL is blank, a built-in image layout. onCreate
 * first derives a scale from the screen size, then inflates one of the two layouts at a size
 * scaled from fixed design dimensions, then wires the confirm and cancel buttons. The buttons
 * record the choice in the finish flag before dismissing. The dismiss listener passes that flag to
 * the current session's onFinishCompleted, so every way of closing reports a result.
 */
package com.veldevik.games.sdk;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class DialogVeldevikFinish extends Dialog {
    final private String url;
    private ViewGroup layout;
    /**
     * Ratio of screen pixels to the design canvas; it stays 1 until onCreate computes it.
     */
    private float scale = 1;

    /**
     * Result reported on dismissal. It stays false unless the confirm button is pressed, so
     * closing the dialog any other way reports false.
     */
    private boolean finish = false;

    public DialogVeldevikFinish(Context context, String url) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.url = url;
        Veldevik.log("finish -> " + url);
    }

    private void createWebView() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );

        // Needs layout to hold the web container, so this is only called from the branch that
        // inflates veldevik_finish_layout.
        FrameLayout layoutwebview = layout.findViewById(R.id.veldevik_exit_promo);
        VeldevikWebView webview = new VeldevikWebView(getContext());
        webview.setVerticalScrollBarEnabled(false);
        webview.setHorizontalScrollBarEnabled(false);
        layoutwebview.addView(webview, params);

        webview.loadUrl(url);
    }

    /**
     * Both layouts must contain the confirm and cancel frames, because this runs in either branch
     * of onCreate after layout has been set.
     */
    public void createButton() {
        FrameLayout btconfirm = layout.findViewById(R.id.veldevik_review_confirm);
        btconfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before dismiss so that the dismiss listener reads the new value.
                finish = true;
                dismiss();
            }
        });

        FrameLayout btcancel = layout.findViewById(R.id.veldevik_review_cancel);
        btcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish = false;
                dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int widthPixel = getContext().getResources().getDisplayMetrics().widthPixels;
        int heightPixel = getContext().getResources().getDisplayMetrics().heightPixels;

        // The design canvas is 1024x640 in landscape and 640x1024 in portrait, and the larger axis
        // ratio is kept. For example, landscape 1920x1080 gives 1.875 and 1.6875, so scale becomes
        // 1.875.
        if (Configuration.ORIENTATION_LANDSCAPE == getContext().getResources().getConfiguration().orientation) {
            float widthscale = (float) widthPixel / 1024;
            float heightscale = (float) heightPixel / 640;
            scale = (widthscale > heightscale) ? widthscale : heightscale;
        } else {
            float widthscale = (float) widthPixel / 640;
            float heightscale = (float) heightPixel / 1024;
            scale = (widthscale > heightscale) ? widthscale : heightscale;
        }

        // A URL made only of whitespace counts as empty and selects the built-in layout. At scale
        // 1.875 the web variant is 1215 by 562 pixels, because the int cast truncates 562.5.
        if (url.trim().length() != 0) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (648 * scale), (int) (300 * scale));
            params.gravity = Gravity.CENTER;

            layout = (ViewGroup) View.inflate(getContext(), R.layout.veldevik_finish_layout, null);
            setContentView(layout, params);

            createWebView();
            createButton();
        } else {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (517 * scale), (int) (207 * scale));
            params.gravity = Gravity.CENTER;

            layout = (ViewGroup) View.inflate(getContext(), R.layout.veldevik_finish_default_layout, null);

            // Each image is scaled by the same factor as the window, whose 517x207 frame becomes
            // 969x388 at scale 1.875.
            ImageView title = (ImageView) layout.findViewById(R.id.imgTitle);
            title.setScaleX(scale);
            title.setScaleY(scale);
            ImageView ment = (ImageView) layout.findViewById(R.id.imgMent);
            ment.setScaleX(scale);
            ment.setScaleY(scale);
            ImageView ok = (ImageView) layout.findViewById(R.id.imgOK);
            ok.setScaleX(scale);
            ok.setScaleY(scale);
            ImageView cancel = (ImageView) layout.findViewById(R.id.imgCancel);
            cancel.setScaleX(scale);
            cancel.setScaleY(scale);

            setContentView(layout, params);

            createButton();
        }

        // Translucent black backdrop with alpha 0xd9, drawn by the window itself; the system dim
        // is cleared on the next line so the two do not stack.
        getWindow().setBackgroundDrawable(new ColorDrawable(0xd9000000));
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Veldevik.getCurrentSession().onFinishCompleted(finish);
            }
        });
        // Runs last so that it applies to whichever layout either branch chose.
        VeldevikUtil.setViewScale(this.getContext(), layout);
    }
}
