/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads).
 * This is a plain stand-in: the real SDK is not served by the package registry here and needs
 * Google's ad service. It has only the members the app calls, does no network work, and
 * answers every request with a local placeholder.
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * A full-screen ad. load() answers on the main looper with a placeholder ad. Its show() opens no
 * screen: it posts onAdShowedFullScreenContent then onAdDismissedFullScreenContent to the
 * callback. A second show() of the same ad reports onAdFailedToShowFullScreenContent.
 */
public abstract class InterstitialAd {

    public InterstitialAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest,
            final InterstitialAdLoadCallback loadCallback) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null.");
        }
        if (adUnitId == null) {
            throw new IllegalArgumentException("AdUnitId cannot be null.");
        }
        if (adRequest == null) {
            throw new IllegalArgumentException("AdRequest cannot be null.");
        }
        if (loadCallback == null) {
            throw new IllegalArgumentException("LoadCallback cannot be null.");
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Every load succeeds here; the SDK may call onAdFailedToLoad instead, for example
                // when there is no fill or no network.
                loadCallback.onAdLoaded(new SampleInterstitialAd());
            }
        });
    }

    public abstract FullScreenContentCallback getFullScreenContentCallback();

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    public abstract void show(Activity activity);

    /** The placeholder handed out by load(). */
    private static final class SampleInterstitialAd extends InterstitialAd {
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private FullScreenContentCallback callback;
        private boolean shown;

        @Override
        public FullScreenContentCallback getFullScreenContentCallback() {
            return callback;
        }

        @Override
        public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            this.callback = callback;
        }

        @Override
        public void show(Activity activity) {
            final boolean alreadyShown = shown;
            shown = true;
            // The activity is ignored and nothing appears; the SDK opens the ad full screen and
            // reports dismissal only when the user closes it.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    FullScreenContentCallback cb = callback;
                    if (cb == null) {
                        return;
                    }
                    if (alreadyShown) {
                        cb.onAdFailedToShowFullScreenContent(new AdError(
                                1, "The ad has already been shown.", AdError.UNDEFINED_DOMAIN));
                        return;
                    }
                    cb.onAdShowedFullScreenContent();
                    cb.onAdDismissedFullScreenContent();
                }
            });
        }
    }
}
