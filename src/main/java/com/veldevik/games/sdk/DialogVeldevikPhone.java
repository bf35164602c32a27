/*
 * Opens a full-screen dialog whose web view POSTs the given parameter string to the URL, with a
 * close button in the top right corner. The web view client shows and hides the view's progress
 * indicator around navigations, hides the soft keyboard on every resource request, and dismisses
 * the dialog on a load error. When a loaded URL contains result.php, it runs a script that logs
 * the page body with a HIGHBROWRESULT prefix. The chrome client catches that console line, strips
 * the prefix, logs the rest and dismisses. Every dismissal, whether by button, error or result,
 * calls onResultCompleted on the current session.
 */
package com.veldevik.games.sdk;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import org.apache.http.util.EncodingUtils;

public class DialogVeldevikPhone extends Dialog {
    /**
     * Request body for the initial POST; the constructor log also appends it to the URL.
     */
    final private String params;
    final private String url;
    private FrameLayout layout;
    private boolean check = false;
    private VeldevikWebView webView = null;
    private ImageButton btClose = null;

    public DialogVeldevikPhone(Context context, String url, String params) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.url = url;
        this.params = params;
        Veldevik.log("phone -> " + url + params);
    }

    private void createNavigation() {
        // Ten units scaled by density divided by 1.5, then rounded. For example, density 3.0 gives
        // 10*3/1.5+0.5 = 20.5, which truncates to 20 pixels.
        int padding = (int) (10 * getContext().getResources().getDisplayMetrics().density / 1.5F + 0.5F);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );

        params.gravity = Gravity.RIGHT | Gravity.TOP;
        params.topMargin = padding;
        params.rightMargin = padding;

        btClose = new ImageButton(getContext());
        btClose.setBackgroundResource(R.drawable.veldevik_bt_exit);
        btClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogVeldevikPhone.this.dismiss();
            }
        });
        // Added after the web view, so as a later FrameLayout child it is drawn above the web view
        // and stays clickable.
        layout.addView(btClose, params);
    }

    private void createWebView() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );

        webView = new VeldevikWebView(getContext());
        webView.setWebChromeClient(new VeldevikPhoneWebChromeClient());
        webView.setWebViewClient(new VeldevikPhoneWebViewClient());
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // Shown before the request starts; onPageFinished hides it again.
        webView.progress.setVisibility(View.VISIBLE);
        layout.addView(webView, params);

        webView.postUrl(url, EncodingUtils.getBytes(this.params, "BASE64"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        layout = new FrameLayout(getContext());
        setContentView(layout, params);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setBackgroundDrawable(new ColorDrawable(0xd9000000));
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Veldevik.getCurrentSession().onResultCompleted();
            }
        });

        // The web view must be created first so that the close button stacks on top of it, and
        // both need layout to have been set by setContentView.
        createWebView();
        createNavigation();
        VeldevikUtil.setViewScale(this.getContext(), layout);
    }

    class VeldevikPhoneWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Navigations to about:blank return false without touching the progress indicator, so
            // the web view loads them itself. Any other URL shows progress and is logged before
            // falling back to the default handling.
            if(url.indexOf("about:blank") == -1) {
                if (view instanceof VeldevikWebView) {
                    VeldevikWebView webvw = (VeldevikWebView) view;
                    if (webvw.progress != null) {
                        webvw.progress.setVisibility(View.VISIBLE);
                    }
                }

                Veldevik.log("auth url loading -> " + url);

                return super.shouldOverrideUrlLoading(view, url);
            } else {
                return false;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            if (view instanceof VeldevikWebView) {
                VeldevikWebView webvw = (VeldevikWebView) view;
                if (webvw.progress != null) {
                    webvw.progress.setVisibility(View.INVISIBLE);
                }
            }

            // Matched anywhere in the URL. The injected script writes to the console, which is how
            // the page content reaches onConsoleMessage below.
            if (url.indexOf("result.php") != -1) {
                view.loadUrl("javascript:console.log('HIGHBROWRESULT'+document.getElementsByTagName('body')[0].innerHTML);");
            }

            Veldevik.log("auth url finish -> " + url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Any error reported through this callback closes the dialog, which also fires
            // onResultCompleted.
            DialogVeldevikPhone.this.dismiss();
        }

        @SuppressLint("NewApi")
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            try {
                // Runs for every resource request. Any failure, such as there being no currently
                // focused view, is swallowed, so the request always reaches the default handling.
                InputMethodManager manager = (InputMethodManager) DialogVeldevikPhone.this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(DialogVeldevikPhone.this.getCurrentFocus().getWindowToken(), 0);
            } catch (Exception e) {
            }
            return super.shouldInterceptRequest(view, request);
        }
    }

    class VeldevikPhoneWebChromeClient extends WebChromeClient {
        @Override
        public boolean onConsoleMessage(ConsoleMessage msg) {
            String msgstr = msg.message();

            if (msgstr.startsWith("HIGHBROWRESULT")) {
                // 14 is the length of the HIGHBROWRESULT prefix, so only the body HTML remains.
                // The result is only logged here and is not passed to the session.
                String result = msg.message().substring(14);
                DialogVeldevikPhone.this.dismiss();
                Veldevik.log("auth result -> " + result);
            }
            return super.onConsoleMessage(msg);
        }
    }
}
