package com.dalrelia.splashofcolor.lib;

import java.io.Serializable;

/**
 * Adjustment values of older sessions, converted by SessionData into the effect parameters.
 */
public class Parameter implements Serializable {
	private static final long serialVersionUID = 1L;
	public int brightness = 0;
	public int temperature = 0;
	public float contrast = 1f;

	/** The contrast as the seek bar's progress: 1.0 is the middle of 0..100. */
	public int getContrastProgress() {
		return Math.round(contrast * 50f);
	}
}
