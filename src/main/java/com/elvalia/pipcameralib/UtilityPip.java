package com.elvalia.pipcameralib;

/**
 * The built-in frames: entry 0 is no frame. Shades are 200x200; dx, dy place the mask in shade pixels.
 */
public class UtilityPip {

	public static PipEntity[] pipEntityArray = {
			new PipEntity("0", 0, 0, 0, 0, false),
			new PipEntity("1", R.drawable.pip_shade_1, R.drawable.pip_mask_1, 50, 50, false),
			new PipEntity("2", R.drawable.pip_shade_2, R.drawable.pip_mask_2, 40, 40, false),
			new PipEntity("3", R.drawable.pip_shade_3, R.drawable.pip_mask_3, 55, 30, false) };
}
