/*
 * Reads a portal user once from JSON into final fields. Through the opt getters, absent keys give
 * 0, empty strings or false, except for facebookId.
 */
package com.veldevik.game.user;

import org.json.JSONObject;

/**
 * A portal user as the portal server sends it.
 */
public class User {
	private final int id;
	private final String nickname;
	private final String email;
	private final String birthday;
	private final String facebookId;
	private final boolean birthdayChanged;

	public User(JSONObject json) {
		// A missing or non-numeric id gives 0.
		id = json.optInt("id");
		nickname = json.optString("nickname");
		email = json.optString("email");
		birthday = json.optString("birthday");
		// isNull covers both a missing key and a JSON null, so a user without Facebook gets null
		// instead of an empty string.
		facebookId = json.isNull("facebookId") ? null : json.optString("facebookId");
		birthdayChanged = json.optBoolean("birthdayChanged");
	}

	public int getId() {
		return id;
	}

	public String getNickname() {
		return nickname;
	}

	public String getEmail() {
		return email;
	}

	/** ISO text: the date comes before "T". */
	public String getBirthday() {
		return birthday;
	}

	/** Null for a user without Facebook. */
	public String getFacebookId() {
		return facebookId;
	}

	public boolean isBirthdayChanged() {
		return birthdayChanged;
	}

	@Override
	public String toString() {
		return nickname + " (" + email + ")";
	}
}
