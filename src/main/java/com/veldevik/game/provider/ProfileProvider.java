/*
 * Sends a profile change for the user with the given id and reports the User that the server
 * returns, or null.
 */
package com.veldevik.game.provider;

import com.veldevik.game.listener.ProfileListener;
import com.veldevik.game.user.User;

import org.json.JSONObject;

public class ProfileProvider {

	/** Passwords travel as SHA-1s; the birthday as the date the user typed. */
	public static void update(int id, String nickname, String passSha1, String oldPassSha1, String email,
			String birthday, final ProfileListener listener) {
		Portal.post("profile_update", new Portal.Answer() {
			@Override
			public void done(JSONObject reply) {
				// A success reply without a user object is reported as failure.
				boolean ok = Portal.ok(reply) && reply.optJSONObject("user") != null;
				listener.profileUpdated(ok, ok ? new User(reply.optJSONObject("user")) : null);
			}
		}, "id", String.valueOf(id), "nickname", nickname, "pass", passSha1, "old_pass", oldPassSha1,
				"email", email, "birthday", birthday);
	}
}
