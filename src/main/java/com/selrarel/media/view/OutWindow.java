package com.selrarel.media.view;

import android.content.Context;
import android.view.ViewGroup;

import com.selrarel.media.Bean.SHOW_TYPE;

/**
 * Popup variant for ads shown outside the app, with reports and the web page tagged OUTAPP. It is
 * shown only as WindowADActivity's content, so it adds no window of its own.
 */
public class OutWindow extends InWindow {

	public OutWindow(Context context) {
		super(context);
	}

	@Override
	protected void dismiss() {
		showAnimation.cancel();
	}

	@Override
	protected String getComeFrom() {
		return SHOW_TYPE.OUTAPP;
	}

	@Override
	protected ViewGroup getWindowView() {
		return null;
	}
}
