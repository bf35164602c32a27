/*
 * Shows a full-screen translucent dialog that loads a URL in a web view, with a 35 dp bar inflated
 * along the bottom. The bar swallows taps, and its check control has an empty handler, so tapping
 * it neither stores anything nor closes the dialog. A static counter is raised by the constructor
 * and lowered on dismiss, and it calls the current session's closePromoFull when it drops to zero.
 */
package com.veldevik.games.sdk;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class DialogVeldevikWebview extends Dialog {

    private final String url;
    private FrameLayout layout;
    /**
     * Static per class and separate from DialogVeldevikPromoFull's count, yet both call
     * closePromoFull when theirs reaches zero.
     */
    private static int countPromo = 0;
    private boolean check = false;

    public DialogVeldevikWebview(Context context, String url) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.url = url;
        ++countPromo;
        Veldevik.log("promo full -> " + url);
    }

    private void createNavigation() {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // 35 dp in pixels, rounded: density 3.0 gives 105.5, so 105.
        int height = (int) (35 * metrics.density + 0.5f);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        params.gravity = Gravity.BOTTOM;
        FrameLayout layoutInflate = (FrameLayout) View.inflate(getContext(), R.layout.veldevik_today_layout, null);

        layoutInflate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 터치 이벤트 block (webview 이벤트 전달 방지)
            }
        });

        // onCreate calls this after the web view is added, so the bar draws above the page.
        layout.addView(layoutInflate, params);

        layoutInflate.findViewById(R.id.veldevik_today_check).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private void createWebViewDefault() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        VeldevikWebView webView = VeldevikWebView.create(getContext());
        // On failure nothing is added and the dialog goes to VeldevikUtil.dismissLater.
        if (webView == null) {
            VeldevikUtil.dismissLater(this);
            return;
        }
        layout.addView(webView, params);
        webView.loadUrl(url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Created before the create methods run, since both add children to it.
        layout = new FrameLayout(getContext());
        setContentView(layout, params);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // ARGB with alpha 0xd9 gives a dark backdrop over the screen behind.
        getWindow().setBackgroundDrawable(new ColorDrawable(0xd9000000));

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                --countPromo;
                // Clamped at zero. One dialog built and then dismissed gives 0 and closePromoFull
                // runs; a further dismiss stays at 0 and calls it again.
                if (countPromo < 0) {
                    countPromo = 0;
                }
                if (countPromo == 0) {
                    Veldevik.getCurrentSession().closePromoFull();
                }
            }
        });

        createWebViewDefault();
        createNavigation();

        // Called last, with both children already in layout.
        VeldevikUtil.setViewScale(getContext(), layout);
    }

}
