package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for AdMob's full-screen ad (InterstitialAd). No ad network is reached, so an ad never
 * finishes loading and show has nothing to show.
 */
public class InterstitialAd {

    public final Context context;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
