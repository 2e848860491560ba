package com.elvalia.canvastext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

/**
 * A text or sticker view that a finger moves over the photo; it reports touch-up with its data.
 * It fills its container and draws its content under the data's canvas matrix (screen coordinates);
 * only touches that land on the content are taken, one finger moves it and two fingers zoom it.
 */
public abstract class DecorateView extends View {

	/** Told when a finger leaves the view, with the view's data. */
	public interface OnDecorateViewTouchUp {
		void onTouchUp(BaseData data);
	}

	OnDecorateViewTouchUp onDecorateViewTouchUp;
	boolean selected;
	boolean relative;
	boolean resetLastTouch;
	float lastX, lastY;
	RectF bounds = new RectF();
	Paint selectionPaint = new Paint();
	ScaleGestureDetector scaleDetector;

	public DecorateView(Context context) {
		super(context);
		selectionPaint.setStyle(Paint.Style.STROKE);
		selectionPaint.setColor(Color.WHITE);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float f = detector.getScaleFactor();
				getData().getCanvasMatrix().postScale(f, f, detector.getFocusX(), detector.getFocusY());
				invalidate();
				return true;
			}
		});
	}

	public abstract BaseData getData();

	/** Draws the content in its own coordinates. */
	protected abstract void drawContent(Canvas canvas);

	/** The content's bounds in its own coordinates. */
	protected abstract void getContentBounds(RectF rect);

	public void setOnDecorateViewTouchUp(OnDecorateViewTouchUp listener) {
		onDecorateViewTouchUp = listener;
	}

	/**
	 * Sets the matrix the view draws with. PipActivity re-syncs a view to a moved photo in two calls:
	 * first with the data's own saved photo matrix, which makes the canvas matrix relative to that
	 * photo matrix, then with the current photo matrix times that relative matrix. This becomes the
	 * canvas matrix again, and the photo matrix in it becomes the saved one, so that the next re-sync
	 * starts from it.
	 */
	public void setMatrix(MyMatrix matrix) {
		MyMatrix canvasMatrix = getData().getCanvasMatrix();
		MyMatrix saved = getData().getImageSaveMatrix();
		Matrix inverse = new Matrix();
		if (matrix == saved) {
			saved.invert(inverse);
			canvasMatrix.postConcat(inverse);
			relative = true;
			return;
		}
		if (relative && saved != null) {
			canvasMatrix.invert(inverse);
			saved.set(matrix);
			saved.preConcat(inverse);
		}
		relative = false;
		canvasMatrix.set(matrix);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		canvas.concat(getData().getCanvasMatrix());
		drawContent(canvas);
		if (selected) {
			getContentBounds(bounds);
			canvas.drawRect(bounds, selectionPaint);
		}
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			float[] p = { x, y };
			Matrix inverse = new Matrix();
			getData().getCanvasMatrix().invert(inverse);
			inverse.mapPoints(p);
			getContentBounds(bounds);
			if (!bounds.contains(p[0], p[1]))
				return false;
			ViewGroup parent = (ViewGroup) getParent();
			for (int i = 0; i < parent.getChildCount(); i++)
				select(parent.getChildAt(i), false);
			select(this, true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() == 1 && !resetLastTouch) {
				getData().getCanvasMatrix().postTranslate(x - lastX, y - lastY);
				invalidate();
			}
			resetLastTouch = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			// the finger left down is taken as the new start of a move
			resetLastTouch = true;
			break;
		case MotionEvent.ACTION_UP:
			if (onDecorateViewTouchUp != null)
				onDecorateViewTouchUp.onTouchUp(getData());
			break;
		}
		scaleDetector.onTouchEvent(event);
		lastX = x;
		lastY = y;
		return true;
	}

	/** Places the view's content in the middle of the container and adds the view to it. */
	public void addCentred(ViewGroup viewContainer) {
		getData().getCanvasMatrix().setTranslate(viewContainer.getWidth() / 2f, viewContainer.getHeight() / 2f);
		viewContainer.addView(this);
	}

	/** Clears (or sets) the selection of a decorate view; false when nothing changed. */
	static boolean select(View view, boolean selected) {
		if (!(view instanceof DecorateView) || ((DecorateView) view).selected == selected)
			return false;
		((DecorateView) view).selected = selected;
		view.invalidate();
		return true;
	}
}
