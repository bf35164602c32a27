/*
 * Keeps one process-wide session. initializeSession stores the calling context, game type, market
 * and locale, applies the locale, and asks the server for the startup page. responseVeldevik then
 * fills the intro, notice, exit and promo URLs and fires the stored result callback. Later open
 * calls build URLs from getUrlSSL plus getAuthParams and start SDK activities or dialogs. The
 * completion methods route each outcome to whichever callback was stored last, and each slot holds
 * one listener, so a new open call replaces the earlier one. The notice flow runs openNotic,
 * closeNotic, openPromoFull, closePromoFull, then onResultCompleted.
 */
package com.veldevik.games.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.util.Log;
import android.view.Window;
import android.webkit.CookieManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * SDK 기능을 제공하는 메인 클래스
 * 
 */
public class Veldevik {
	/**
	 * Null until initializeSession creates it. toast reads it without a null check, so that call
	 * must come first.
	 */
	private static Veldevik _currentSession = null;

	public enum Market {
		GOOGLE, IOS, ONESTORE, NSTORE
	};

	/**
	 * Guards against delivering an auth result twice: the open methods set an OPENING state, and
	 * onAuthCodeCompleted switches to END and ignores any later result.
	 */
	private enum STATECODE {
		OPENING_SIGNIN, OPENING_SIGNUP, END
	};

	// 개발 여부
	static private boolean _isDebug = false;

	// 테스트용 접속 여부
	static private boolean _isTest = false;

	// 화면 띄우기 상자 //
	private DialogVeldevikPromoSmall _dialogPromoSmall = null;
	private DialogVeldevikPromoSmallGame _dialogPromoSmallGame = null;
	private DialogVeldevikFree _dialogFree = null;
	// 호출 Activity
	private Context _context = null;
	// 게임 구분
	private String _appType = "";
	// 스토어 구분
	private Market _appMarket = Market.ONESTORE;
	// 언어 구분
	private Locale _appLang = Locale.KOREAN;
	// 전화번호
	private String _appPhone = "";
	// 로그인 옵션
	private boolean _signinGuest = true;
	private boolean _signinGoogle = true;
	private boolean _signinFacebook = true;
	private boolean _phoneAgree = false;

	// 현재 상태 //
	private VeldevikCallbackResult _veldevikCallbackResult = null;
	/**
	 * Shared by sign-in, sign-up and account link; each of those open calls replaces it, and
	 * onAuthCodeCompleted reports to it.
	 */
	private VeldevikCallback _veldevikCallback = null;
	/**
	 * Set to 0 for a plain sign-in or sign-up and to the caller's type for a link. It is passed to
	 * ActivityVeldevik as "linkProvider"; openSignin2 sends whatever value was stored last.
	 */
	private int _accountLinkProvider = 0;
	private VeldevikCallbackFinish _veldevikCallbackFinish = null;
	private VeldevikCallbackFree _veldevikCallbackFree = null;
	private STATECODE _veldevikState = null;

	// 페이지 - 리턴값 저장공간 //
	private String _urlIntro = "";
	private String _urlFinish = "";
	private String _urlNotic = "";
	/**
	 * setUrlPromo copies entries into this list rather than keeping the caller's list, and
	 * requestVeldevik empties it before each startup request.
	 */
	private List<String> _urlPromo = new ArrayList<String>();

	/**
	 * Only initializeSession constructs the session.
	 */
	private Veldevik() {
	}

	// 현세션 가져오기
	public static Veldevik getCurrentSession() {
		return _currentSession;
	}

	// 부모 실행과 동기화할때 사용
	public static void onPause() {
		if (Veldevik.getCurrentSession() != null) {
		}
	}

	/**
	 * Reapplies the session locale to the JVM default and to the context resources. It then passes
	 * the resume on to the free-charge dialog, but only while that dialog is showing.
	 */
	public static void onResume() {
		if (Veldevik.getCurrentSession() != null) {
			// 언어 설정
			Configuration config = new Configuration();
			config.locale = Veldevik.getCurrentSession()._appLang;
			Locale.setDefault(Veldevik.getCurrentSession()._appLang);
			Veldevik.getCurrentSession()._context.getResources()
					.updateConfiguration(config, Veldevik.getCurrentSession()._context.getResources().getDisplayMetrics());

			if ((Veldevik.getCurrentSession()._dialogFree != null) && (Veldevik.getCurrentSession()._dialogFree.isShowing())) {
				Veldevik.getCurrentSession()._dialogFree.onResume();
			}
		}
	}

	// 세션 초기화 및 화면 설정
	// 초기 설정 : 게임 구분, 마켓 구분
	static public void initializeSession(Context context, String type, Market market, Locale lang, final VeldevikCallbackResult init) {
		// An existing session is reused, so a second call overwrites context, type, market and
		// locale but keeps the URLs, callbacks and sign-in options.
		if (_currentSession == null)
			_currentSession = new Veldevik();
		Veldevik.getCurrentSession()._context = context;
		Veldevik.getCurrentSession().setAppType(type);
		Veldevik.getCurrentSession().setAppPhone();
		Veldevik.getCurrentSession().setAppMarket(market);
		// Must come last: it stores init as the result callback and starts the startup request,
		// and getAuthParams reads the type, phone and market set just above.
		Veldevik.getCurrentSession().setAppLang(lang, init);
		Log.d("Veldevik", "Veldevik : SDK v1.15");
	}

	// 로그 찍는 라우틴
	static public void log(String log) {
		// Messages are dropped unless setAppDebug(true) was called.
		if (_isDebug) {
			Log.d("Veldevik", "Veldevik : " + log);
		}
	}

	// 디버그 여부
	static public void setAppDebug(boolean _isDebug) {
		Veldevik._isDebug = _isDebug;
	}

	private void setAppMarket(Market market) {
		this._appMarket = market;
	}

	private void setAppPhone() {
		this._appPhone = "";
	}

	// 테스트사용
	static public void setAppTest(boolean isTest) {
		_isTest = isTest;
	}

	// 필수 등록 : 게임 구분 유저 스트링 설정하면 된다.
	private void setAppType(String type) {
		this._appType = type;
	}

	// 토스트 표시 (길게)
	static public void toast(String message) {
		Toast toast = Toast.makeText(Veldevik.getCurrentSession()._context, message, Toast.LENGTH_LONG);
		toast.show();

	}

	// 공지 닫은 후 전체 광고 화면으로 이동
	public void closeNotic() {
		// Leaving the notice continues the startup chain with the full-screen promos.
		openPromoFull();
	}

	//// 전체 광고 화면
	public void closePromoFull() {
		// Ends the notice and promo chain by firing and clearing the result callback.
		onResultCompleted();
	}

	//// 부분 광고를 닫는다.
	public void closePromoSmall() {
		// The field is cleared even when dismiss throws, so the next openPromoSmall starts from a
		// fresh dialog.
		try {
			if (_dialogPromoSmall != null) {
				if (_dialogPromoSmall.isShowing())
					_dialogPromoSmall.dismiss();
				_dialogPromoSmall = null;
			}
		}
		catch (Exception e) {
			Veldevik.log("closePromoSmall error: " + e.getMessage());
			_dialogPromoSmall = null;
		}
	}

	//////// 게임 Api 부분 광고를 닫는다.
	public void closePromoSmallGame() {
		// The reference is cleared only after a dismiss or on an exception; a dialog that exists
		// but is not showing stays referenced.
		try {
			if (_dialogPromoSmallGame != null) {
				if (_dialogPromoSmallGame.isShowing()) {
					_dialogPromoSmallGame.dismiss();
					_dialogPromoSmallGame = null;
				}
			}
		}
		catch (Exception e) {
			_dialogPromoSmallGame = null;
		}
	}

	// API 주소 처리
	// 광고 주소 반환
	public String getAdsUrl() {
		return this.getUrlSSL() + "freeAds_step.php?";
	}

	// 회원 주소 파라미터 반환
	public String getAuthParams() {
		// Every parameter starts with '&' so the result can follow a base URL directly. Example:
		// type "g1", GOOGLE, a Korean locale and all sign-in flags true give
		// "&gameType=g1&dv=android&hp=&marketType=google&la=ko&hGoogle=1&hFacebook=1&hGuest=1".
		StringBuilder param = new StringBuilder();
		param.append("&gameType=");
		param.append(this._appType);
		param.append("&dv=android");
		param.append("&hp=");
		param.append(this._appPhone);
		param.append("&marketType=");

		// A null market matches no branch and leaves marketType empty.
		if (this._appMarket == Veldevik.Market.GOOGLE) {
			param.append("google");
		}
		else if (this._appMarket == Veldevik.Market.ONESTORE) {
			param.append("onestore");
		}
		else if (this._appMarket == Veldevik.Market.NSTORE) {
			param.append("nstore");
		}
		else if (this._appMarket == Veldevik.Market.IOS) {
			param.append("ios");
		}

		param.append("&la=");
		// KOREAN and KOREA share the language "ko", so any Korean locale sends "ko"; every other
		// language is sent as "en".
		if (this._appLang.getLanguage().compareToIgnoreCase(Locale.KOREAN.getLanguage()) == 0
				|| this._appLang.getLanguage().compareToIgnoreCase(Locale.KOREA.getLanguage()) == 0) {
			param.append("ko");
		}
		else {
			param.append("en");
		}

		return param.append("&hGoogle=").append(this._signinGoogle ? "1" : "0").append("&hFacebook=").append(this._signinFacebook ? "1" : "0")
				.append("&hGuest=").append(this._signinGuest ? "1" : "0").toString();
	}

	public String getAuthUrl() {
		return this.getUrlSSL() + "auth/?";
	}

	// 무료충전 주소 반환
	public String getFreeUrl() {
		return this.getUrlSSL() + "_freeCharge.total.php?";
	}

	// 전화번호 주소
	public String getPhoneUrl() {
		// The page name smsNoLogin follows the '?' directly, with no auth parameters.
		return this.getUrlSSL() + "auth/?" + "smsNoLogin";
	}

	// 초기인트로 주소 반환
	public String getTotalUrl() {
		return this.getUrlSSL() + "totalPage.php?";
	}

	public String getUrl() {
		String server = "";

		// _isTest picks the development server over the production one; getUrlSSL uses the same
		// choice.
		if (_isTest) {
			server = "https://dev.server.example/";
		}
		else {
			server = "https://api.server.example/";
		}
		return server;
	}

	public String getUrlSSL() {
		String server = "";
		if (_isTest) {
			server = "https://dev.server.example/";
		}
		else {
			server = "https://api.server.example/";
		}
		return server;
	}

	// 리턴값 처리
	// 로그인 / 가입 리턴값 받은 후 처리
	public void onAuthCodeCompleted(VeldevikResult result) {
		// With no callback registered the result is dropped, and the END check lets only the first
		// result after an open call through.
		if (_veldevikCallback != null) {
			if (_veldevikState == STATECODE.END)
				return;
			_veldevikState = STATECODE.END;

			String resultData = result.getResultMessage();
			if (result.isSuccess() == true) {
				JSONObject json;

				try {
					json = new JSONObject(resultData);
					if (json.isNull("rs") == false) {
						// rs 0, or banned equal to 1, reports onSuccess with the raw JSON, and rs
						// 1 reports a guest. Any other rs throws into the catch and becomes a
						// failure. Example: {"rs":2,"banned":1} succeeds because banned is tested
						// in the same condition. JSON with neither rs nor client_id calls no
						// callback.
						if ((json.getInt("rs") == 0) || (json.optInt("banned", 0) == 1))
							_veldevikCallback.onSuccess(resultData);
						else if (json.getInt("rs") == 1)
							_veldevikCallback.onSuccessGuest();
						else
							throw new Exception();
					}
					else if (json.isNull("client_id") == false) {
						_veldevikCallback.onSuccess(resultData);
					}
				}
				catch (Exception e) {
					_veldevikCallback.onFailure("the authentication code request JSON error results.");
				}
			}
			else if (result.isError()) {
				_veldevikCallback.onFailure(resultData);
			}
			else if (result.isCancel()) {
				_veldevikCallback.onCancel();
			}
		}
	}

	//// 종료시 처리
	public void onFinishCompleted(boolean bFinish) {
		// With no finish callback, confirming the exit kills the process and cancelling does
		// nothing.
		if (this._veldevikCallbackFinish != null) {
			if (bFinish)
				this._veldevikCallbackFinish.onFinish();
			else
				this._veldevikCallbackFinish.onCancel();
		}
		else {
			if (bFinish) {
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}
	}

	public void onFreeCompletedFreeClose() {
		if (this._veldevikCallbackFree != null) {
			this._veldevikCallbackFree.onClose();
		}
		// Cleared after closing, so reward calls are dropped until openPromoFree registers a new
		// callback.
		this._veldevikCallbackFree = null;
	}

	public void onFreeCompletedFreeReward(String rewardName, int rewardValue) {
		if (this._veldevikCallbackFree != null) {
			this._veldevikCallbackFree.onReward(rewardName, rewardValue);
		}
	}

	public void onResultCompleted() {
		if (this._veldevikCallbackResult != null)
			this._veldevikCallbackResult.onResult();
		// Cleared after firing, so each registered result callback runs at most once.
		this._veldevikCallbackResult = null;
	}

	// 게임 - 메뉴에 있는 함수들
	// 회원 연동
	public void openAccountLink(int type, final VeldevikCallback callback) {
		// Starts from getAuthParams, forces both hGoogle and hFacebook to 0, then turns on only
		// the one matching type (1 Google, 2 Facebook). Example: type 1 with _signinGoogle false
		// still sends hGoogle=1 and hFacebook=0; hGuest is kept as set.
		this._accountLinkProvider = type;
		this._veldevikState = STATECODE.OPENING_SIGNIN;

		// 주소 권한 제한 //
		this._veldevikCallback = callback;
		String params = getAuthParams();
		params = params.replace("&hGoogle=1", "&hGoogle=0");
		params = params.replace("&hFacebook=1", "&hFacebook=0");

		if (type == 1) {
			// 구글
			params = params.replace("&hGoogle=0", "&hGoogle=1");
		}
		if (type == 2) {
			// 페북
			params = params.replace("&hFacebook=0", "&hFacebook=1");
		}

		String url = "login";
		// Type 4 opens the login_hb page; every other type uses login.
		if (type == 4) {
			url = "login_hb";
		}
		url += params;
		// _context must be an Activity, because the cast that follows throws otherwise.
		Intent main = new Intent(_context, ActivityVeldevik.class);
		main.putExtra("url", this.getAuthUrl() + url);
		main.putExtra("linkProvider", this._accountLinkProvider);
		((Activity) _context).startActivity(main);
	}

	// 종료 회수
	public void openFinish(final VeldevikCallbackFinish callback) {
		this._veldevikCallbackFinish = callback;
		// The dialog shows _urlFinish, which stays empty until a startup response supplies "exit".
		new DialogVeldevikFinish(_context, this._urlFinish).show();
	}

	// 휴대폰 인증 회수
	public void openPhone(VeldevikCallbackResult callback) {

	}

	// 광고 보기
	public void openPromoFree(String user, boolean userNologin, VeldevikCallbackFree callback) {
		this._veldevikCallbackFree = callback;

		// 프리차지 주소 //////////////////
		String uuid = VeldevikUtil.getDeviceUUID(_context);
		// Appends the URL-encoded user name and the device UUID, which is empty when unavailable.
		// userNologin true sends noLogin=0, and false sends 1.
		String url = this.getFreeUrl() + this.getAuthParams();
		url += "&un=";
		url += Uri.encode(user);
		url += "&uuid=";
		url += uuid;
		url += "&noLogin=";
		if (userNologin) {
			url += "0";
		}
		else {
			url += "1";
		}
		// Kept in the field so onResume can pass the resume on to this dialog.
		_dialogFree = new DialogVeldevikFree(_context, url);
		_dialogFree.show();
	}

	// 메인 광고 화면
	public void openPromoFull() {
		// Every non-blank promo URL not yet marked for today opens its own dialog. If none
		// opens, completion runs at once so the result callback still fires.
		int cnt = 0;
		for (String url : _urlPromo) {
			if (url.trim().length() != 0) {
				if (VeldevikShared.getSharedToday(_context, url) == false) {
					new DialogVeldevikPromoFull(_context, url).show();
					cnt++;
				}
			}
		}

		if (cnt == 0)
			closePromoFull();
	}

	//// 게임 Api 부분 광고 화면
	public void openPromoSmall() {
		// Does nothing without an intro URL; otherwise any open small promo is closed first, so
		// only one is referenced.
		if (_urlIntro.trim().length() == 0)
			return;

		this.closePromoSmall();
		_dialogPromoSmall = new DialogVeldevikPromoSmall(_context, _urlIntro);
		_dialogPromoSmall.requestWindowFeature(Window.FEATURE_NO_TITLE);
		_dialogPromoSmall.show();
	}

	//// 게임 Api 부분 광고 화면
	public void openPromoSmallGame() {
		// Built from the app type and market rather than from a server-supplied URL.
		_dialogPromoSmallGame = new DialogVeldevikPromoSmallGame(_context, _appType, _appMarket);
		_dialogPromoSmallGame.requestWindowFeature(Window.FEATURE_NO_TITLE);
		_dialogPromoSmallGame.show();
	}

	// 로그인 화면
	public void openSignin(final VeldevikCallback callback) {
		// Reset to 0 so a plain sign-in is not passed to the activity as an account link.
		this._accountLinkProvider = 0;
		this._veldevikState = STATECODE.OPENING_SIGNIN;
		String url = this.getAuthUrl() + "login" + this.getAuthParams();
		this._veldevikCallback = callback;
		Veldevik.log("Login -> " + url);
		Intent main = new Intent(_context, ActivityVeldevik.class);
		main.putExtra("url", url);
		((Activity) _context).startActivity(main);
	}

	// 액세스 토큰으로 보이지 않게 로그인
	public void openSignin2(String accessToken) {
		// Neither the callback nor the link provider is set here, so the result goes to the
		// callback from the last open call. The token travels in the URL fragment after '#'.
		this._veldevikState = STATECODE.OPENING_SIGNIN;
		String url = this.getUrlSSL() + "auth/fLogin.php?" + this.getAuthParams() + "#access_token="
				+ accessToken;
		Veldevik.log("Login -> fLogin.php (access token)");
		Intent main = new Intent(_context, ActivityVeldevik.class);
		main.putExtra("url", url);
		main.putExtra("linkProvider", this._accountLinkProvider);
		main.putExtra("invisible", "1");
		((Activity) _context).startActivity(main);
	}

	// 가입 화면
	public void openSignup(final VeldevikCallback callback) {
		this._accountLinkProvider = 0;
		// Sign-up opens the policy page under its own state, but results are handled like sign-in.
		this._veldevikState = STATECODE.OPENING_SIGNUP;
		String url = this.getAuthUrl() + "policy" + this.getAuthParams();
		this._veldevikCallback = callback;
		Intent main = new Intent(_context, ActivityVeldevik.class);
		main.putExtra("url", url);
		((Activity) _context).startActivity(main);
	}

	// 설정했던 타입 모두 제거
	@SuppressLint("NewApi")
	public void setSignout() {
		// 저장공간 삭제 ////////
		VeldevikShared.setClear(this._context);

		try {
			// Any exception is ignored so that sign-out still finishes once the stored values are
			// cleared.
			CookieManager.getInstance().removeAllCookies(null);
		}
		catch (Exception e) {
		}
	}

	// 언어 전환하기
	public void setAppLang(Locale lang, final VeldevikCallbackResult callback) {
		// Storing the callback before requestVeldevik means it fires only after the server
		// replies, so each language change also refetches every URL.
		this._veldevikCallbackResult = callback;

		// 언어 설정 //
		this._appLang = lang;
		Configuration config = new Configuration();
		config.locale = this._appLang;
		Locale.setDefault(config.locale);
		_context.getResources().updateConfiguration(config, _context.getResources().getDisplayMetrics());
		this.requestVeldevik();
	}

	//// 전화번호 수집 동의 여부
	public void setPhoneAgree(boolean _phoneAgree) {
		this._phoneAgree = _phoneAgree;
	}

	//// 로그인 방식 결정 - 페이스북 인가
	public void setSigninFacebook(boolean _signinFacebook) {
		this._signinFacebook = _signinFacebook;
	}

	//// 로그인 방식 결정 - 구글플레이
	public void setSigninGoogle(boolean _signinGoogle) {
		this._signinGoogle = _signinGoogle;
	}

	//// 로그인 방식 결정 - 게스트로 로그인 되는지 여부
	public void setSigninGuest(boolean _signinGuest) {
		this._signinGuest = _signinGuest;
	}

	//// 종료 주소 등록
	public void setUrlFinish(String urlFinish) {
		this._urlFinish = urlFinish;
	}

	//// 게임 Api 부분 광고 url
	public void setUrlIntro(String urlIntro) {
		this._urlIntro = urlIntro;
	}

	//// 공지 주소 등록
	public void setUrlNotic(String _urlNotic) {
		this._urlNotic = _urlNotic;
	}

	//// 여러주소 등록
	public void setUrlPromo(List<String> urlPromo) {
		// A null list leaves the promo list empty.
		this._urlPromo.clear();
		if (urlPromo != null)
			this._urlPromo.addAll(urlPromo);
	}

	// URL 호출해서 결과 받아오기
	public void openNotic(final VeldevikCallbackResult callback) {
		// Not forced, so a notice already marked for today is skipped.
		this.openNotic(callback, false);
	}

	//// 공지를 요청
	public void openNotic(final VeldevikCallbackResult callback, boolean reply) {
		this._veldevikCallbackResult = callback;

		// The notice opens when a URL exists and either reply forces it or it has not been marked
		// for today; otherwise the flow skips to the promos.
		if ((this._urlNotic.trim().length() != 0) && ((reply == true) || (VeldevikShared.getSharedToday(_context, this._urlNotic) == false))) {
			Intent main = new Intent(_context, ActivityVeldevikNotic.class);
			main.putExtra("url", this._urlNotic);
			((Activity) _context).startActivity(main);
		}
		else {
			this.closeNotic();
		}
	}

	//// 초기 시작 요청
	public void requestVeldevik() {
		// 이전 주소값 삭제 //////////////////////////////////
		_urlIntro = "";
		// While the request is pending these stay empty, so openPromoSmall returns at once and
		// openNotic goes straight to the promos.
		_urlNotic = "";
		_urlFinish = "";
		_urlPromo.clear();

		// 새로운 주소 서버에서 받아오기 //////////////////////////
		new VeldevikHttpTask().send(VeldevikHttpTask.UrlType.type_url_init, getTotalUrl() + getAuthParams(), "", "GET");
	}

	// Json 처리
	public void responseAds_step(int value) {
		// 0 shows the success toast and any other value shows the failure toast.
		if (value == 0) {
			// 성공
			toast(_context.getResources().getString(R.string.highborw_ads_reward_success));
		}
		else {
			// 실패
			toast(_context.getResources().getString(R.string.highborw_ads_reward_fail));
		}
	}

	public void responseVeldevik(String result) {
		// The log arguments call getString, and they run even with debug off. A reply missing
		// intro, notice, exit or ads therefore throws before any setter, and no URL is updated. An
		// empty reply from a failed request ends the same way.
		try {
			// Json 에서 데이터 처리
			JSONObject json = new JSONObject(result);
			Veldevik.log("init result(intro) -> " + json.getString("intro"));
			Veldevik.log("init result(notice) -> " + json.getString("notice"));
			Veldevik.log("init result(exit) -> " + json.getString("exit"));
			Veldevik.log("init result(ads) -> " + json.getString("ads"));

			if (json.isNull("intro") == false) {
				this.setUrlIntro(json.getString("intro"));
			}

			if (json.isNull("notice") == false) {
				this.setUrlNotic(json.getString("notice"));
			}

			if (json.isNull("exit") == false) {
				this.setUrlFinish(json.getString("exit"));
			}

			// 1 turns the agreement on and any other number turns it off; without the key the flag
			// is left as it was.
			if (json.isNull("isTelAgree") == false) {
				// 결과값 //
				if (json.getInt("isTelAgree") == 1) {
					this.setPhoneAgree(true);
				}
				else {
					this.setPhoneAgree(false);
				}
			}

			if (json.isNull("ads") == false) {
				List<String> ads = new ArrayList<String>();
				JSONArray resultsArray = json.getJSONArray("ads");
				// Each array element is read as a string and passed to setUrlPromo, which replaces
				// the whole list.
				for (int i = 0; i < resultsArray.length(); ++i) {
					ads.add(resultsArray.getString(i));
				}
				this.setUrlPromo(ads);
			}
		}
		catch (Exception e) {
		}
		// Runs whether or not parsing succeeded, so the initializeSession or setAppLang caller
		// always gets onResult once the request ends.
		this.onResultCompleted();
	}
}
