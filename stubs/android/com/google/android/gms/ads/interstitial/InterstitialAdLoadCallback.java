/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads).
 * This is a plain stand-in: the real SDK is not served by the package registry here and needs
 * Google's ad service. It has only the members the app calls, does no network work, and
 * answers every request with a local placeholder.
 */
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

/** Told the outcome of {@link InterstitialAd#load}. Both callbacks do nothing by default. */
public abstract class InterstitialAdLoadCallback {

    public InterstitialAdLoadCallback() {
    }

    public void onAdLoaded(InterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
