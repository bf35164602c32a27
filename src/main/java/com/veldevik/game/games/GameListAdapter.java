/*
 * Relies on ArrayAdapter's default binding, which puts each Game's toString, its name, into the
 * row layout's single TextView.
 */
package com.veldevik.game.games;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The game list's rows: the layout is one TextView that shows the game's name. No list shows no
 * rows.
 */
public class GameListAdapter extends ArrayAdapter<Game> {

	public GameListAdapter(Context context, int layout, List<Game> games) {
		super(context, layout, games == null ? new ArrayList<Game>() : games);
	}
}
