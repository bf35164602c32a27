/*
 * A single static field, null until some caller stores the fetched user.
 */
package com.veldevik.lib.manager;

import com.kreon.gemstore.sdk.data.GSUserInformation;

/**
 * GemStore state shared by the friend screens: the signed-in GemStore user, fetched once.
 */
public class Gemstore_Static {
	public static GSUserInformation userInfo;
}
