/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads).
 * This is a plain stand-in: the real SDK is not served by the package registry here and needs
 * Google's ad service. It has only the members the app calls, does no network work, and
 * answers every request with a local placeholder.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

/**
 * Loads native ads. loadAd() answers on the main looper with a placeholder {@link NativeAd}
 * (headline "Sample ad", a body, call to action "Learn more" and a plain icon).
 */
public class AdLoader {

    private final Context context;
    private final String adUnitId;
    private final NativeAd.OnNativeAdLoadedListener nativeAdListener;
    private final AdListener adListener;
    private final NativeAdOptions nativeAdOptions;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    AdLoader(Builder builder) {
        this.context = builder.context;
        this.adUnitId = builder.adUnitId;
        this.nativeAdListener = builder.nativeAdListener;
        this.adListener = builder.adListener;
        this.nativeAdOptions = builder.nativeAdOptions;
    }

    /**
     * Unlike the real SDK, which requests an ad for the unit id over the network and can report
     * failure through AdListener.onAdFailedToLoad, this stub ignores the request, unit id and
     * native ad options, never calls the AdListener, and always hands the native ad listener a
     * placeholder on a later main-looper pass.
     */
    public void loadAd(AdRequest request) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (nativeAdListener != null) {
                    nativeAdListener.onNativeAdLoaded(new SampleNativeAd());
                }
            }
        });
    }

    /** The placeholder ad handed to {@link NativeAd.OnNativeAdLoadedListener}. */
    private static final class SampleNativeAd extends NativeAd {
        private final VideoController videoController = new VideoController();
        private final MediaContent mediaContent = new MediaContent() {
            @Override
            public boolean hasVideoContent() {
                return false;
            }

            @Override
            public VideoController getVideoController() {
                return videoController;
            }
        };
        private final Image icon = new Image() {
            private final Drawable drawable = new ColorDrawable(Color.LTGRAY);

            @Override
            public Drawable getDrawable() {
                return drawable;
            }
        };
        private boolean destroyed;

        /**
         * Fixed text, unlike the real SDK, whose native ad fields come from the served ad.
         */
        @Override
        public String getHeadline() {
            return "Sample ad";
        }

        @Override
        public String getBody() {
            return "This is a placeholder ad. No ad service is contacted.";
        }

        @Override
        public String getCallToAction() {
            return "Learn more";
        }

        @Override
        public Image getIcon() {
            return icon;
        }

        @Override
        public String getPrice() {
            return null;
        }

        @Override
        public String getStore() {
            return null;
        }

        @Override
        public Double getStarRating() {
            return null;
        }

        @Override
        public String getAdvertiser() {
            return null;
        }

        @Override
        public MediaContent getMediaContent() {
            return destroyed ? null : mediaContent;
        }

        @Override
        public void destroy() {
            destroyed = true;
        }
    }

    public static class Builder {
        private final Context context;
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener nativeAdListener;
        private AdListener adListener;
        private NativeAdOptions nativeAdOptions;

        public Builder(Context context, String adUnitId) {
            if (context == null) {
                throw new IllegalArgumentException("context cannot be null");
            }
            this.context = context;
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            this.nativeAdListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            this.nativeAdOptions = options;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
