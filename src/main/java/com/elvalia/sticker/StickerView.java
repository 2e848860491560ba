package com.elvalia.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;

import com.elvalia.canvastext.BaseData;
import com.elvalia.canvastext.DecorateView;

/**
 * Shows a sticker over the photo, moved and scaled by a finger.
 */
public class StickerView extends DecorateView {

	public Bitmap stickerBitmap;
	public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	public StickerView(Context context) {
		super(context);
	}

	public StickerData getStickerData() {
		return null;
	}

	@Override
	public BaseData getData() {
		return getStickerData();
	}
}
