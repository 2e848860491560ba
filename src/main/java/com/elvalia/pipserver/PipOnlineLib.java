package com.elvalia.pipserver;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.elvalia.common_libs.MyAsyncTask;

import org.json.JSONArray;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * A view listing the frames a frame server offers; a tap downloads a frame's files and reports its conf.json.
 * The server's address is the string pip_server_url, or the preference of that name when set.
 */
public class PipOnlineLib extends FrameLayout {

	/** What the list reports. */
	public interface PipOnlineImageLoadedListener {
		void onImageLoaded(String jsonPath);

		void onImageCancel();

		void onIconListDownloadFailure();

		void onFilesDownloadFailure();
	}

	/** The four files of a frame, each at <server>/<id>/<name>. */
	static final String[] FILES = { "conf.json", "mask.png", "shade.png", "icon.png" };

	ArrayList<String> downloadedIds;
	ArrayList<String> ids = new ArrayList<String>();
	ArrayList<Bitmap> icons = new ArrayList<Bitmap>();
	PipOnlineImageLoadedListener listener;
	BaseAdapter adapter;

	/** @param downloadedIds ids of the frames already on the device */
	public PipOnlineLib(Context context, ArrayList<String> downloadedIds) {
		super(context);
		this.downloadedIds = downloadedIds;
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		LayoutInflater.from(context).inflate(R.layout.pip_online_lib, this, true);
		adapter = new BaseAdapter() {

			public int getCount() {
				return ids.size();
			}

			public Object getItem(int position) {
				return ids.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				TextView item = (TextView) convertView;
				if (item == null) {
					item = new TextView(getContext());
					item.setGravity(Gravity.CENTER);
				}
				item.setCompoundDrawablesWithIntrinsicBounds(null, new BitmapDrawable(getResources(), icons.get(position)), null, null);
				// frames already on the device are marked
				item.setText(PipOnlineLib.this.downloadedIds.contains(ids.get(position)) ? R.string.pip_online_downloaded : R.string.pip_online_download);
				return item;
			}
		};
		GridView grid = (GridView) findViewById(R.id.pip_online_grid);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (PipOnlineLib.this.downloadedIds.contains(ids.get(position)))
					listener.onImageCancel();
				else
					new DownloadTask().execute(ids.get(position));
			}
		});
	}

	/** The folder of frame id (with "" the folder of all frames). */
	public static File getDirectory(Context context, String id) {
		File dir = context.getExternalFilesDir(null);
		if (dir == null)
			return null;
		return new File(dir, "pip_items/" + id);
	}

	/** Sorts the frame folders in place, oldest first, so the newest ends up first in the strip. */
	public static void sortFiles(File[] files) {
		Arrays.sort(files, new Comparator<File>() {

			@Override
			public int compare(File a, File b) {
				int c = Long.compare(a.lastModified(), b.lastModified());
				return c != 0 ? c : a.getName().compareTo(b.getName());
			}
		});
	}

	public void setPipOnlineListener(PipOnlineImageLoadedListener listener) {
		this.listener = listener;
	}

	/** Shows the list, loading it from the server. */
	public void showSelf() {
		if (ids.isEmpty())
			new ListTask().execute();
		else
			adapter.notifyDataSetChanged();
	}

	InputStream open(String path) throws Exception {
		String server = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("pip_server_url", getContext().getString(R.string.pip_server_url));
		return new URL(server + path).openStream();
	}

	/** Loads the list of frame ids (frames.json) and each frame's icon; null when it fails. */
	class ListTask extends MyAsyncTask<Void, Void, ArrayList<Bitmap>> {

		ArrayList<String> newIds = new ArrayList<String>();

		@Override
		protected ArrayList<Bitmap> doInBackground(Void... params) {
			try {
				InputStream in = open("frames.json");
				JSONArray list = new JSONArray(new String(in.readAllBytes(), "UTF-8"));
				in.close();
				ArrayList<Bitmap> newIcons = new ArrayList<Bitmap>();
				for (int i = 0; i < list.length(); i++) {
					newIds.add(list.getString(i));
					in = open(list.getString(i) + "/icon.png");
					newIcons.add(BitmapFactory.decodeStream(in));
					in.close();
				}
				return newIcons;
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(ArrayList<Bitmap> result) {
			if (result == null) {
				listener.onIconListDownloadFailure();
				return;
			}
			ids = newIds;
			icons = result;
			adapter.notifyDataSetChanged();
		}
	}

	/** Downloads the four files of a frame into getDirectory(context, id). */
	class DownloadTask extends MyAsyncTask<String, Void, File> {

		@Override
		protected File doInBackground(String... params) {
			File dir = getDirectory(getContext(), params[0]);
			dir.mkdirs();
			try {
				for (String name : FILES) {
					InputStream in = open(params[0] + "/" + name);
					OutputStream out = new FileOutputStream(new File(dir, name));
					in.transferTo(out);
					out.close();
					in.close();
				}
				return dir;
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(File dir) {
			if (dir == null) {
				listener.onFilesDownloadFailure();
				return;
			}
			downloadedIds.add(dir.getName());
			adapter.notifyDataSetChanged();
			listener.onImageLoaded(new File(dir, "conf.json").getAbsolutePath());
		}
	}
}
