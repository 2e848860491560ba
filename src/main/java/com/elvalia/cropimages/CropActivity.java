package com.elvalia.cropimages;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.elvalia.imagesavelib.ImageUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The crop screen: opens "image-path", lets a finger move and size a rectangle over it, and on OK
 * writes that part to "result-path" (PNG for a .png path, else JPEG) and returns it as
 * "result_path". Back or cancel returns RESULT_CANCELED. The callers send "mode" 0, a free
 * rectangle, the only kind this screen has.
 */
public class CropActivity extends Activity {

	CropView cropView;
	Bitmap bitmap;
	String resultPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.crop_screen);
		Bundle extras = getIntent().getExtras();
		resultPath = extras.getString("result-path");
		bitmap = ImageUtility.decodeBitmapFromFile(extras.getString("image-path"), ImageUtility.maxSizeForDimension());
		if (bitmap == null) {
			Toast.makeText(this, getString(R.string.save_image_lib_loading_error_message), Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		cropView = (CropView) findViewById(R.id.crop_view);
		cropView.setImageBitmap(bitmap);
	}

	public void myClickHandler(View v) {
		if (v.getId() == R.id.crop_ok) {
			saveCrop();
		}
		finish();
	}

	/** Writes the rectangle's part of the image to resultPath and sets RESULT_OK with its path. */
	void saveCrop() {
		Rect r = cropView.getCropRect();
		Bitmap part = Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
		File file = new File(resultPath);
		file.getParentFile().mkdirs();
		Bitmap.CompressFormat format = resultPath.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		try (FileOutputStream out = new FileOutputStream(file)) {
			part.compress(format, 95, out);
			setResult(RESULT_OK, new Intent().putExtra("result_path", resultPath));
		} catch (IOException e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
}
