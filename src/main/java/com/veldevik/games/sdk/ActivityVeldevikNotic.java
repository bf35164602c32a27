/*
 * Builds its whole screen in code: a FrameLayout holds the web view, a bottom bar and a top-right
 * close button, added in that order so that later views draw over the page. Every way out goes
 * through finish, which calls the current session's closeNotic exactly once.
 */
package com.veldevik.games.sdk;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

/**
 * 공지 화면 : url 을 웹뷰로 보여주고 아래에 "오늘 닫기" 를 둔다. 어떻게 닫든 세션의 closeNotic 으로
 * 이어져 전체 광고가 뜬다.
 */
public class ActivityVeldevikNotic extends Activity {

	private String url;
	private boolean closed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		url = getIntent().getStringExtra("url");

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		FrameLayout layout = new FrameLayout(this);
		setContentView(layout, params);
		getWindow().setBackgroundDrawable(new ColorDrawable(0xd9000000));

		VeldevikWebView webView = VeldevikWebView.create(this);
		// Without a web view there is nothing to show, so the screen closes at once, and finish
		// still calls closeNotic.
		if (webView == null) {
			finish();
			return;
		}
		layout.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		webView.loadUrl(url);

		// 오늘 닫기 바 (35dp)
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// The bar is 35dp rounded to pixels; at density 3 that is 105.5, which is cut to 105.
		FrameLayout.LayoutParams barParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (35 * metrics.density + 0.5f));
		barParams.gravity = Gravity.BOTTOM;
		FrameLayout bar = (FrameLayout) View.inflate(this, R.layout.veldevik_today_layout, null);
		bar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 터치 이벤트 block (webview 이벤트 전달 방지)
			}
		});
		layout.addView(bar, barParams);
		bar.findViewById(R.id.veldevik_today_check).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The url is recorded through VeldevikShared before the screen closes.
				VeldevikShared.setSharedToday(ActivityVeldevikNotic.this, url);
				finish();
			}
		});

		// 닫기 버튼
		int margin = (int) (10 * metrics.density / 1.5f + 0.5f);
		// The margin is 10 times the density divided by 1.5, then rounded; density 3 gives 20.5,
		// so 20 pixels.
		FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		closeParams.gravity = Gravity.TOP | Gravity.RIGHT;
		closeParams.topMargin = margin;
		closeParams.rightMargin = margin;
		ImageButton btClose = new ImageButton(this);
		btClose.setBackgroundResource(R.drawable.veldevik_bt_exit);
		btClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		layout.addView(btClose, closeParams);
	}

	// 닫기 (버튼, 오늘 닫기, 백키) -> 전체 광고로 이동 (한 번만)
	@Override
	public void finish() {
		super.finish();
		// The flag stops a second finish call, such as a double tap, from calling closeNotic
		// again; super.finish runs every time.
		if (!closed) {
			closed = true;
			Veldevik.getCurrentSession().closeNotic();
		}
	}
}
