/*
 * Fills imagePaths from MediaStore and reloads it each time the hidden fragment is shown again.
 * selectedPaths holds the picks in tap order, shared by the grid's click handler, the OK button
 * and the adapter, which highlights them. Reloading drops picks whose files have gone. send clears
 * the picks and hides the fragment before handing the paths to the listener.
 */
package com.elvalia.gallerylib;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.elvalia.imagesavelib.ImageUtility;

import java.util.ArrayList;

/**
 * The device's images (MediaStore) in a grid, shown over a screen. In collage mode taps pick
 * several images and OK sends them; in single mode one tap sends that image. The listener gets the
 * paths; the gallery then hides itself.
 */
public class GalleryFragment extends Fragment {

	public interface GalleryListener {
		void onGalleryOk(String[] paths);
	}

	GalleryListener listener;
	boolean singleMode = false;
	ArrayList<String> imagePaths = new ArrayList<String>();
	ArrayList<String> selectedPaths = new ArrayList<String>();
	/**
	 * Without a sizeOf override the cache counts entries, so at most 60 thumbnails are kept and
	 * the least recently used is dropped.
	 */
	LruCache<String, Bitmap> thumbCache = new LruCache<String, Bitmap>(60);
	GridView gridView;
	View okButton;
	ImageAdapter adapter = new ImageAdapter();

	public void setGalleryListener(GalleryListener listener) {
		this.listener = listener;
	}

	/** Single mode sends the first tapped image; collage mode picks several. Clears the picks. */
	public void setCollageSingleMode(boolean singleMode) {
		this.singleMode = singleMode;
		selectedPaths.clear();
		// okButton is null before onCreateView; that method calls this again with the stored mode,
		// so a mode set earlier still reaches the views.
		if (okButton != null) {
			okButton.setVisibility(singleMode ? View.GONE : View.VISIBLE);
			adapter.notifyDataSetChanged();
		}
	}

	/** Hides the gallery when it shows; true when it closed. */
	public boolean onBackPressed() {
		// When the gallery is hidden or not on screen, the back press is left to the activity.
		if (!isVisible()) {
			return false;
		}
		getFragmentManager().beginTransaction().hide(this).commitAllowingStateLoss();
		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.gallery_fragment, container, false);
		gridView = (GridView) view.findViewById(R.id.gallery_grid);
		gridView.setEmptyView(view.findViewById(R.id.gallery_empty));
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				String path = imagePaths.get(position);
				if (singleMode) {
					send(new String[] { path });
				} else if (!selectedPaths.remove(path)) {
					selectedPaths.add(path);
				}
				adapter.notifyDataSetChanged();
			}
		});
		okButton = view.findViewById(R.id.gallery_ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// OK with no picks does nothing.
				if (!selectedPaths.isEmpty()) {
					// toArray copies the picks, so clearing them in send leaves the array intact.
					send(selectedPaths.toArray(new String[selectedPaths.size()]));
				}
			}
		});
		setCollageSingleMode(singleMode);
		loadImages();
		return view;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// gridView is null until onCreateView, which loads the images itself.
		if (!hidden && gridView != null) {
			loadImages();
		}
	}

	void send(String[] paths) {
		// Picks are cleared before the listener runs, so the next opening starts empty.
		selectedPaths.clear();
		onBackPressed();
		if (listener != null) {
			listener.onGalleryOk(paths);
		}
	}

	/** Reads the paths of the device's images, newest first. */
	void loadImages() {
		// Cleared first, so repeated loads don't duplicate entries.
		imagePaths.clear();
		Cursor cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media._ID + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				imagePaths.add(cursor.getString(0));
			}
			cursor.close();
		}
		// Keeps only picks still on the device, such as when a file was deleted while the gallery
		// was hidden.
		selectedPaths.retainAll(imagePaths);
		adapter.notifyDataSetChanged();
	}

	class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return imagePaths.size();
		}

		@Override
		public Object getItem(int position) {
			return imagePaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_grid_item, parent, false);
			}
			String path = imagePaths.get(position);
			Bitmap thumb = thumbCache.get(path);
			// On a miss the file is decoded to at most 128 pixels on the UI thread; a null result
			// is not cached, so it is tried again.
			if (thumb == null) {
				thumb = ImageUtility.decodeBitmapFromFile(path, 128);
				if (thumb != null) {
					thumbCache.put(path, thumb);
				}
			}
			((ImageView) v.findViewById(R.id.gallery_item_image)).setImageBitmap(thumb);
			// Zero is transparent, which clears the highlight from a reused view.
			v.setBackgroundColor(selectedPaths.contains(path) ? 0xFF03A9F4 : 0);
			return v;
		}
	}
}
