/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads).
 * This is a plain stand-in: the real SDK is not served by the package registry here and needs
 * Google's ad service. It has only the members the app calls, does no network work, and
 * answers every request with a local placeholder.
 */
package com.google.android.gms.ads;

/** Error reported by the SDK. The app only passes it around; it reads no member of it. */
public class AdError {

    /** Domain of errors raised by this stand-in. */
    public static final String UNDEFINED_DOMAIN = "undefined";

    /**
     * Unlike the SDK's AdError, no getCode, getMessage or getDomain.
     */
    private final int code;
    private final String message;
    private final String domain;

    public AdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    @Override
    public String toString() {
        return "AdError{code=" + code + ", message=" + message + ", domain=" + domain + "}";
    }
}
