/*
 * Binds each Pair of the list to a row of the given layout, whose three text views take the pair's
 * name, text and size.
 */
package com.dalrelia.splashofcolor.lib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Shows the size rows of the open image dialog: name, description and WxH of each size.
 */
public class OpenLargeImageArrayAdapter extends ArrayAdapter<Pair> {
	/**
	 * Row layout id, used by getView for every row.
	 */
	int resource;

	public OpenLargeImageArrayAdapter(Context context, int resource, List<Pair> pairList) {
		super(context, resource, pairList);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// A recycled row is rebound as it is; a new one is inflated without attaching, since the
		// list adds it itself.
		if (v == null) {
			v = LayoutInflater.from(getContext()).inflate(resource, parent, false);
		}
		Pair pair = getItem(position);
		((TextView) v.findViewById(R.id.open_image_name)).setText(pair.name);
		((TextView) v.findViewById(R.id.open_image_text)).setText(pair.text);
		((TextView) v.findViewById(R.id.open_image_size)).setText(pair.size);
		return v;
	}
}
