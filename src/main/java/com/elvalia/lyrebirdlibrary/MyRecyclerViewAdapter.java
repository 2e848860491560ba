package com.elvalia.lyrebirdlibrary;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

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
		ImageView imageView;

		public ViewHolder(View itemView) {
			super(itemView);
			imageView = (ImageView) itemView;
		}
	}

	int[] iconList;
	RecyclerAdapterIndexChangedListener listener;
	SelectedIndexChangedListener selectedIndexChangedListener;
	int colorDefault, colorSelected, itemSize;
	int selectedPosition;

	/**
	 * @param iconList thumbnail drawable ids
	 * @param colorDefault color resource of an item's background
	 * @param colorSelected color resource of the selected item's background
	 * @param itemSize the largest side of an item in pixels (0x64 from PipActivity); items are square in the strip's height
	 * @param flag false from PipActivity (not used)
	 */
	public MyRecyclerViewAdapter(int[] iconList, RecyclerAdapterIndexChangedListener listener, int colorDefault,
			int colorSelected, int itemSize, boolean flag) {
		this.iconList = iconList;
		this.listener = listener;
		this.colorDefault = colorDefault;
		this.colorSelected = colorSelected;
		this.itemSize = itemSize;
	}

	public void setSelectedIndexChangedListener(SelectedIndexChangedListener listener) {
		selectedIndexChangedListener = listener;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ImageView imageView = new ImageView(parent.getContext());
		imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		imageView.setAdjustViewBounds(true);
		imageView.setMaxWidth(itemSize);
		imageView.setMaxHeight(itemSize);
		final ViewHolder holder = new ViewHolder(imageView);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = holder.getAdapterPosition();
				if (position == RecyclerView.NO_POSITION) {
					return;
				}
				selectedPosition = position;
				notifyDataSetChanged();
				listener.onIndexChanged(position);
				if (selectedIndexChangedListener != null) {
					selectedIndexChangedListener.selectedIndexChanged(position);
				}
			}
		});
		return holder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		holder.imageView.setImageResource(iconList[position]);
		holder.imageView.setBackgroundResource(position == selectedPosition ? colorSelected : colorDefault);
	}

	@Override
	public int getItemCount() {
		return iconList.length;
	}
}
