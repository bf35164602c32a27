/*
 * Tests ProfileActivity against GameServer and the default shared preferences. An update sends
 * SHA-1 hashes of the new and the login password, shows the new values and stores the new
 * password's hash. An empty password falls back to the login one, and Facebook mode sends empty
 * passwords. Sections fold open and shut, the newsletter box persists, and logout-and-exit sets
 * the exit flag that makes the game list close.
 */
package com.veldevik.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.veldevik.game.utils.Tools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    @Before
    public void setUp() throws Exception {
        PortalRun.reset();
        // Clearing the default preferences keeps a saved birthday, newsletter choice or password
        // hash from leaking into the next test. commit() writes at once, before any screen reads
        // them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
    }

    private static void signIn(String login, String pass) throws Exception {
        // Makes the user through the real registration provider and keeps the plain password as a
        // login would.
        MLApplication.user = PortalRun.register(login, pass);
        MLApplication.setPasswordFromLogin(pass);
    }

    private static void setText(ProfileActivity profile, int id, String text) {
        ((TextView) profile.findViewById(id)).setText(text);
    }

    /** Taps update and waits for the answer; the portal's request. */
    private static GameServer.Request update(ProfileActivity profile) throws Exception {
        profile.findViewById(R.id.btn_update_profile).performClick();
        PortalRun.await(profile::isFinishing);
        // Reads the recorded profile_update call, so its params show exactly what the screen sent.
        return GameServer.request("studio.example", "/api/profile_update");
    }

    @Test
    public void updateSendsThePasswordHashesAndShowsTheUpdatedUser() throws Exception {
        signIn("ola", "secret");
        ProfileActivity profile = Robolectric.setupActivity(ProfileActivity.class);
        assertEquals("ola", ((TextView) profile.findViewById(R.id.tv_profile_login)).getText().toString());
        setText(profile, R.id.tv_email_bottom, "ola@new.example");
        setText(profile, R.id.tv_bdate_bottom, "1990-05-01");
        setText(profile, R.id.tv_password_bottom, "secret2");
        GameServer.Request request = update(profile);

        // pass carries the hash of the new password, and old_pass the hash of the one used at
        // login.
        assertEquals(Tools.stringToSha1("secret2"), request.param("pass"));
        assertEquals(Tools.stringToSha1("secret"), request.param("old_pass"));
        assertEquals("Zaktualizowano profil", ShadowToast.getTextOfLatestToast());
        assertEquals("ola@new.example", ((TextView) profile.findViewById(R.id.tv_email_top)).getText().toString());
        assertEquals("1990-05-01", ((TextView) profile.findViewById(R.id.tv_bdate_top)).getText().toString());
        // The plain new password replaces the login one in MLApplication, while USER_PASS in
        // preferences holds only its hash.
        assertEquals("secret2", MLApplication.getPasswordFromLogin());
        assertEquals(Tools.stringToSha1("secret2"), PreferenceManager.getDefaultSharedPreferences(profile).getString("USER_PASS", null));

        // A birthday once set stays: the field is locked from then on.
        ProfileActivity again = Robolectric.setupActivity(ProfileActivity.class);
        assertEquals("1990-05-01", ((TextView) again.findViewById(R.id.tv_bdate_bottom)).getText().toString());
        assertFalse(again.findViewById(R.id.tv_bdate_bottom).isEnabled());
    }

    @Test
    public void anEmptyPasswordSendsTheLoginOneAndFacebookModeSendsNone() throws Exception {
        signIn("ola", "secret");
        GameServer.Request request = update(Robolectric.setupActivity(ProfileActivity.class));
        // With the password field left empty, pass falls back to the login password's hash and so
        // equals old_pass.
        assertEquals(Tools.stringToSha1("secret"), request.param("pass"));
        assertEquals(Tools.stringToSha1("secret"), request.param("old_pass"));
        assertEquals("Zaktualizowano profil", ShadowToast.getTextOfLatestToast());

        // signInWithFacebook replaces MLApplication.user and switches userMode to Facebook for the
        // rest of the test.
        PortalRun.signInWithFacebook("1001", "fbola");
        ProfileActivity profile = Robolectric.setupActivity(ProfileActivity.class);
        // In Facebook mode the password section is disabled, and both password params go out
        // empty.
        assertFalse(profile.findViewById(R.id.rl_password_top).isEnabled());
        request = update(profile);
        // the screen loaded the Facebook picture; its request has reached the stand-in
        assertNotNull(GameServer.request("graph.facebook.com", "/1001/picture"));
        assertEquals("", request.param("pass"));
        assertEquals("", request.param("old_pass"));
        assertEquals("1001", MLApplication.user.getFacebookId());
    }

    @Test
    public void aSectionOpensAndClosesOnTap() {
        ProfileActivity profile = Robolectric.setupActivity(ProfileActivity.class);
        View top = profile.findViewById(R.id.rl_email_top);
        // bottom is the folding part whose height toggles, and top is the tapped header.
        View bottom = profile.findViewById(R.id.rl_email_bottom);
        top.performClick();
        assertEquals((int) profile.getResources().getDimension(R.dimen.profile_element_height_open),
                bottom.getLayoutParams().height);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.rl_email_visibility).getVisibility());
        top.performClick();
        // A second tap folds it back to zero height and hides the visibility row.
        assertEquals(0, bottom.getLayoutParams().height);
        assertEquals(View.INVISIBLE, profile.findViewById(R.id.rl_email_visibility).getVisibility());
    }

    @Test
    public void theNewsletterBoxIsSaved() {
        ((CheckBox) Robolectric.setupActivity(ProfileActivity.class).findViewById(R.id.cb_accept_newsletter)).setChecked(true);
        // A fresh screen shows the box ticked, so the choice outlives the screen that set it.
        assertTrue(((CheckBox) Robolectric.setupActivity(ProfileActivity.class).findViewById(R.id.cb_accept_newsletter))
                .isChecked());
    }

    @Test
    public void logoutAndExitSetsTheExitFlagAndCloses() throws Exception {
        PortalRun.signInWithFacebook("1001", "fbola");
        ProfileActivity profile = Robolectric.setupActivity(ProfileActivity.class);
        profile.findViewById(R.id.btn_logut_and_exit).performClick();
        assertNotNull(GameServer.request("graph.facebook.com", "/1001/picture"));

        // exitFlag stays set after the profile closes, and a game list opened next finishes on its
        // own, as the last check shows.
        assertTrue(MLApplication.exitFlag);
        assertTrue(profile.isFinishing());
        assertNull(MLApplication.user);
        // The game list closes when it comes back.
        assertTrue(GameListActivityTest.open().isFinishing());
    }
}
