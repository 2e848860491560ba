/*
 * Adds text and stickers on top of the picture-in-picture editor and checks how they are stored,
 * moved, layered over the photo, saved and restored. start() writes a 400x300 photo to app
 * storage, launches PipActivity with MAX_SIZE 600 and keeps the container that holds the
 * decoration views. addText and addSticker go through the real buttons and panels. drag sends a
 * full down, move and up sequence into the window's decor view, so the activity's own touch
 * routing decides whether a decoration or the photo moves. Positions are read back from each
 * decoration's canvas matrix.
 */
package com.elvalia.canvastext;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.elvalia.pipcameralib.PipActivity;
import com.elvalia.pipcameralib.PipActivityTest;
import com.elvalia.sticker.StickerView;
import com.elvalia.testutil.TestImages;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Text and stickers on the PIP screen, each job from PipActivity's start on a 400x300 red/blue photo. */
@RunWith(RobolectricTestRunner.class)
public class PipDecorationTest {

	ActivityController<PipActivity> controller;
	PipActivity activity;
	ViewGroup container;

	@Before
	public void start() throws Exception {
		File photo = TestImages.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png"), 400, 300);
		Intent intent = new Intent().putExtra("selectedImagePath", photo.getPath()).putExtra("MAX_SIZE", 600);
		controller = Robolectric.buildActivity(PipActivity.class, intent).setup();
		activity = controller.get();
		container = (ViewGroup) activity.findViewById(R.id.sticker_view_container);
	}

	void addText(String text) {
		activity.findViewById(R.id.button_pip_text).performClick();
		((EditText) activity.findViewById(R.id.canvas_text_edit)).setText(text);
		activity.findViewById(R.id.canvas_text_ok).performClick();
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	StickerView addSticker(int position) {
		activity.findViewById(R.id.button_pip_sticker).performClick();
		// The grid is the first child of the fragment container; grid position p yields
		// sticker_(p+1), so position 2 gives sticker_3 and position 4 gives sticker_5.
		GridView grid = (GridView) ((ViewGroup) activity.findViewById(R.id.sticker_grid_fragment_container)).getChildAt(0);
		grid.performItemClick(null, position, position);
		idle();
		// The newest decoration is the container's last child.
		return (StickerView) container.getChildAt(container.getChildCount() - 1);
	}

	/** A one-finger drag on the screen, as the window delivers it. */
	void drag(float x, float y, float dx, float dy) {
		// All three events share one down time so they form a single gesture, with event times 10
		// apart.
		long t = SystemClock.uptimeMillis();
		View root = activity.getWindow().getDecorView();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		idle();
	}

	/**
	 * Matrix.getValues fills row-major order, so index 2 is the x translation and index 5 is the y
	 * translation.
	 */
	static float[] values(android.graphics.Matrix m) {
		float[] v = new float[9];
		m.getValues(v);
		return v;
	}

	/**
	 * The text view comes first and the text panel is removed after OK; its expected translation
	 * is the container centre plus the drag offset (30, -20).
	 */
	@Test
	public void typedTextIsAddedAndMovedByAFinger() {
		addText("Hi");
		CanvasTextView text = (CanvasTextView) container.getChildAt(0);
		assertEquals("Hi", text.getTextData().message);
		assertNull(activity.getSupportFragmentManager().findFragmentByTag(TextLibHelper.FRAGMENT_TAG));
		float cx = container.getWidth() / 2f, cy = container.getHeight() / 2f;
		drag(cx, cy, 30, -20);
		float[] v = values(text.getTextData().getCanvasMatrix());
		assertEquals(cx + 30, v[2], 0.5);
		assertEquals(cy - 20, v[5], 0.5);
	}

	/**
	 * Whitespace-only text adds no view, yet the panel still closes.
	 */
	@Test
	public void emptyTextAddsNothing() {
		addText("  ");
		assertEquals(0, container.getChildCount());
		assertNull(activity.getSupportFragmentManager().findFragmentByTag(TextLibHelper.FRAGMENT_TAG));
	}

	/**
	 * Picking a sticker hides the grid panel; dragging from (160, 235) by (-40, 50) is expected to
	 * give the translation 160-40=120 and 235+50=285.
	 */
	@Test
	public void pickedStickerIsAddedAndMovedByAFinger() {
		StickerView sticker = addSticker(2);
		assertEquals(com.elvalia.sticker.R.drawable.sticker_3, sticker.getStickerData().resId);
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.sticker_grid_fragment_container).isHidden());
		drag(160, 235, -40, 50);
		float[] v = values(sticker.getStickerData().getCanvasMatrix());
		assertEquals(120, v[2], 0.5);
		assertEquals(285, v[5], 0.5);
	}

	/**
	 * The first drag moves the sticker to about (50, 130), clear of the frame, so the next drag
	 * lands on the photo rather than on the sticker.
	 */
	@Test
	public void decorationsMoveWithThePhoto() {
		StickerView sticker = addSticker(0);
		drag(160, 235, -110, -105);
		float[] before = values(sticker.getStickerData().getCanvasMatrix());
		// a drag inside frame 1's mask (screen 80..240 x 177..337) moves the photo, and the sticker with it
		drag(200, 300, 10, 10);
		// The sticker is expected to follow by 10 in x, while its y translation stays unchanged
		// despite the 10 px vertical drag.
		float[] after = values(sticker.getStickerData().getCanvasMatrix());
		assertEquals(before[2] + 10, after[2], 0.5);
		assertEquals(before[5], after[5], 0.5);
	}

	/**
	 * A zero-length drag is a tap that selects the sticker. Each back press undoes one layer: the
	 * text panel closes, then the sticker panel hides with the selection kept, then the selection
	 * clears with no dialog, and only then a dialog shows.
	 */
	@Test
	public void backClosesPanelsThenSelectionThenAsks() {
		DecorateView sticker = addSticker(0);
		drag(160, 235, 0, 0);
		assertTrue(sticker.selected);
		activity.findViewById(R.id.button_pip_text).performClick();
		activity.onBackPressed();
		assertNull(activity.getSupportFragmentManager().findFragmentByTag(TextLibHelper.FRAGMENT_TAG));
		activity.findViewById(R.id.button_pip_sticker).performClick();
		activity.onBackPressed();
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.sticker_grid_fragment_container).isHidden());
		assertTrue(sticker.selected);
		activity.onBackPressed();
		assertFalse(sticker.selected);
		assertNull(ShadowDialog.getLatestDialog());
		activity.onBackPressed();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void savedJpegShowsTextAndSticker() throws Exception {
		addText("WW");
		addSticker(2);
		// Moves the sticker down 70, to a y translation of 235+70=305, which the pixel check below
		// converts to output row (305-97)*4=832.
		drag(160, 235, 0, 70);
		// the frame's 320 px square at screen y 97 becomes 1280 px: output = (x, y - 97) * 4
		Bitmap saved = PipActivityTest.save(activity);
		// Expected to be strongly green at the sticker's point in the saved image.
		int p = saved.getPixel(640, (305 - 97) * 4);
		assertTrue(Color.green(p) > 180 && Color.red(p) < 110 && Color.blue(p) < 110);
		int white = 0;
		for (int x = 520; x < 760; x += 2)
			for (int y = 500; y < 600; y += 2)
				if (Color.red(p = saved.getPixel(x, y)) > 200 && Color.green(p) > 200 && Color.blue(p) > 200)
					white++;
		// The loops sample 120 columns by 50 rows (6000 points) in the text area; more than 50
		// must be near-white.
		assertTrue(white > 50);
	}

	/**
	 * After recreate the container must again hold the text first and the sticker second; the
	 * sticker keeps its drag, (160+20, 235+30) = (180, 265).
	 */
	@Test
	public void recreatedActivityGetsTextAndStickerBack() {
		addText("Hi");
		addSticker(4);
		drag(160, 235, 20, 30);
		controller.recreate();
		idle();
		ViewGroup restored = (ViewGroup) controller.get().findViewById(R.id.sticker_view_container);
		assertEquals(2, restored.getChildCount());
		assertEquals("Hi", ((CanvasTextView) restored.getChildAt(0)).getTextData().message);
		StickerView sticker = (StickerView) restored.getChildAt(1);
		assertEquals(com.elvalia.sticker.R.drawable.sticker_5, sticker.getStickerData().resId);
		assertEquals(180, values(sticker.getStickerData().getCanvasMatrix())[2], 0.5);
		assertEquals(265, values(sticker.getStickerData().getCanvasMatrix())[5], 0.5);
	}
}
