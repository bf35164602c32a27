/*
 * Shows a full-screen WebView login page and reports an auth outcome to
 * Veldevik.getCurrentSession(), usually finishing right after. The caller passes a url, plus an
 * optional linkProvider that adds a header and trims the page to one login button, and an optional
 * invisible="1" that hides the screen. Success arrives either as a console line prefixed
 * HIGHBROWRESULT or through the veldevik JavaScript bridge. It counts only while ownPage says the
 * main view is on the session's SSL url. Popups open in a second WebView on top, and Google
 * sign-in goes through ActivityVeldevikGoogle, whose result is pushed back into the page via
 * resultGoogle.
 */
package com.veldevik.games.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.veldevik.games.sdk.VeldevikResult.RESULTCODE;

import java.util.Locale;

import org.json.JSONObject;

import attach.ContextAttacher;

public class ActivityVeldevik extends Activity implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, TextView.OnEditorActionListener {

	/**
	 * Request code for ActivityVeldevikGoogle; onActivityResult matches it to hand the id, em and
	 * sub extras back to the page.
	 */
	static final int GET_AUTH_DATA = 1;
	// authorization for google identify
	private final int REQUEST_GOOGLE_SIGN_IN = 9000;
	/* Client used to interact with Google APIs. */
	private GoogleApiClient clientGoogle = null;
	/**
	 * Set while a Google resolution screen is open, so onConnectionFailed does not start a second
	 * one; cleared on a RESULT_OK sign-in result or when starting the resolution throws.
	 */
	private boolean isGoogle;

	private String url;
	/**
	 * 0 means no account link. Values 1 and 2 also trim the login buttons. Any positive value adds
	 * the 48dp header and indexes providerNames in onCreate, so only 1 to 4 have a name.
	 */
	private int linkProvider;

	private FrameLayout layout = null;

	private VeldevikWebView webView = null;
	// True while webView shows a page of the SDK's own server, which alone may report an auth
	// result. The first page is one: the SDK builds every url this screen opens.
	private volatile boolean ownPage = true;
	// WebView for externally connected domain
	private VeldevikWebView webViewSns = null;

	private ImageButton btBack = null;
	private ImageButton btClose = null;

	@Override
	public boolean onEditorAction(final TextView v, final int actionId,
			final KeyEvent event) {
		// Returning false leaves the editor action unconsumed, so the TextView keeps its default
		// handling.
		return false;
	}

	class VeldevikWebChromeClient extends WebChromeClient {

		@Override
		public boolean onConsoleMessage(final ConsoleMessage consoleMessage) {
			// The ownPage check keeps a page from another domain from ending the login by logging
			// the same prefix. substring(14) drops the 14-character prefix, so the message
			// HIGHBROWRESULTabc yields abc.
			if (ownPage && consoleMessage.message().startsWith("HIGHBROWRESULT")) {
				String result = consoleMessage.message().substring(14);
				Veldevik.getCurrentSession().onAuthCodeCompleted(
						new VeldevikResult(RESULTCODE.SUCCESS, result));
				finish();
				Veldevik.log("auth result -> " + result);
			}
			return super.onConsoleMessage(consoleMessage);
		}

		@Override
		public boolean onCreateWindow(final WebView view,
		    final boolean isDialog,
		    final boolean isUserGesture,
		    final Message resultMsg) {
			final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams( LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);

			// Only one popup is kept: an earlier one is removed and focus returns to the main view
			// before the new one takes its place.
			if (webViewSns != null) {
				webView.requestFocus();
				layout.removeView(webViewSns);
				webViewSns = null;
			}

			webViewSns = VeldevikWebView.create(ActivityVeldevik.this);
			// Returning false tells the WebView that no window was created, so the page's request
			// for a new window gets nothing.
			if (webViewSns == null) {
				return false;
			}

			webViewSns.setVerticalScrollBarEnabled(false);
			webViewSns.setHorizontalScrollBarEnabled(false);
			webViewSns.progress.setVisibility(View.INVISIBLE);
			final WebSettings setting = webViewSns.getSettings();

			// Turned off so the popup cannot open windows of its own. Its plain WebChromeClient
			// also means console results logged inside the popup are never read.
			setting.setSupportMultipleWindows(false);
			webViewSns.setWebViewClient(new VeldevikWebViewClient());
			webViewSns.setWebChromeClient(new WebChromeClient());
			webViewSns.requestFocus();

			layout.addView(webViewSns, lp);

			((WebView.WebViewTransport) resultMsg.obj).setWebView(webViewSns);
			// Handing the new view through the transport and sending the message is what lets the
			// WebView load the requested popup content into webViewSns.
			resultMsg.sendToTarget();

			// The popup was added last and would otherwise cover the close button, so the button
			// is raised again.
			if (btClose != null) {
				btClose.bringToFront();
			}
			return true;
		}

		@Override
		public void onCloseWindow(WebView window) {
			super.onCloseWindow(window);

			// Runs when the popup's script closes it. The view is removed from the layout and the
			// field is cleared, so the next onCreateWindow starts fresh.
			if (webViewSns != null) {
				webView.requestFocus();
				layout.removeView(webViewSns);
				webViewSns = null;
			}
		}

	}

	/* webview(css, javascript) hooking class */
	class VeldevikWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Only the main view decides ownPage; popup navigation never changes it. The flag is
			// recomputed on every page start, so leaving the SSL url revokes result reporting and
			// returning to it restores it.
			if (view == webView) {
				ownPage = url.startsWith(Veldevik.getCurrentSession().getUrlSSL());
			}
		}

		@Override
		public void onPageFinished(final WebView view, final String url) {
			super.onPageFinished(view, url);

			// Only Google (1) and Facebook (2) have a button to keep; the other providers' pages are
			// asked for without either (openAccountLink).
			if ((linkProvider == 1 || linkProvider == 2) && url.startsWith(Veldevik.getCurrentSession().getAuthUrl())) {
				// The injected script hides every .login_btn inside .inner_select_login that does
				// not match the kept class; for linkProvider 1, for example, only .google_btn
				// stays visible.
				String keep = (linkProvider == 1 ? ".google_btn" : ".facebook_btn");
				view.loadUrl("javascript:(function(){var rows=document.querySelectorAll('.inner_select_login .login_btn');for(var i=0;i<rows.length;i++){if(!rows[i].matches('" + keep + "'))rows[i].style.display='none';}})()");
			}

			// progress bar
			if (view instanceof VeldevikWebView) {
				final VeldevikWebView wv = (VeldevikWebView) view;
				if (wv.progress != null) {
					wv.progress.setVisibility(View.INVISIBLE);
				}
			}

			// The Google OAuth page is the exception: its spinner is shown again after it finishes
			// loading.
			if (url.indexOf("https://accounts.google.com/o/oauth2/auth") == 0
		      && view instanceof VeldevikWebView) {
				final VeldevikWebView wv = (VeldevikWebView) view;
				if (wv.progress != null) {
					wv.progress.setVisibility(View.VISIBLE);
				}
			}

			// The back button appears only once the main view has history;
			// shouldOverrideUrlLoading hides it again on every new navigation.
			if (btBack != null && webView.canGoBack()) {
				btBack.setVisibility(View.VISIBLE);
			}

			// On a result.php or login_action.php page, the body HTML is passed to
			// processAuthResult, which accepts it only while ownPage holds.
			if (url.indexOf("result.php") != -1) {
				view.loadUrl("javascript:window.veldevik.processAuthResult(document.getElementsByTagName('body')[0].innerHTML);");
			}
		    if (url.indexOf("login_action.php") != -1) {
              view.loadUrl("javascript:window.veldevik.processAuthResult(document.getElementsByTagName('body')[0].innerHTML);");
            }
			Veldevik.log("auth url finish -> " + url);
		}

		/* hooking all webview loading */
		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, final String url) {

			Veldevik.log("login -> " + url);

			// about:blank is left to the WebView without touching the spinner or the back button.
			if (url.indexOf("about:blank") != -1) {
				return false;
			}

			if (view instanceof VeldevikWebView) {
				final VeldevikWebView wv = (VeldevikWebView) view;
				if (wv.progress != null) {
					wv.progress.setVisibility(View.VISIBLE);
				}
			}

			if (btBack != null) {
				btBack.setVisibility(View.INVISIBLE);
			}

			Veldevik.log("auth url loading -> " + url);

			return super.shouldOverrideUrlLoading(view, url);
		}

    @Override
    @SuppressLint("NewApi")
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
      // Hides the soft keyboard whenever a resource is requested. This callback runs off the UI
      // thread and getCurrentFocus can return null, so any exception is ignored and the request
      // always proceeds unchanged.
      try {
        final InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
      } catch (Exception e) {
        // Pass
      }
      return super.shouldInterceptRequest(view, request);
    }

    /* alert message -> window error */
		@Override
		public void onReceivedError(final WebView view, final int errorCode,
		    final String description, final String failingUrl) {

			super.onReceivedError(view, errorCode, description, failingUrl);
			// Any load error ends the screen with ERROR, in the main view or the popup, since both
			// use this client. A null description becomes an empty message.
			final String message = (description == null ? "" : description);
			Veldevik.getCurrentSession().onAuthCodeCompleted(
					new VeldevikResult(RESULTCODE.ERROR, message));
			finish();
		}
	}

	/**
	 * Registered as window.veldevik on the main view only. Its methods are called on a WebView
	 * thread, not the UI thread, which is why ownPage is volatile.
	 */
	class VeldevikGoogleBridge {

		@JavascriptInterface
		public void loginGoogle() {
			// The SDK url is forwarded to ActivityVeldevikGoogle, and its reply comes back in
			// onActivityResult under GET_AUTH_DATA.
			Intent iGoogle = new Intent(ActivityVeldevik.this, ActivityVeldevikGoogle.class);
			iGoogle.putExtra("url", url);
			startActivityForResult(iGoogle, GET_AUTH_DATA);
		}

		@JavascriptInterface
		public void processAuthResult(final String data) {
			if (!ownPage) {
				return;
			}
			Veldevik.getCurrentSession().onAuthCodeCompleted(
					new VeldevikResult(RESULTCODE.SUCCESS, data));
			finish();
		}

	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(newBase);
		// Runs after super, so the base context is already attached when ContextAttacher receives
		// the activity.
		ContextAttacher.attach(this);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		layout = new FrameLayout(this);

		final FrameLayout.LayoutParams lpVeldevik = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		setContentView(layout, lpVeldevik);
		getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		getWindow().setBackgroundDrawable(new ColorDrawable(0xD9000000));
		getWindow().setFlags(
				android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

		Intent data = getIntent();
		url = data.getStringExtra("url");
		linkProvider = data.getIntExtra("linkProvider", 0);
		String invisible = data.getStringExtra("invisible");
		// With invisible="1", the page still loads and can report a result, but neither the layout
		// nor the window background is drawn.
		if (invisible != null && invisible.equals("1")) {
			layout.setVisibility(View.INVISIBLE);
			getWindow().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(0));
		}

		// Must follow reading url and linkProvider, since createWebView loads the url and sets its
		// top margin from linkProvider. If no WebView can be made, an ERROR result is sent and
		// nothing else is built.
		if (!createWebView()) {
			Veldevik.getCurrentSession().onAuthCodeCompleted(new VeldevikResult(RESULTCODE.ERROR, "webview unavailable"));
			finish();
			return;
		}

		// Called after createWebView so the buttons are added later and sit above the page.
		createNavigation();

		if (linkProvider > 0) {
			String[] providerNames = {"", "Google", "Facebook", "Apple", "Veldevik"};
			String locale = Locale.getDefault().getLanguage();
			TextView tv = new TextView(this);
			// Korean-language devices get a Korean line; every other language gets English,
			// appended to the provider's name.
			tv.setText(providerNames[linkProvider] + (locale.equals("ko") ? " 계정 연동 · 인증하면 현재 캐릭터에 연결됩니다" : " · Sign in to link to your current character"));
			tv.setTextColor(0xFFFFFFFF);
			tv.setBackgroundColor(0xFF262626);
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(14.0f);

			// The header is 48dp high, matching the top margin createWebView gave the page; at
			// density 2.0 that is 96px.
			FrameLayout.LayoutParams tvLp = new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					(int)(48 * getResources().getDisplayMetrics().density)
			);
			tv.setPadding(60, 0, 60, 0);
			layout.addView(tv, tvLp);

			// The header was added after the buttons and would cover them, so both buttons are
			// raised.
			btClose.bringToFront();
			btBack.bringToFront();
		}

	}

	/*========================================================================*/
	/* COMMON */
	/*========================================================================*/
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back reports CANCEL but does not call finish here; closing is left to the default
			// key handling.
			Veldevik.getCurrentSession().onAuthCodeCompleted(
					new VeldevikResult(RESULTCODE.CANCEL, ""));
		}
		return super.onKeyDown(keyCode, event);
	}

	/*  create webview and set properties */
  private boolean createWebView() {

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		if (linkProvider > 0) {
			// Uses the same 48dp as the header, so the page starts just below it.
			lp.topMargin = (int)(48 * getResources().getDisplayMetrics().density);
		}

		webView = VeldevikWebView.create(this);
		if (webView == null) {
			return false;
		}

		webView.setWebViewClient(new VeldevikWebViewClient());
		webView.setWebChromeClient(new VeldevikWebChromeClient());
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.addJavascriptInterface(new VeldevikGoogleBridge(), "veldevik");
		// The spinner stays visible until the first onPageFinished hides it.
		webView.progress.setVisibility(View.VISIBLE);

		layout.addView(webView, lp);

		webView.loadUrl(url);
		return true;
	}

	private void createNavigation()
	{
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Scales 10 by density/1.5 and rounds: density 3.0 gives 20px, and density 1.5 gives 10px.
		int margin = (int)(10 * metrics.density / 1.5f + 0.5f);

		FrameLayout.LayoutParams lpBtBack = new FrameLayout.LayoutParams( android.widget.FrameLayout.LayoutParams.WRAP_CONTENT, android.widget.FrameLayout.LayoutParams.WRAP_CONTENT);
		lpBtBack.gravity = Gravity.TOP;
		lpBtBack.topMargin = margin;
		lpBtBack.leftMargin = margin;

		btBack = new ImageButton(this);
		// The back image is looked up by name at runtime. If no drawable has that name, the id is
		// 0 and no background is set.
		btBack.setBackgroundResource(getResources().getIdentifier("veldevik_bt_back", "drawable", getPackageName()));
		btBack.setVisibility(View.INVISIBLE);
		btBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (webView != null) {
					webView.goBack();
					// Checked after goBack so the button hides once the first page is reached
					// again.
					if (!webView.canGoBack()) {
						btBack.setVisibility(View.INVISIBLE);
					}
				}
			}
		});

		layout.addView(btBack, lpBtBack);

		FrameLayout.LayoutParams lpBtClose = new android.widget.FrameLayout.LayoutParams(
				android.widget.FrameLayout.LayoutParams.WRAP_CONTENT, android.widget.FrameLayout.LayoutParams.WRAP_CONTENT);
		lpBtClose.gravity = Gravity.TOP | Gravity.RIGHT;
		lpBtClose.topMargin = margin;
		lpBtClose.rightMargin = margin;

		btClose = new ImageButton(this);
		btClose.setBackgroundResource(R.drawable.veldevik_bt_exit);
		btClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				Veldevik.getCurrentSession().onAuthCodeCompleted(
						new VeldevikResult(RESULTCODE.CANCEL, ""));
				finish();
			}
		});
		layout.addView(btClose, lpBtClose);
	}

	@Override
	protected void onApplyThemeResource(Resources.Theme theme, int resid, boolean first) {
		super.onApplyThemeResource(theme, resid, first);

		// Applied on top of whatever theme is set, forcing a full-screen window with no title bar.
		theme.applyStyle(android.R.style.Theme_NoTitleBar_Fullscreen, true);
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		webView.requestFocus();
		// Passes the Google person id and account name to the page's resultGoogle, then clears the
		// default account and disconnects the client.
		String personId = Plus.PeopleApi.getCurrentPerson(clientGoogle).getId();
		String accountName = Plus.AccountApi.getAccountName(clientGoogle);

		webView.loadUrl("javascript:resultGoogle('" + personId + "', '" + accountName + "')");
		if (webView.progress != null) {
			webView.progress.setVisibility(View.VISIBLE);
		}
		Plus.AccountApi.clearDefaultAccount(clientGoogle);
		clientGoogle.disconnect();
		Veldevik.log("google 3");
	}

	@Override
	public void onConnectionSuspended(int cause) {
		webView.requestFocus();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		webView.requestFocus();
		if (webView.progress != null) {
			webView.progress.setVisibility(View.INVISIBLE);
		}

		// Only one resolution runs at a time; isGoogle stays set until onActivityResult gets
		// RESULT_OK.
		if (!isGoogle && result.hasResolution()) {
			try {

				isGoogle = true;
				result.startResolutionForResult(this, REQUEST_GOOGLE_SIGN_IN);

				if (webView.progress != null) {
					webView.progress.setVisibility(View.VISIBLE);
				}
			} catch (IntentSender.SendIntentException e) {
				// If the resolution cannot start, the flag is reset and a new connect is tried,
				// which may bring control back here.
				isGoogle = false;
				clientGoogle.connect();
			}
		}

		Veldevik.log("google 4");
	}

	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
		Veldevik.log("REQ:");
		super.onActivityResult(requestCode, responseCode, intent);
		if (requestCode == REQUEST_GOOGLE_SIGN_IN) {
			if (responseCode == RESULT_OK) {
				isGoogle = false;
				// Reconnecting after the user has resolved the problem leads to onConnected once
				// the connection succeeds.
				if (clientGoogle != null && !clientGoogle.isConnected()) {
					clientGoogle.connect();
				}
			}
		}

		if (requestCode == GET_AUTH_DATA) {
			if (responseCode == RESULT_OK) {
				String id = intent.getStringExtra("id");
				String email = intent.getStringExtra("em");
				String sub = intent.getStringExtra("sub");
				Veldevik.log("Auth: " + id + "," + email + "," + sub);
				// JSONObject.quote turns each extra into a double-quoted, escaped string literal,
				// so quote characters inside a value stay within its argument of the resultGoogle
				// call.
				webView.loadUrl("javascript:resultGoogle(" + JSONObject.quote(id) + ", " + JSONObject.quote(email) + ", " + JSONObject.quote(sub) + ")");
			}
		}
	}
}
