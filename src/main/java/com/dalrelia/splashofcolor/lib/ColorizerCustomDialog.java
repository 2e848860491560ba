/*
 * Dialog whose content is the inflated colorizer_dialog_layout, built in onCreate; the themed
 * constructor also drops the title bar.
 */
package com.dalrelia.splashofcolor.lib;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.LinearLayout;

public class ColorizerCustomDialog extends Dialog {

	Context mContext;

	public ColorizerCustomDialog(Context context) {
		super(context);
		mContext=context;
	}

	public ColorizerCustomDialog(Context context, int theme) {
		super(context, theme);
		mContext=context;
		// Has to happen before onCreate sets the content view, because Android rejects feature
		// requests made after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);		
		LayoutInflater mInflater=LayoutInflater.from(mContext);
		LinearLayout ll = (LinearLayout)mInflater.inflate(R.layout.colorizer_dialog_layout, null);
		setContentView(ll);
	}
	

}
