// Stand-in for the Appirater rate prompt (com.zemariamm.appirater.AppiraterBase): counts starts and,
// from the 5th start on, asks to rate the app until the user rates it or declines.
package com.zemariamm.appirater;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class AppiraterBase {
    public static final String PREFS = "appirater";
    public static final String KEY_LAUNCHES = "launches";
    public static final String KEY_RATED = "rated";
    public static final String KEY_DECLINED = "declined";
    public static final int LAUNCHES_UNTIL_PROMPT = 5;

    /** Counts this start; shows the prompt when it is due. */
    public static void checkAppiraterZ(final Activity activity) {
        final SharedPreferences prefs = activity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
        if (prefs.getBoolean(KEY_RATED, false) || prefs.getBoolean(KEY_DECLINED, false)) {
            return;
        }
        int launches = prefs.getInt(KEY_LAUNCHES, 0) + 1;
        prefs.edit().putInt(KEY_LAUNCHES, launches).commit();
        if (launches < LAUNCHES_UNTIL_PROMPT) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("Rate this app")
                .setMessage("If you enjoy this app, please take a moment to rate it. Thanks for your support!")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(KEY_RATED, true).commit();
                        Intent market = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getPackageName()));
                        try {
                            activity.startActivity(market);
                        } catch (ActivityNotFoundException e) {
                            // No store app on this device: nothing to open.
                        }
                    }
                })
                .setNeutralButton("Later", null)
                .setNegativeButton("No thanks", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(KEY_DECLINED, true).commit();
                    }
                })
                .show();
    }
}
