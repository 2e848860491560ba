/*
 * Displays the app icon full-screen and runs the native ApplyEffectCircleEllipseDiamond effect on
 * its pixels, loaded from the "filter" library.
 */
package com.dalrelia.splashofcolor.lib;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

public class VignetteActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Feature requests must come before any content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		ImageView img = new ImageView(this);
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon);
		// decodeResource returns an immutable bitmap; the mutable ARGB_8888 copy lets the native
		// code write pixels in place.
		bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		img.setImageBitmap(bitmap);
		setContentView(img);
		ApplyEffectCircleEllipseDiamond(bitmap);
	}
	public void myClickHandler(View view) {
	}
	
	private static native void ApplyEffectCircleEllipseDiamond(Bitmap bmp);
		static { System.loadLibrary("filter"); }
	
}
