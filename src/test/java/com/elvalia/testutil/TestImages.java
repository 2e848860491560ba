package com.elvalia.testutil;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Image files for the tests: made here, written where the test says. */
public class TestImages {

	/** A w x h image: left half red, right half blue, as PNG (lossless) or JPEG by the file's ending. */
	public static File write(File file, int w, int h) throws IOException {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		Paint p = new Paint();
		p.setColor(Color.RED);
		c.drawRect(0, 0, w / 2f, h, p);
		p.setColor(Color.BLUE);
		c.drawRect(w / 2f, 0, w, h, p);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
		}
		return file;
	}
}
