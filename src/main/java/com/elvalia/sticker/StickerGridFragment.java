/*
 * Builds a three-column grid of the fixed sticker drawables. A tap creates StickerData and its
 * StickerView, centres the art on the view's origin, adds the view to viewContainer and hides the
 * grid.
 */
package com.elvalia.sticker;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

/**
 * The sticker grid: a tap puts that sticker as a StickerView in the middle of the container and hides the grid.
 */
public class StickerGridFragment extends Fragment {

	/** Placeholder sticker art. */
	static final int[] STICKER_RES_IDS = { R.drawable.sticker_1, R.drawable.sticker_2, R.drawable.sticker_3,
			R.drawable.sticker_4, R.drawable.sticker_5, R.drawable.sticker_6 };

	/**
	 * Set by StickerLibHelper before the grid is shown or restored; a tap uses it as the parent
	 * for the new sticker.
	 */
	ViewGroup viewContainer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		GridView grid = new GridView(getActivity());
		grid.setNumColumns(3);
		grid.setBackgroundColor(0xcc000000);
		grid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return STICKER_RES_IDS.length;
			}

			@Override
			public Object getItem(int position) {
				return STICKER_RES_IDS[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses the recycled ImageView when the grid passes one in, and only sets its
				// image.
				ImageView imageView = convertView == null ? new ImageView(getActivity()) : (ImageView) convertView;
				imageView.setImageResource(STICKER_RES_IDS[position]);
				return imageView;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				StickerData stickerData = new StickerData();
				stickerData.resId = STICKER_RES_IDS[position];
				StickerView stickerView = new StickerView(getActivity(), stickerData);
				// Runs after the view is built, because the view decodes the bitmap in its
				// constructor and shares this same StickerData. For art 120 px wide, xPos is -60,
				// so the bitmap spans -60 to 60 around the origin.
				stickerData.xPos = -stickerView.stickerBitmap.getWidth() / 2f;
				stickerData.yPos = -stickerView.stickerBitmap.getHeight() / 2f;
				stickerView.addCentred(viewContainer);
				// commitNow hides the grid at once, so the new sticker is visible as soon as the
				// tap returns.
				getFragmentManager().beginTransaction().hide(StickerGridFragment.this).commitNow();
			}
		});
		return grid;
	}
}
