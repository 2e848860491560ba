package com.elvalia.pipcameralib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

import com.elvalia.imagesavelib.ImageSavedActivity;
import com.elvalia.testutil.TestImages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Saved JPEGs of a frame are 1280 square: shade pixel p is at 6.4 p; frame 1's mask spans 320..960. */
@RunWith(RobolectricTestRunner.class)
public class PipActivityTest {

	static final int RED = Color.RED, BLUE = Color.BLUE, SHADE1 = Color.rgb(240, 200, 40), GREEN = Color.GREEN;

	/** Starts PipActivity as CollageHelper does. */
	static PipActivity start(String path) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PipActivity.class);
		intent.putExtra("selectedImagePath", path);
		intent.putExtra("MAX_SIZE", 800);
		PipActivity a = Robolectric.buildActivity(PipActivity.class, intent).setup().get();
		idle();
		return a;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A 600x400 photo, left half red, right half blue. */
	static String photo() throws Exception {
		return TestImages.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.png"), 600, 400).getPath();
	}

	static File solid(String name, int w, int h, int color) throws Exception {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	/** Saves and returns the JPEG that ImageSavedActivity is given. */
	static Bitmap save(PipActivity a) throws Exception {
		a.myClickHandler(a.findViewById(R.id.button_save_pip_image));
		Intent next = null;
		for (int i = 0; i < 500 && next == null; i++) {
			Thread.sleep(10);
			idle();
			next = shadowOf(a).getNextStartedActivity();
		}
		assertEquals(ImageSavedActivity.class.getName(), next.getComponent().getClassName());
		return BitmapFactory.decodeFile(next.getStringExtra("imagePath"));
	}

	static void assertColor(int expected, int actual) {
		int d = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
				+ Math.abs(Color.blue(expected) - Color.blue(actual));
		assertTrue(String.format("expected %08x got %08x", expected, actual), d < 60);
	}

	static void tap(PipActivity a, int recyclerId, int position) {
		RecyclerView r = (RecyclerView) a.findViewById(recyclerId);
		r.findViewHolderForAdapterPosition(position).itemView.performClick();
		idle();
	}

	long time;

	/** A touch event of PipView; xy holds each pointer's x and y. */
	MotionEvent touch(int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			pp[i] = new MotionEvent.PointerProperties();
			pp[i].id = i;
			pp[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			pc[i] = new MotionEvent.PointerCoords();
			pc[i].x = xy[2 * i];
			pc[i].y = xy[2 * i + 1];
		}
		time += 20;
		return MotionEvent.obtain(0, time, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void opensPhotoInFirstFrameOverItsBlur() throws Exception {
		Bitmap b = save(start(photo()));
		assertEquals(1280, b.getWidth());
		assertEquals(1280, b.getHeight());
		assertColor(RED, b.getPixel(400, 640));
		assertColor(BLUE, b.getPixel(880, 640));
		assertColor(SHADE1, b.getPixel(300, 640));
		assertColor(RED, b.getPixel(100, 640));
		// the blurred copy blends red and blue about its middle
		int mid = b.getPixel(640, 60);
		assertTrue(Color.red(mid) > 60 && Color.blue(mid) > 60);

		PipActivity bad = start(new File("/nonexistent.png").getPath());
		assertEquals(bad.getString(R.string.save_image_lib_loading_error_message), ShadowToast.getTextOfLatestToast());
		assertTrue(bad.isFinishing());
	}
}
