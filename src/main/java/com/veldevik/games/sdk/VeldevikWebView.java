/*
 * Sets up a WebView for script-driven pages and lays its own spinner child over it. The
 * WebViewClient shows the spinner when a page starts and hides it when the page finishes, and
 * onSizeChanged recentres it on every resize. create wraps the constructor so that callers get
 * null instead of an exception.
 */
package com.veldevik.games.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/**
 * SDK 웹뷰 : 자바스크립트와 새 창을 쓰고, 로딩 중에는 progress 를 위에 표시한다.
 */
public class VeldevikWebView extends WebView {

	// 로딩 표시 (웹뷰 위)
	public ProgressBar progress;

	@SuppressLint("SetJavaScriptEnabled")
	public VeldevikWebView(Context context) {
		super(context);

		WebSettings setting = getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setDomStorageEnabled(true);
		setting.setJavaScriptCanOpenWindowsAutomatically(true);
		setting.setSupportMultipleWindows(true);

		// 페이지를 웹뷰 안에서 열고, 로딩 동안 progress 표시
		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// progress is assigned after the client is set, but page callbacks only come once
				// loading starts, by which time it exists.
				progress.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progress.setVisibility(View.INVISIBLE);
				super.onPageFinished(view, url);
			}
		});

		// The spinner side is 48dp in pixels, cut to a whole number; density 2.625 gives 126.
		int size = (int) (48 * context.getResources().getDisplayMetrics().density);
		progress = new ProgressBar(context);
		progress.setIndeterminate(true);
		progress.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.veldevik_progress, null));
		progress.setVisibility(View.INVISIBLE);
		// WebView is an AbsoluteLayout, so the spinner takes x and y positions; it starts at the
		// top-left.
		addView(progress, new AbsoluteLayout.LayoutParams(size, size, 0, 0));
	}

	// progress 를 가운데에 둔다
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		int size = progress.getLayoutParams().width;
		// Centres the spinner by position: w 1080, h 1920 and size 126 give x 477 and y 897.
		progress.setLayoutParams(new AbsoluteLayout.LayoutParams(size, size, (w - size) / 2, (h - size) / 2));
	}

	// 웹뷰를 만들 수 없는 단말 (WebView 패키지 없음 / 업데이트 중) 이면 null
	public static VeldevikWebView create(Context context) {
		try {
			return new VeldevikWebView(context);
		}
		catch (Exception e) {
			Veldevik.log("webview error: " + e.getMessage());
			return null;
		}
	}
}
