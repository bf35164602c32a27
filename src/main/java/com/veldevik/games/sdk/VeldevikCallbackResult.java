/*
 * Gives a single no-argument signal when an SDK step completes.
 */
package com.veldevik.games.sdk;

/**
 * 초기화 / 공지 / 광고 완료 콜백
 */
public interface VeldevikCallbackResult {
	void onResult();
}
