/*
 * Shows the game list screen. It sets up a dark action bar with a custom title view, a tinted
 * loading spinner, a list and a banner web view. Then it asks GameDataProvider and
 * BannerDataProvider to load data, with this activity as the listener. gamesReceived fills the
 * list through GameListAdapter and hides the spinner. bannerReceived either hides the banner or
 * loads its HTML at a height given in density-independent units. The options menu shows the user's
 * nickname and opens ProfileActivity, and MLApplication.exitFlag closes the screen on resume.
 */
package com.veldevik.game;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.veldevik.game.games.Game;
import com.veldevik.game.games.GameListAdapter;
import com.veldevik.game.listener.BannerListener;
import com.veldevik.game.listener.GameListListener;
import com.veldevik.game.provider.BannerDataProvider;
import com.veldevik.game.provider.GameDataProvider;
import com.veldevik.game.utils.Tools;

import java.util.List;

public class GameListActivity extends SherlockActivity implements GameListListener, BannerListener {

	TextView tvTitle;
	ListView listView;
	WebView wvBanner;
	ProgressBar progress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_list);
	
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);		
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setTitle("");
		getSupportActionBar().setCustomView(R.layout.ab_title);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#242424")));
		
		progress = (ProgressBar) findViewById(R.id.progress);
		// Multiplying by black zeroes every RGB channel and then adding 0xFF0000 makes each pixel
		// pure red; for example, (40,120,200) becomes (255,0,0).
		progress.getIndeterminateDrawable().setColorFilter(new LightingColorFilter (0xFF000000, 0xFFFF0000));

		listView = (ListView) findViewById(R.id.listView1);
		listView.setVerticalFadingEdgeEnabled(false);
		
		tvTitle = (TextView) findViewById(R.id.tv_title);
		Tools.setLightFont(tvTitle);
		
		wvBanner = (WebView) findViewById(R.id.wv_banner);
		wvBanner.setHorizontalScrollBarEnabled(false);
		wvBanner.setVerticalScrollBarEnabled(false);
		
		// Both requests report back through the listener callbacks below, so the spinner stays up
		// until gamesReceived runs.
		GameDataProvider.getGameList(this);
		BannerDataProvider.getBanner(this);
	}
	
	@Override
	protected void onResume() {		
		super.onResume();
		// The flag is checked on every resume, so returning to this screen after it is set closes
		// it at once.
		if(MLApplication.exitFlag){
			finish();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		
		getSupportMenuInflater().inflate(R.menu.game_list, menu);
		// The first inflated item is treated as the profile entry.
		MenuItem mi = menu.getItem(0);
		
		if (MLApplication.user != null){
			
			String userName = MLApplication.user.getNickname();
			
			// Names of up to 12 characters are shown whole. Longer names are cut to their first 12
			// characters plus "...", so a 15-character name shows 12 characters and "...".
			if (userName.length() < 13){
				mi.setTitle(userName);
				mi.setTitleCondensed(userName);
			}else{
				mi.setTitle(userName.subSequence(0, 12) + "...");
				mi.setTitleCondensed(userName.subSequence(0, 12) + "...");
			}
			
		}else{
			mi.setVisible(false);
			mi.setEnabled(false);
		}
		
		return true;
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		
		// Other items are ignored, but true is still returned, so every selection counts as
		// handled.
		if (item.getItemId() == R.id.show_profile){
			Intent intent = new Intent(this, ProfileActivity.class);
			startActivity(intent);
		}
		
		return true;
		
	}

	@Override
	public void gamesReceived(boolean success, List<Game> games) {
		
		// games may be null; the count is logged only when the list is present and logging is
		// enabled.
		if (games != null && MLApplication.enableLogs)
			System.out.println("[xxx] number of games received: " + games.size());
			
		GameListAdapter adapter = new GameListAdapter(this, R.layout.game_row, games);
		listView.setAdapter(adapter);
		// The spinner is hidden whatever the success flag says.
		progress.setVisibility(ProgressBar.INVISIBLE);
		
	}
	
	@Override
	public void bannerReceived(boolean success, int height, String content) {
		
		// A null or empty banner removes the view from the layout entirely.
		if (content == null || content.equals("")){
			wvBanner.setVisibility(View.GONE);
		}else{
			
			try {
				
				wvBanner.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
				ViewGroup.LayoutParams lp = wvBanner.getLayoutParams();
				
				DisplayMetrics dMetrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
				// Converts dp to pixels. At density 2.0, a height of 50 gives 100 px; at 1.5, a
				// height of 33 gives 49.5, which the cast truncates to 49.
				float pixelHeight = dMetrics.density * height;
				lp.height = (int)pixelHeight;
				wvBanner.setLayoutParams(lp);
				wvBanner.setVisibility(View.VISIBLE);
				
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure while loading or sizing hides the banner.
				wvBanner.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onBackPressed() {
		
		// Keeps the default back behavior, which finishes this activity.
		super.onBackPressed();
		
	}	
	
}
