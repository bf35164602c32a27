/*
 * Offers two portal registrations, by password or by Facebook token, which share one reply handler
 * built by answer.
 */
package com.veldevik.game.provider;

import com.veldevik.game.listener.RegistrationListener;
import com.veldevik.game.user.User;
import com.veldevik.game.utils.Tools;

import org.json.JSONObject;

public class RegistrationProvider {

	/** The password travels as its SHA-1. */
	public static void register(String login, String pass, String email, String birthday, RegistrationListener listener) {
		Portal.post("register", answer(listener), "login", login, "pass", Tools.stringToSha1(pass), "email", email,
				"birthday", birthday);
	}

	/** token: the user's Facebook access token. */
	public static void registerWithFacebook(String login, String email, String token, RegistrationListener listener) {
		// No password goes with a Facebook registration, only the token.
		Portal.post("register_facebook", answer(listener), "login", login, "email", email, "token", token);
	}

	/**
	 * Builds a fresh callback for each call. Success needs both the success flag and a user
	 * object, and the server message is passed through either way.
	 */
	private static Portal.Answer answer(final RegistrationListener listener) {
		return new Portal.Answer() {
			@Override
			public void done(JSONObject reply) {
				boolean ok = Portal.ok(reply) && reply.optJSONObject("user") != null;
				listener.userRegistered(ok, ok ? new User(reply.optJSONObject("user")) : null, Portal.message(reply));
			}
		};
	}
}
