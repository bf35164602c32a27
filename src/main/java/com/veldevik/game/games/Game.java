/*
 * Holds a name that never changes; toString returns it so that list adapters can display it.
 */
package com.veldevik.game.games;

/**
 * One game of the portal's list; a row shows its name.
 */
public class Game {
	private final String name;

	public Game(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
