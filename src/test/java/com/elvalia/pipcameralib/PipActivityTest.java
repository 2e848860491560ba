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
		// gestures a second apart: no double tap (quick scale)
		time += action == MotionEvent.ACTION_DOWN ? 1000 : 20;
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

	@Test
	public void framesStripRedrawsWithTappedFrame() throws Exception {
		PipActivity a = start(photo());
		RecyclerView strip = (RecyclerView) a.findViewById(R.id.pip_recyler);
		assertEquals(UtilityPip.pipEntityArray.length, strip.getAdapter().getItemCount());
		assertEquals(0, UtilityPip.pipEntityArray[0].shadeId);

		tap(a, R.id.pip_recyler, 2);
		Bitmap b = save(a);
		assertColor(Color.rgb(60, 200, 90), b.getPixel(243, 640));
		assertColor(RED, b.getPixel(330, 640));

		// no frame: the photo alone, fitted at save size
		tap(a, R.id.pip_recyler, 0);
		b = save(a);
		assertEquals(1280, b.getWidth());
		assertEquals(853, b.getHeight(), 1);
		assertColor(RED, b.getPixel(5, 5));
		assertColor(BLUE, b.getPixel(1275, 848));
	}

	@Test
	public void dragInsideMaskMovesPinchZoomsWithoutGap() throws Exception {
		PipActivity a = start(photo());
		PipActivity.PipView v = a.pipView;
		// frame 1's mask is at 80..240, 177..337 on the screen; the photo covers it 240x160
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 20, 120));
		assertFalse(v.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 60, 120)));
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 60, 120));
		RectF before = mapped(a);

		v.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 160, 250));
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 190, 250));
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 190, 250));
		assertEquals(before.left + 30, mapped(a).left, 0.5f);
		Bitmap b = save(a);
		assertColor(RED, b.getPixel(740, 640));
		assertColor(BLUE, b.getPixel(780, 640));

		// a long drag stops where the photo's edge meets the mask's
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 160, 250));
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 300, 400));
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 300, 400));
		assertTrue(mapped(a).contains(v.maskRect));
		assertEquals(v.maskRect.left, mapped(a).left, 0.5f);

		// (a scale gesture needs a span over about 170 pixels here)
		pinch(v, 180, 330);
		assertTrue(mapped(a).width() > 240 * 1.2f);
		pinch(v, 330, 180);
		assertTrue(mapped(a).contains(v.maskRect));
		assertEquals(v.maskRect.height(), mapped(a).height(), 0.5f);
	}

	static RectF mapped(PipActivity a) {
		RectF r = new RectF(0, 0, a.bitmapSource.getWidth(), a.bitmapSource.getHeight());
		a.matrixBitmap.mapRect(r);
		return r;
	}

	/** Two fingers about the mask's middle, from span1 to span2 apart. */
	void pinch(PipActivity.PipView v, float span1, float span2) {
		float cx = 160, cy = 257;
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, cx - span1 / 2, cy));
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, cx - span1 / 2, cy, cx + span1 / 2, cy));
		for (int i = 1; i <= 4; i++) {
			float s = span1 + (span2 - span1) * i / 4, x0 = cx - span1 / 2;
			v.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x0, cy, x0 + s, cy));
		}
		float x0 = cx - span1 / 2;
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x0, cy, x0 + span2, cy));
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x0, cy));
	}
}
