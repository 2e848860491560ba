package com.elvalia.pipcameralib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.elvalia.imagesavelib.ImageSavedActivity;
import com.elvalia.testutil.TestImages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PipActivityTest {

	/** Starts PipActivity as CollageHelper does, on a 600x400 red|blue photo. */
	static PipActivity start(String path) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PipActivity.class);
		intent.putExtra("selectedImagePath", path);
		intent.putExtra("MAX_SIZE", 800);
		PipActivity a = Robolectric.buildActivity(PipActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	static String photo() throws Exception {
		return TestImages.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.png"), 600, 400).getPath();
	}

	/** Saves and returns the JPEG that ImageSavedActivity is given. */
	static Bitmap save(PipActivity a) throws Exception {
		a.myClickHandler(a.findViewById(R.id.button_save_pip_image));
		Intent next = null;
		for (int i = 0; i < 500 && next == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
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

	@Test
	public void opensPhotoInFirstFrame() throws Exception {
		PipActivity a = start(photo());
		Bitmap b = save(a);
		System.out.println(b.getWidth() + "x" + b.getHeight());
		for (int x = 0; x < 1280; x += 64) System.out.printf("%d:%08x ", x, b.getPixel(x, 640));
		System.out.println();
		for (int y = 0; y < 1280; y += 64) System.out.printf("%d:%08x ", y, b.getPixel(640, y));
	}
}
