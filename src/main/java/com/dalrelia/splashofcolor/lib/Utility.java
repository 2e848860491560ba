package com.dalrelia.splashofcolor.lib;

import android.app.Activity;
import android.content.Context;

import com.elvalia.imagesavelib.ImageUtility;

/**
 * Store, social and memory helpers of the splash screens.
 */
public class Utility {
	static final String FACEBOOK_PAGE = "https://www.facebook.com/dalreliastudio";

	/** True when the app was installed from Amazon's store. */
	public static boolean getAmazonMarket(Context context) {
		return ImageUtility.getAmazonMarket(context);
	}

	/** Opens the maker's page: in the Facebook app when it is there, else in the browser. */
	public static void launchFacebook(Activity activity) {
		ImageUtility.launchFacebook(activity, null, FACEBOOK_PAGE);
	}

	/** The largest side of an image to open, from the heap's size. */
	public static int maxSizeForDimension() {
		return ImageUtility.maxSizeForDimension();
	}
}
