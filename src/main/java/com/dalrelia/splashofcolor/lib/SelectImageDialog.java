package com.dalrelia.splashofcolor.lib;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * The "load image" menu: gallery, camera and crop buttons, handled by the activity's
 * myClickHandler.
 */
public class SelectImageDialog extends Dialog {

	public SelectImageDialog(Context context, int theme) {
		super(context, theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
}
