/*
 * Posts to the banner endpoint with no parameters. On failure the listener gets height 0 and null
 * content; otherwise it gets the reply's height and content.
 */
package com.veldevik.game.provider;

import com.veldevik.game.listener.BannerListener;

import org.json.JSONObject;

public class BannerDataProvider {

	public static void getBanner(final BannerListener listener) {
		Portal.post("banner", new Portal.Answer() {
			@Override
			public void done(JSONObject reply) {
				boolean ok = Portal.ok(reply);
				listener.bannerReceived(ok, ok ? reply.optInt("height") : 0, ok ? reply.optString("content") : null);
			}
		});
	}
}
