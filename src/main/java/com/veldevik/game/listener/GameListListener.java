/*
 * Receives GameDataProvider's game list on the main thread; the list is never null.
 */
package com.veldevik.game.listener;

import com.veldevik.game.games.Game;

import java.util.List;

public interface GameListListener {
	void gamesReceived(boolean success, List<Game> games);
}
