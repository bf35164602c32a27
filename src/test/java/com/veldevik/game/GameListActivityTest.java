/*
 * Tests GameListActivity against GameServer's portal answers. Games fill the list, the banner's
 * height is scaled by screen density and an empty banner is hidden. The options menu's profile
 * item shows MLApplication.user's nickname cut to 12 characters and opens ProfileActivity. Each
 * test starts from PortalRun.reset, so earlier answers and static users do not leak in.
 */
package com.veldevik.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.veldevik.game.user.User;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import standin.server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class GameListActivityTest {

    @Before
    public void setUp() throws Exception {
        PortalRun.reset();
    }

    /** Opens the game list and waits until its games and banner calls have been answered on screen. */
    static GameListActivity open() throws InterruptedException {
        GameListActivity activity = Robolectric.setupActivity(GameListActivity.class);
        WebView banner = (WebView) activity.findViewById(R.id.wv_banner);
        // The wait ends once the progress view is INVISIBLE and the banner is either GONE or has a
        // positive height, the two states the banner call leaves. PortalRun.await gives up after
        // about 10 s without failing.
        PortalRun.await(() -> activity.findViewById(R.id.progress).getVisibility() == View.INVISIBLE
                && (banner.getVisibility() == View.GONE || banner.getLayoutParams().height > 0));
        return activity;
    }

    @Test
    public void gamesFillTheListAndTheBannerShowsAtItsHeight() throws Exception {
        GameServer.setPortalGames("First Game", "Second Game");
        GameServer.setPortalBanner(50, "<p>Event</p>");
        GameListActivity activity = open();
        ListView list = (ListView) activity.findViewById(R.id.listView1);
        WebView banner = (WebView) activity.findViewById(R.id.wv_banner);

        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Second Game", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progress).getVisibility());
        // The layout height is density times 50, cut to an int; at density 1.5 that gives 75 px.
        assertEquals((int) (activity.getResources().getDisplayMetrics().density * 50), banner.getLayoutParams().height);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("<p>Event</p>", shadowOf(banner).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void anEmptyBannerHides() throws Exception {
        // No banner is set in this test, so the banner call answers empty and the view ends GONE.
        WebView banner = (WebView) open().findViewById(R.id.wv_banner);
        assertEquals(View.GONE, banner.getVisibility());
    }

    /** The screen's options menu, made as the window makes it. */
    static Menu optionsMenu(android.app.Activity activity) {
        Menu menu = new RoboMenu(activity);
        // Activity.onCreatePanelMenu with FEATURE_OPTIONS_PANEL hands the menu to
        // onCreateOptionsMenu, so the RoboMenu gets the real items.
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        return menu;
    }

    private static MenuItem profileItem(String nickname) throws Exception {
        // The user must be set before open, since the item's title and visibility come from
        // MLApplication.user when the menu is built. A null nickname leaves no user at all.
        MLApplication.user = nickname == null ? null : new User(new JSONObject().put("nickname", nickname));
        return optionsMenu(open()).findItem(R.id.show_profile);
    }

    @Test
    public void theProfileItemOpensTheProfile() throws Exception {
        MLApplication.user = new User(new JSONObject().put("nickname", "ola"));
        GameListActivity activity = open();
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, optionsMenu(activity).findItem(R.id.show_profile));
        assertEquals(ProfileActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theProfileItemShowsTheNicknameCutAfter12CharactersAndHidesWithoutAUser() throws Exception {
        // "DragonMaster" is exactly 12 characters and stays whole; "DragonMasterX" has 13, so it
        // keeps the first 12 and gains "...".
        assertEquals("DragonMaster", profileItem("DragonMaster").getTitle().toString());
        assertEquals("DragonMaster...", profileItem("DragonMasterX").getTitle().toString());
        assertFalse(profileItem(null).isVisible());
    }
}
