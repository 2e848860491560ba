package com.elvalia.canvastext;

import android.content.Context;
import android.view.View;

/**
 * A text or sticker view that a finger moves over the photo; it reports touch-up with its data.
 */
public abstract class DecorateView extends View {

	/** Told when a finger leaves the view, with the view's data. */
	public interface OnDecorateViewTouchUp {
		void onTouchUp(BaseData data);
	}

	public DecorateView(Context context) {
		super(context);
	}

	public abstract BaseData getData();

	public void setOnDecorateViewTouchUp(OnDecorateViewTouchUp listener) {
	}

	/** Sets the matrix the view draws with. */
	public void setMatrix(MyMatrix matrix) {
	}
}
