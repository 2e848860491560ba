/*
 * Shows a dialog that promotes one of two apps in turn, using an integer counter stored under
 * "promo_count" in the default shared preferences. onCreateView reads the counter, picks the image
 * and texts from the counter modulo PROMO_LIMIT, then stores the counter plus one. The click
 * listener later reads the stored value back and subtracts one to recover the index that was
 * shown, so it depends on onCreateView having saved the counter first. The image or yes button
 * opens the matching store page and dismisses the dialog, while the no button only dismisses it.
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

public class NewAppsFragment extends DialogFragment {

    /**
     * Number of apps in the rotation; the counter modulo this value is compared with MIRROR_ID and
     * RUSH_ID.
     */
    final int PROMO_LIMIT = 2;

    Context context;
    final int MIRROR_ID = 0;
    final int RUSH_ID = 1;
    Button yes, no;
    /**
     * Alternative images for the first app; the counter modulo the array length picks one, and
     * since that branch runs only for even counters, counters 0, 2 and 4 pick indices 0, 2 and 1.
     */
    final int[] mirrorIdArray = new int[] {
            R.drawable.promo_mirror_1 , R.drawable.promo_mirror_2 ,R.drawable.promo_mirror_3
    };
    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // R.id values are not constants in a library module, so no switch here
            if (id == R.id.imageView1 || id == R.id.imageView2
                    || id == R.id.button_promo_dialog_yes) {
                    Intent goToMarket = null;
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                    int promoID = prefs.getInt("promo_count", 1) ;

                    // The counter was already advanced when the view was built, so subtracting one
                    // gives the index on screen: stored 1 becomes 0, and 0 % 2 is MIRROR_ID, so
                    // the first store page opens.
                    promoID -= 1;

                    if ( promoID%PROMO_LIMIT == MIRROR_ID )
                        goToMarket = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.example.mirror"));

                    if ( promoID%PROMO_LIMIT == RUSH_ID )
                        goToMarket = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.example.rush"));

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



        View v = inflater.inflate(R.layout.fragment_newapps, container);
        context = getActivity();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int promoID = prefs.getInt("promo_count", 0) ;

        ImageView promoImageView = (ImageView)  v.findViewById(R.id.imageView1);
        TextView textTitle = (TextView)  v.findViewById(R.id.textView_title);
        TextView textDesc = (TextView)  v.findViewById(R.id.textView_message);

        promoImageView.setOnClickListener(listener);

        if ( promoID%PROMO_LIMIT == MIRROR_ID  ) {
            promoImageView.setImageResource(mirrorIdArray[promoID % mirrorIdArray.length]);
            textTitle.setText((getString(R.string.title_mirror_image)));
            textDesc.setText((getString(R.string.text_mirror_image)));
        }

        else if (  promoID%PROMO_LIMIT == RUSH_ID   ) {
            promoImageView.setImageResource(R.drawable.promo_rush);
            textTitle.setText((getString(R.string.title_rush)));
            textDesc.setText((getString(R.string.text_rush)));
        }


        // Advance and save synchronously so the next showing picks the other app and the click
        // handler can step back to this one.
        promoID+=1;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("promo_count", promoID);
        editor.commit();

        yes = (Button) v.findViewById(R.id.button_promo_dialog_yes);
        no = (Button) v.findViewById(R.id.button_promo_dialog_no);

        yes.setOnClickListener(listener);
        no.setOnClickListener(listener);

        yes.setPressed(true);

        // Window features must be requested before the dialog's content is set, and the
        // DialogFragment sets it after this method returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return v;
    }

}
