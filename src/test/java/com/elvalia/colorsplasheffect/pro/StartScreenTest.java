package com.elvalia.colorsplasheffect.pro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

	@Test
	public void launcherShowsStartScreen() throws Exception {
		ActivityController<ColorSplashActivity> c = Robolectric.buildActivity(ColorSplashActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		ColorSplashActivity a = c.get();
		View root = a.getWindow().getDecorView();
		assertEquals(View.GONE, a.findViewById(R.id.btn_go_pro).getVisibility());
		Bitmap shot = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(shot));
		File png = new File("target/start-screen.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Start screen: " + png);
	}
}
