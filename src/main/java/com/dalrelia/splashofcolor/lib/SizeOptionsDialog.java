/*
 * Dialog that inflates size_options_dialog and fills its size_listview with the strings given to
 * the two-argument constructor.
 */
package com.dalrelia.splashofcolor.lib;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

public class SizeOptionsDialog extends Dialog {
	Context mContext;
	
	String [] sizeOptions;
	public SizeOptionsDialog(Context context) {
		super(context);
		mContext=context;
	}
	/**
	 * Keeps a reference to the caller's array as the list data.
	 */
	public SizeOptionsDialog(Context context, String [] pSizeOptions)
	{
		super(context);
		mContext=context;
		sizeOptions=new String[3];
		sizeOptions=pSizeOptions;
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);		
		LayoutInflater mInflater=LayoutInflater.from(mContext);
		LinearLayout ll = (LinearLayout)mInflater.inflate(R.layout.size_options_dialog, null);
		setContentView(ll);

		String [] ss=
			{"Linux", "Windows7", "Eclipse", "Suse","Ubuntu","Solaris","Android","iPhone"};
		ListView sizeOptionsList=(ListView) findViewById(R.id.size_listview);
		// Each entry becomes one row in the platform's single-line list item layout.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,android.R.layout.simple_list_item_1,sizeOptions);	
		sizeOptionsList.setAdapter(adapter);
		
	}
	
}
