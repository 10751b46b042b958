/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads).
 * This is a plain stand-in: the real SDK is not served by the package registry here and needs
 * Google's ad service. It has only the members the app calls, does no network work, and
 * answers every request with a local placeholder.
 */
package com.google.android.gms.ads;

/** Error given to load callbacks. The stand-in never fails a load, but callers may build one. */
public final class LoadAdError extends AdError {

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
