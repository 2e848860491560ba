// Stand-in for Google Mobile Ads' full-screen ad (com.google.android.gms.ads.InterstitialAd): it never loads, so it never shows.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /** Does nothing: no ad is ever fetched. */
    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    /** Does nothing: there is never a loaded ad to show. */
    public void show() {
    }
}
