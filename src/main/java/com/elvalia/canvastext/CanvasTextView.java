package com.elvalia.canvastext;

import android.content.Context;

/**
 * Shows a typed text over the photo, moved and scaled by a finger.
 */
public class CanvasTextView extends DecorateView {

	public CanvasTextView(Context context) {
		super(context);
	}

	public TextData getTextData() {
		return null;
	}

	@Override
	public BaseData getData() {
		return getTextData();
	}
}
