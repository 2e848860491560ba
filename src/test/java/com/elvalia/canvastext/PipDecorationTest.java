package com.elvalia.canvastext;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.elvalia.pipcameralib.PipActivity;
import com.elvalia.sticker.StickerView;
import com.elvalia.testutil.TestImages;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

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
	}

	StickerView addSticker(int position) {
		activity.findViewById(R.id.button_pip_sticker).performClick();
		GridView grid = (GridView) ((ViewGroup) activity.findViewById(R.id.sticker_grid_fragment_container)).getChildAt(0);
		grid.performItemClick(null, position, position);
		return (StickerView) container.getChildAt(container.getChildCount() - 1);
	}

	/** A one-finger drag on the screen, as the window delivers it. */
	void drag(float x, float y, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		View root = activity.getWindow().getDecorView();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	static float[] values(android.graphics.Matrix m) {
		float[] v = new float[9];
		m.getValues(v);
		return v;
	}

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

	@Test
	public void emptyTextAddsNothing() {
		addText("  ");
		assertEquals(0, container.getChildCount());
		assertNull(activity.getSupportFragmentManager().findFragmentByTag(TextLibHelper.FRAGMENT_TAG));
	}
}
