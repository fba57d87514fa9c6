/*
 * Popup ad over a black backdrop at alpha 200 of 255, with a close button that fades in over ten
 * seconds. It takes its window view and params from the shared AdWindowControl fields. Dismissing
 * it removes the parent container from the WindowManager and clears the shared view.
 */
package com.selrarel.media.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;

import com.selrarel.media.Bean.SHOW_TYPE;
import com.selrarel.media.control.AdWindowControl;

/**
 * Popup variant using the shared window view and params from AdWindowControl, with reports tagged
 * INAPP.
 */
public class InWindow extends BaseADview {

	public InWindow(Context context) {
		this(context, null);

	}

	public InWindow(Context context, AttributeSet attrs) {
		this(context, attrs, 0);

	}

	public InWindow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void dismiss() {
		showAnimation.cancel();
		// This view must sit inside an EmptyLinearLayout that was added to the WindowManager;
		// otherwise the cast throws.
		EmptyLinearLayout linearLayout = (EmptyLinearLayout) this.getParent();
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.removeView(linearLayout);
		AdWindowControl.windowView = null;
	}

	@Override
	protected void createAnimation() {
		showAnimation = new AlphaAnimation(0, 1.0f);
		// The alpha goes from 0 to 1 over 10000 ms. initLayout applies it to the close button, and
		// onWindowShown restarts it.
		showAnimation.setDuration(10000);
	}

	@Override
	protected void onInitFinished() {
		this.setBackgroundColor(Color.BLACK);
		this.getBackground().setAlpha(200);
		super.onInitFinished();
	}

	@Override
	protected void onWindowShown() {
		closeButton.setAnimation(showAnimation);
		showAnimation.startNow();
		super.onWindowShown();
	}

	@Override
	protected String getComeFrom() {
		return SHOW_TYPE.INAPP;
	}

	@Override
	protected WindowManager.LayoutParams getViewParams() {
		return AdWindowControl.windowParams;
	}

	@Override
	protected ViewGroup getWindowView() {
		return AdWindowControl.windowView;
	}

}
