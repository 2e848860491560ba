package com.elvalia.lyrebirdlibrary;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Horizontal strip of thumbnails, one a filter, that reports the tapped index and highlights it.
 */
public class MyRecyclerViewAdapter extends RecyclerView.Adapter<MyRecyclerViewAdapter.ViewHolder> {

	/** Reports the position of a tapped thumbnail. */
	public interface RecyclerAdapterIndexChangedListener {
		void onIndexChanged(int position);
	}

	/** Reports the newly selected index. */
	public interface SelectedIndexChangedListener {
		void selectedIndexChanged(int index);
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		public ViewHolder(View itemView) {
			super(itemView);
		}
	}

	/**
	 * @param iconList thumbnail drawable ids
	 * @param colorDefault color resource of an item's background
	 * @param colorSelected color resource of the selected item's background
	 * @param itemSize 0x64 from PipActivity
	 * @param flag false from PipActivity
	 */
	public MyRecyclerViewAdapter(int[] iconList, RecyclerAdapterIndexChangedListener listener, int colorDefault,
			int colorSelected, int itemSize, boolean flag) {
	}

	public void setSelectedIndexChangedListener(SelectedIndexChangedListener listener) {
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return null;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
	}

	@Override
	public int getItemCount() {
		return 0;
	}
}
