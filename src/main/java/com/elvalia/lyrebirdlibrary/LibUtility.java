package com.elvalia.lyrebirdlibrary;

/**
 * Resources of the effect library: the filter thumbnails, one a filter (34 of EffectFragment, then the HDR ones).
 */
public class LibUtility {

	public static int[] filterResThumb = {};
}
