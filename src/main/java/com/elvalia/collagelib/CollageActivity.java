package com.elvalia.collagelib;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.elvalia.imagesavelib.ImageUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The collage screen: the images of EXTRA_PATHS in a grid on a square white canvas, in the order
 * they were picked. Save writes the collage as a JPEG into the app's folder and opens the save
 * screen as PipActivity does.
 */
public class CollageActivity extends Activity {

	public static final String EXTRA_PATHS = "selectedImagePaths";
	/** The side of the collage, shown and saved. */
	static final int COLLAGE_SIZE = 1024;

	Bitmap collage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.collage_screen);
		String[] paths = getIntent().getStringArrayExtra(EXTRA_PATHS);
		int columns = (int) Math.ceil(Math.sqrt(paths.length));
		ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
		for (String path : paths) {
			Bitmap b = ImageUtility.decodeBitmapFromFile(path, COLLAGE_SIZE / columns);
			if (b != null) {
				bitmaps.add(b);
			}
		}
		if (bitmaps.isEmpty()) {
			Toast.makeText(this, getString(R.string.save_image_lib_loading_error_message), Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		collage = drawCollage(bitmaps, COLLAGE_SIZE);
		((ImageView) findViewById(R.id.collage_image)).setImageBitmap(collage);
	}

	/**
	 * Lays the bitmaps out in a grid of ceil(sqrt(n)) columns and as many rows as needed, each
	 * centre-cropped into its cell with a white margin.
	 */
	static Bitmap drawCollage(ArrayList<Bitmap> bitmaps, int size) {
		int columns = (int) Math.ceil(Math.sqrt(bitmaps.size()));
		int rows = (bitmaps.size() + columns - 1) / columns;
		int cellW = size / columns, cellH = size / rows, margin = size / 100;
		Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		for (int i = 0; i < bitmaps.size(); i++) {
			Bitmap b = bitmaps.get(i);
			Rect dst = new Rect(i % columns * cellW + margin, i / columns * cellH + margin,
					(i % columns + 1) * cellW - margin, (i / columns + 1) * cellH - margin);
			// The largest part of the bitmap with the cell's shape, from its centre.
			float cellRatio = (float) dst.width() / dst.height();
			int srcW = Math.min(b.getWidth(), Math.round(b.getHeight() * cellRatio));
			int srcH = Math.min(b.getHeight(), Math.round(b.getWidth() / cellRatio));
			int left = (b.getWidth() - srcW) / 2, top = (b.getHeight() - srcH) / 2;
			canvas.drawBitmap(b, new Rect(left, top, left + srcW, top + srcH), dst, paint);
		}
		return result;
	}

	public void myClickHandler(View v) {
		if (v.getId() == R.id.collage_save) {
			save();
		} else {
			finish();
		}
	}

	/** Writes the collage into the app's folder and opens the save screen with its path. */
	void save() {
		File file = new File(Environment.getExternalStorageDirectory().toString() + getString(R.string.directory) + System.currentTimeMillis() + ".jpg");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			collage.compress(Bitmap.CompressFormat.JPEG, 95, out);
		} catch (IOException e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			return;
		}
		startActivity(ImageUtility.savedScreenIntent(this, file.getAbsolutePath()));
	}
}
