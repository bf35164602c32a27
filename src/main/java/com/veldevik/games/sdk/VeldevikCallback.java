/*
 * Game code implements it to receive the outcome of the SDK sign-in flows.
 */
package com.veldevik.games.sdk;

/**
 * 로그인 / 가입 / 회원 연동 결과 콜백
 */
public interface VeldevikCallback {
	void onSuccess(String result);

	void onFailure(String errorMessage);

	void onCancel();

	void onSuccessGuest();
}
