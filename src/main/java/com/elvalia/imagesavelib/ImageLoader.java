package com.elvalia.imagesavelib;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Finds the file of an image picked in a gallery or sent by another app, then tells the listener.
 */
public class ImageLoader {

	public interface ImageLoaded {
		void callFileSizeAlertDialogBuilder();
	}

	Activity activity;
	ImageLoaded listener;
	Cursor cursor;
	public String selectedImagePath;

	public ImageLoader(Activity activity) {
		this.activity = activity;
	}

	public void setListener(ImageLoaded listener) {
		this.listener = listener;
	}

	/**
	 * Reads the image from the intent's data or EXTRA_STREAM: a file path, else MediaStore's path,
	 * else the stream copied to a file. The listener is called when a path was found.
	 */
	public void getImageFromIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		Uri uri = intent.getData();
		if (uri == null && intent.getExtras() != null) {
			uri = (Uri) intent.getExtras().get(Intent.EXTRA_STREAM);
		}
		if (uri == null) {
			return;
		}
		selectedImagePath = null;
		if ("file".equals(uri.getScheme())) {
			selectedImagePath = uri.getPath();
		} else {
			selectedImagePath = getMediaStorePath(uri);
			if (selectedImagePath == null || !new File(selectedImagePath).canRead()) {
				selectedImagePath = copyToFile(uri);
			}
		}
		if (selectedImagePath != null && listener != null) {
			listener.callFileSizeAlertDialogBuilder();
		}
	}

	String getMediaStorePath(Uri uri) {
		try {
			closeCursor();
			cursor = activity.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				return column < 0 ? null : cursor.getString(column);
			}
		} catch (Exception e) {
			// Not a MediaStore uri: the stream is copied instead.
		}
		return null;
	}

	String copyToFile(Uri uri) {
		File file = new File(Environment.getExternalStorageDirectory() + activity.getString(R.string.directory), "imported.jpg");
		file.getParentFile().mkdirs();
		try (InputStream in = activity.getContentResolver().openInputStream(uri);
				OutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return file.getAbsolutePath();
		} catch (Exception e) {
			return null;
		}
	}

	public void closeCursor() {
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
	}
}
