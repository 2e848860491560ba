/*
 * A title-less dialog whose message is the go-pro text or the more-apps text, as goPro picks; each
 * of its two buttons closes it and then hands its code to the listener.
 */
package com.dalrelia.splashofcolor.lib;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * Offers the pro version or the maker's other apps; yes reports 0 and no reports 1 to the listener.
 */
public class MoreAppsDialog extends Dialog {

	public interface ICustomDialogEventListener {
		void customDialogEvent(int type);
	}

	/**
	 * listener is final so that the click handlers can use it.
	 */
	public MoreAppsDialog(Context context, final ICustomDialogEventListener listener, boolean goPro) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_more_apps);
		((TextView) findViewById(R.id.more_apps_message)).setText(goPro ? R.string.go_pro_message : R.string.more_apps_message);
		findViewById(R.id.more_apps_yes).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Dismissed first, so the dialog is already closed when the listener runs.
				dismiss();
				listener.customDialogEvent(0);
			}
		});
		findViewById(R.id.more_apps_no).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				listener.customDialogEvent(1);
			}
		});
	}
}
