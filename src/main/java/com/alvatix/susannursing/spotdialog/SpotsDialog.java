/*
 * Builds a loading dialog whose content is a row of five round dots that slide across the progress
 * container in an endless loop. onCreate makes the dots and their animators, onStart starts all of
 * them and onStop cancels them, so the animators array exists only after onCreate has run.
 */
package com.alvatix.susannursing.spotdialog;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.alvatix.susannursing.R;

/**
 * 加载中对话框：一排圆点从左向右移动
 */
public class SpotsDialog extends AlertDialog {

	private static final int SPOT_COUNT = 5;
	private static final int DURATION = 1500;
	private ObjectAnimator[] animators;

	public SpotsDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog);
		setCanceledOnTouchOutside(false);
		LinearLayout progress = (LinearLayout) findViewById(R.id.progress);
		// The track width and each dot's side both come from the layout params, so the container
		// needs fixed pixel sizes there.
		int width = progress.getLayoutParams().width;
		int size = progress.getLayoutParams().height;
		animators = new ObjectAnimator[SPOT_COUNT];
		for (int i = 0; i < SPOT_COUNT; i++) {
			View spot = new View(getContext());
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			dot.setColor(0xFF3F8FD2);
			spot.setBackgroundDrawable(dot);
			// Dots are size by size and laid out left to right, so dot i rests at x = i*size. For
			// example, with size 10, dot 2 moves from 20-30 = -10 to x = width.
			progress.addView(spot, new LinearLayout.LayoutParams(size, size));
			// 第i个点本来位于 i*size，从左侧外面移到右侧外面
			ObjectAnimator animator = ObjectAnimator.ofFloat(spot, "translationX", -(i + 1) * size, width - i * size);
			animator.setDuration(DURATION);
			// Staggers the dots by a tenth of the duration each, giving delays of 0, 150, 300, 450
			// and 600 ms.
			animator.setStartDelay(i * DURATION / 10);
			animator.setRepeatCount(ObjectAnimator.INFINITE);
			animator.setInterpolator(new HesitateInterpolator());
			animators[i] = animator;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		for (ObjectAnimator animator : animators) {
			animator.start();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		for (ObjectAnimator animator : animators) {
			animator.cancel();
		}
	}
}
