/*
 * RegistrationProvider reports both kinds of registration through userRegistered on the main
 * thread, with a null user unless success.
 */
package com.veldevik.game.listener;

import com.veldevik.game.user.User;

public interface RegistrationListener {
	/** errMsg is the server's message, when it sent one. */
	void userRegistered(boolean success, User user, String errMsg);

	void gmcIdSavedToBackend(boolean success);
}
