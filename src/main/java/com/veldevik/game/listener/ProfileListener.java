/*
 * Receives the result of ProfileProvider.update on the main thread; user is null on failure.
 */
package com.veldevik.game.listener;

import com.veldevik.game.user.User;

public interface ProfileListener {
	void profileUpdated(boolean success, User user);
}
