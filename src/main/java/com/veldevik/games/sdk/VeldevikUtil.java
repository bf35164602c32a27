/*
 * Static helpers shared by the SDK screens. One app-wide loading dialog is opened by showLoading
 * and closed by closeLoading, and any dialog can be dismissed on the main thread from another
 * thread. A stable device identifier is derived from ANDROID_ID. A view tree can be scaled from a
 * 1024 by 640 design size to the current screen.
 */
package com.veldevik.games.sdk;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * 유틸리티 클래스
 * 
 */

public class VeldevikUtil {

	// 로딩 상자 //
	static DialogVeldevikLoading dialogLoading = null;

	// 로딩창 제어
	public static void closeLoading() {
		if ((VeldevikUtil.dialogLoading != null) && (VeldevikUtil.dialogLoading.isShowing())) {
			VeldevikUtil.dialogLoading.dismiss();
		}
		// Cleared even when the dialog was not showing, so the next showLoading builds a new one.
		VeldevikUtil.dialogLoading = null;
	}

	/**
	 * 메인 스레드에서 대화상자를 닫는다.
	 */
	public static void dismissLater(final Dialog dialog) {
		// Posting to the main looper lets background code close a dialog; any failure is only
		// logged.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					dialog.dismiss();
				}
				catch (Exception e) {
					Veldevik.log("dismissLater error: " + e.getMessage());
				}
			}
		});
	}

	// 현재 단말에 기기 UUID 얻기.
	static public String getDeviceUUID(Context context) {
		// The same ANDROID_ID always gives the same name-based (MD5) UUID. The excluded constant
		// and an encoding failure both return an empty string.
		final String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

		UUID deviceUuid = null;
		try {
			if (!"9774d56d682e549c".equals(androidID)) {
				deviceUuid = UUID.nameUUIDFromBytes(androidID.getBytes("utf8"));
			}
		}
		catch (UnsupportedEncodingException e) {
			return "";
		}
		if (deviceUuid != null) {
			return deviceUuid.toString();
		}
		else {
			return "";
		}
	}

	// 소속 부모의 사이즈와 동적으로 자식 사이즈 번경
	static public void setViewScale(Context context, ViewGroup parent) {
		int screenW = context.getResources().getDisplayMetrics().widthPixels;
		int screenH = context.getResources().getDisplayMetrics().heightPixels;

		float fitxRatioF = 1.0F;
		if (Configuration.ORIENTATION_LANDSCAPE == context.getResources().getConfiguration().orientation) {
			// Landscape compares against 1024 by 640 and portrait against 640 by 1024, and the
			// larger ratio wins. Example: a landscape 2048 by 1080 screen gives max(2.0, 1.6875) =
			// 2.0.
			fitxRatioF = Math.max((float) screenW / 1024.0F, (float) screenH / 640.0F);
		}
		else {
			fitxRatioF = Math.max((float) screenW / 640.0F, (float) screenH / 1024.0F);
		}

		for (int i = 0; i < parent.getChildCount(); ++i) {
			View child = parent.getChildAt(i);
			ViewGroup.LayoutParams lp = child.getLayoutParams();

			// 자기 이미지 크기 설정
			if (ImageView.class.isInstance(child)) {
				float density = context.getResources().getDisplayMetrics().density;
				ImageView image = (ImageView) child;
				Drawable drawable = image.getDrawable();
				if (drawable != null) {
					// The drawable must be a BitmapDrawable for this cast to succeed.
					Bitmap imgSrc = ((BitmapDrawable) drawable).getBitmap();
					// The image size is set from its bitmap; for example, 300 px at density 2.0
					// gives 225. This fixed size is then multiplied by the ratio below.
					lp.width = (int) (imgSrc.getWidth() / density * 1.5F);
					lp.height = (int) (imgSrc.getHeight() / density * 1.5F);
				}
			}
			// 자식들 모두 크기 설정
			else if (child instanceof ViewGroup) {
				// Nested groups are scaled through their children before the group's own size is
				// multiplied below.
				VeldevikUtil.setViewScale(context, (ViewGroup) child);
			}

			// FILL_PARENT(MATCH_PARENT), WRAP_CONTENT 일때 값이 정해진 사이즈는 아니기에 이부분에서 제외한다.
			if ((lp.width != ViewGroup.LayoutParams.MATCH_PARENT) && (lp.width != ViewGroup.LayoutParams.WRAP_CONTENT)) {
				lp.width = (int) (fitxRatioF * lp.width);
				child.setLayoutParams(lp);
			}
			if ((lp.height != ViewGroup.LayoutParams.MATCH_PARENT) && (lp.height != ViewGroup.LayoutParams.WRAP_CONTENT)) {
				lp.height = (int) (fitxRatioF * lp.height);
				child.setLayoutParams(lp);
			}
		}

	}

	public static void showLoading(Context context) {
		// 로딩 창 //
		if ((VeldevikUtil.dialogLoading != null) && (VeldevikUtil.dialogLoading.isShowing() == true))
			return;

		VeldevikUtil.dialogLoading = new DialogVeldevikLoading(context);
		VeldevikUtil.dialogLoading.setCancelable(false); // 백키 무시
		VeldevikUtil.dialogLoading.show();
	}
}
