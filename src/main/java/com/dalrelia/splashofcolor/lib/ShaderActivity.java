package com.dalrelia.splashofcolor.lib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Shader;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.elvalia.common_libs.MyAsyncTask;
import com.elvalia.imagesavelib.ImageUtility;
import com.elvalia.lyrebirdlibrary.EffectFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * The colour splash editor: the photo shows through the background filter, a finger paints its
 * original colours back and the gray brush paints them away again. The strokes are kept in image
 * coordinates in SessionData, in a session folder beside the opened image ("bottom") and a thumbnail.
 */
public class ShaderActivity extends Activity {

	// paint types of SessionData's paintTypeList
	static final int PAINT_COLOR = 0;
	static final int PAINT_GRAY = 1;
	static final String SESSION_DATA_FILE = "data";
	static final int THUMB_SIZE = 120;

	String directory;
	File sessionFolder;
	SessionData sessionData;
	// the opened image, the same through the filter, and what is shown and saved
	Bitmap sourceBitmap, filterBitmap, resultBitmap;
	Canvas resultCanvas;
	Paint colorPaint, grayPaint;
	int paintType = PAINT_COLOR;
	ShaderView shaderView;
	SeekBar brushSizeBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		directory = Environment.getExternalStorageDirectory().toString() + getString(R.string.directory);
		Bundle extras = getIntent().getExtras();
		if (extras.getBoolean("isSession")) {
			sessionFolder = new File(directory + "session/", extras.getString("selectedSession"));
			sessionData = readSessionData();
			sourceBitmap = BitmapFactory.decodeFile(new File(sessionFolder, "bottom").getAbsolutePath());
		} else {
			sessionData = new SessionData();
			sessionData.path = extras.getString("selectedImagePath");
			sourceBitmap = openImage(sessionData.path, extras.getInt("MAX_SIZE"), extras.getInt("SIZE_OPTION"));
		}
		if (sourceBitmap == null || sessionData == null) {
			Toast.makeText(this, R.string.save_image_lib_loading_error_message, Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		filterBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
		EffectFragment.setFilter(sessionData.effectParameterGlobal.getSelectedFilterIndex(), filterBitmap);
		colorPaint = createBrush(sourceBitmap);
		grayPaint = createBrush(filterBitmap);
		resultBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		resultCanvas = new Canvas(resultBitmap);

		setContentView(R.layout.shader_layout);
		brushSizeBar = (SeekBar) findViewById(R.id.shader_brush_size);
		shaderView = new ShaderView(this);
		((FrameLayout) findViewById(R.id.shader_container)).addView(shaderView);
		redraw();
	}

	/**
	 * Decodes the image at the size of the size dialog's row: option 2 fits maxSize as
	 * BitmapResizer does, 1 is half of it and 0 a quarter. Null when the file is no image.
	 */
	Bitmap openImage(String path, int maxSize, int sizeOption) {
		Point size = BitmapResizer.decodeFileSize(new File(path), maxSize);
		if (size == null)
			return null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (size.x == -1)
			size.set(options.outWidth, options.outHeight);
		for (int i = sizeOption; i < 2; i++)
			size.set(size.x / 2, size.y / 2);
		options.inSampleSize = ImageUtility.calculateInSampleSize(options, size.x, size.y);
		options.inJustDecodeBounds = false;
		return Bitmap.createScaledBitmap(BitmapFactory.decodeFile(path, options), size.x, size.y, true);
	}

	SessionData readSessionData() {
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(sessionFolder, SESSION_DATA_FILE)))) {
			return (SessionData) in.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	Paint createBrush(Bitmap bitmap) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		paint.setStrokeCap(Paint.Cap.ROUND);
		return paint;
	}

	/** Draws stroke i onto the result from its point from on: a dot at its start, then its segments. */
	void drawStroke(int i, int from) {
		ArrayList<MyPointF> points = sessionData.pathPointList.get(i);
		Paint paint = sessionData.paintTypeList.get(i) == PAINT_COLOR ? colorPaint : grayPaint;
		paint.setStrokeWidth(sessionData.strokeWidthList.get(i));
		if (from == 0)
			resultCanvas.drawPoint(points.get(0).x, points.get(0).y, paint);
		for (int j = Math.max(from, 1); j < points.size(); j++)
			resultCanvas.drawLine(points.get(j - 1).x, points.get(j - 1).y, points.get(j).x, points.get(j).y, paint);
	}

	/** The filtered image with every stroke drawn again in order. */
	void redraw() {
		resultCanvas.drawBitmap(filterBitmap, 0, 0, null);
		for (int i = 0; i < sessionData.pathPointList.size(); i++)
			drawStroke(i, 0);
		shaderView.invalidate();
	}

	public void myClickHandler(View v) {
		int id = v.getId();
		if (id == R.id.shader_color || id == R.id.shader_gray) {
			paintType = id == R.id.shader_color ? PAINT_COLOR : PAINT_GRAY;
			findViewById(R.id.shader_color).setAlpha(paintType == PAINT_COLOR ? 1f : 0.5f);
			findViewById(R.id.shader_gray).setAlpha(paintType == PAINT_GRAY ? 1f : 0.5f);
		} else if (id == R.id.shader_undo) {
			int last = sessionData.pathPointList.size() - 1;
			if (last >= 0) {
				sessionData.pathPointList.remove(last);
				sessionData.paintTypeList.remove(last);
				sessionData.strokeWidthList.remove(last);
				redraw();
			}
		} else if (id == R.id.shader_save) {
			new SaveTask(true).execute();
		}
	}

	/** Back keeps the session of an edit that has strokes, then finishes. */
	@Override
	public void onBackPressed() {
		if (sessionData.pathPointList.isEmpty())
			finish();
		else
			new SaveTask(false).execute();
	}

	/** Writes the session folder: the opened image once, then the thumbnail and the SessionData. */
	void keepSession() throws IOException {
		if (sessionFolder == null) {
			sessionFolder = new File(directory + "session/", String.valueOf(System.currentTimeMillis()));
			sessionFolder.mkdirs();
			writeBitmap(sourceBitmap, Bitmap.CompressFormat.PNG, new File(sessionFolder, "bottom"));
		}
		float scale = (float) THUMB_SIZE / Math.max(resultBitmap.getWidth(), resultBitmap.getHeight());
		writeBitmap(Bitmap.createScaledBitmap(resultBitmap, Math.round(resultBitmap.getWidth() * scale),
				Math.round(resultBitmap.getHeight() * scale), true), Bitmap.CompressFormat.PNG, new File(sessionFolder, "thumb"));
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(sessionFolder, SESSION_DATA_FILE)))) {
			out.writeObject(sessionData);
		}
		// the sessions list shows the newest first
		sessionFolder.setLastModified(System.currentTimeMillis());
	}

	void writeBitmap(Bitmap bitmap, Bitmap.CompressFormat format, File file) throws IOException {
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(format, 95, out);
		}
	}

	/** Opens the save screen with the extras that PipActivity's saveNormal sends. */
	void openSavedScreen(String resultPath) {
		MediaScannerConnection.scanFile(this, new String[] { resultPath }, null, null);
		startActivity(ImageUtility.savedScreenIntent(this, resultPath));
	}

	/**
	 * Keeps the session; saving also writes the result as a JPEG into the app's folder and opens the
	 * save screen, else the editor finishes.
	 */
	private class SaveTask extends MyAsyncTask<Void, Void, String> {
		boolean saveImage;
		ProgressDialog progressDialog;

		SaveTask(boolean saveImage) {
			this.saveImage = saveImage;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(ShaderActivity.this, null, getString(R.string.shader_saving));
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				keepSession();
				if (!saveImage)
					return null;
				File file = new File(directory, System.currentTimeMillis() + ".jpg");
				writeBitmap(resultBitmap, Bitmap.CompressFormat.JPEG, file);
				return file.getAbsolutePath();
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String resultPath) {
			progressDialog.dismiss();
			if (!saveImage)
				finish();
			else if (resultPath != null)
				openSavedScreen(resultPath);
		}
	}

	/** Shows the result fitted in the view; a finger paints a stroke with the current brush. */
	class ShaderView extends View {
		Matrix matrix = new Matrix();
		Matrix inverse = new Matrix();
		float scale = 1;
		Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

		ShaderView(Context context) {
			super(context);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			scale = Math.min((float) w / resultBitmap.getWidth(), (float) h / resultBitmap.getHeight());
			matrix.setScale(scale, scale);
			matrix.postTranslate((w - scale * resultBitmap.getWidth()) / 2, (h - scale * resultBitmap.getHeight()) / 2);
			matrix.invert(inverse);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawBitmap(resultBitmap, matrix, bitmapPaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float[] point = { event.getX(), event.getY() };
			inverse.mapPoints(point);
			if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
				sessionData.pathPointList.add(new ArrayList<MyPointF>());
				sessionData.paintTypeList.add(paintType);
				// the brush size is in screen pixels, the stroke in image pixels
				sessionData.strokeWidthList.add((brushSizeBar.getProgress() + 1) / scale);
			}
			int last = sessionData.pathPointList.size() - 1;
			ArrayList<MyPointF> points = sessionData.pathPointList.get(last);
			points.add(new MyPointF(point[0], point[1]));
			drawStroke(last, points.size() - 1);
			invalidate();
			return true;
		}
	}
}
