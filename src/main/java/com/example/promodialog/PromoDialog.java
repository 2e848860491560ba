/*
 * Shows a dialog that rotates through four promos, using a counter kept in the default shared
 * preferences. onCreateView chooses the header image, icon, title and text from the counter modulo
 * PROMO_LIMIT, then advances the counter and commits it, so the next showing moves on to the next
 * promo. The click listener reads the advanced counter and maps it back to the store listing of
 * the promo on screen. It opens that listing with a market intent and dismisses; the no button
 * only dismisses.
 */
package com.example.promodialog;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class PromoDialog extends DialogFragment {

	/**
	 * Null until onCreateView sets it to the host activity; the listener needs it for preferences
	 * and startActivity.
	 */
	Context context;

	/**
	 * Size of the rotation: the display code and the click code both take the counter modulo this
	 * value, so remainders 0 to 3 each pick one promo.
	 */
	final int PROMO_LIMIT = 4;

	Button no;

	Button yes;

    /**
     * Shared by both images and the yes button, which all open the listing; the no button only
     * closes the dialog.
     */
    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick ( View v ) {

            int id = v.getId ();

            if ( id == R.id.imageView1 || id == R.id.imageView2 || id == R.id.button_promo_dialog_yes ) {

                    // Fallback target; for any non-negative count, one of the four checks below
                    // replaces it.
                    Intent intent = new Intent ( Intent.ACTION_VIEW, Uri.parse ( "market://details?id=com.example.hdrcamera" ) );

                    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

                    // The count was already advanced when the dialog was shown, so it points one past the shown promo
                    int count = sharedPref.getInt("promo_count", 0);

                    // For example, a stored count of 2 shows the clone promo and is saved as 3;
                    // clicking then reads 3, and 3 % 4 == 3 picks the clone listing.
                    if ( count % PROMO_LIMIT == 3 )
                         intent = new Intent ( Intent.ACTION_VIEW, Uri.parse ( "market://details?id=com.example.clone" ) );

                    if ( count % PROMO_LIMIT == 0 )
                        intent = new Intent ( Intent.ACTION_VIEW, Uri.parse ( "market://details?id=com.example.colorsplasheffect.pro" ) );

                    if ( count % PROMO_LIMIT == 2 )
                        intent = new Intent ( Intent.ACTION_VIEW, Uri.parse ( "market://details?id=com.example.hdr" ) );

                    if ( count % PROMO_LIMIT == 1 )
                        intent = new Intent ( Intent.ACTION_VIEW, Uri.parse ( "market://details?id=com.example.tinyplanet" ) );

                    context.startActivity(intent);

                    dismiss();

            } else if ( id == R.id.button_promo_dialog_no ) {

                    dismiss();
            }
        }
    };

	@Override
	public View onCreateView ( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {

		View view = inflater.inflate ( R.layout.dialog_promo, container );
        context = getActivity();

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

		// Missing on first run, so the default of 0 starts the rotation with the planet promo.
		int count = sharedPref.getInt("promo_count", 0);

        ImageView header = (ImageView)view.findViewById(R.id.imageView1);
        ImageView icon  = (ImageView) view.findViewById(R.id.imageView2);

        TextView title = (TextView) view.findViewById(R.id.textView_title);
        TextView content = (TextView) view.findViewById(R.id.textView_message);

        header.setOnClickListener(listener);
        icon.setOnClickListener(listener);

        // Remainders 2 and 3 are handled in this if/else chain, and 0 and 1 in the separate ifs
        // below; exactly one block runs for a non-negative count.
        if ( count % PROMO_LIMIT == 2 )
        {
            header.setImageResource(R.drawable.promo_image);
            icon.setImageResource(R.drawable.clone_icon);
            title.setText(getString(R.string.title_clone));
            content.setText(getString(R.string.text_clone));
        }
        else if ( count % PROMO_LIMIT == 3 )
        {
            header.setImageResource(R.drawable.promo_image_2);
            icon.setImageResource(R.drawable.cs_icon);
            title.setText(getString(R.string.title_splash));
            content.setText(getString(R.string.text_splash));
        }

        if ( count % PROMO_LIMIT == 0 )
        {
            header.setImageResource(R.drawable.promo_image_3);
            icon.setImageResource(R.drawable.tp_icon);
            title.setText(getString(R.string.title_planet));
            content.setText(getString(R.string.text_planet));
        }

        if ( count % PROMO_LIMIT == 1 )
        {
            header.setImageResource(R.drawable.promo_image_4);
            icon.setImageResource(R.drawable.hdr_icon);
            title.setText(getString(R.string.title_hdr));
            content.setText(getString(R.string.text_hdr));
        }

		// The counter is advanced on showing, not on clicking, so dismissing with no still moves
		// the rotation forward.
		count++;

		SharedPreferences.Editor editor = sharedPref.edit();

		editor.putInt("promo_count", count);

		// commit writes synchronously, so the new value is stored before any click reads it back.
		editor.commit();

		yes = (Button)view.findViewById(R.id.button_promo_dialog_yes);

		no = (Button)view.findViewById(R.id.button_promo_dialog_no);

		yes.setOnClickListener(listener);

		no.setOnClickListener(listener);

		yes.setPressed(true);

		// Removes the dialog's title bar so that only the inflated layout shows.
		getDialog().getWindow().requestFeature ( Window.FEATURE_NO_TITLE );

		return view;
	}
}
