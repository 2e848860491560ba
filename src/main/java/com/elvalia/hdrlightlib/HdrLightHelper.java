package com.elvalia.hdrlightlib;

import android.content.Context;
import android.graphics.Bitmap;

import com.elvalia.lyrebirdlibrary.EffectFragment;

/**
 * A few HDR-like detail effects, indexed from 0, applied to a bitmap in place: each boosts the
 * difference from a blurred copy (an unsharp mask), then the saturation. 0 local contrast, 1 clarity,
 * 2 vivid.
 */
public class HdrLightHelper {

	/** blur radius as a part of the longer side, detail gain, saturation */
	static final float[][] EFFECTS = { { 1 / 40f, 1.5f, 1 }, { 1 / 12f, 0.8f, 1.15f }, { 1 / 60f, 1f, 1.6f } };

	public HdrLightHelper(Context context) {
	}

	/** Applies HDR effect index (from 0) to the bitmap in place. */
	public void applyHdr(Bitmap bitmap, int index) {
		float[] e = EFFECTS[index];
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		Bitmap blurred = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		EffectFragment.functionToBlur(blurred, Math.max(1, Math.round(Math.max(w, h) * e[0])));
		int[] px = new int[w * h], bl = new int[w * h];
		bitmap.getPixels(px, 0, w, 0, 0, w, h);
		blurred.getPixels(bl, 0, w, 0, 0, w, h);
		blurred.recycle();
		float[] v = new float[3];
		for (int i = 0; i < px.length; i++) {
			float lum = 0;
			for (int k = 0; k < 3; k++) {
				int shift = 16 - 8 * k;
				float o = (px[i] >> shift) & 255;
				v[k] = o + e[1] * (o - ((bl[i] >> shift) & 255));
				lum += v[k] / 3;
			}
			int out = px[i] & 0xff000000;
			for (int k = 0; k < 3; k++) {
				out |= Math.max(0, Math.min(255, Math.round(lum + e[2] * (v[k] - lum)))) << (16 - 8 * k);
			}
			px[i] = out;
		}
		bitmap.setPixels(px, 0, w, 0, 0, w, h);
	}
}
