package com.elvalia.imagesavelib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;

import com.elvalia.common_libs.CommonLibrary;
import com.elvalia.twitter.FollowUsActivity;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Image decoding, store, social and interstitial helpers shared by the screens.
 */
public class ImageUtility {
	public static final int SPLASH_TIME_OUT_DEFAULT = 1000;
	static final String INSTAGRAM_PAGE = "https://instagram.com/_u/dalreliastudio";

	/** The largest side of an image to open: about six full bitmaps of that side fit in the heap. */
	public static int maxSizeForDimension() {
		return Math.max(1024, Math.min(4096, sideForHeap(1)));
	}

	/** The side of a square ARGB bitmap of which count fit in a sixth of the heap each. */
	public static int sideForHeap(int count) {
		return (int) Math.sqrt(Runtime.getRuntime().maxMemory() / 4 / 6 / Math.max(1, count));
	}

	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	/** Decodes the file so that neither side passes max; null when it is no image. */
	public static Bitmap decodeBitmapFromFile(String path, int max) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		if (o.outWidth <= 0 || o.outHeight <= 0) {
			return null;
		}
		o.inSampleSize = calculateInSampleSize(o, max, max);
		o.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, o);
		if (bitmap == null || (bitmap.getWidth() <= max && bitmap.getHeight() <= max)) {
			return bitmap;
		}
		float scale = (float) max / Math.max(bitmap.getWidth(), bitmap.getHeight());
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		bitmap.recycle();
		return scaled;
	}

	/** True when the app was installed from Amazon's store. */
	public static boolean getAmazonMarket(Context context) {
		try {
			return "com.amazon.venezia".equals(context.getPackageManager().getInstallerPackageName(context.getPackageName()));
		} catch (Exception e) {
			return false;
		}
	}

	static boolean isInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Opens a Facebook page in the Facebook app; without it, in likeActivity when one is given,
	 * else in the browser.
	 */
	public static void launchFacebook(Context context, Class<?> likeActivity, String url) {
		Intent intent;
		if (isInstalled(context, "com.facebook.katana")) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://facewebmodal/f?href=" + url));
		} else if (likeActivity != null) {
			intent = new Intent(context, likeActivity).putExtra("url", url);
		} else {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		}
		context.startActivity(intent);
	}

	/** The save screen for an image, with the extras that it reads. */
	public static Intent savedScreenIntent(Context context, String imagePath) {
		return new Intent(context, ImageSavedActivity.class).putExtra("imagePath", imagePath)
				.putExtra("urlFacebookLike", context.getString(R.string.facebook_like_url))
				.putExtra("proVersionUrl", context.getString(R.string.pro_package))
				.putExtra("folder", context.getString(R.string.directory))
				.putExtra("twitter_message", context.getString(R.string.hashtag_twitter) + " ")
				.putExtra("should_show_ads", !CommonLibrary.isAppPro(context))
				.putExtra("show_inter_ad", CommonLibrary.isAppPro(context) ? false : context.getResources().getBoolean(R.bool.showInterstitialAds));
	}

	public static void followTwitter(Activity activity) {
		activity.startActivity(new Intent(activity, FollowUsActivity.class));
	}

	/** Opens the maker's Instagram page: in the Instagram app when it is there, else in the browser. */
	public static void launchInstagram(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(INSTAGRAM_PAGE));
		if (isInstalled(activity, "com.instagram.android")) {
			intent.setPackage("com.instagram.android");
		}
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(INSTAGRAM_PAGE)));
		}
	}

	public static void displayInterstitial(InterstitialAd interstitial) {
		if (interstitial != null && interstitial.isLoaded()) {
			interstitial.show();
		}
	}

	/** Shows a loaded interstitial after the splash time out. */
	public static void displayInterstitialWithSplashScreen(final InterstitialAd interstitial, Activity activity, int timeOut, String tag) {
		if (interstitial != null && interstitial.isLoaded()) {
			new Handler(activity.getMainLooper()).postDelayed(new Runnable() {
				public void run() {
					interstitial.show();
				}
			}, timeOut);
		}
	}
}
