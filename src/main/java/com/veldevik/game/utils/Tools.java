/*
 * Provides small static helpers: a font setter for TextViews, and the SHA-1 hashing that the login
 * and registration providers apply to passwords.
 */
package com.veldevik.game.utils;

import android.graphics.Typeface;
import android.widget.TextView;

import app.signature.HexUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class Tools {

	/** The system's light face. */
	public static void setLightFont(TextView tv) {
		tv.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
	}

	/** Lower-case hex SHA-1 of the UTF-8 text; an empty or missing text has none and gives "". */
	public static String stringToSha1(String text) {
		if (text == null || text.length() == 0) {
			return "";
		}
		try {
			return HexUtil.toHex(MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			// Every Java platform must provide SHA-1, so this is not expected in practice; it is
			// rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}
}
