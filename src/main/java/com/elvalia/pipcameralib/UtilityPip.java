package com.elvalia.pipcameralib;

/**
 * The built-in frames: entry 0 is no frame.
 */
public class UtilityPip {

	public static PipEntity[] pipEntityArray = {};
}
