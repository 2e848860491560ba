/*
 * Drives the colour-splash editor under Robolectric: opening an image at a chosen size, restoring
 * colour or gray with finger strokes, brush size and undo, saving a JPEG together with a session
 * folder, keeping a session on back, reopening it, and rejecting a non-image. open() follows the
 * user's path from the start screen through the gallery result and the size dialog, then build()
 * starts the editor with the intent that produced. Tests that need other extras call build()
 * directly. Pixel checks use the gray, red and blue predicates; within the working bitmap, x 50
 * falls in the red half and x 150 in the blue half.
 */
package com.dalrelia.splashofcolor.lib;

import static com.elvalia.testutil.Waits.waitFor;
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
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.SeekBar;

import com.elvalia.colorsplasheffect.pro.ColorSplashActivity;
import com.elvalia.imagesavelib.ImageSavedActivity;
import com.elvalia.testutil.TestImages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;

@RunWith(RobolectricTestRunner.class)
public class ShaderActivityTest {

	/**
	 * Saved JPEGs are expected directly in this folder and sessions in its "session" subfolder.
	 */
	static File dir() {
		return new File(Environment.getExternalStorageDirectory(), "ColorSplashEffect");
	}

	/** From the start screen: gallery, a 400x200 image (left red, right blue), the size dialog's row. */
	static ShaderActivity open(int row) throws Exception {
		File image = TestImages.write(new File(Environment.getExternalStorageDirectory(), "in.png"), 400, 200);
		ColorSplashActivity start = Robolectric.buildActivity(ColorSplashActivity.class).setup().get();
		start.findViewById(R.id.button_gallery).performClick();
		shadowOf(start).receiveResult(shadowOf(start).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(image)));
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView rows = (ListView) dialog.findViewById(R.id.open_image_listview);
		// Lets work posted while the dialog opened finish before a row is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(rows).performItemClick(row);
		return build(shadowOf(start).getNextStartedActivity());
	}

	static ShaderActivity build(Intent intent) {
		ShaderActivity a = Robolectric.buildActivity(ShaderActivity.class, intent).setup().get();
		// Idling after setup lets posted image loading complete, so resultBitmap is filled when a
		// test reads it.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/** A finger stroke from (x0,y) to (x1,y), given in image coordinates. */
	static void stroke(ShaderActivity a, float x0, float x1, float y) {
		// Start, midpoint and end of the stroke; mapPoints overwrites p in place, turning image
		// coordinates into view coordinates through the view's matrix.
		float[] p = { x0, y, (x0 + x1) / 2, y, x1, y };
		a.shaderView.matrix.mapPoints(p);
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 3; i++)
			a.shaderView.dispatchTouchEvent(MotionEvent.obtain(0, i, actions[i], p[2 * i], p[2 * i + 1], 0));
	}

	static void click(ShaderActivity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Clicks save and returns the intent of the save screen. */
	static Intent save(ShaderActivity a) throws Exception {
		click(a, R.id.shader_save);
		// Saving finishes asynchronously; peek leaves the intent queued, so the following get
		// still returns it.
		waitFor(300, () -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * Near-gray when red, green and blue are each within 12 of their neighbour; red and blue below
	 * need one channel above 220 and the other two below 40, which leaves room for JPEG error.
	 */
	static boolean gray(int c) {
		return Math.abs(Color.red(c) - Color.green(c)) < 12 && Math.abs(Color.green(c) - Color.blue(c)) < 12;
	}

	static boolean red(int c) {
		return Color.red(c) > 220 && Color.green(c) < 40 && Color.blue(c) < 40;
	}

	static boolean blue(int c) {
		return Color.blue(c) > 220 && Color.red(c) < 40 && Color.green(c) < 40;
	}

	/**
	 * Row 1 halves the 400x200 image to 200x100 and row 2 quarters it to width 100; SIZE_OPTION 2
	 * with MAX_SIZE 300 gives 300x150, the longer side capped at 300.
	 */
	@Test
	public void opensAtRowSizeThroughBlackAndWhite() throws Exception {
		ShaderActivity a = open(1);
		assertEquals(200, a.resultBitmap.getWidth());
		assertEquals(100, a.resultBitmap.getHeight());
		assertTrue(gray(a.resultBitmap.getPixel(50, 50)) && gray(a.resultBitmap.getPixel(150, 50)));
		assertEquals(100, open(2).resultBitmap.getWidth());
		Intent large = new Intent().putExtra("selectedImagePath", a.sessionData.path).putExtra("MAX_SIZE", 300);
		assertEquals(150, build(large.putExtra("SIZE_OPTION", 2)).resultBitmap.getHeight());
	}

	/**
	 * With the default brush a stroke at y 30 leaves y 45 gray; after the seek bar is set to 60, a
	 * stroke at y 70 colours y 85. Undo removes only that wider stroke, so the recorded list ends
	 * with the first colour stroke and the gray stroke, whose paint type is 1.
	 */
	@Test
	public void paintsColourGrayBrushSizesAndUndo() throws Exception {
		ShaderActivity a = open(1);
		stroke(a, 20, 180, 30);
		Bitmap b = a.resultBitmap;
		assertTrue(red(b.getPixel(50, 30)) && blue(b.getPixel(150, 30)));
		assertTrue(gray(b.getPixel(50, 45)) && gray(b.getPixel(50, 70)));
		((SeekBar) a.findViewById(R.id.shader_brush_size)).setProgress(60);
		stroke(a, 20, 180, 70);
		assertTrue(red(b.getPixel(50, 85)));
		click(a, R.id.shader_undo);
		assertTrue(gray(b.getPixel(50, 85)) && gray(b.getPixel(50, 70)) && red(b.getPixel(50, 30)));
		click(a, R.id.shader_gray);
		stroke(a, 0, 80, 30);
		assertTrue(gray(b.getPixel(50, 30)) && blue(b.getPixel(150, 30)));
		SessionData d = a.sessionData;
		assertEquals(2, d.pathPointList.size());
		// Points are stored in image coordinates (20, 30), not in the view coordinates the touch
		// events carried.
		assertEquals(20, d.pathPointList.get(0).get(0).x, 0.5);
		assertEquals(30, d.pathPointList.get(0).get(0).y, 0.5);
		assertEquals(1, (int) d.paintTypeList.get(1));
		assertEquals(21 / 1.6f, d.strokeWidthList.get(0), 0.01);
	}

	/**
	 * The JPEG keeps the working size, so the stroke stays at (50, 30), and it lands in dir()
	 * itself. The session's "bottom" image is red at (50, 60), where nothing was painted, and
	 * "data" holds the serialized SessionData with the one stroke.
	 */
	@Test
	public void savesJpegSessionAndOpensSaveScreen() throws Exception {
		ShaderActivity a = open(1);
		stroke(a, 20, 180, 30);
		Intent saved = save(a);
		assertEquals(ImageSavedActivity.class.getName(), saved.getComponent().getClassName());
		assertEquals("/ColorSplashEffect/", saved.getStringExtra("folder"));
		assertFalse(saved.getBooleanExtra("should_show_ads", true));
		File jpeg = new File(saved.getStringExtra("imagePath"));
		assertEquals(dir().getAbsolutePath(), jpeg.getParent());
		Bitmap b = BitmapFactory.decodeFile(jpeg.getPath());
		assertTrue(red(b.getPixel(50, 30)) && blue(b.getPixel(150, 30)));
		assertTrue(gray(b.getPixel(50, 60)) && gray(b.getPixel(150, 80)));
		File session = a.sessionFolder;
		assertEquals(new File(dir(), "session").getAbsolutePath(), session.getParent());
		assertTrue(red(BitmapFactory.decodeFile(new File(session, "bottom").getPath()).getPixel(50, 60)));
		assertNotNull(BitmapFactory.decodeFile(new File(session, "thumb").getPath()));
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(session, "data")))) {
			assertEquals(1, ((SessionData) in.readObject()).pathPointList.size());
		}
	}

	/**
	 * With no strokes, back finishes at once and no session folder is made; after a stroke the
	 * test waits for finishing because the session is written first.
	 */
	@Test
	public void backKeepsSessionOnlyWithStrokes() throws Exception {
		ShaderActivity a = open(1);
		a.onBackPressed();
		assertTrue(a.isFinishing());
		assertNull(a.sessionFolder);
		a = open(1);
		stroke(a, 20, 180, 30);
		a.onBackPressed();
		waitFor(300, a::isFinishing);
		assertTrue(new File(a.sessionFolder, "data").exists());
	}

	/**
	 * Reopening by folder name must rebuild the same bitmap by replaying the saved stroke. Saving
	 * again must reuse that folder, so "session" still holds one entry whose data now has two
	 * strokes.
	 */
	@Test
	public void reopenedSessionReplaysStrokesAndSavesIntoIt() throws Exception {
		ShaderActivity first = open(1);
		stroke(first, 20, 180, 30);
		save(first);
		String name = first.sessionFolder.getName();
		ShaderActivity a = build(new Intent(first, ShaderActivity.class).putExtra("isSession", true)
				.putExtra("selectedSession", name));
		assertTrue(a.resultBitmap.sameAs(first.resultBitmap));
		stroke(a, 20, 180, 80);
		Bitmap b = BitmapFactory.decodeFile(save(a).getStringExtra("imagePath"));
		assertTrue(red(b.getPixel(50, 30)) && red(b.getPixel(50, 80)) && gray(b.getPixel(50, 55)));
		assertArrayEquals(new String[] { name }, new File(dir(), "session").list());
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(a.sessionFolder, "data")))) {
			assertEquals(2, ((SessionData) in.readObject()).pathPointList.size());
		}
	}

	/**
	 * A text file given as the image path must give a toast and finish the editor.
	 */
	@Test
	public void noImageToastsAndFinishes() throws Exception {
		File text = new File(Environment.getExternalStorageDirectory(), "note.txt");
		java.nio.file.Files.write(text.toPath(), "no image".getBytes());
		ShaderActivity a = build(new Intent().putExtra("selectedImagePath", text.getPath()).putExtra("isSession", false)
				.putExtra("MAX_SIZE", 1024).putExtra("SIZE_OPTION", 2));
		assertEquals("The image could not be loaded.", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}
}
