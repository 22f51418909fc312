/*
 * Builds a WebView that hosts an HTML ad and reports the result to an AdListener and to analytics
 * events tagged with the given name. The WebViewClient records when the page starts loading. When
 * the page finishes, a background thread polls once per second until either a resource loads after
 * that point or ten seconds have passed since the start, then posts success or failure to the
 * view's UI thread. A WebView error reports failure directly, and a per-client listenerCalled flag
 * lets only the first outcome reach the listener. The chrome client counts new-window requests as
 * clicks and hands each one a fresh WebView.
 */
package com.ixdalio.android.ad.leadbolt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.Ad;
import com.ixdalio.android.ad.common.AdListener;
import com.ixdalio.android.analytics.Analytics;

public class Leadbolt {

    /**
     * Ten seconds, measured from the last onPageStarted, after which the polling thread stops
     * waiting for a resource and reports failure.
     */
    private static final long TIMEOUT = 10 * 1000;

    /**
     * JavaScript is needed because the ad arrives as a script tag. Multiple-window support sends
     * the page's window.open calls to onCreateWindow below.
     */
    @SuppressLint("SetJavaScriptEnabled")
    static WebView getNewWebView(final Context context, final Ad ad, final String name, final AdListener listener) {
        final WebView webview = new WebView(context);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setSupportMultipleWindows(true);

        // WebViewClient
        webview.setWebViewClient(new WebViewClient() {

            // Written on the UI thread and read by the polling thread, hence volatile. If it is
            // still 0 when a poll starts, the deadline is long past and failure is reported at
            // once.
            private volatile long startTime = 0;

            private boolean pageFinished = false;
            // Becomes true only for a resource loaded after onPageFinished, and this is the sole
            // success signal the polling thread checks.
            private volatile boolean resourceLoaded = false;

            // All reads and writes that guard the listener call happen on the UI thread. The
            // posted runnables check it again because the polling thread's earlier check can be
            // stale by the time they run.
            private boolean listenerCalled = false;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (AdFactory.LOG)
                    Log.i("IDMOBILE", "LeadboltHtmlFixedBannerAdView.onPageStarted");
                // Every page start resets the deadline, so the loadUrl in
                // shouldOverrideUrlLoading, or a second load(), restarts the ten-second window.
                startTime = System.currentTimeMillis();
                Analytics.getInstance(context).onEvent("leadbolt-" + name + "-loading");
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (AdFactory.LOG)
                    Log.i("IDMOBILE", "LeadboltHtmlFixedBannerAdView.shouldOverrideUrlLoading: view=" + view + " url=" + url);
                // Loads every navigation in this same WebView and returns true to mark it handled.
                // This starts a new page and so a new deadline.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (AdFactory.LOG)
                    Log.i("IDMOBILE", "LeadboltHtmlFixedBannerAdView.onPageFinished: view=" + view + " url=" + url);
                // From here on, resource loads count toward resourceLoaded. Each onPageFinished
                // call starts its own polling thread, and listenerCalled keeps duplicate threads
                // from notifying twice.
                pageFinished = true;

                // detect errors in ad, basically add a default delay and check on errors
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // Sleeping in one-second steps means success is noticed up to a second
                        // late. For example, with the start at t=0, the finish at t=2s and no
                        // later resource, the loop ends near t=10s and failure follows. An
                        // interrupt is only logged and the loop continues.
                        while (!resourceLoaded && System.currentTimeMillis() < (startTime + TIMEOUT)) {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                if (AdFactory.LOG)
                                    Log.e("IDMOBILE", "LeadboltHtmlFixedBannerAdView: InterruptedException", e);
                            }
                        }
                        if (AdFactory.LOG)
                            Log.i("IDMOBILE", "LeadboltHtmlFixedBannerAdView.onPageFinished.run: resourceLoaded=" + resourceLoaded + " listener=" + listener);
                        if (resourceLoaded) {
                            if (AdFactory.LOG)
                                Log.e("IDMOBILE", "LeadboltHtmlFixedBannerAdView.onPageFinished.run: AD LOADED, listener=" + listener);
                            // The analytics event is sent by every polling thread that reaches
                            // here, even when the listener was already notified.
                            Analytics.getInstance(context).onEvent("leadbolt-" + name + "-loaded");
                            if (listener != null && !listenerCalled) {
                                // The listener call is posted to the WebView's thread because this
                                // code runs on the polling thread.
                                webview.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (listenerCalled)
                                            return;
                                        listenerCalled = true;
                                        listener.onAdLoaded(ad);
                                    }

                                });
                            }
                        }
                        else {
                            if (AdFactory.LOG)
                                Log.e("IDMOBILE", "LeadboltHtmlFixedBannerAdView.onPageFinished.run: FAILURE, listener=" + listener);
                            Analytics.getInstance(context).onEvent("leadbolt-" + name + "-failed");
                            if (listener != null && !listenerCalled) {
                                webview.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (listenerCalled)
                                            return;
                                        listenerCalled = true;
                                        // A timeout failure carries code 0 and a null description,
                                        // unlike onReceivedError, which passes on the WebView's
                                        // values.
                                        listener.onAdFailedToLoad(0, null);
                                    }

                                });
                            }
                        }
                    }


                }).start();
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (AdFactory.LOG)
                    Log.e("IDMOBILE",
                            "LeadboltHtmlFixedBannerAdView.onReceivedError: errorCode=" + errorCode + " description=" + description + " failingUrl=" + failingUrl + " listener=" + listener);
                Analytics.getInstance(context).onEvent("leadbolt-" + name + "-failed");
                if (listener != null && !listenerCalled) {
                    // Called directly because WebViewClient callbacks run on the UI thread.
                    // Setting the flag first makes any later posted runnable return early.
                    listenerCalled = true;
                    listener.onAdFailedToLoad(errorCode, description);
                }
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                if (AdFactory.LOG)
                    Log.i("IDMOBILE", "LeadboltHtmlFixedBannerAdView.onLoadResource: url=" + url);
                // Loads that happen before the page finishes, such as the script tag itself, are
                // ignored.
                if (pageFinished) {
                    resourceLoaded = true;
                }
                super.onLoadResource(view, url);
            }

        });
        // WebViewChromeClient
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
                if (AdFactory.LOG)
                    Log.i("IDMOBILE", "LeadboltHtmlFixedBannerAdView.onCreateWindow: view=" + view + " dialog=" + dialog + " userGesture=" + userGesture + " view.getUrl="
                            + view.getUrl()
                            );

                Analytics.getInstance(context).onEvent("leadbolt-" + name + "-clicked");

                // The new WebView gets no client and is added to no layout. The transport hands it
                // to the requesting page, sendToTarget completes the request, and returning true
                // reports that a window was supplied.
                WebView newWebView = new WebView(context);
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();
                return true;
            }
        });
        return webview;
    }

}
