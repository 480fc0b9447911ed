package com.google.ads.consent;

/** Stand-in for the Google consent SDK's ConsentStatus: the user's choice of ad personalisation. */
public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
