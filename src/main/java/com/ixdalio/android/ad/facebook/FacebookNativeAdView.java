/*
 * Loads a Facebook native ad as soon as the view is constructed and renders it itself once the
 * view has a size. The constructor builds the NativeAd and starts loading, and the SDK callbacks
 * record analytics and report the outcome to the listener. When the view first gets a non-zero
 * size, showAd inflates a layout chosen by API level, fills it from the ad's fields, adds the
 * AdChoices badge and registers the layout for click tracking. Without a usable call-to-action it
 * reports a failure instead. pause and resume remove and restore that tracking, and destroy
 * releases the ad.
 */
package com.ixdalio.android.ad.facebook;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.R;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.NativeAdView;
import com.ixdalio.android.analytics.Analytics;

/**
 * Facebook NativeAd implementation
 */
public class FacebookNativeAdView extends NativeAdView {

    private String placementId;
    /**
     * Created once in init and never replaced; destroy() releases it but keeps the reference.
     */
    private NativeAd nativeAd;
    /**
     * Inflated ad layout; it stays null after the failure branch of showAd, so a later size change
     * calls showAd again.
     */
    private ViewGroup adView;
    /**
     * Created at most once, because showAd checks it for null first.
     */
    private AdChoicesView adChoicesView;

    public FacebookNativeAdView(Context context, String placementId) {
        super(context);
        if (AdFactory.LOG)
            Log.i("IDMOBILE", "FacebookNativeAdView: new instance, placementId="
                    + placementId);
        this.placementId = placementId;
        // init must follow the placementId assignment, because the NativeAd is built with it.
        init();
    }

    private void init() {
        // Test devices are registered before the NativeAd is created, and only when TEST_ADS is
        // on.
        if (AdFactory.TEST_ADS)
            Facebook.registerFacebookTestDevices();
        nativeAd = new NativeAd(getContext(), placementId);
        nativeAd.setAdListener(new AdListener() {

            @Override
            public void onError(Ad ad, AdError error) {
                if (AdFactory.LOG)
                    Log.e("IDMOBILE", "FacebookNativeAdView.onError: errorCode="
                            + error.getErrorCode() + " errorMessage="
                            + error.getErrorMessage());
                Analytics.getInstance(getContext()).onEvent(
                        "facebook-native-failed");
                if (listener != null)
                    listener.onAdFailedToLoad(error.getErrorCode(),
                            error.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (AdFactory.LOG)
                    Log.i("IDMOBILE", "FacebookNativeAdView.onAdLoaded: ad=" + ad
                            + " nativeAd=" + nativeAd + " listener=" + listener);
                Analytics.getInstance(getContext()).onEvent(
                        "facebook-native-loaded");
                // The loaded event is counted first, but only an ad identical to the current
                // nativeAd reaches the listener; a mismatch is only logged.
                if (ad != nativeAd) {
                    if (AdFactory.LOG)
                        Log.e("IDMOBILE", "FacebookNativeAdView.onAdLoaded: ad is different than nativeAd, ad=" + ad + " nativeAd=" + nativeAd);
                } else {
                    if (listener != null)
                        listener.onAdLoaded(FacebookNativeAdView.this);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                if (AdFactory.LOG)
                    Log.i("IDMOBILE", "FacebookNativeAdView.onAdClicked: ad=" + ad);
                Analytics.getInstance(getContext()).onEvent(
                        "facebook-native-clicked");
            }
        });
        nativeAd.loadAd();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (AdFactory.LOG)
            Log.i("IDMOBILE", "FacebookNativeAdView.onSizeChanged: w=" + w + " h=" + h + " oldw=" + oldw + " oldh=" + oldh);
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero width or height means the view has not been laid out yet; the adView check makes
        // a successful showAd happen once.
        if (h > 0 && w > 0 && adView == null) {
            showAd();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (AdFactory.LOG)
            Log.i("IDMOBILE", "ComboNativeAdView.onAttachedToWindow");
    }

    /**
     * Shows advertising panel
     */
    private void showAd() {
        if (AdFactory.LOG)
            Log.i("IDMOBILE", "FacebookNativeAdView.showAd: android.os.Build.VERSION.SDK_INT=" + Build.VERSION.SDK_INT);

        if (AdFactory.LOG)
            Log.v("IDMOBILE", "FacebookNativeAdView.showAd: getAdCallToAction=" + nativeAd.getAdCallToAction());

        String callToAction = nativeAd.getAdCallToAction();
        // Null, the empty string and the literal text "null" all count as a missing
        // call-to-action.
        if (callToAction != null && !"".equals(callToAction) && !"null".equals(callToAction)) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Below Honeycomb (API 11) the plain layout is used; otherwise the video layout, whose
            // media view can be a MediaView.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                if (AdFactory.LOG)
                    Log.v("IDMOBILE", "FacebookNativeAdView.showAd: " +
                            "view_facebook_native_ad");
                // This is passed as the parent only for layout params; attachToRoot is false, so
                // the addView below does the attaching.
                adView = (ViewGroup) inflater.inflate(
                        R.layout.view_facebook_native_ad, this, false);
            } else {
                if (AdFactory.LOG)
                    Log.v("IDMOBILE", "FacebookNativeAdView.showAd: " +
                            "view_facebook_video_native_ad");
                adView = (ViewGroup) inflater.inflate(
                        R.layout.view_facebook_video_native_ad, this, false);
            }

            addView(adView);

            // Both layouts must define these ids with these view types, because the results are
            // cast and used without null checks.
            ImageView nativeAdIcon = (ImageView) adView
                    .findViewById(R.id.native_ad_icon);
            TextView nativeAdTitle = (TextView) adView
                    .findViewById(R.id.native_ad_title);
            TextView nativeAdBody = (TextView) adView
                    .findViewById(R.id.native_ad_body);
            TextView nativeAdSocialContext = (TextView) adView
                    .findViewById(R.id.native_ad_social_context);
            Button nativeAdCallToAction = (Button) adView
                    .findViewById(R.id.native_ad_call_to_action);

            if (AdFactory.LOG)
                Log.v("IDMOBILE", "FacebookNativeAdView.showAd: getAdSocialContext=" + nativeAd.getAdSocialContext());

            nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
            nativeAdCallToAction.setText(callToAction);
            nativeAdTitle.setText(nativeAd.getAdTitle());
            nativeAdBody.setText(nativeAd.getAdBody());

            NativeAd.Image adIcon = nativeAd.getAdIcon();
            // The icon is fetched and shown by the SDK helper, not by this class.
            NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

            View nativeAdMedia = adView.findViewById(R.id.native_ad_media);

            if (AdFactory.LOG)
                Log.v("IDMOBILE", "FacebookNativeAdView.showAd: nativeAdMedia=" + nativeAdMedia);

            // native_ad_media is optional: a MediaView is given the ad for rich media, and any
            // other view is cast to ImageView and shown the cover image.
            if (nativeAdMedia != null) {
                if (nativeAdMedia instanceof MediaView) {
                    // Rich media MediaView
                    if (AdFactory.LOG)
                        Log.i("IDMOBILE", "FacebookNativeAdView.showAd: setting rich media");
                    MediaView media = (MediaView) nativeAdMedia;
                    media.setNativeAd(nativeAd);
                } else {
                    // Image media
                    if (AdFactory.LOG)
                        Log.i("IDMOBILE", "FacebookNativeAdView.showAd: setting image media");
                    ImageView imageMedia = (ImageView) nativeAdMedia;
                    NativeAd.Image adCoverImage = nativeAd.getAdCoverImage();
                    NativeAd.downloadAndDisplayImage(adCoverImage, imageMedia);
                }
            }

            if (adChoicesView == null) {
                // The layout must provide a FrameLayout with this id; the badge goes in at index
                // 0, before the frame's other children.
                FrameLayout frame = (FrameLayout) adView.findViewById(R.id.native_ad_adchoices);
                adChoicesView = new AdChoicesView(getContext(), nativeAd);
                frame.addView(adChoicesView, 0);
            }

            // Registers the whole layout, so taps anywhere on it count as ad interactions; pause()
            // and resume() undo and redo this.
            nativeAd.registerViewForInteraction(adView);

            Analytics.getInstance(getContext()).onEvent(
                    "facebook-native-shown");
        } else {
            Analytics.getInstance(getContext()).onEvent(
                    "facebook-native-null");
            // Error code 0 marks this local failure, and adView stays null.
            if (listener != null)
                listener.onAdFailedToLoad(0, "call-to-action is null");
        }
    }

    @Override
    public void destroy() {
        // Unregisters interaction tracking and destroys nativeAd. The views are kept.
        if (nativeAd != null) {
            // Tracking is removed from the view before the ad itself is destroyed.
            nativeAd.unregisterView();
            nativeAd.destroy();
        }
    }

    @Override
    public void resume() {
        // Nothing is registered until showAd has inflated the layout.
        if (nativeAd != null && adView != null)
            nativeAd.registerViewForInteraction(adView);
    }

    @Override
    public void pause() {
        if (nativeAd != null)
            nativeAd.unregisterView();
    }

    @Override
    public AdNetwork getAdNetwork() {
        return AdNetwork.FACEBOOK;
    }
}
