/*
 * Shows a small non-modal game banner at the left edge, shifted by a tenth of the screen height.
 * It loads a link built from the game type and market, with a close image in its bottom-right
 * corner. The window is transparent and undimmed, lets outside touches reach the windows behind,
 * and gives the web view a transparent background. onCreate sizes and places the window, then adds
 * the web view and afterwards the close image, so the image draws on top.
 */
package com.veldevik.games.sdk;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class DialogVeldevikPromoSmallGame extends Dialog {

    private final String url;
    private final String[] url1 = {
            "https://gate.game.example/applink_dv2.html",
            "https://gate.game.example/applink_sam.html",
            "https://gate.game.example/applink_tof.html",
    };
    private final String[] url2 = {
            "https://gate.game.example/applink_dv1.html",
            "https://gate.game.example/applink_sam.html",
            "https://gate.game.example/applink_tof.html",
    };
    private final String[] url3 = {
            "https://gate.game.example/applink_dv1.html",
            "https://gate.game.example/applink_dv2.html",
            "https://gate.game.example/applink_tof.html",
    };
    private FrameLayout layout;
    private ImageView btClose;

    public DialogVeldevikPromoSmallGame(Context context, String gameType, Veldevik.Market market) {
        super(context, R.style.Veldevik_styles_promo);
        // Only GOOGLE and ONESTORE produce a link, with gameType appended as-is and the market
        // name as mtype. IOS and any other market leave url empty, and createWebView loads url
        // without further checks.
        if (market == Veldevik.Market.GOOGLE) {
            this.url = "https://gate.game.example/small_link.php?gtype=" + gameType + "&mtype=GOOGLE";
        } else if (market == Veldevik.Market.IOS) {
            this.url = "";
        } else if (market == Veldevik.Market.ONESTORE) {
            this.url = "https://gate.game.example/small_link.php?gtype=" + gameType + "&mtype=ONESTORE";
        } else {
            this.url = "";
        }
        Veldevik.log("promo game -> " + url);
    }

    private void createButton() {
        float densityMin = 1.5f;
        // 10 px scaled by density over 1.5 and rounded: density 3.0 gives 20.
        int padding = (int) ((10 * getContext().getResources().getDisplayMetrics().density / densityMin) + 0.5f);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        btClose = new ImageView(getContext());
        btClose.setImageResource(R.drawable.veldevik_bt_exit_3);
        // Left and top padding only, keeping the image in the bottom-right corner.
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
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        VeldevikWebView webView = VeldevikWebView.create(getContext());
        // On failure the dialog goes to VeldevikUtil.dismissLater, and onCreate still adds the
        // close image.
        if (webView == null) {
            VeldevikUtil.dismissLater(this);
            return;
        }
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // Lets the transparent, undimmed window show through wherever the page paints nothing.
        webView.setBackgroundColor(Color.TRANSPARENT);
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
            // Landscape makes a tall strip a quarter of the screen height wide and 0.53 of it
            // high, so 270 by about 572 on a screen 1080 px high.
            width = (int) (metrics.heightPixels * 0.25f);
            height = metrics.heightPixels * 0.53f;
        }else {
            width = metrics.widthPixels;
            // Portrait spans the full width at a 4.6:1 ratio: 1080 px wide gives 234.
            height = width / 4.6f;
        }

        ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(width, (int) height);
        FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) params;
        frameParams.gravity = Gravity.TOP;
        layout = new FrameLayout(getContext());
        setContentView(layout, params);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Touches outside the banner pass through to the window behind.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

        getWindow().setGravity(Gravity.LEFT);

        int screenHeight = metrics.heightPixels;
        WindowManager.LayoutParams wlp = getWindow().getAttributes();
        // Sets a vertical offset of 10% of the screen height, 108 px on a 1080 px screen, applied
        // by writing the attributes back.
        wlp.y = (int) (screenHeight * 0.10f);
        getWindow().setAttributes(wlp);

        createWebView();
        createButton();
    }

}
