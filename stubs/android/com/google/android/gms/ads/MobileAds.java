/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads).
 * This is a plain stand-in: the real SDK is not served by the package registry here and needs
 * Google's ad service. It has only the members the app calls, does no network work, and
 * answers every request with a local placeholder.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/** Entry point of the SDK. Initialization is local and always completes. */
public class MobileAds {

    private MobileAds() {
    }

    /**
     * Reports completion to {@code listener} on the main looper, as the real SDK does. A null
     * listener is allowed.
     */
    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null.");
        }
        if (listener == null) {
            return;
        }
        // The SDK's status also maps each adapter to its state; this one has no members.
        final InitializationStatus status = new InitializationStatus() {
        };
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationComplete(status);
            }
        });
    }
}
