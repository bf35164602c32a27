/*
 * Game code implements it to learn whether the finish screen ended with onFinish or onCancel.
 */
package com.veldevik.games.sdk;

/**
 * 종료 화면 결과 콜백
 */
public interface VeldevikCallbackFinish {
	void onFinish();

	void onCancel();
}
