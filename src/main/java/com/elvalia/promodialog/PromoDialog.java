/*
 * Shows a dialog that advertises one of four apps in rotation, using a counter stored under
 * "promo_count" in the default shared preferences. NewAppsFragment uses the same key, so showing
 * either dialog advances both rotations. onCreateView fills a banner image, an icon and two texts
 * for the app at counter modulo PROMO_LIMIT, then saves the counter plus one. The click listener
 * relies on that saved value and subtracts one to recover the index shown. Pressing the banner,
 * the icon or the yes button opens that app's store page, and the no button only dismisses the
 * dialog.
 */
package com.elvalia.promodialog;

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
     * Size of the rotation; the four ID constants below cover the remainders 0 to 3, so any
     * non-negative counter matches exactly one of them.
     */
    final int PROMO_LIMIT = 4;

    Context context;
    final int CLONE_ID = 2;
    final int TP_ID = 1;
    final int HDRFX_ID = 0;
    final int COLORS_ID = 3;

    Button yes, no;

    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // R.id values are not constants in a library module, so no switch here
            if (id == R.id.imageView1 || id == R.id.imageView2
                    || id == R.id.button_promo_dialog_yes) {
                    // Default target, kept only when no branch below matches: a stored counter of
                    // 0 gives promoID -1, Java's -1 % 4 is -1, and none of the IDs equals it.
                    Intent goToMarket = new Intent( Intent.ACTION_VIEW,
                            Uri.parse( "market://details?id=com.example.hdrcamera"));
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                    int promoID = prefs.getInt("promo_count", 0) ;

                    // Undo the increment made in onCreateView so the link matches what was shown:
                    // stored 3 becomes 2, and 2 % 4 is CLONE_ID, so the clone page opens.
                    promoID -= 1;

                    if ( promoID%PROMO_LIMIT == CLONE_ID )
                        goToMarket = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.example.clone"));

                    if ( promoID%PROMO_LIMIT == COLORS_ID )
                        goToMarket = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.example.colorsplasheffect.pro"));

                    if ( promoID%PROMO_LIMIT == HDRFX_ID )
                        goToMarket = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.example.hdr"));

                    if ( promoID%PROMO_LIMIT == TP_ID )
                        goToMarket = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.example.tinyplanet"));
                    context.startActivity(goToMarket);
                    dismiss();
            } else if (id == R.id.button_promo_dialog_no) {
                    dismiss();
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {



        View v = inflater.inflate(R.layout.dialog_promo, container);
        context = getActivity();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int promoID = prefs.getInt("promo_count", 0) ;

        ImageView promoImageView = (ImageView)  v.findViewById(R.id.imageView1);
        ImageView promoImageViewIcon = (ImageView)  v.findViewById(R.id.imageView2);

        TextView textTitle = (TextView)  v.findViewById(R.id.textView_title);
        TextView textDesc = (TextView)  v.findViewById(R.id.textView_message);

        // Banner and icon share the buttons' listener, so tapping either picture acts like the yes
        // button.
        promoImageView.setOnClickListener(listener);
        promoImageViewIcon.setOnClickListener(listener);

        // For example, when nothing is stored yet the counter reads 0, and 0 % 4 is HDRFX_ID, so
        // the HDR banner, icon and texts are shown and 1 is saved.
        if ( promoID%PROMO_LIMIT == CLONE_ID  ) {
            promoImageView.setImageResource(R.drawable.promo_image);
            promoImageViewIcon.setImageResource(R.drawable.clone_icon);

            textTitle.setText((getString(R.string.title_clone)));
            textDesc.setText((getString(R.string.text_clone)));
        }

        else if (  promoID%PROMO_LIMIT == COLORS_ID  ) {
            promoImageView.setImageResource(R.drawable.promo_image_2);
            promoImageViewIcon.setImageResource(R.drawable.cs_icon);

            textTitle.setText((getString(R.string.title_splash)));
            textDesc.setText((getString(R.string.text_splash)));
        }

        if (  promoID%PROMO_LIMIT == TP_ID  ) {
            promoImageView.setImageResource(R.drawable.promo_image_3);
            promoImageViewIcon.setImageResource(R.drawable.tp_icon);

            textTitle.setText((getString(R.string.title_planet)));
            textDesc.setText((getString(R.string.text_planet)));
        }

        if (  promoID%PROMO_LIMIT == HDRFX_ID   ) {
            promoImageView.setImageResource(R.drawable.promo_image_4);
            promoImageViewIcon.setImageResource(R.drawable.hdr_icon);

            textTitle.setText((getString(R.string.title_hdr)));
            textDesc.setText((getString(R.string.text_hdr)));
        }


        // Saved synchronously with commit so the next dialog shows the next app in the cycle and
        // onClick can step back to this one.
        promoID+=1;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("promo_count", promoID);
        editor.commit();

        yes = (Button) v.findViewById(R.id.button_promo_dialog_yes);
        no = (Button) v.findViewById(R.id.button_promo_dialog_no);

        yes.setOnClickListener(listener);
        no.setOnClickListener(listener);

        yes.setPressed(true);

        // Must be requested before the dialog window receives its content, which the
        // DialogFragment sets after this method returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return v;
    }

}
