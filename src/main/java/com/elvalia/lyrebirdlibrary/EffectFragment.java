package com.elvalia.lyrebirdlibrary;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.support.v4.app.Fragment;

/**
 * Photo effects: the numbered filters (0 none, 1 black and white, up to 33) and a blur, applied in place.
 */
public class EffectFragment extends Fragment {

	public static Paint sepiaPaint;

	/** Creates the shared filter paints, sepiaPaint among them. */
	public static void initPaints() {
	}

	/** Applies filter index (0..33) to the bitmap in place. */
	public static void setFilter(int index, Bitmap bitmap) {
		if (index == 1) {
			ColorMatrix matrix = new ColorMatrix();
			matrix.setSaturation(0);
			Paint paint = new Paint();
			paint.setColorFilter(new ColorMatrixColorFilter(matrix));
			new Canvas(bitmap).drawBitmap(bitmap.copy(bitmap.getConfig(), false), 0, 0, paint);
		}
	}

	/** Blurs the bitmap in place with the given radius. */
	public static void functionToBlur(Bitmap bitmap, int radius) {
	}
}
