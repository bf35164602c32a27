/*
 * Receives the result of BannerDataProvider.getBanner on the main thread.
 */
package com.veldevik.game.listener;

public interface BannerListener {
	/** height in dp; an empty content means no banner. */
	void bannerReceived(boolean success, int height, String content);
}
