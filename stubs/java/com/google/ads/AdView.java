// Stand-in for the old AdMob SDK's banner view (com.google.ads.AdView): an empty view; an ad never loads.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {
    public AdView(Activity activity, AdSize adSize, String adUnitId) {
        super(activity);
    }

    /** Does nothing: no ad is ever fetched. */
    public void loadAd(AdRequest request) {
    }

    public void destroy() {
    }
}
