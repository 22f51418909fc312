/*
 * Stand-in for NativeAd of the Facebook Audience Network SDK, which no registry here serves. It
 * fetches nothing: a load is answered on the main looper, never inside the call. A loaded ad is a
 * plain placeholder: its title and call to action are the word "Ad", it has no text or image
 * besides, and its MediaView shows a grey "Ad" block.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import standin.sdk.AdPlaceholder;

public class NativeAd implements Ad {

    /**
     * An image of the ad. A stand-in ad has none.
     */
    public static class Image {
    }

    private AdListener listener;
    private boolean loaded = false;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AdPlaceholder.post(this, () -> {
            loaded = true;
            if (listener != null) {
                listener.onAdLoaded(this);
            }
        });
    }

    boolean isAdLoaded() {
        return loaded;
    }

    public String getAdTitle() {
        return loaded ? "Ad" : null;
    }

    public String getAdCallToAction() {
        return loaded ? "Ad" : null;
    }

    public String getAdBody() {
        return loaded ? "" : null;
    }

    public String getAdSocialContext() {
        return loaded ? "" : null;
    }

    public Image getAdIcon() {
        return null;
    }

    public Image getAdCoverImage() {
        return null;
    }

    /**
     * Nothing is downloaded: the view keeps what it shows.
     */
    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
    }

    public void registerViewForInteraction(View view) {
    }

    public void unregisterView() {
    }

    public void destroy() {
        AdPlaceholder.cancel(this);
    }
}
