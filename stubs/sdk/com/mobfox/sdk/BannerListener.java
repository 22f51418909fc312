/*
 * Stand-in for BannerListener of the MobFox SDK, which no registry here serves.
 */
package com.mobfox.sdk;

import android.view.View;

import org.json.JSONArray;

public interface BannerListener {

    void onBannerError(View banner, Exception e);

    void onBannerLoaded(View banner);

    void onBannerClosed(View banner);

    void onBannerFinished();

    void onBannerClicked(View banner);

    boolean onCustomEvent(JSONArray parameters);
}
