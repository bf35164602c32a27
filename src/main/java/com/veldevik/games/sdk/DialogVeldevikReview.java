/*
 * Shows a full-screen translucent review prompt whose centered panel is scaled to the screen. On
 * creation it derives a scale factor, inflates the panel, and wires its two buttons. Confirm opens
 * the stored URL, reports completion to the current session and closes. Cancel only closes.
 */
package com.veldevik.games.sdk;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.FrameLayout;

public class DialogVeldevikReview extends Dialog {
	private FrameLayout layout;
	private float scale = 1.0f;
	/**
	 * Parsed as the data of an ACTION_VIEW intent when the user confirms.
	 */
	private final String url;

	public DialogVeldevikReview(Context context, String url) {
		super(
				context,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

		this.url = url;

		Veldevik.log("review -> " + url);
	}

	/**
	 * Requires the layout to be inflated first, which is why onCreate calls it only after
	 * setContentView.
	 */
	public void createButton() {
		FrameLayout yesLayout = (FrameLayout) layout
				.findViewById(R.id.veldevik_review_confirm);
		yesLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				getContext().startActivity(intent);
				// Completion is reported only on confirm, never on cancel or an outside touch.
				Veldevik.getCurrentSession().onResultCompleted();
				dismiss();
			}
		});
		FrameLayout noLayout = (FrameLayout) layout
				.findViewById(R.id.veldevik_review_cancel);
		noLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		int swidth = this.getContext().getResources().getDisplayMetrics().widthPixels;
		int sheight = this.getContext().getResources().getDisplayMetrics().heightPixels;
		if (Configuration.ORIENTATION_LANDSCAPE == getContext()
				.getResources().getConfiguration().orientation) {
			float widthscale = swidth / 1024.0f;
			float heightscale = sheight / 640.0f;
			// The larger ratio is used. For example, 1920x1080 landscape gives 1.875 against
			// 1.6875, so the scale is 1.875.
			scale = (widthscale > heightscale) ? widthscale : heightscale;
		} else {
			float widthscale = swidth / 640.0f;
			float heightscale = sheight / 1024.0f;
			scale = (widthscale > heightscale) ? widthscale : heightscale;
		}

		// Casting truncates, so a 1.875 scale gives a 969x450 panel.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				(int) (scale * 517), (int) (scale * 240));
		params.gravity = Gravity.CENTER;

		layout = (FrameLayout) View.inflate(getContext(),
				R.layout.veldevik_review_layout, null);
		setContentView(layout, params);

		setCanceledOnTouchOutside(true);
		getWindow().addFlags(LayoutParams.FLAG_FULLSCREEN);
		getWindow().setBackgroundDrawable(
				new ColorDrawable(0xD9000000));

		createButton();
		VeldevikUtil.setViewScale(getContext(), layout);
	}
}
