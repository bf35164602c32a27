package com.veldevik.game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.veldevik.game.listener.RegistrationListener;
import com.veldevik.game.provider.RegistrationProvider;
import com.veldevik.game.user.User;

import java.util.function.BooleanSupplier;

import standin.server.GameServer;

/** Steps the older screens' tests share: a clean portal and app state, waiting, a registered user. */
public final class PortalRun {
    private PortalRun() {
    }

    public static void reset() throws Exception {
        GameServer.start();
        GameServer.clear();
        MLApplication.user = null;
        MLApplication.exitFlag = false;
        MLApplication.userMode = MLApplication.USER_MODE.USER_REGULAR;
        MLApplication.setPasswordFromLogin(null);
    }

    /** Runs the main looper while the portal calls run on their threads, up to 10 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A user registered at the portal stand-in through the app's provider (null when refused). */
    public static User register(String login, String pass) throws InterruptedException {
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
        await(() -> done[0]);
        return user[0];
    }
}
