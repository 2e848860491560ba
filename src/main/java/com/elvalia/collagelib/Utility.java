package com.elvalia.collagelib;

import android.content.Context;

/**
 * Memory-based size limits for opening and saving images, and a free-memory log.
 */
public class Utility {

	/** The largest side of an image to open, from the heap's size (PipActivity passes 1 and 600). */
	public static int maxSizeForDimension(Context context, int count, int maxSize) {
		return 0;
	}

	/** The largest side of a saved image, from the heap's size (PipActivity passes 1280). */
	public static int maxSizeForSave(Context context, int maxSize) {
		return 0;
	}

	/** Logs the free heap. */
	public static void logFreeMemory(Context context) {
	}
}
