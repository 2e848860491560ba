package com.elvalia.sticker;

import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

/**
 * Opens the sticker grid fragment; a picked sticker becomes a StickerView in the container.
 */
public class StickerLibHelper {

	/** Opens the sticker grid in fragmentContainerId. */
	public void addStickerGalleryFragment(FragmentActivity activity, ViewGroup viewContainer, int fragmentContainerId) {
	}

	/** Hides a sticker grid that the system restored. */
	public void hideForOncreate(FragmentActivity activity, ViewGroup viewContainer) {
	}

	/** True when back hid a shown sticker grid. */
	public boolean hideOnBackPressed() {
		return false;
	}
}
