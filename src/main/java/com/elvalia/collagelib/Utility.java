package com.elvalia.collagelib;

import android.content.Context;
import android.util.Log;

import com.elvalia.imagesavelib.ImageUtility;

/**
 * Memory-based size limits for opening and saving images, and a free-memory log.
 */
public class Utility {

	static final String TAG = Utility.class.getSimpleName();

	/** The largest side of each of count images to open, from the heap's size: at least maxSize, at most 2048. */
	public static int maxSizeForDimension(Context context, int count, int maxSize) {
		return Math.max(maxSize, Math.min(2048, ImageUtility.sideForHeap(count)));
	}

	/** The largest side of a saved image, from the heap's size, at most maxSize. */
	public static int maxSizeForSave(Context context, int maxSize) {
		return Math.min(maxSize, ImageUtility.sideForHeap(1));
	}

	/** Logs the free heap. */
	public static void logFreeMemory(Context context) {
		Runtime r = Runtime.getRuntime();
		Log.d(TAG, "free memory: " + (r.maxMemory() - r.totalMemory() + r.freeMemory()) / 1024 + " KB");
	}
}
