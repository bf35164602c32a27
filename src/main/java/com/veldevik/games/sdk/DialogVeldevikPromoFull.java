/*
 * Shows a full-screen translucent dialog that loads a URL in a web view, with a 35 dp bar along
 * the bottom; the bar's check control saves the URL via VeldevikShared.setSharedToday and closes
 * the dialog. The bar is added after the web view, so it draws on top. A static counter is raised
 * by the constructor and lowered on dismiss, and it calls the current session's closePromoFull
 * when it reaches zero.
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

public class DialogVeldevikPromoFull extends Dialog {

    private final String url;
    private FrameLayout layout;
    /**
     * Shared by all instances; it rises at construction, not when the dialog is shown.
     */
    private static int countPromo = 0;
    private boolean check = false;

    public DialogVeldevikPromoFull(Context context, String url) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.url = url;
        ++countPromo;
        Veldevik.log("promo full -> " + url);
    }

    private void createNavigation() {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // 35 dp in pixels, rounded: density 2.0 gives 70.5, truncated to 70.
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

        layout.addView(layoutInflate, params);

        // 오늘 닫기
        layoutInflate.findViewById(R.id.veldevik_today_check).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VeldevikShared.setSharedToday(getContext(), url);
                // Fires the dismiss listener set in onCreate, which lowers the shared counter.
                dismiss();
            }
        });
    }

    private void createWebViewDefault() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        VeldevikWebView webView = VeldevikWebView.create(getContext());
        // On failure nothing is added here, but onCreate still goes on to add the bottom bar.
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
        // Must exist before the two create methods run, since both add children to it.
        layout = new FrameLayout(getContext());
        setContentView(layout, params);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // ARGB with alpha 0xd9, a dark backdrop the screen behind shows faintly through.
        getWindow().setBackgroundDrawable(new ColorDrawable(0xd9000000));

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                --countPromo;
                // Example: building two dialogs gives 2. The first dismiss leaves 1 with no call,
                // and the second reaches 0 and calls closePromoFull.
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

        VeldevikUtil.setViewScale(getContext(), layout);
    }

}
