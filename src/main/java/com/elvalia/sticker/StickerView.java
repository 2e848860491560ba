package com.elvalia.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.elvalia.canvastext.BaseData;
import com.elvalia.canvastext.DecorateView;

/**
 * Shows a sticker over the photo, moved and scaled by a finger.
 */
public class StickerView extends DecorateView {

	public Bitmap stickerBitmap;
	public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	StickerData stickerData;

	/** Loads the data's sticker art; a new sticker is drawn centred on the origin of its matrix. */
	public StickerView(Context context, StickerData stickerData) {
		super(context);
		this.stickerData = stickerData;
		stickerBitmap = BitmapFactory.decodeResource(getResources(), stickerData.resId);
	}

	public StickerData getStickerData() {
		return stickerData;
	}

	@Override
	public BaseData getData() {
		return getStickerData();
	}

	@Override
	protected void drawContent(Canvas canvas) {
		canvas.drawBitmap(stickerBitmap, stickerData.xPos, stickerData.yPos, paint);
	}

	@Override
	protected void getContentBounds(RectF rect) {
		rect.set(stickerData.xPos, stickerData.yPos, stickerData.xPos + stickerBitmap.getWidth(), stickerData.yPos + stickerBitmap.getHeight());
	}
}
