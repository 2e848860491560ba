package com.elvalia.pipcameralib;

import android.content.Context;

/**
 * One frame: its mask and shade (resources, or files of a downloaded frame) and the mask's offset in shade pixels.
 */
public class PipEntity {

	public String id;
	public float dx;
	public float dy;
	public int shadeId;
	public int maskId;
	public boolean isFromSdCard;

	/** Reads a frame from its conf.json; null when it cannot. */
	public static PipEntity loadFromJson(String jsonPath, boolean isFromSdCard) {
		return null;
	}

	public String getFullShadePath(Context context) {
		return null;
	}

	public String getFullMaskPath(Context context) {
		return null;
	}
}
