package com.dalrelia.splashofcolor.lib;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * Asks the user to rate the app; its yes and no buttons go to the activity's myClickHandler.
 */
public class DialogRateMe extends Dialog {

	public DialogRateMe(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_rate_me);
	}
}
