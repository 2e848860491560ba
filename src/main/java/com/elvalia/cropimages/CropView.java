package com.elvalia.cropimages;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the image fitted into the view with a crop rectangle over it. A finger inside the
 * rectangle moves it; a finger on a corner resizes it. The rectangle is kept in image pixels and
 * always stays inside the image.
 */
public class CropView extends View {

	Bitmap bitmap;
	/** The crop in image pixels; it starts as the whole image. */
	RectF crop = new RectF();
	float scale, offX, offY;
	/** -1 none, 0 move, 1..4 the corner dragged: top left, top right, bottom left, bottom right. */
	int dragMode = -1;
	float lastX, lastY;
	Paint dimPaint = new Paint();
	Paint linePaint = new Paint();
	Path dimPath = new Path();

	public CropView(Context context, AttributeSet attrs) {
		super(context, attrs);
		dimPaint.setColor(0x99000000);
		linePaint.setColor(0xFFFFFFFF);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	public void setImageBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		crop.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
		fit();
		invalidate();
	}

	/** The crop rectangle in the image's pixels. */
	public Rect getCropRect() {
		Rect r = new Rect();
		crop.round(r);
		return r;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	/** Scales the image to fit the view and centres it. */
	void fit() {
		if (bitmap == null || getWidth() == 0) {
			return;
		}
		scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
		offX = (getWidth() - bitmap.getWidth() * scale) / 2f;
		offY = (getHeight() - bitmap.getHeight() * scale) / 2f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap == null) {
			return;
		}
		canvas.save();
		canvas.translate(offX, offY);
		canvas.scale(scale, scale);
		canvas.drawBitmap(bitmap, 0, 0, null);
		canvas.restore();
		RectF r = toView(crop);
		dimPath.reset();
		dimPath.setFillType(Path.FillType.EVEN_ODD);
		dimPath.addRect(toView(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight())), Path.Direction.CW);
		dimPath.addRect(r, Path.Direction.CW);
		canvas.drawPath(dimPath, dimPaint);
		canvas.drawRect(r, linePaint);
		float handle = handleSize() / 3;
		for (int corner = 1; corner <= 4; corner++) {
			canvas.drawCircle(cornerX(r, corner), cornerY(r, corner), handle, linePaint);
		}
	}

	RectF toView(RectF b) {
		return new RectF(offX + b.left * scale, offY + b.top * scale, offX + b.right * scale, offY + b.bottom * scale);
	}

	float handleSize() {
		return 24 * getResources().getDisplayMetrics().density;
	}

	static float cornerX(RectF r, int corner) {
		return corner == 1 || corner == 3 ? r.left : r.right;
	}

	static float cornerY(RectF r, int corner) {
		return corner <= 2 ? r.top : r.bottom;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (bitmap == null) {
			return false;
		}
		float x = event.getX(), y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			RectF r = toView(crop);
			dragMode = r.contains(x, y) ? 0 : -1;
			for (int corner = 1; corner <= 4; corner++) {
				if (Math.abs(x - cornerX(r, corner)) < handleSize() && Math.abs(y - cornerY(r, corner)) < handleSize()) {
					dragMode = corner;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragMode >= 0) {
				drag((x - lastX) / scale, (y - lastY) / scale);
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragMode = -1;
			break;
		}
		lastX = x;
		lastY = y;
		return dragMode >= 0;
	}

	/** Moves the rectangle or its dragged corner by (dx, dy) image pixels, inside the image. */
	void drag(float dx, float dy) {
		float w = bitmap.getWidth(), h = bitmap.getHeight();
		if (dragMode == 0) {
			crop.offset(clamp(dx, -crop.left, w - crop.right), clamp(dy, -crop.top, h - crop.bottom));
			return;
		}
		// The rectangle keeps at least one handle's size, in image pixels.
		float min = Math.min(handleSize() / scale, Math.min(w, h));
		if (dragMode == 1 || dragMode == 3) {
			crop.left = clamp(crop.left + dx, 0, crop.right - min);
		} else {
			crop.right = clamp(crop.right + dx, crop.left + min, w);
		}
		if (dragMode <= 2) {
			crop.top = clamp(crop.top + dy, 0, crop.bottom - min);
		} else {
			crop.bottom = clamp(crop.bottom + dy, crop.top + min, h);
		}
	}

	static float clamp(float v, float min, float max) {
		return Math.max(min, Math.min(max, v));
	}
}
