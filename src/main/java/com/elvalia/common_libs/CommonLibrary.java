package com.elvalia.common_libs;

import android.content.Context;

/**
 * Tells the pro build from the free ones by its package name.
 */
public class CommonLibrary {

	public static boolean isAppPro(Context context) {
		return context.getPackageName().toLowerCase().endsWith(".pro");
	}
}
