/*
 * Gives DecorateView a text's data, drawing and bounds; both come from TextLibHelper with the
 * screen width, so the text's size is tied to the screen and only the canvas matrix scales it.
 */
package com.elvalia.canvastext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * Shows a typed text over the photo, moved and scaled by a finger.
 */
public class CanvasTextView extends DecorateView {

	TextData textData;

	public CanvasTextView(Context context, TextData textData) {
		super(context);
		this.textData = textData;
	}

	public TextData getTextData() {
		return textData;
	}

	@Override
	public BaseData getData() {
		return getTextData();
	}

	@Override
	protected void drawContent(Canvas canvas) {
		TextLibHelper.saveTextOnBitmap(canvas, textData, getResources().getDisplayMetrics().widthPixels);
	}

	@Override
	protected void getContentBounds(RectF rect) {
		TextLibHelper.getTextBounds(textData, getResources().getDisplayMetrics().widthPixels, rect);
	}
}
