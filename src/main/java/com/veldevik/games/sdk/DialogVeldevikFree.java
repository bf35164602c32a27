/*
 * Shows a full-screen dialog that hosts a web page at the given URL and exposes a JavaScript
 * object named veldevik to that page. Through that object the page can ask whether a package has a
 * launch intent, open a link through an ACTION_VIEW intent, and report a reward, which goes
 * straight to the current session. Closing by the confirm button, by a touch outside or by back
 * all end in the dismiss listener, which calls onFreeCompletedFreeClose. onResume reloads the page
 * once with a notRefresh marker added, so later resumes leave the page alone.
 */
package com.veldevik.games.sdk;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class DialogVeldevikFree extends Dialog  {
    private LinearLayout layout;
    private float scale = 1;

    private String url;

    /**
     * Assigned in createWebView. onResume reloads through this field, so it relies on onCreate
     * having already run.
     */
    private VeldevikWebView webview;

    public DialogVeldevikFree(Context context, String url) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.url = url;
        Veldevik.log("promofree -> " + url);
    }

    public void createButton() {
        FrameLayout btConfirm = layout.findViewById(R.id.veldevik_free_confirm);
        btConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    public void createWebView() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );

        FrameLayout layoutwebview = layout.findViewById(R.id.veldevik_free_promo);
        webview = new VeldevikWebView(getContext());
        webview.setVerticalScrollBarEnabled(true);
        webview.setHorizontalScrollBarEnabled(false);
        // Injected before loadUrl so the bridge already exists when the page's scripts first run.
        webview.addJavascriptInterface(new VeldevikFreeBridge(), "veldevik");
        layoutwebview.addView(webview, params);

        webview.loadUrl(url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int widthPixel = getContext().getResources().getDisplayMetrics().widthPixels;
        int heightPixel = getContext().getResources().getDisplayMetrics().heightPixels;

        // Always measured against a landscape 1024x640 canvas, whatever the current orientation.
        float widthscale = (float) widthPixel / 1024;
        float heightscale = (float) heightPixel / 640;
        scale = (widthscale > heightscale) ? widthscale : heightscale;

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );

        layout = (LinearLayout) View.inflate(getContext(), R.layout.veldevik_promofree_layout, null);
        setContentView(layout, params);

        // A touch outside the content dismisses the dialog, which still runs the dismiss listener
        // below.
        setCanceledOnTouchOutside(true);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setBackgroundDrawable(new ColorDrawable(0xd9000000));
        setOnDismissListener(new OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                Veldevik.getCurrentSession().onFreeCompletedFreeClose();
            }
        });

        // Runs after setContentView because both methods look up views inside layout.
        createWebView();
        createButton();

        VeldevikUtil.setViewScale(this.getContext(), layout);
    }

    class VeldevikFreeBridge {
        @JavascriptInterface
        public boolean getInstallPackage(String name) {
            // True only when the package manager returns a launch intent, meaning the package is
            // installed and has a launchable activity.
            return getContext().getPackageManager().getLaunchIntentForPackage(name) != null;
        }

        @JavascriptInterface
        public void moveInstallPackage(String store) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The string is passed to Uri.parse as given, so the page decides which app handles
            // the view intent.
            intent.setData(Uri.parse(store));
            getContext().startActivity(intent);
        }

        @JavascriptInterface
        public void resultInstallPackage(String packagename, int reward) {
            // Reports the package name and reward amount exactly as the page supplied them.
            Veldevik.getCurrentSession().onFreeCompletedFreeReward(packagename, reward);
        }
    }

    public void onPause() {
    }

    public void onResume() {
        // The marker is searched for anywhere in the URL, so a second resume finds it and skips
        // the reload. It is appended after '&' as an extra query parameter.
        if (url.indexOf("notRefresh") == -1) {
            url += "&notRefresh=1";
            webview.loadUrl(url);
        }
    }
}
