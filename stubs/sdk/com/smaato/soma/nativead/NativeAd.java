/*
 * Stand-in for NativeAd of the Smaato SOMA SDK, which no registry here serves. It fetches nothing:
 * a load is answered on the main looper, never inside the call. A loaded ad is a plain
 * placeholder: its layout turns grey and its title and button show the word "Ad".
 */
package com.smaato.soma.nativead;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smaato.soma.AdListenerInterface;
import com.smaato.soma.AdSettings;
import com.smaato.soma.ReceivedBanner;
import com.smaato.soma.UserSettings;
import com.smaato.soma.exception.AdReceiveFailed;

import standin.sdk.AdPlaceholder;

public class NativeAd {

    private final AdSettings adSettings = new AdSettings();
    private final UserSettings userSettings = new UserSettings();
    private AdListenerInterface listener;
    private Button clickToActionButton;
    private TextView titleView;
    private RelativeLayout mainLayout;

    public NativeAd(Context context) {
    }

    public AdSettings getAdSettings() {
        return adSettings;
    }

    public UserSettings getUserSettings() {
        return userSettings;
    }

    public void setAdListener(AdListenerInterface listener) {
        this.listener = listener;
    }

    public NativeAd setClickToActionButton(Button button) {
        clickToActionButton = button;
        return this;
    }

    /**
     * In this stub the icon, main image and text views are ignored; the real SDK fills the views
     * it is given with the ad's content.
     */
    public NativeAd setIconImageView(ImageView imageView) {
        return this;
    }

    public NativeAd setMainImageView(ImageView imageView) {
        return this;
    }

    public NativeAd setTextView(TextView textView) {
        return this;
    }

    public NativeAd setTitleView(TextView textView) {
        titleView = textView;
        return this;
    }

    public void setMainLayout(RelativeLayout layout) {
        mainLayout = layout;
    }

    public void asyncLoadNewBanner() {
        final boolean noFill = AdSettings.NO_FILL;
        AdPlaceholder.post(this, () -> {
            if (!noFill) {
                if (mainLayout != null) {
                    mainLayout.setBackgroundColor(Color.GRAY);
                }
                if (titleView != null) {
                    titleView.setText("Ad");
                }
                if (clickToActionButton != null) {
                    clickToActionButton.setText("Ad");
                }
            }
            if (listener != null) {
                try {
                    // The downloader argument is always null in this stub, unlike the real SDK,
                    // which passes its downloader.
                    listener.onReceiveAd(null, new ReceivedBanner(noFill));
                } catch (AdReceiveFailed e) {
                    Log.e("NativeAd", "onReceiveAd failed", e);
                }
            }
        });
    }
}
