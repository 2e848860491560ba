/*
 * Starts the vignette screen and compares the bitmap it shows with the icon resource decoded
 * directly: the centre's red and green stay within 3 of the original, the left edge keeps less
 * than 70% of its original channel sum, and a point a quarter of the width in from the left has
 * more red plus green than the edge, so the darkening increases toward the border.
 */
package com.dalrelia.splashofcolor.lib;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VignetteActivityTest {

	@Test
	public void showsIconWithCentreKeptAndEdgesDarkened() {
		VignetteActivity a = Robolectric.buildActivity(VignetteActivity.class).setup().get();
		// The image view is expected to be the only content, the first child of the content frame.
		ImageView img = (ImageView) ((android.view.ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		Bitmap shown = ((BitmapDrawable) img.getDrawable()).getBitmap();
		Bitmap original = BitmapFactory.decodeResource(a.getResources(), R.drawable.icon);
		int cx = shown.getWidth() / 2, cy = shown.getHeight() / 2;
		int centre = shown.getPixel(cx, cy), before = original.getPixel(cx, cy);
		assertEquals(Color.red(before), Color.red(centre), 3);
		assertEquals(Color.green(before), Color.green(centre), 3);
		int edge = shown.getPixel(0, cy), edgeBefore = original.getPixel(0, cy);
		assertTrue(Color.green(edge) + Color.red(edge) + Color.blue(edge)
				< 0.7 * (Color.green(edgeBefore) + Color.red(edgeBefore) + Color.blue(edgeBefore)));
		int nearEdge = shown.getPixel(shown.getWidth() / 4, cy);
		assertTrue(Color.red(nearEdge) + Color.green(nearEdge) > Color.red(edge) + Color.green(edge));
	}
}
