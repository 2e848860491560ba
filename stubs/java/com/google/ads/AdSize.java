// Stand-in for the old AdMob SDK's banner sizes (com.google.ads.AdSize).
package com.google.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
