/*
 * Fetches the game list through Portal and turns each entry's name into a Game, answering on the
 * main thread.
 */
package com.veldevik.game.provider;

import com.veldevik.game.games.Game;
import com.veldevik.game.listener.GameListListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GameDataProvider {

	public static void getGameList(final GameListListener listener) {
		Portal.post("games", new Portal.Answer() {
			@Override
			public void done(JSONObject reply) {
				List<Game> games = new ArrayList<Game>();
				JSONArray list = reply == null ? null : reply.optJSONArray("games");
				// A missing or non-array games field leaves the list empty and reports failure,
				// even when the reply's success flag is true.
				for (int i = 0; list != null && i < list.length(); i++) {
					games.add(new Game(list.optJSONObject(i).optString("name")));
				}
				listener.gamesReceived(Portal.ok(reply) && list != null, games);
			}
		});
	}
}
