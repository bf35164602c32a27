/*
 * Reports a free-charge screen closing, and each reward with its name and value.
 */
package com.veldevik.games.sdk;

/**
 * 무료충전 화면 콜백
 */
public interface VeldevikCallbackFree {
	void onClose();

	void onReward(String rewardName, int rewardValue);
}
