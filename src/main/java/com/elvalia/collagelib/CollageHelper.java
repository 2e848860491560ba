package com.elvalia.collagelib;

import android.support.v4.app.FragmentActivity;

import com.elvalia.gallerylib.GalleryFragment;

/**
 * Opens the gallery over a screen and sends its picks on. Smallest compiling form: completed by
 * the gallery issue.
 */
public class CollageHelper {

	public static GalleryFragment addGalleryFragment(FragmentActivity activity, int containerId) {
		return new GalleryFragment();
	}

	public static GalleryFragment getGalleryFragment(FragmentActivity activity) {
		return null;
	}

	public static GalleryFragment.GalleryListener createGalleryListener(FragmentActivity activity, GalleryFragment fragment) {
		return null;
	}
}
