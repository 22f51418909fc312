/*
 * Shows a banner ad by loading a server-built HTML page into a transparent WebView, which sits
 * inside a vertical LinearLayout that fills this view. The constructor stores the product, place
 * and language values and builds the view tree. load() then turns those values into a query string
 * and starts the page load. The WebViewClient reports the outcome to the listener: an error sets
 * loadFailed and reports a failure, and a finished page with no earlier error reports a load. Taps
 * on links never navigate inside the web view, and prefixed links are handed to an outside app.
 * destroy() tears down the web view, so load() must not be called after it.
 */
package com.ixdalio.android.ad.mogoads;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.BannerAdView;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.util.AppUtil;

public class MogoadsBannerAdView extends BannerAdView {

	private WebView webView;

    /**
     * Set by onReceivedError and cleared at the start of each load(). onPageFinished checks it
     * because the web view still reports a finished page after an error, and that page must not
     * count as a load.
     */
    private boolean loadFailed;

    private int productId;
    private int placeId;
    private String language;

    public MogoadsBannerAdView(Activity activity, int productId, int placeId, String language) {
        super(activity);
        this.productId = productId;
        this.placeId = placeId;
        this.language = language;

        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "MogoadsBannerAdView: new instance");
        }

        // Do that to initialize
        init();
    }

    @Override
    public String getAdId() {
        return "mogoads";
    }

	/**
	 * Builds the view tree once: this view and the inner LinearLayout both fill their parent, and
	 * the WebView fills the LinearLayout. It must run before load(), which uses webView.
	 */
	private void init() {

        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "MogoadsBannerAdView.init");
        }

        this.setLayoutParams(
                new RelativeLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));

        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setLayoutParams(
                new RelativeLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        webView = new WebView(getContext());
		webView.setLayoutParams(new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // Fully transparent, so the host layout shows through until the ad draws.
        webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (AdFactory.LOG) {
                    Log.i("IDMOBILE",
                            "MogoadsBannerAdView.shouldOverrideUrlLoading: view=" + view + " url=" + url);
                }

                // External links are opened outside the web view
                if(url.contains("mogo:extlink:")) {

                    String externalUrl = url.substring("mogo:extlink:".length());
                    if (AdFactory.LOG) {
                        Log.d("IDMOBILE",
                                "MogoadsBannerAdView.shouldOverrideUrlLoading: externalUrl=" + externalUrl);
                    }

                    // A browsable VIEW intent with no fixed component lets the system pick any app
                    // that handles the URL, and it is started in a new task.
                    Intent i=new Intent(android.content.Intent.ACTION_VIEW);
                    i.addCategory(Intent.CATEGORY_BROWSABLE);
                    i.setComponent(null);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.setData(Uri.parse(externalUrl));

                    // If no app handles the URL, the tap is only logged and the banner stays as it
                    // is.
                    try {
                        getContext().startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        Log.w("IDMOBILE", "MogoadsBannerAdView.shouldOverrideUrlLoading: no activity for " + externalUrl, e);
                    }

                }
                // Returning true for every URL keeps the web view on the ad page; URLs without the
                // prefix are simply dropped.
                return true;
            }

             @Override
             public void onPageFinished(WebView view, String url) {
                 if (AdFactory.LOG) {
                     Log.i("IDMOBILE",
                             "MogoadsBannerAdView.onPageFinished: view=" + view + " url=" + url);
                 }

                 // An earlier onReceivedError already reported a failure for this load, so no
                 // loaded event or callback follows.
                 if (loadFailed) {
                     return;
                 }

                 Analytics.getInstance(getContext()).onEvent("mogoads-banner-loaded");

                 webView.setVisibility(View.VISIBLE);
                 // The listener may be unset, so each report is guarded by a null check.
                 if (listener != null) {
                     listener.onAdLoaded(MogoadsBannerAdView.this);
                 }
             }

             @Override
             public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                 if (AdFactory.LOG) {
                     Log.e("IDMOBILE",
                             "MogoadsBannerAdView.onReceivedError: errorCode=" + errorCode
                                     + " description=" + description
                                     + " failingUrl=" + failingUrl);
                 }

                 super.onReceivedError(view, errorCode, description, failingUrl);

                 // Set before notifying so that the finished-page callback the web view still
                 // sends afterwards is ignored.
                 loadFailed = true;

                 Analytics.getInstance(getContext()).onEvent("mogoads-banner-failed");
                 if (listener != null) {
                     // The error code is passed through unchanged and the failing URL is appended
                     // to the description, e.g. "host lookup | failingUrl=X".
                     listener.onAdFailedToLoad(
                             errorCode, description + " | failingUrl=" + failingUrl);
                 }
             }
         });
		
		linearLayout.addView(webView);
        addView(linearLayout);
	}

	@Override
	public void destroy() {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "MogoadsBannerAdView.destroy: wv=" + webView);
        }

        // The null check lets destroy() run more than once. The web view is destroyed before it is
        // removed from the hierarchy and dropped.
        if (webView != null) {
			webView.destroy();
            removeAllViews();
			webView = null;
		}
		
		language = null;
		// -1 marks the ids as cleared.
		productId = -1;
		placeId = -1;
	}

	/**
	 * Both lifecycle hooks do nothing, so the web view is neither paused nor resumed along with
	 * the host.
	 */
	@Override
	public void resume() {
	}

	@Override
	public void pause() {
	}

    @Override
    public AdNetwork getAdNetwork() {
        return AdNetwork.MOGOADS;
    }

	@Override
	public void load() {

		// Builds e.g. BASE_URL?prod_id=12&sub_prod=3&plateform=2&version=1.4&lang=fr from the
		// constructor values and the app's version name, appending each value as it is.
		StringBuilder url = new StringBuilder(BASE_URL);
		url.append("?prod_id=").append(productId);
		url.append("&sub_prod=").append(placeId);
		url.append("&plateform=").append(PLATEFORM_ANDROID);
		url.append("&version=").append(AppUtil.getVersionName(getContext()));
		url.append("&lang=").append(language);
		
		if (AdFactory.LOG) {
			Log.d("IDMOBILE", "MogoadsBannerAdView.load: url=" + url);
		}
		
		// Cleared before loading so that a failure from a previous load doesn't hide this load's
		// result.
		loadFailed = false;
		webView.loadUrl(url.toString());

        Analytics.getInstance(getContext()).onEvent("mogoads-banner-loading");
	}
	
	private static final String BASE_URL = "https://www.adserver.example/webapps/webapps_banner.php";

    /**
     * Sent as the plateform parameter in every request URL.
     */
    private static final int PLATEFORM_ANDROID = 2;

}
