package com.google.ads.mediation.admob;

/** Stand-in for AdMob's own mediation adapter; AppUtils only uses its class as the extras key. */
public final class AdMobAdapter {
}
