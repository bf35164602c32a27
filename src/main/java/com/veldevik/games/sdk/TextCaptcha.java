/*
 * Does all its work in the constructor: it picks the answer, then draws six random lines and the
 * letters onto a white bitmap.
 */
package com.veldevik.games.sdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.security.SecureRandom;

/**
 * 글자 캡차 : 새 정답 (length 글자) 을 무작위로 만들어 width x height 그림에 그린다.
 */
public class TextCaptcha extends Captcha {

	public enum TextOptions {
		UPPERCASE_ONLY
	}

	private static final SecureRandom random = new SecureRandom();

	public TextCaptcha(int width, int height, int length, TextOptions options) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < length; i++) {
			// Each letter is a capital from A to Z; a length of 0 gives an empty answer.
			text.append((char) ('A' + random.nextInt(26)));
		}
		answer = text.toString();

		// width and height must be positive, because createBitmap rejects zero and so does nextInt
		// below.
		image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(image);
		canvas.drawColor(Color.WHITE);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// 방해선
		paint.setStrokeWidth(2);
		for (int i = 0; i < 6; i++) {
			paint.setColor(Color.rgb(random.nextInt(200), random.nextInt(200), random.nextInt(200)));
			canvas.drawLine(random.nextInt(width), random.nextInt(height), random.nextInt(width), random.nextInt(height), paint);
		}
		// 글자마다 다른 색 / 높이 / 기울기
		float cell = (float) width / (length + 1);
		paint.setTextSize(height * 0.6f);
		for (int i = 0; i < length; i++) {
			paint.setColor(Color.rgb(random.nextInt(150), random.nextInt(150), random.nextInt(150)));
			// Each letter starts at cell*(i+0.5). With width 200 and length 5 the cell is 33.3, so
			// x runs from 16.7 to 150.
			float x = cell * (i + 0.5f);
			// Baselines fall between 0.6 and 0.8 of the height, which is 36 to 48 at height 60.
			float y = height * (0.6f + random.nextFloat() * 0.2f);
			canvas.save();
			canvas.rotate(random.nextInt(40) - 20, x, y);
			canvas.drawText(answer, i, i + 1, x, y, paint);
			canvas.restore();
		}
	}
}
