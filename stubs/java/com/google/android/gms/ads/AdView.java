// Stand-in for Google Mobile Ads' banner view (com.google.android.gms.ads.AdView): an empty layout; an ad never loads.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    /** Used when a layout declares the banner. */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    /** Does nothing: no ad is ever fetched. */
    public void loadAd(AdRequest request) {
    }

    public void destroy() {
    }
}
