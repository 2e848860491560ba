package com.elvalia.pipcameralib;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * The frame strip of PipActivity: one icon a frame, reporting the tapped one.
 */
public class RecycleAdapter extends RecyclerView.Adapter<RecycleAdapter.ViewHolder> {

	/** Told when a frame is picked; isOnline when it came in from the frame server. */
	public interface PipRecyclerIndexChanged {
		void onIndexChanged(int position, boolean isOnline);
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		public ViewHolder(View itemView) {
			super(itemView);
		}
	}

	public RecycleAdapter(ArrayList<PipEntity> dataset) {
	}

	public void setPipRcListener(PipRecyclerIndexChanged listener) {
	}

	/** Highlights position; when isOnline, also tells the listener onIndexChanged(position, true). */
	public void setSelectedItem(int position, boolean isOnline) {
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
