/*
 * Answers LoginProvider's calls on the main thread; LoginActivity implements it.
 */
package com.veldevik.game.listener;

import com.veldevik.game.user.User;

public interface LoginListener {
	/** errMsg is the server's message, when it sent one. */
	void userLoggedIn(boolean success, User user, String errMsg);
}
