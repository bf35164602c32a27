/*
 * Shows a non-modal banner dialog pinned to the top of the screen that loads a URL in a web view,
 * with a close image in its bottom-right corner. The window is transparent and undimmed, and
 * touches outside it reach the windows behind. While a page loads, the web view is hidden and its
 * progress view is shown. Any link the page opens is sent out as an ACTION_VIEW intent, and a load
 * error dismisses the dialog. onStop removes and destroys the web view and clears the field, which
 * the client callbacks check before touching the progress view.
 */
package com.veldevik.games.sdk;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class DialogVeldevikPromoSmall extends Dialog {

    private final String url;
    private FrameLayout layout;
    private ImageView btClose;
    private VeldevikWebView webView;

    public DialogVeldevikPromoSmall(Context context, String url) {
        super(context, R.style.Veldevik_styles_promo);
        this.url = url;
        Veldevik.log("promo small -> " + url);
    }

    
    private void createButton() {
        float densityMin = 1.5f;
        // Scales 10 px by density over 1.5, then rounds: density 3.0 gives 20.5, so 20 px; density
        // 1.5 gives 10.
        int padding = (int) ((10 * getContext().getResources().getDisplayMetrics().density / densityMin) + 0.5f);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        btClose = new ImageView(getContext());
        btClose.setImageResource(R.drawable.veldevik_bt_exit_3);
        // Padding only on the left and top keeps the image pressed into the bottom-right corner it
        // is aligned to.
        btClose.setPadding(padding, padding, 0, 0);
        btClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        layout.addView(btClose, params);
    }

    private void createWebView() {
        ViewGroup.MarginLayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Negative right and bottom margins let the web view extend 80 px and 4 px past the
        // layout's edges.
        params.setMargins(0, 0, -80, -4);
        webView = VeldevikWebView.create(getContext());
        if (webView == null) {
            VeldevikUtil.dismissLater(this);
            return;
        }
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The field is null after onStop, so late callbacks skip the progress view but
                // still set visibility on the view passed in.
                if (webView != null) {
                    webView.progress.setVisibility(View.INVISIBLE);
                }
                view.setVisibility(View.VISIBLE);
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (webView != null) {
                    webView.progress.setVisibility(View.VISIBLE);
                }
                view.setVisibility(View.INVISIBLE);
                super.onPageStarted(view, url, favicon);
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Veldevik.log("PromoSmall WebView error: " + description);
                // Any load error closes the whole banner instead of leaving an error page showing.
                dismiss();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link leaves the dialog as an ACTION_VIEW intent; returning true keeps the
                // web view from loading it. A link no app can open is ignored.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    view.getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Veldevik.log("PromoSmall no app for " + url);
                }
                return true;
            }
        });
        layout.addView(webView, params);
        webView.loadUrl(url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width;
        float height;
        if (Configuration.ORIENTATION_LANDSCAPE == getContext().getResources().getConfiguration().orientation) {
            // Landscape sizes from the screen height: width is 1.15 times it and height a quarter
            // of it, so about 1242 by 270 on a screen 1080 px high.
            width = (int) (metrics.heightPixels * 0.23f * 5f);
            height = metrics.heightPixels * 0.25f;
        }else {
            width = metrics.widthPixels;
            // Portrait keeps a 4.6:1 ratio: a screen 1080 px wide gives 234.78, cast to 234.
            height = width / 4.6f;
        }

        ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(width, (int) height);
        FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) params;
        frameParams.gravity = Gravity.TOP;
        layout = new FrameLayout(getContext());
        layout.setBackgroundResource(R.drawable.veldevik_bot_box);
        setContentView(layout, params);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Touches outside the banner go to the window behind instead of being held by the dialog.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

        getWindow().setGravity(Gravity.TOP);

        createWebView();
        // Added after the web view so the close image draws on top of the page.
        createButton();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (webView != null) {
            // Detached first, then destroyed; nulling the field stops the page callbacks from
            // reaching it.
            layout.removeView(webView);
            webView.destroy();
            webView = null;
        }
    }

}
