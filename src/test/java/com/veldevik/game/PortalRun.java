/*
 * Gathers test helpers shared by the portal screens' tests. reset returns GameServer,
 * MLApplication's static fields and the Facebook LoginManager to a known start. await pumps the
 * main looper while portal calls finish on other threads. tapFacebook, signInWithFacebook and
 * register drive the app's own screens and provider to a signed-in or registered state. Tests call
 * reset first, since every helper reads or writes the same static state.
 */
package com.veldevik.game;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.veldevik.game.listener.RegistrationListener;
import com.veldevik.game.provider.RegistrationProvider;
import com.veldevik.game.user.User;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import standin.server.GameServer;

/** Steps the older screens' tests share: a clean portal and app state, waiting, a registered user, a Facebook sign-in. */
public final class PortalRun {
    private PortalRun() {
    }

    public static void reset() throws Exception {
        // start comes before clear so the server is up; clear then drops what earlier tests left
        // there.
        GameServer.start();
        GameServer.clear();
        MLApplication.user = null;
        MLApplication.exitFlag = false;
        MLApplication.userMode = MLApplication.USER_MODE.USER_REGULAR;
        MLApplication.setPasswordFromLogin(null);
        // Logging out and clearing the queued sign-in keep one test's Facebook session from
        // reaching the next.
        LoginManager.getInstance().logOut();
        LoginManager.signInNextLogin(null);
    }

    /** Runs the main looper while the portal calls run on their threads, up to 10 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // 1000 rounds of 10 ms bound the wait near 10 s. On timeout it returns without failing,
        // leaving the caller's checks to report it. idle() runs only tasks already due and does
        // not move the clock.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Taps the login screen's Facebook button as the Facebook user with this id (null: Facebook refuses); the screen, once it has moved on or said why not. */
    public static LoginActivity tapFacebook(String facebookId) throws InterruptedException {
        LoginManager.signInNextLogin(facebookId);
        // Resetting the toast first stops an earlier toast from ending the wait at once.
        ShadowToast.reset();
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.btn_login_facebook).performClick();
        await(() -> login.isFinishing() || ShadowToast.getLatestToast() != null);
        return login;
    }

    /**
     * Signs in through the login screen as the Facebook user with this id; an unknown one registers
     * as login on the way, as a user does. The screen the sign-in opened.
     */
    public static Intent signInWithFacebook(String facebookId, String login) throws InterruptedException {
        Intent next = shadowOf(tapFacebook(facebookId)).getNextStartedActivity();
        // Only a registration screen needs the extra steps; a known id already led to the game
        // list and is returned as it is.
        if (next.getComponent().getClassName().equals(RegistrationNewActivity.class.getName())) {
            // Built from the very intent login started, so the screen keeps its FB mode and token
            // extras.
            RegistrationNewActivity registration = Robolectric.buildActivity(RegistrationNewActivity.class, next).setup().get();
            ((TextView) registration.findViewById(R.id.tv_login)).setText(login);
            ((TextView) registration.findViewById(R.id.tv_email)).setText(login + "@mail.example");
            ((CheckBox) registration.findViewById(R.id.cb_accept_regulations)).setChecked(true);
            registration.findViewById(R.id.btn_register).performClick();
            await(registration::isFinishing);
            // Registration ends by starting LoginActivity; running that screen finishes the
            // sign-in with the new account.
            LoginActivity again = Robolectric.buildActivity(LoginActivity.class,
                    shadowOf(registration).getNextStartedActivity()).setup().get();
            await(again::isFinishing);
            next = shadowOf(again).getNextStartedActivity();
        }
        return next;
    }

    /** A user registered at the portal stand-in through the app's provider (null when refused). */
    public static User register(String login, String pass) throws InterruptedException {
        // One-element arrays let the anonymous listener hand results back, since captured locals
        // must be effectively final.
        final User[] user = new User[1];
        final boolean[] done = new boolean[1];
        RegistrationProvider.register(login, pass, login + "@mail.example", "", new RegistrationListener() {
            @Override
            public void userRegistered(boolean success, User u, String errMsg) {
                user[0] = u;
                done[0] = true;
            }

            @Override
            public void gmcIdSavedToBackend(boolean success) {
            }
        });
        // Waits on done rather than on user, because a refused registration may deliver a null
        // user.
        await(() -> done[0]);
        return user[0];
    }
}
