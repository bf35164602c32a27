/*
 * Tests LoginActivity's two sign-in paths against GameServer. A password login opens
 * GameListActivity and sends only the SHA-1 of the password, while the app keeps the plain one; a
 * wrong password toasts and stays. A Facebook login opens registration in FB mode for an unknown
 * id and goes straight to the game list for a known one. When Facebook refuses, it toasts and
 * sends nothing.
 */
package com.veldevik.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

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
public class LoginActivityTest {

    @Before
    public void setUp() throws Exception {
        PortalRun.reset();
    }

    /**
     * Login and password arrive as intent extras, which the screen takes at setup, so a click on
     * login is all the test does.
     */
    private static LoginActivity signIn(String login, String pass) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("FIELD_LOGIN", login).putExtra("FIELD_PASS", pass);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        activity.findViewById(R.id.btn_login).performClick();
        return activity;
    }

    @Test
    public void aRegisteredUserSignsInAndGetsTheGameList() throws Exception {
        PortalRun.register("ola", "secret");
        LoginActivity activity = signIn("ola", "secret");
        PortalRun.await(activity::isFinishing);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ola", MLApplication.user.getNickname());
        // The portal got only the hash; the plain password stays in MLApplication, and
        // ProfileActivity later hashes it into old_pass.
        assertEquals("secret", MLApplication.getPasswordFromLogin());
        GameServer.Request login = GameServer.request("studio.example", "/api/login");
        assertEquals(Tools.stringToSha1("secret"), login.param("pass"));
    }

    @Test
    public void aWrongPasswordStaysAndSaysSo() throws Exception {
        PortalRun.register("ola", "secret");
        // "Secret" differs from the registered password only by case, and it is refused.
        LoginActivity activity = signIn("ola", "Secret");
        PortalRun.await(() -> ShadowToast.getLatestToast() != null);

        assertEquals("Wrong login or password.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(MLApplication.user);
    }

    @Test
    public void anUnknownFacebookUserRegistersInFacebookModeThenReachesTheGameList() throws Exception {
        // An id GameServer has not seen leads to RegistrationNewActivity in FB mode, and no user
        // is set until registration completes.
        Intent registration = shadowOf(PortalRun.tapFacebook("1001")).getNextStartedActivity();
        assertEquals(RegistrationNewActivity.class.getName(), registration.getComponent().getClassName());
        assertEquals("FB", registration.getStringExtra("MODE"));
        assertNull(MLApplication.user);

        Intent next = PortalRun.signInWithFacebook("1001", "fbola");
        assertEquals(GameListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(MLApplication.USER_MODE.USER_FB, MLApplication.userMode);
        assertEquals("fbola", MLApplication.user.getNickname());
        assertEquals("1001", MLApplication.user.getFacebookId());
    }

    @Test
    public void aKnownFacebookUserReachesTheGameListAsAFacebookUser() throws Exception {
        // The first sign-in registers the id; the logout clears MLApplication.user, so the second
        // tap has to find the account at the portal.
        PortalRun.signInWithFacebook("1001", "fbola");
        LoginActivity.callFacebookLogout(RuntimeEnvironment.getApplication());
        assertNull(MLApplication.user);

        Intent next = shadowOf(PortalRun.tapFacebook("1001")).getNextStartedActivity();
        assertEquals(GameListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(MLApplication.USER_MODE.USER_FB, MLApplication.userMode);
        assertEquals("fbola", MLApplication.user.getNickname());
        // One register_facebook call across both sign-ins shows the known id skipped registration.
        assertEquals(1, GameServer.requests("studio.example", "/api/register_facebook").size());
    }

    @Test
    public void aRefusedFacebookSignInStaysOnTheLoginScreen() throws Exception {
        // A null id makes the next Facebook login fail; the screen toasts without calling
        // login_facebook.
        LoginActivity activity = PortalRun.tapFacebook(null);

        assertEquals("Nieudane logowanie przez Facebook", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(MLApplication.user);
        assertTrue(GameServer.requests("studio.example", "/api/login_facebook").isEmpty());
    }
}
