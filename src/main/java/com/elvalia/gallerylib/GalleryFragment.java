package com.elvalia.gallerylib;

import android.support.v4.app.Fragment;

/**
 * The device's images in a grid. Smallest compiling form: completed by the gallery issue.
 */
public class GalleryFragment extends Fragment {

	public interface GalleryListener {
	}

	public void setGalleryListener(GalleryListener listener) {
	}

	public void setCollageSingleMode(boolean singleMode) {
	}

	public boolean onBackPressed() {
		return false;
	}
}
