/*
 * Sends the two portal sign-ins and turns each reply into a User, plus the server message, for a
 * LoginListener.
 */
package com.veldevik.game.provider;

import com.veldevik.game.listener.LoginListener;
import com.veldevik.game.user.User;
import com.veldevik.game.utils.Tools;

import org.json.JSONObject;

public class LoginProvider {

	/** The password travels as its SHA-1. */
	public static void login(String login, String pass, final LoginListener listener) {
		Portal.post("login", new Portal.Answer() {
			@Override
			public void done(JSONObject reply) {
				// Success needs both the success flag and a user object, so a success reply
				// without a user counts as failure here.
				boolean ok = Portal.ok(reply) && reply.optJSONObject("user") != null;
				listener.userLoggedIn(ok, ok ? new User(reply.optJSONObject("user")) : null, Portal.message(reply));
			}
		}, "login", login, "pass", Tools.stringToSha1(pass));
	}

	/**
	 * token: the user's Facebook access token. A token Facebook accepts answers success, with the
	 * user registered for that Facebook account, or with no user when none is registered yet.
	 */
	public static void loginWithFacebook(String token, final LoginListener listener) {
		Portal.post("login_facebook", new Portal.Answer() {
			@Override
			public void done(JSONObject reply) {
				JSONObject user = Portal.ok(reply) ? reply.optJSONObject("user") : null;
				// Unlike login, success follows the flag alone, so a Facebook account with no
				// registered user arrives as success with a null user.
				listener.userLoggedIn(Portal.ok(reply), user != null ? new User(user) : null, Portal.message(reply));
			}
		}, "token", token);
	}
}
