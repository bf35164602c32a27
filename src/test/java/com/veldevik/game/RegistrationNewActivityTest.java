/*
 * Tests RegistrationNewActivity in both modes against GameServer. A regular registration hashes
 * the password, toasts and returns to LoginActivity with the login, the plain password and
 * REGULAR_REGISTRATION mode. A Facebook one hides email and password and sends the token and email
 * from its intent. Without the regulations box nothing is sent, a taken login shows the server's
 * message and stays, and back in FB mode ends the sign-in and returns to login.
 */
package com.veldevik.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
public class RegistrationNewActivityTest {

    @Before
    public void setUp() throws Exception {
        PortalRun.reset();
    }

    /**
     * Extras come in key, value pairs: open("MODE", "REGULAR") puts one extra, MODE=REGULAR.
     */
    private static RegistrationNewActivity open(String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegistrationNewActivity.class);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(RegistrationNewActivity.class, intent).setup().get();
    }

    /** Fills the visible fields, accepts the regulations, taps register and waits for the answer. */
    private static GameServer.Request register(RegistrationNewActivity activity, String login, String pass) throws Exception {
        ((TextView) activity.findViewById(R.id.tv_login)).setText(login);
        ((TextView) activity.findViewById(R.id.tv_pass)).setText(pass);
        ((TextView) activity.findViewById(R.id.tv_email)).setText(login + "@mail.example");
        ((CheckBox) activity.findViewById(R.id.cb_accept_regulations)).setChecked(true);
        activity.findViewById(R.id.btn_register).performClick();
        // Success and refusal both toast, so the toast ends the wait either way; the register
        // request is then read from GameServer.
        PortalRun.await(() -> ShadowToast.getLatestToast() != null);
        return GameServer.request("studio.example", "/api/register");
    }

    /**
     * Checks the screen's way out: it started LoginActivity and is finishing. The Intent is
     * returned so callers can check its extras.
     */
    private static Intent loginScreen(RegistrationNewActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        return next;
    }

    @Test
    public void aRegularRegistrationReturnsToLoginWithTheLoginExtras() throws Exception {
        RegistrationNewActivity activity = open("MODE", "REGULAR");
        GameServer.Request request = register(activity, "ola", "secret");

        assertEquals(Tools.stringToSha1("secret"), request.param("pass"));
        // Only the start of the toast is fixed here.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Zarejestrowano użytkownika: ola"));
        Intent next = loginScreen(activity);
        assertEquals("ola", next.getStringExtra("FIELD_LOGIN"));
        // Login gets the plain password back while the portal got only its hash, so the next
        // sign-in needs no retyping.
        assertEquals("secret", next.getStringExtra("FIELD_PASS"));
        assertEquals("REGULAR_REGISTRATION", next.getStringExtra("MODE"));
    }

    @Test
    public void aFacebookRegistrationSendsTheTokenAndReturnsToLogin() throws Exception {
        // The intent LoginActivity started for an unknown Facebook id already carries MODE FB and
        // any FIELD_TOKEN; the test adds the login and email a user would give.
        Intent intent = shadowOf(PortalRun.tapFacebook("1001")).getNextStartedActivity()
                .putExtra("FIELD_LOGIN", "fbola").putExtra("FIELD_EMAIL", "fbola@mail.example");
        RegistrationNewActivity activity = Robolectric.buildActivity(RegistrationNewActivity.class, intent).setup().get();
        // With these fields hidden, the email sent comes from FIELD_EMAIL.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_email).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_pass).getVisibility());
        ((CheckBox) activity.findViewById(R.id.cb_accept_regulations)).setChecked(true);
        activity.findViewById(R.id.btn_register).performClick();
        PortalRun.await(activity::isFinishing);

        GameServer.Request request = GameServer.request("studio.example", "/api/register_facebook");
        assertEquals(intent.getStringExtra("FIELD_TOKEN"), request.param("token"));
        assertEquals("fbola@mail.example", request.param("email"));
        assertEquals("FB", loginScreen(activity).getStringExtra("MODE"));
    }

    @Test
    public void withoutTheRegulationsBoxItOnlyToasts() {
        RegistrationNewActivity activity = open("MODE", "REGULAR");
        activity.findViewById(R.id.btn_register).performClick();
        // The regulations check comes before any portal call, so the toast is there without
        // waiting and no register request exists.
        assertEquals("Musisz zaakceptować regulamin", ShadowToast.getTextOfLatestToast());
        assertTrue(GameServer.requests("studio.example", "/api/register").isEmpty());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aTakenLoginShowsTheServersMessageAndStays() throws Exception {
        // Registers ola first, so the second registration with the same login is refused.
        PortalRun.register("ola", "first");
        RegistrationNewActivity activity = open("MODE", "REGULAR");
        register(activity, "ola", "secret");
        assertEquals("The login ola is taken.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backEndsAFacebookSignInAndReturnsToLogin() throws Exception {
        // A full Facebook sign-in sets MLApplication.user first, so the final null check shows
        // back cleared it.
        PortalRun.signInWithFacebook("1001", "fbola");
        RegistrationNewActivity activity = open("MODE", "FB");
        activity.onBackPressed();
        loginScreen(activity);
        assertNull(MLApplication.user);
    }
}
