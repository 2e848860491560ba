/*
 * Keeps the effect library's filter thumbnails as one static array of drawable ids, with each id
 * placed at its filter's index.
 */
package com.elvalia.lyrebirdlibrary;

/**
 * Resources of the effect library: the filter thumbnails, one a filter (34 of EffectFragment, then the HDR ones).
 */
public class LibUtility {

	/**
	 * Position i is the thumbnail of filter index i, so the three HDR entries sit at 34, 35 and 36
	 * and the array holds 37 ids. An adapter given this array, such as MyRecyclerViewAdapter,
	 * shows one item per entry, so inserting an id shifts every later index.
	 */
	public static int[] filterResThumb = {
			R.drawable.lib_filter_0, R.drawable.lib_filter_1, R.drawable.lib_filter_2, R.drawable.lib_filter_3, R.drawable.lib_filter_4, R.drawable.lib_filter_5,
			R.drawable.lib_filter_6, R.drawable.lib_filter_7, R.drawable.lib_filter_8, R.drawable.lib_filter_9, R.drawable.lib_filter_10, R.drawable.lib_filter_11,
			R.drawable.lib_filter_12, R.drawable.lib_filter_13, R.drawable.lib_filter_14, R.drawable.lib_filter_15, R.drawable.lib_filter_16, R.drawable.lib_filter_17,
			R.drawable.lib_filter_18, R.drawable.lib_filter_19, R.drawable.lib_filter_20, R.drawable.lib_filter_21, R.drawable.lib_filter_22, R.drawable.lib_filter_23,
			R.drawable.lib_filter_24, R.drawable.lib_filter_25, R.drawable.lib_filter_26, R.drawable.lib_filter_27, R.drawable.lib_filter_28, R.drawable.lib_filter_29,
			R.drawable.lib_filter_30, R.drawable.lib_filter_31, R.drawable.lib_filter_32, R.drawable.lib_filter_33,
			R.drawable.lib_hdr_0, R.drawable.lib_hdr_1, R.drawable.lib_hdr_2 };
}
