/*
 * Robolectric tests of PipActivity, which puts a photo inside a frame's mask over a blurred copy
 * of the photo. start launches it with a path and MAX_SIZE 800. save clicks save and decodes the
 * JPEG handed to ImageSavedActivity, which the tests probe at positions from the 1280-square
 * layout in the class comment. touch builds multi-pointer events on PipView with a clock kept per
 * instance, which drag and pinch build on. pick drives the replace dialog and the picker's answer.
 * Other tests cover the filter tab, the back dialog and a failing save.
 */
package com.elvalia.pipcameralib;

import static com.elvalia.testutil.Waits.waitFor;
import static org.junit.Assert.*;
import static android.graphics.Color.*;
import static android.view.MotionEvent.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elvalia.hdrlightlib.HdrLightHelper;
import com.elvalia.imagesavelib.ImageSavedActivity;
import com.elvalia.lyrebirdlibrary.EffectFragment;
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
import java.time.Duration;
import java.util.ArrayList;

/** Saved frames are 1280 square: shade pixel p is at 6.4 p; frame 1's mask spans 320..960. */
@RunWith(RobolectricTestRunner.class)
public class PipActivityTest {

	/** Starts PipActivity with the extras CollageHelper gives. */
	static PipActivity start(String path) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PipActivity.class).putExtra("selectedImagePath", path);
		PipActivity a = Robolectric.buildActivity(PipActivity.class, intent.putExtra("MAX_SIZE", 800)).setup().get();
		// Runs posted main-thread work so the image has loaded before the test goes on.
		idle();
		return a;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A 600x400 photo, left half red, right half blue. */
	static String photo() throws Exception {
		// Written under the cache folder as p.png; each call rewrites the same file.
		return TestImages.write(file("p.png"), 600, 400).getPath();
	}

	static File solid(int color) throws Exception {
		Bitmap b = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		// Named after the colour's int value, so each colour gets its own file.
		File f = file(color + ".png");
		b.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(f));
		return f;
	}

	static File file(String name) {
		return new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
	}

	/** Saves and returns the JPEG that ImageSavedActivity is given. */
	public static Bitmap save(PipActivity a) throws Exception {
		a.myClickHandler(a.findViewById(R.id.button_save_pip_image));
		Intent[] next = { null };
		// Saving completes off the click; the lambda keeps the started intent in next[0].
		waitFor(500, () -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		assertEquals(ImageSavedActivity.class.getName(), next[0].getComponent().getClassName());
		return BitmapFactory.decodeFile(next[0].getStringExtra("imagePath"));
	}

	static void assertColor(int expected, int actual) {
		int d = 0;
		for (int k = 0; k < 24; k += 8) {
			// Sums absolute differences of blue, green and red (bits 0..23, alpha ignored); for
			// expected ff0000 and actual f01010 that is 15 + 16 + 16 = 47, under 60, so it passes.
			d += Math.abs((expected >> k & 255) - (actual >> k & 255));
		}
		assertTrue(Integer.toHexString(actual), d < 60);
	}

	static void tap(PipActivity a, int recyclerId, int position) {
		((RecyclerView) a.findViewById(recyclerId)).findViewHolderForAdapterPosition(position).itemView.performClick();
		idle();
	}

	static void button(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		idle();
	}

	/**
	 * Event clock for touch: 1000 ms per down and 20 ms per other event.
	 */
	long time;

	/** Sends PipView a touch; xy: each finger's x, y. Downs a second apart: no double tap. */
	void touch(PipActivity a, int action, float... xy) {
		// xy holds x, y pairs, so n fingers get pointer ids 0..n-1.
		int n = xy.length / 2;
		PointerProperties[] pp = new PointerProperties[n];
		PointerCoords[] pc = new PointerCoords[n];
		for (int i = 0; i < n; i++) {
			(pp[i] = new PointerProperties()).id = i;
			(pc[i] = new PointerCoords()).x = xy[2 * i];
			pc[i].y = xy[2 * i + 1];
		}
		time += action == ACTION_DOWN ? 1000 : 20;
		// Down time 0, pressure and size 1, no meta state or edge flags.
		a.pipView.dispatchTouchEvent(obtain(0, time, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	void drag(PipActivity a, float x0, float y0, float x1, float y1) {
		touch(a, ACTION_DOWN, x0, y0);
		touch(a, ACTION_MOVE, x1, y1);
		touch(a, ACTION_UP, x1, y1);
	}

	@Test
	public void opensPhotoInFirstFrameOverItsBlur() throws Exception {
		Bitmap b = save(start(photo()));
		assertEquals(1280, b.getWidth());
		// Frame 1's mask spans 320..960, so x 400 falls in the photo's red half, 880 in its blue
		// half, and 300 on the frame border's colour.
		assertColor(RED, b.getPixel(400, 640));
		assertColor(BLUE, b.getPixel(880, 640));
		assertColor(rgb(240, 200, 40), b.getPixel(300, 640));
		// the blurred copy: red at the left, red and blue blended in the middle
		assertColor(RED, b.getPixel(100, 640));
		int mid = b.getPixel(640, 60);
		assertTrue(red(mid) > 60 && blue(mid) > 60);

		// A missing file gives the loading error toast and finishes the screen.
		PipActivity bad = start(new File("/nonexistent.png").getPath());
		assertEquals(bad.getString(R.string.save_image_lib_loading_error_message), ShadowToast.getTextOfLatestToast());
		assertTrue(bad.isFinishing());
	}

	@Test
	public void framesStripRedrawsWithTappedFrame() throws Exception {
		PipActivity a = start(photo());
		// Four frames in the strip; position 0 is the no-frame choice used below.
		assertEquals(4, ((RecyclerView) a.findViewById(R.id.pip_recyler)).getAdapter().getItemCount());

		tap(a, R.id.pip_recyler, 2);
		Bitmap b = save(a);
		// Frame 2 has its own border colour at x 243 and a mask that reaches x 330.
		assertColor(rgb(60, 200, 90), b.getPixel(243, 640));
		assertColor(RED, b.getPixel(330, 640));

		// no frame: the photo alone, fitted at save size; its picked icon shows the highlight around it
		tap(a, R.id.pip_recyler, 0);
		View icon = ((RecyclerView) a.findViewById(R.id.pip_recyler)).findViewHolderForAdapterPosition(0).itemView;
		Bitmap shown = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Bitmap.Config.ARGB_8888);
		icon.draw(new Canvas(shown));
		// The picked icon's corner pixel shows the pressed colour.
		assertColor(a.getResources().getColor(R.color.footer_button_color_pressed), shown.getPixel(1, 1));
		b = save(a);
		assertEquals(1280, b.getWidth());
		// The 600x400 photo fitted to 1280 wide is 1280 by 400 * 1280 / 600 = 853.3, so 853 within
		// 1.
		assertEquals(853, b.getHeight(), 1);
		assertColor(RED, b.getPixel(5, 5));
		assertColor(BLUE, b.getPixel(1275, 848));
	}

	@Test
	public void dragInsideMaskMovesPinchZoomsWithoutGap() throws Exception {
		PipActivity a = start(photo());
		RectF mask = a.pipView.maskRect;
		// frame 1's mask is at 80..240, 177..337 on the screen; the photo 240x160 from x 40
		drag(a, 20, 120, 60, 120);
		// The first drag starts at (20, 120), outside the mask, and leaves the photo at x 40; the
		// second starts inside and moves it 30 to x 70.
		assertEquals(40, mapped(a).left, 0.5f);
		drag(a, 160, 250, 190, 250);
		assertEquals(70, mapped(a).left, 0.5f);

		// a long drag stops where the photo's edge meets the mask's
		drag(a, 160, 250, 300, 400);
		// The photo must still cover the whole mask after the long drag.
		assertTrue(mapped(a).contains(mask));
		assertEquals(mask.left, mapped(a).left, 0.5f);

		// a scale gesture needs a span over about 170 pixels here
		pinch(a, 180, 330);
		// Spreading from 180 to 330 zooms past 1.2 times the 240-pixel width.
		assertTrue(mapped(a).width() > 240 * 1.2f);
		pinch(a, 330, 180);
		// Pinching back stops once the photo's height equals the mask's, so it never shrinks
		// inside it.
		assertTrue(mapped(a).contains(mask));
		assertEquals(mask.height(), mapped(a).height(), 0.5f);
	}

	static RectF mapped(PipActivity a) {
		// The source photo's bounds mapped through matrixBitmap into view coordinates.
		RectF r = new RectF(0, 0, a.bitmapSource.getWidth(), a.bitmapSource.getHeight());
		a.matrixBitmap.mapRect(r);
		return r;
	}

	/** Two fingers on the mask's middle row, span1 then span2 apart. */
	void pinch(PipActivity a, float span1, float span2) {
		// x is set so the two fingers centre on x 160, the middle of the mask's 80..240; y 257 is
		// the middle of 177..337.
		float x = 160 - span1 / 2, y = 257;
		// Puts pointer index 1 into the action bits, so the POINTER_DOWN is for the second finger.
		int second = 1 << ACTION_POINTER_INDEX_SHIFT;
		touch(a, ACTION_DOWN, x, y);
		touch(a, ACTION_POINTER_DOWN | second, x, y, x + span1, y);
		for (int i = 1; i <= 4; i++) {
			// The span grows from span1 to span2 in four equal steps.
			touch(a, ACTION_MOVE, x, y, x + span1 + (span2 - span1) * i / 4, y);
		}
		// CANCEL ends the two-finger gesture at the final span.
		touch(a, ACTION_CANCEL, x, y, x + span2, y);
	}

	/** Replace, the dialog's row, the picker's answer. */
	static void pick(PipActivity a, int row, File image) {
		a.myClickHandler(a.findViewById(R.id.button_pip_replace));
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, row, row);
		idle();
		Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
		// The picker also sits in the plain started-activities queue; taking it out keeps save
		// from finding it there instead of ImageSavedActivity.
		shadowOf(a).getNextStartedActivity();
		shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
		idle();
	}

	@Test
	public void replacesForegroundAndBackgroundFromPicker() throws Exception {
		PipActivity a = start(photo());
		pick(a, 0, solid(GREEN));
		Bitmap b = save(a);
		assertColor(GREEN, b.getPixel(400, 640));
		assertColor(BLUE, b.getPixel(1200, 640));

		pick(a, 1, solid(YELLOW));
		b = save(a);
		// The foreground stays green in the middle while the background outside the frame is now
		// yellow.
		assertColor(GREEN, b.getPixel(640, 640));
		assertColor(YELLOW, b.getPixel(100, 640));
	}

	@Test
	public void filterTabAppliesTappedFilterToChosenSide() throws Exception {
		PipActivity a = start(photo());
		a.myClickHandler(a.findViewById(R.id.button_pip_adj));
		// Idling a second lets delayed posts run so the filter list is built before it is counted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// 34 filters plus 3 HDR effects, matching the 37 rounds of the loop below.
		assertEquals(34 + 3, ((RecyclerView) a.findViewById(R.id.pip_filter_recycler_view)).getAdapter().getItemCount());
		int gray = rgb(54, 54, 54);
		// Before either side is chosen, the tapped filter turns the red inside and the red outside
		// the frame to the same gray.
		tap(a, R.id.pip_filter_recycler_view, 1);
		Bitmap b = save(a);
		assertColor(gray, b.getPixel(400, 640));
		assertColor(gray, b.getPixel(100, 640));

		// invert replaces black and white: red turns cyan, not light gray
		tap(a, R.id.pip_filter_recycler_view, 3);
		// With the background chosen the inversion shows only outside the frame; choosing the
		// foreground moves it inside.
		a.myClickHandler(a.findViewById(R.id.button_pip_fx_bg));
		b = save(a);
		assertColor(RED, b.getPixel(400, 640));
		assertColor(CYAN, b.getPixel(100, 640));
		a.myClickHandler(a.findViewById(R.id.button_pip_fx_fg));
		b = save(a);
		assertColor(CYAN, b.getPixel(400, 640));
		assertColor(RED, b.getPixel(100, 640));

		// every filter and HDR effect changes the blur (mid tones), each in its own way
		ArrayList<Bitmap> done = new ArrayList<>();
		for (int i = 0; i < 37; i++) {
			// A fresh mutable copy of the blur for each filter, so results never build on each
			// other.
			b = a.bitmapBlur.copy(Bitmap.Config.ARGB_8888, true);
			if (i > 33) {
				// Indexes 34..36 are the HDR effects 0..2; the rest are EffectFragment filters.
				new HdrLightHelper(a).applyHdr(b, i - 34);
			} else {
				EffectFragment.setFilter(i, b);
			}
			for (Bitmap d : done) {
				// Each result is compared with every earlier one; any match fails with the
				// filter's index.
				assertFalse("filter " + i, d.sameAs(b));
			}
			done.add(b);
		}
	}

	@Test
	public void backOffersSaveNoAndCancel() throws Exception {
		PipActivity a = start(photo());
		a.onBackPressed();
		a.onBackPressed();
		// Two back presses come before the dialog's buttons; negative keeps editing and neutral
		// leaves without saving.
		button(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(a.isFinishing());
		a.onBackPressed();
		button(DialogInterface.BUTTON_NEUTRAL);
		assertTrue(a.isFinishing());

		// a file stands where the folder goes: the failure is told and the screen stays
		File folder = new File(Environment.getExternalStorageDirectory() + a.getString(R.string.directory));
		// A plain file at the folder's path makes the save fail.
		assertTrue(folder.createNewFile());
		PipActivity f = start(photo());
		f.onBackPressed();
		f.onBackPressed();
		button(DialogInterface.BUTTON_POSITIVE);
		// The failure toast comes after the save runs, so the test waits for any toast.
		waitFor(500, () -> ShadowToast.shownToastCount() > 0);
		assertEquals(f.getString(R.string.save_image_lib_save_error_message), ShadowToast.getTextOfLatestToast());
		assertFalse(f.isFinishing());
		assertNull(shadowOf(f).getNextStartedActivity());
		// Removed so the last save can create the folder.
		folder.delete();

		PipActivity s = start(photo());
		s.onBackPressed();
		s.onBackPressed();
		button(DialogInterface.BUTTON_POSITIVE);
		waitFor(500, s::isFinishing);
		File[] saved = new File(Environment.getExternalStorageDirectory() + s.getString(R.string.directory)).listFiles();
		// The successful save leaves exactly one file in the folder, with the red half in the
		// frame's mask.
		assertEquals(1, saved.length);
		assertColor(RED, BitmapFactory.decodeFile(saved[0].getPath()).getPixel(400, 640));
	}
}
