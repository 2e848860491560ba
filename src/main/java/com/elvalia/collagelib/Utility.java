package com.elvalia.collagelib;

import android.content.Context;
import android.util.Log;

/**
 * Memory-based size limits for opening and saving images, and a free-memory log.
 */
public class Utility {

	static final String TAG = Utility.class.getSimpleName();

	/** The side of a square ARGB bitmap of which count fit in a sixth of the heap each. */
	static int sideForHeap(int count) {
		return (int) Math.sqrt(Runtime.getRuntime().maxMemory() / 4 / 6 / Math.max(1, count));
	}

	/** The largest side of each of count images to open, from the heap's size: at least maxSize, at most 2048. */
	public static int maxSizeForDimension(Context context, int count, int maxSize) {
		return Math.max(maxSize, Math.min(2048, sideForHeap(count)));
	}

	/** The largest side of a saved image, from the heap's size, at most maxSize. */
	public static int maxSizeForSave(Context context, int maxSize) {
		return Math.min(maxSize, sideForHeap(1));
	}

	/** Logs the free heap. */
	public static void logFreeMemory(Context context) {
		Runtime r = Runtime.getRuntime();
		Log.d(TAG, "free memory: " + (r.maxMemory() - r.totalMemory() + r.freeMemory()) / 1024 + " KB");
	}
}
