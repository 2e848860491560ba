/*
 * Hosts PromoDialog with no layout of its own and finishes the activity when that dialog is
 * destroyed.
 */
package com.elvalia.promodialog;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

/**
 * Shows the maker's other apps in PromoDialog and closes with it.
 */
public class PromoActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FragmentManager fm = getSupportFragmentManager();
		fm.registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
			@Override
			public void onFragmentDestroyed(FragmentManager fm, Fragment f) {
				// A rotation also destroys the dialog, and finishing then would close the activity
				// before the dialog is restored.
				if (!isChangingConfigurations()) {
					finish();
				}
			}
		}, false);
		// After recreation the fragment manager restores the dialog itself, so showing a new one
		// would stack two.
		if (savedInstanceState == null) {
			new PromoDialog().show(fm, "promo_dialog");
		}
	}
}
