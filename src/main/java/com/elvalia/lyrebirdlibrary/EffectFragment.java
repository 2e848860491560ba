package com.elvalia.lyrebirdlibrary;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.support.v4.app.Fragment;

/**
 * Photo effects: the numbered filters (0 none, 1 black and white, up to 33) and a blur, applied in place.
 * Filters 2 and 3 are sepia and invert; 4 to 33 each pair one of five bases (contrast, saturation,
 * brightness) with one of six channel tints.
 */
public class EffectFragment extends Fragment {

	public static Paint sepiaPaint;

	static final float[] SEPIA = { 0.393f, 0.769f, 0.189f, 0, 0, 0.349f, 0.686f, 0.168f, 0, 0, 0.272f, 0.534f, 0.131f, 0, 0,
			0, 0, 0, 1, 0 };
	static final float[] INVERT = { -1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0 };
	/** saturation, contrast, brightness */
	static final float[][] BASES = { { 1, 1.3f, 0 }, { 1.6f, 1, 0 }, { 0.4f, 1, 0 }, { 1, 1, 35 }, { 1, 1.15f, -35 } };
	/** red, green, blue gains */
	static final float[][] TINTS = { { 1, 1, 1 }, { 1.15f, 1, 0.85f }, { 0.85f, 1, 1.15f }, { 0.9f, 1.15f, 0.9f },
			{ 1.1f, 0.85f, 1.1f }, { 1.1f, 1.1f, 0.8f } };

	/** Creates the shared filter paints, sepiaPaint among them. */
	public static void initPaints() {
		sepiaPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		sepiaPaint.setColorFilter(new ColorMatrixColorFilter(SEPIA));
	}

	static ColorMatrix getColorMatrix(int index) {
		ColorMatrix cm = new ColorMatrix();
		if (index == 1) {
			cm.setSaturation(0);
		} else if (index == 2) {
			cm.set(SEPIA);
		} else if (index == 3) {
			cm.set(INVERT);
		} else if (index >= 4) {
			float[] b = BASES[(index - 4) / TINTS.length], t = TINTS[(index - 4) % TINTS.length];
			cm.setSaturation(b[0]);
			float c = b[1], o = 128 * (1 - c) + b[2];
			cm.postConcat(new ColorMatrix(new float[] { c * t[0], 0, 0, 0, o, 0, c * t[1], 0, 0, o, 0, 0, c * t[2], 0, o, 0, 0, 0, 1, 0 }));
		}
		return cm;
	}

	/** Applies filter index (0..33) to the bitmap in place. */
	public static void setFilter(int index, Bitmap bitmap) {
		if (index <= 0) {
			return;
		}
		float[] m = getColorMatrix(index).getArray();
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] px = new int[w * h];
		bitmap.getPixels(px, 0, w, 0, 0, w, h);
		for (int i = 0; i < px.length; i++) {
			int c = px[i], r = (c >> 16) & 255, g = (c >> 8) & 255, b = c & 255, out = c & 0xff000000;
			for (int k = 0; k < 3; k++) {
				float v = m[k * 5] * r + m[k * 5 + 1] * g + m[k * 5 + 2] * b + m[k * 5 + 4];
				out |= Math.max(0, Math.min(255, Math.round(v))) << (16 - 8 * k);
			}
			px[i] = out;
		}
		bitmap.setPixels(px, 0, w, 0, 0, w, h);
	}

	/** Blurs the bitmap in place with the given radius: a box blur, twice each way. */
	public static void functionToBlur(Bitmap bitmap, int radius) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] px = new int[w * h], tmp = new int[w * h];
		bitmap.getPixels(px, 0, w, 0, 0, w, h);
		for (int pass = 0; pass < 2; pass++) {
			boxBlurTransposed(px, tmp, w, h, radius);
			boxBlurTransposed(tmp, px, h, w, radius);
		}
		bitmap.setPixels(px, 0, w, 0, 0, w, h);
	}

	/** Blurs each row of src (w x h) and writes the result transposed into dst (h x w). */
	static void boxBlurTransposed(int[] src, int[] dst, int w, int h, int r) {
		int div = 2 * r + 1;
		int[] sum = new int[4];
		for (int y = 0; y < h; y++) {
			int row = y * w;
			sum[0] = sum[1] = sum[2] = sum[3] = 0;
			for (int i = -r; i <= r; i++) {
				add(sum, src[row + Math.min(w - 1, Math.max(0, i))], 1);
			}
			for (int x = 0; x < w; x++) {
				dst[x * h + y] = (sum[3] / div) << 24 | (sum[2] / div) << 16 | (sum[1] / div) << 8 | (sum[0] / div);
				add(sum, src[row + Math.min(w - 1, x + r + 1)], 1);
				add(sum, src[row + Math.max(0, x - r)], -1);
			}
		}
	}

	static void add(int[] sum, int color, int sign) {
		for (int k = 0; k < 4; k++) {
			sum[k] += sign * ((color >>> (8 * k)) & 255);
		}
	}
}
