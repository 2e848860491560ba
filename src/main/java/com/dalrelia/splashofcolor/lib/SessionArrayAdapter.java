/*
 * Adapts a list of Session objects into list rows, each showing a saved-name label, an
 * abbreviation, a thumbnail decoded from a per-session folder on external storage, and a delete
 * icon. getView fills either a recycled row or a newly inflated one. The delete icon carries its
 * row position as a tag, and one shared click listener hands that position to the registered
 * OnSessionDeleteListener.
 */
package com.dalrelia.splashofcolor.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SessionArrayAdapter extends ArrayAdapter<Session> {
	
	private final static String TAG = "SessionArrayAdapter";
	
	// resolved on first construction from the app's directory resource
	private static String ASSETS_DIR = "";
	
	private Context context;
	private ImageView sessionIcon;
	private TextView sessionName, sessionAbbrev;

	/**
	 * Background selectors that getView cycles through by row position.
	 */
	int [] rowColorList;
	int rowColorListSize;

	public interface OnSessionDeleteListener{
		public void onSessionDelete(int position);
	}

	private OnSessionDeleteListener onSessionDeleteListener;

	public void setOnSessionDeleteListener(OnSessionDeleteListener onSessionDeleteListener){
		this.onSessionDeleteListener = onSessionDeleteListener;
	}
	
	private ImageView deleteSession;
	
	
	
	/**
	 * One listener serves every row and reads the position from the tag set in getView, so the
	 * delete listener must be registered before any delete icon is clicked.
	 */
	View.OnClickListener deleteClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			
			String pos = v.getTag().toString();
			Log.e("position",pos);
			
		
			onSessionDeleteListener.onSessionDelete(position);
			
		}
	};
	
	public SessionArrayAdapter(Context context, int textViewResourceId, List<Session> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		
		if (ASSETS_DIR.equals("")) {
			ASSETS_DIR = Environment.getExternalStorageDirectory().toString() +
					this.context.getString(R.string.directory) + "session/";
		}
		
		// This replaces the empty list from the field initializer, which runs before this
		// constructor body, so getCount and getItem read the caller's list.
		sessions = objects;
		rowColorList =  new int[5];
		rowColorListSize = rowColorList.length;
		rowColorList[0]=R.drawable.selector_pink;
		rowColorList[1]=R.drawable.selector_purple;
		rowColorList[2]=R.drawable.selector_yellow;
		rowColorList[3]=R.drawable.selector_orange;
		rowColorList[4]=R.drawable.selector_lime;
		
		
	}

	private List<Session> sessions = new ArrayList<Session>();

	@Override
	public int getCount() {
		return sessions.size();
	}

	@Override
	public Session getItem(int index) {
		return sessions.get(index);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.session_listitem, parent, false);
		}
		
		// Position 7 gives 7 % 5 = 2, the yellow selector, so the colors repeat every five rows.
		row.setBackgroundResource(rowColorList[position%rowColorListSize]);
		Session session = getItem(position);
		
		// get views from custom layout
		sessionIcon	= (ImageView)row.findViewById(R.id.session_icon);
		sessionName =(TextView) row.findViewById(R.id.session_name);
		sessionAbbrev = (TextView) row.findViewById(R.id.session_abbrev);
		
		sessionName.setText(context.getString(R.string.session_item_message)+context.getString(R.string.saved)+ session.name);
		
		// get bitmap, falling back to the .png thumbnail
		String imgPath = ASSETS_DIR + session.resourceId;
		// Looks first for a file named just thumb in the session folder; only when that is absent
		// does it switch to thumb.png, and that path is decoded without checking that it exists.
		String imgFilePath = imgPath +"/" + "thumb";
		File f = new File(imgFilePath);
		
		if(!f.exists())
		{
			imgFilePath = imgPath +"/" + "thumb.png";
		}
				
		Bitmap bitmap = BitmapFactory.decodeFile(imgFilePath);
		
		// set bitmap
		
		sessionIcon.setImageBitmap(bitmap);
		
		sessionAbbrev.setText(session.abbreviation);
		
		deleteSession = (ImageView)row.findViewById(R.id.session_delete);
		// Set again on every call because a recycled row arrives still tagged with the position of
		// the row it last showed.
		deleteSession.setTag(position);
		deleteSession.setOnClickListener(deleteClickListener);

		return row;
	}

}
