/*
 * Binds a list of PipEntity frames to square icons and keeps one highlighted selection. A tap goes
 * through setSelectedItem, which rebinds every item, and then reports the position to the
 * listener. setSelectedItem can also be called from outside, for a frame just downloaded from the
 * server.
 */
package com.elvalia.pipcameralib;

import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * The frame strip of PipActivity: one icon a frame (its shade; "no frame" has its own), reporting the tapped one.
 */
public class RecycleAdapter extends RecyclerView.Adapter<RecycleAdapter.ViewHolder> {

	/** Told when a frame is picked; isOnline when it came in from the frame server. */
	public interface PipRecyclerIndexChanged {
		void onIndexChanged(int position, boolean isOnline);
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		ImageView imageView;

		public ViewHolder(View itemView) {
			super(itemView);
			imageView = (ImageView) itemView;
		}
	}

	ArrayList<PipEntity> dataset;
	PipRecyclerIndexChanged listener;
	/**
	 * Starts at 0, so before any tap the first item, the "no frame" entry, is highlighted.
	 */
	int selectedPosition;

	public RecycleAdapter(ArrayList<PipEntity> dataset) {
		this.dataset = dataset;
	}

	public void setPipRcListener(PipRecyclerIndexChanged listener) {
		this.listener = listener;
	}

	/** Highlights position; when isOnline, also tells the listener onIndexChanged(position, true). */
	public void setSelectedItem(int position, boolean isOnline) {
		selectedPosition = position;
		// Rebinds all items because both the old and the new selection must change background.
		notifyDataSetChanged();
		if (isOnline && listener != null) {
			listener.onIndexChanged(position, true);
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ImageView imageView = new ImageView(parent.getContext());
		imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		imageView.setAdjustViewBounds(true);
		final ViewHolder holder = new ViewHolder(imageView);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = holder.getAdapterPosition();
				// A holder whose item is being removed or moved has no position, so the tap is
				// dropped.
				if (position == RecyclerView.NO_POSITION) {
					return;
				}
				// Passes false so that setSelectedItem does not report, leaving the one report to
				// the next line.
				setSelectedItem(position, false);
				if (listener != null) {
					listener.onIndexChanged(position, false);
				}
			}
		});
		return holder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		PipEntity entity = dataset.get(position);
		if (entity.isFromSdCard) {
			// Downloaded frames have no resource ids, so their shade file is decoded from storage
			// on each bind.
			holder.imageView.setImageBitmap(BitmapFactory.decodeFile(entity.getFullShadePath(holder.imageView.getContext())));
		} else {
			// Position 0 always shows the "no frame" icon, since that entry has no shade resource.
			holder.imageView.setImageResource(position == 0 ? R.drawable.pip_no_frame : entity.shadeId);
		}
		holder.imageView.setBackgroundResource(position == selectedPosition ? R.color.footer_button_color_pressed : R.color.footer_bg);
	}

	@Override
	public int getItemCount() {
		return dataset.size();
	}
}
