package com.elvalia.pipserver;

import android.content.Context;
import android.widget.FrameLayout;

import java.io.File;
import java.util.ArrayList;

/**
 * A view listing the frames a frame server offers; a tap downloads a frame's files and reports its conf.json.
 */
public class PipOnlineLib extends FrameLayout {

	/** What the list reports. */
	public interface PipOnlineImageLoadedListener {
		void onImageLoaded(String jsonPath);

		void onImageCancel();

		void onIconListDownloadFailure();

		void onFilesDownloadFailure();
	}

	/** @param downloadedIds ids of the frames already on the device */
	public PipOnlineLib(Context context, ArrayList<String> downloadedIds) {
		super(context);
	}

	/** The folder of frame id (with "" the folder of all frames). */
	public static File getDirectory(Context context, String id) {
		return null;
	}

	/** Sorts the frame folders in place. */
	public static void sortFiles(File[] files) {
	}

	public void setPipOnlineListener(PipOnlineImageLoadedListener listener) {
	}

	/** Shows the list, loading it from the server. */
	public void showSelf() {
	}
}
