/*
 * Subclasses set the public fields; answer starts empty and image starts null.
 */
package com.veldevik.games.sdk;

import android.graphics.Bitmap;

/**
 * 캡차 : 보여줄 그림과 정답
 */
public abstract class Captcha {
	public Bitmap image;
	public String answer = "";
}
