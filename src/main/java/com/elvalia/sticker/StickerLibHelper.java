package com.elvalia.sticker;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

/**
 * Opens the sticker grid fragment; a picked sticker becomes a StickerView in the container.
 */
public class StickerLibHelper {

	static final String FRAGMENT_TAG = "stickerGridFragment";
	FragmentActivity activity;

	/** Opens the sticker grid in fragmentContainerId (shows it again once added). */
	public void addStickerGalleryFragment(FragmentActivity activity, ViewGroup viewContainer, int fragmentContainerId) {
		this.activity = activity;
		FragmentManager fm = activity.getSupportFragmentManager();
		StickerGridFragment fragment = (StickerGridFragment) fm.findFragmentByTag(FRAGMENT_TAG);
		FragmentTransaction transaction = fm.beginTransaction();
		if (fragment == null) {
			fragment = new StickerGridFragment();
			transaction.add(fragmentContainerId, fragment, FRAGMENT_TAG);
		}
		else
			transaction.show(fragment);
		fragment.viewContainer = viewContainer;
		transaction.commitNow();
	}

	/** Hides a sticker grid that the system restored, giving it the new container. */
	public void hideForOncreate(FragmentActivity activity, ViewGroup viewContainer) {
		this.activity = activity;
		StickerGridFragment fragment = (StickerGridFragment) activity.getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
		if (fragment != null) {
			fragment.viewContainer = viewContainer;
			activity.getSupportFragmentManager().beginTransaction().hide(fragment).commitNow();
		}
	}

	/** True when back hid a shown sticker grid. */
	public boolean hideOnBackPressed() {
		if (activity == null)
			return false;
		StickerGridFragment fragment = (StickerGridFragment) activity.getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
		if (fragment == null || fragment.isHidden())
			return false;
		activity.getSupportFragmentManager().beginTransaction().hide(fragment).commitNow();
		return true;
	}
}
