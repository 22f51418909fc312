/*
 * Shows one ad in a WebView of a fixed size. The constructor converts the requested dp size to
 * pixels, builds the WebView through Leadbolt.getNewWebView with this view as the ad passed to the
 * listener, and centers it. Nothing is fetched until load() writes a small HTML page holding the
 * ad network's script tag for the section id. pause and resume only toggle the WebView's enabled
 * state, and after destroy they skip the released WebView.
 */
package com.ixdalio.android.ad.leadbolt;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdListener;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.AdViewConfiguration;
import com.ixdalio.android.ad.common.BannerAdView;

public class LeadboltHtmlFixedBannerAdView extends BannerAdView {

    private WebView webview;
    private String sectionId;

    public LeadboltHtmlFixedBannerAdView(Context context, String sectionId, int minWidth, int minHeight, String bannerName, AdListener adListener) {
        super(context);

        if (AdFactory.LOG)
            Log.i("IDMOBILE", "LeadboltHtmlFixedBannerAdView.new: adWidth=" + minWidth + " adHeight=" + minHeight);

        // Initial value
        webview = null;
        this.sectionId = sectionId;

        // Create
        String name = bannerName;
        if (name == null || "".equals(name)) {
            name = "banner";
        }
        double density = getResources().getDisplayMetrics().density;

        // A size of 0 means fill the parent. Otherwise the pixel size is dp times density; for
        // example, 320 dp at density 1.5 gives 480 px.
        int widthPx = (minWidth==0) ? RelativeLayout.LayoutParams.FILL_PARENT : (int) Math.round(minWidth * density);
        int heightPx = (minHeight==0) ? RelativeLayout.LayoutParams.FILL_PARENT : (int) Math.round(minHeight * density);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(widthPx,  heightPx);

        // Passes this view as the Ad, so onAdLoaded reports this view.
        webview = Leadbolt.getNewWebView(context, this, name, adListener);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        webview.setLayoutParams(params);
        // Transparent, so nothing opaque shows before the ad content arrives.
        webview.setBackgroundColor(Color.TRANSPARENT);

        setGravity(Gravity.CENTER);
        addView(webview);
    }

    /**
     * Ignored, because the size is fixed at construction.
     */
    public void addAdViewConfiguration(AdViewConfiguration adViewConfiguration) {
        //no-op
    }

    @Override
    public void load() {
        if (AdFactory.LOG)
            Log.i("IDMOBILE", "LeadboltHtmlFixedBannerAdView.load: sectionId=" + sectionId);
        String htmlString = "<html><body style='margin:0;padding:0;'>";
        // The page body holds only this script tag with zeroed margins, so whatever the script
        // loads sits flush in the WebView and triggers the client's post-finish resource check.
        htmlString += "<script type=\"text/javascript\" src=\"https://ad.leadbolt.net/show_app_ad.js?section_id=" + sectionId + "\"></script>";
        htmlString += "</body></html>";
        if (AdFactory.LOG)
            Log.i("IDMOBILE", "LeadboltHtmlFixedBannerAdView.doLoad: sectionId=" + sectionId + " webview=" + webview + " htmlString=" + htmlString);
        // load as HTML
        webview.loadData(htmlString, "text/html", "UTF-8");
    }

    @Override
    public AdNetwork getAdNetwork() {
        return AdNetwork.LEADBOLT;
    }

    @Override
    public void destroy() {
        if (AdFactory.LOG)
            Log.i("IDMOBILE", "LeadboltHtmlFixedBannerAdView.destroy: webview=" + webview);
        if (webview != null) {
            // Disabled and detached before being destroyed. Nulling the field makes pause, resume
            // and a repeated destroy skip it.
            webview.setEnabled(false);
            removeAllViews();
            webview.destroy();
            webview = null;
        }
        sectionId = null;
    }

    @Override
    public void resume() {
        if (AdFactory.LOG)
            Log.i("IDMOBILE", "LeadboltHtmlFixedBannerAdView.resume: webview=" + webview);
        if (webview != null) {
            webview.setEnabled(true);
        }
    }

    @Override
    public void pause() {
        if (AdFactory.LOG)
            Log.i("IDMOBILE", "LeadboltHtmlFixedBannerAdView.pause: webview=" + webview);
        if (webview != null) {
            webview.setEnabled(false);
        }
    }

    @Override
    public String getAdId() {
        return sectionId;
    }

}
