package com.dalrelia.splashofcolor.lib;

import android.graphics.BitmapFactory;
import android.graphics.Point;

import java.io.File;

/**
 * Reads an image file's size without decoding its pixels.
 */
public class BitmapResizer {

	/**
	 * @return null when the file is no image; (-1, -1) when both sides fit in max; else the size
	 *         scaled down to fit max, keeping the aspect ratio.
	 */
	public static Point decodeFileSize(File f, int max) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(f.getAbsolutePath(), o);
		if (o.outWidth <= 0 || o.outHeight <= 0) {
			return null;
		}
		if (o.outWidth <= max && o.outHeight <= max) {
			return new Point(-1, -1);
		}
		float scale = (float) max / Math.max(o.outWidth, o.outHeight);
		return new Point(Math.round(o.outWidth * scale), Math.round(o.outHeight * scale));
	}
}
