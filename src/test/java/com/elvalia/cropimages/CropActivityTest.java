/*
 * Robolectric tests of the crop screen as the start screen and the saved-sessions list reach it. A
 * gallery pick comes back as a result and starts CropActivity. That activity's result is then fed
 * back to the screen that started it, and the tests read the size rows of the dialog it opens.
 * pickImageToCrop sets start, cropIntent and crop fresh before each test. drag drives CropView
 * with one down, move and up, and assertOkOpensSizes and assertSizeRows read the rows through
 * StartScreenTest's helpers.
 */
package com.elvalia.cropimages;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.elvalia.colorsplasheffect.pro.StartScreenTest;
import com.dalrelia.splashofcolor.lib.SessionListActivity;
import com.elvalia.colorsplasheffect.pro.ColorSplashActivity;
import com.elvalia.testutil.TestImages;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CropActivityTest {

	/**
	 * Set before every test by pickImageToCrop: the start screen, the intent it started for
	 * cropping, and the crop screen built from that intent.
	 */
	ColorSplashActivity start;
	Intent cropIntent;
	CropActivity crop;

	/** From the start screen: "crop", a 200x100 image back from the gallery, the crop screen built. */
	@Before
	public void pickImageToCrop() throws Exception {
		start = Robolectric.buildActivity(ColorSplashActivity.class).setup().get();
		start.findViewById(R.id.button_crop).performClick();
		// The crop button starts the gallery chooser; its intent is taken here so the start screen
		// can be answered for it.
		Intent chooser = shadowOf(start).getNextStartedActivity();
		File image = TestImages.write(new File(Environment.getExternalStorageDirectory(), "pick.png"), 200, 100);
		// An OK result carrying the picked file's URI is what makes the start screen start the
		// crop screen, read on the next line.
		shadowOf(start).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
		cropIntent = shadowOf(start).getNextStartedActivity();
		assertEquals(CropActivity.class.getName(), cropIntent.getComponent().getClassName());
		crop = Robolectric.buildActivity(CropActivity.class, cropIntent).setup().get();
		// Runs posted main-thread work so the crop view has its laid-out width and height before
		// the tests read them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void okWritesTheDraggedRectangle() throws Exception {
		CropView v = (CropView) crop.findViewById(R.id.crop_view);
		// s is the scale that fits the 200x100 image into the view, and x0, y0 its centred top
		// left; for a 400x400 view s = min(2, 4) = 2, x0 = 0, y0 = (400 - 200) / 2 = 100.
		float s = Math.min(v.getWidth() / 200f, v.getHeight() / 100f);
		float x0 = (v.getWidth() - 200 * s) / 2, y0 = (v.getHeight() - 100 * s) / 2;
		// The bottom right corner to the image's centre: the top left quarter, 100x50.
		drag(v, x0 + 200 * s, y0 + 100 * s, v.getWidth() / 2f, v.getHeight() / 2f);
		// Moved far to the bottom right, it stops at the image's edges: the bottom right quarter.
		drag(v, x0 + 50 * s, y0 + 25 * s, x0 + 50 * s + 900, y0 + 25 * s + 900);
		// The second drag grabs image point (50, 25), the middle of the 100x50 rectangle, and
		// moves 900 screen pixels right and down, leaving the rectangle at 100..200 by 50..100.
		crop.findViewById(R.id.crop_ok).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		// The crop screen must answer with the same file path the start screen named in its
		// request.
		String path = shadowOf(crop).getResultIntent().getStringExtra("result_path");
		assertEquals(cropIntent.getStringExtra("result-path"), path);
		Bitmap result = BitmapFactory.decodeFile(path);
		assertEquals(100, result.getWidth());
		assertEquals(50, result.getHeight());
		// All four corners of the 100x50 result must be strongly blue with little red, so they
		// come from the bottom right quarter of the test picture.
		for (int[] p : new int[][] { { 0, 0 }, { 0, 49 }, { 99, 0 }, { 99, 49 } }) {
			int c = result.getPixel(p[0], p[1]);
			assertTrue(Color.red(c) < 40 && Color.blue(c) > 215);
		}
		// Each row halves the one above: 100x50, 50x25, and 25x12 since half of 25 is rounded
		// down.
		assertOkOpensSizes(start, cropIntent, shadowOf(crop).getResultIntent(), "100x50", "50x25", "25x12");
	}

	@Test
	public void backCancelsAndTheOriginalOpens() {
		// Back finishes the crop screen with RESULT_CANCELED rather than OK.
		crop.onBackPressed();
		assertTrue(crop.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
		// A canceled result still opens the size dialog, now sized from the uncropped 200x100
		// picture.
		shadowOf(start).receiveResult(cropIntent, Activity.RESULT_CANCELED, shadowOf(crop).getResultIntent());
		assertSizeRows("200x100", "100x50", "50x25");
	}

	@Test
	public void savedSessionsLoadImageCropsToo() throws Exception {
		// The same flow from the saved-sessions list: its load-image dialog has its own crop
		// button.
		start.findViewById(R.id.saved_sessions_label).performClick();
		SessionListActivity list = Robolectric.buildActivity(SessionListActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
		list.findViewById(R.id.loadImage).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_crop).performClick();
		Intent chooser = shadowOf(list).getNextStartedActivity();
		File image = TestImages.write(new File(Environment.getExternalStorageDirectory(), "list.png"), 60, 40);
		shadowOf(list).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
		Intent listCrop = shadowOf(list).getNextStartedActivity();
		// The list passes the picked file's path to the crop screen under "image-path".
		assertEquals(image.getPath(), listCrop.getStringExtra("image-path"));
		CropActivity c = Robolectric.buildActivity(CropActivity.class, listCrop).setup().get();
		// OK without any drag keeps the whole picture, so the rows start at 60x40.
		c.findViewById(R.id.crop_ok).performClick();
		assertOkOpensSizes(list, listCrop, shadowOf(c).getResultIntent(), "60x40", "30x20", "15x10");
	}

	/**
	 * All three events share one down time t; the move and up come 10 and 20 ms later, and the up
	 * ends the gesture at the target point.
	 */
	static void drag(CropView v, float x, float y, float toX, float toY) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, toY, 0));
	}

	/** The crop screen's result opens the size dialog; a result with no extras opens the default crop path's. */
	static void assertOkOpensSizes(Activity screen, Intent crop, Intent result, String... sizes) {
		// First the crop screen's own result, which must give the expected rows.
		shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, result);
		assertSizeRows(sizes);
		Dialog shown = ShadowDialog.getLatestDialog();
		// Then an empty result: a new dialog must open and show the same rows, read from the
		// default path the request named.
		shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent());
		assertNotSame(shown, ShadowDialog.getLatestDialog());
		assertSizeRows(sizes);
	}

	static void assertSizeRows(String... sizes) {
		// Compares the dialog's row labels in order with the expected sizes.
		assertArrayEquals(sizes, StartScreenTest.rowSizes(StartScreenTest.sizeList()));
	}
}
