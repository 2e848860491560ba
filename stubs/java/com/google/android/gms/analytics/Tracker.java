// Stand-in for Google Analytics' tracker (com.google.android.gms.analytics.Tracker): sends nothing.
package com.google.android.gms.analytics;

public class Tracker {
    Tracker() {
    }
}
