/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads).
 * This is a plain stand-in: the real SDK is not served by the package registry here and needs
 * Google's ad service. It has only the members the app calls, does no network work, and
 * answers every request with a local placeholder.
 */
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.MediaContent;

/** Shows the main media of a native ad. The placeholder ad has no media to draw. */
public class MediaView extends FrameLayout {

    private MediaContent mediaContent;

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * This only keeps the content; the SDK's MediaView renders its image or video.
     */
    public void setMediaContent(MediaContent mediaContent) {
        this.mediaContent = mediaContent;
    }
}
