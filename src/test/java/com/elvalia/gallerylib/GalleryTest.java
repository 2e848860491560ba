/*
 * Robolectric tests of the GalleryFragment that the start screen shows over itself, backed by
 * media store rows each test adds. addImage inserts a store row and writes a solid PNG at the path
 * the store gives back. open clicks a start-screen button and looks the fragment up by its tag,
 * and tap clicks grid cells by position. The tests follow picks into CollageActivity and its saved
 * image and into PipActivity, and also cover back presses, an activity recreate and an empty
 * store.
 */
package com.elvalia.gallerylib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import com.elvalia.collagelib.CollageActivity;
import com.elvalia.collagelib.Utility;
import com.elvalia.colorsplasheffect.pro.ColorSplashActivity;
import com.elvalia.imagesavelib.ImageSavedActivity;
import com.elvalia.pipcameralib.PipActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

/** The gallery over the start screen, on Robolectric's media store filled by the test. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

	/**
	 * Kept so a test can recreate the activity and get the new instance.
	 */
	ActivityController<ColorSplashActivity> controller;
	ColorSplashActivity start;

	@Before
	public void startApp() {
		controller = Robolectric.buildActivity(ColorSplashActivity.class).setup();
		start = controller.get();
	}

	/** Adds a solid 60x40 image to the media store; its file is the one the store names. */
	String addImage(String name, int color) throws Exception {
		ContentResolver resolver = start.getContentResolver();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, name + ".png");
		// Only a display name is inserted; the store fills DATA with a file path, which is read
		// back so the PNG lands where the store's row points.
		Cursor c = resolver.query(resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values),
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		c.moveToFirst();
		File file = new File(c.getString(0));
		c.close();
		// The store's folder may not exist yet in the test file system.
		file.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getPath();
	}

	GalleryFragment open(int buttonId) {
		start.findViewById(buttonId).performClick();
		// Lets the fragment transaction started by the click commit before the lookup.
		shadowOf(Looper.getMainLooper()).idle();
		return gallery();
	}

	GalleryFragment gallery() {
		// The tag the start screen adds the fragment under; the lookup gives null when no such
		// fragment is attached.
		return (GalleryFragment) start.getSupportFragmentManager().findFragmentByTag("myFragmentTag");
	}

	static void tap(GalleryFragment f, int... positions) {
		GridView grid = (GridView) f.getView().findViewById(R.id.gallery_grid);
		for (int i : positions) {
			// Position i must already be a laid-out child; the row id passed is the position
			// itself.
			grid.performItemClick(grid.getChildAt(i), i, i);
		}
	}

	static void assertColor(int expected, int actual) {
		// A tolerance of under 20 per channel allows for small colour shifts from decoding and
		// scaling.
		assertTrue(Math.abs(Color.red(expected) - Color.red(actual)) < 20 && Math.abs(Color.green(expected) - Color.green(actual)) < 20
				&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 20);
	}

	@Test
	public void gridPicksSeveralIntoASavedCollage() throws Exception {
		String green = addImage("green", Color.GREEN);
		String yellow = addImage("yellow", Color.YELLOW);
		addImage("cyan", Color.CYAN);
		GalleryFragment f = open(R.id.button_splash_grid);
		// Newest first: cyan, yellow, green. Green, then yellow; cyan picked and picked off again.
		tap(f, 2, 0, 1, 0);
		// OK sends the picks in the order they were tapped, green then yellow; cyan's second tap
		// took it off again.
		f.getView().findViewById(R.id.gallery_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The fragment is hidden, not removed, once the pick is sent on.
		assertTrue(f.isHidden());
		Intent intent = shadowOf(start).getNextStartedActivity();
		assertArrayEquals(new String[] { green, yellow }, intent.getStringArrayExtra(CollageActivity.EXTRA_PATHS));

		CollageActivity collage = Robolectric.buildActivity(CollageActivity.class, intent).setup().get();
		collage.findViewById(R.id.collage_save).performClick();
		Intent saved = shadowOf(collage).getNextStartedActivity();
		assertEquals(ImageSavedActivity.class.getName(), saved.getComponent().getClassName());
		assertEquals(collage.getString(R.string.directory), saved.getStringExtra("folder"));
		Bitmap b = BitmapFactory.decodeFile(saved.getStringExtra("imagePath"));
		// The saved collage is 1024 square with green in the left half, yellow in the right and
		// white at the centre between them.
		assertEquals(1024, b.getWidth());
		assertEquals(1024, b.getHeight());
		assertColor(Color.GREEN, b.getPixel(256, 512));
		assertColor(Color.YELLOW, b.getPixel(768, 512));
		assertColor(Color.WHITE, b.getPixel(512, 512));
	}

	@Test
	public void blurPicksOneForPip() throws Exception {
		String red = addImage("red", Color.RED);
		GalleryFragment f = open(R.id.saved_session_blur);
		// For the blur path the OK button is gone; a single tap picks and starts PipActivity
		// directly.
		assertEquals(View.GONE, f.getView().findViewById(R.id.gallery_ok).getVisibility());
		tap(f, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(f.isHidden());
		Intent intent = shadowOf(start).getNextStartedActivity();
		assertEquals(PipActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(red, intent.getStringExtra("selectedImagePath"));
		// MAX_SIZE must match what Utility.maxSizeForDimension gives for the same arguments.
		assertEquals(Utility.maxSizeForDimension(start, 1, 600), intent.getIntExtra("MAX_SIZE", -1));
	}

	@Test
	public void backClosesTheGalleryFirst() throws Exception {
		addImage("red", Color.RED);
		GalleryFragment f = open(R.id.button_splash_grid);
		assertTrue(f.isVisible());
		// The first back press only hides the gallery; the second reaches the activity and
		// finishes it.
		start.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(f.isHidden());
		assertFalse(start.isFinishing());
		start.onBackPressed();
		assertTrue(start.isFinishing());
	}

	@Test
	public void restoredGalleryIsHiddenAndSendsToTheNewActivity() throws Exception {
		addImage("red", Color.RED);
		addImage("blue", Color.BLUE);
		open(R.id.button_splash_grid);
		// After recreate the fragment is rebuilt from saved state, hidden, and its picks must
		// start activities from the new instance.
		start = controller.recreate().get();
		GalleryFragment f = gallery();
		assertTrue(f.isHidden());
		// commitNow shows the fragment synchronously so its grid can be tapped right after idling.
		start.getSupportFragmentManager().beginTransaction().show(f).commitNow();
		shadowOf(Looper.getMainLooper()).idle();
		tap(f, 0, 1);
		f.getView().findViewById(R.id.gallery_ok).performClick();
		assertEquals(CollageActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void emptyStoreShowsAnEmptyGallery() {
		GalleryFragment f = open(R.id.button_splash_grid);
		// An empty store gives a grid with no items and makes the empty view visible.
		assertEquals(0, ((GridView) f.getView().findViewById(R.id.gallery_grid)).getCount());
		assertEquals(View.VISIBLE, f.getView().findViewById(R.id.gallery_empty).getVisibility());
		start.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(f.isHidden());
		assertFalse(start.isFinishing());
	}
}
