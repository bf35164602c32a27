package com.veldevik.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
        assertEquals("secret", MLApplication.getPasswordFromLogin());
        GameServer.Request login = GameServer.request("studio.example", "/api/login");
        assertEquals(Tools.stringToSha1("secret"), login.param("pass"));
    }

    @Test
    public void aWrongPasswordStaysAndSaysSo() throws Exception {
        PortalRun.register("ola", "secret");
        LoginActivity activity = signIn("ola", "Secret");
        PortalRun.await(() -> ShadowToast.getLatestToast() != null);

        assertEquals("Wrong login or password.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(MLApplication.user);
    }
}
