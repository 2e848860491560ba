package com.elvalia.hdrlightlib;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * A few HDR-like detail effects, indexed from 0, applied to a bitmap in place.
 */
public class HdrLightHelper {

	public HdrLightHelper(Context context) {
	}

	/** Applies HDR effect index (from 0) to the bitmap in place. */
	public void applyHdr(Bitmap bitmap, int index) {
	}
}
