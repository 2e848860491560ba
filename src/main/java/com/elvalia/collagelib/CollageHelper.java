/*
 * Finds the gallery under a fixed tag, so a second call reuses the fragment added before instead
 * of stacking another. Every call puts it in collage mode and replaces its listener with one bound
 * to this activity. That listener's route depends only on how many paths arrive: one path or
 * several.
 */
package com.elvalia.collagelib;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.elvalia.gallerylib.GalleryFragment;
import com.elvalia.pipcameralib.PipActivity;

/**
 * Opens the gallery over a screen and sends its picks on: one image to PipActivity, several to the
 * collage screen.
 */
public class CollageHelper {

	static final String FRAGMENT_TAG = "myFragmentTag";

	/** Adds the gallery to the container, or shows the one added before, in collage mode. */
	public static GalleryFragment addGalleryFragment(FragmentActivity activity, int containerId) {
		FragmentManager fm = activity.getSupportFragmentManager();
		GalleryFragment fragment = getGalleryFragment(activity);
		if (fragment == null) {
			fragment = new GalleryFragment();
			// commitAllowingStateLoss lets this run even after the activity saved its state, at
			// the cost of the change being lost if that state is restored.
			fm.beginTransaction().add(containerId, fragment, FRAGMENT_TAG).commitAllowingStateLoss();
		} else {
			fm.beginTransaction().show(fragment).commitAllowingStateLoss();
		}
		// Runs the commit now rather than later on the main loop, so the fragment is in the
		// manager under FRAGMENT_TAG before it is configured and returned.
		fm.executePendingTransactions();
		// Also clears any picks left from an earlier opening.
		fragment.setCollageSingleMode(false);
		// The listener is replaced on each call, so picks always go to the activity passed last.
		fragment.setGalleryListener(createGalleryListener(activity, fragment));
		return fragment;
	}

	public static GalleryFragment getGalleryFragment(FragmentActivity activity) {
		return (GalleryFragment) activity.getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
	}

	public static GalleryFragment.GalleryListener createGalleryListener(final FragmentActivity activity, GalleryFragment fragment) {
		return new GalleryFragment.GalleryListener() {
			@Override
			public void onGalleryOk(String[] paths) {
				Intent intent;
				if (paths.length == 1) {
					intent = new Intent(activity, PipActivity.class);
					intent.putExtra("selectedImagePath", paths[0]);
					// For one image: at least PipActivity.MAX_SIZE_DEFAULT, otherwise the
					// heap-based side capped at 2048.
					intent.putExtra("MAX_SIZE", Utility.maxSizeForDimension(activity, 1, PipActivity.MAX_SIZE_DEFAULT));
				} else {
					intent = new Intent(activity, CollageActivity.class);
					intent.putExtra(CollageActivity.EXTRA_PATHS, paths);
				}
				activity.startActivity(intent);
			}
		};
	}
}
