/*
 * Wraps the Presage SDK as a one-shot interstitial ad. load() fetches nothing: on the UI thread it
 * starts the shared Presage instance once per process and reports the ad as loaded straight away.
 * show() takes effect once. It runs loadAndShow() on a new thread, which asks Presage for an
 * interstitial and turns each SDK callback into an analytics event and, where relevant, a listener
 * call posted to the UI thread through runOnUiThread(). destroy() only sets cancelled, which is
 * checked before each listener call. A shown instance can't be loaded again, so a new one is
 * needed.
 */
package com.ixdalio.android.ad.ogury;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ixdalio.android.ad.common.AdListener;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.InterstitialAd;
import com.ixdalio.android.analytics.Analytics;

import io.presage.Presage;
import io.presage.utils.IADHandler;

public class OguryInterstitialAd extends InterstitialAd {

    /**
     * Stores the listener that the load and show callbacks report to; nothing starts until load()
     * or show() is called.
     */
    public OguryInterstitialAd(Context baseContext, String key, AdListener listener) {
        super(baseContext);

        if (LOG) Log.i("IDMOBILE", "OguryInterstitialAd.new: key=" + key);

        this.key = key;
        this.listener = listener;
    }

    @Override
    public AdNetwork getAdNetwork() {
        return AdNetwork.OGURY;
    }


    @Override
    public void load() {

        if (LOG) Log.i("IDMOBILE", "OguryInterstitialAd.load:"
                + " showCalled=" + showCalled
                + " cancelled=" + cancelled
                + " listener=" + listener);

        // Order of checks: a shown instance is never reloaded, even if it is also cancelled, and a
        // cancelled one is ignored with a warning.
        if (showCalled) {
            Log.e("IDMOBILE",
                    "OguryInterstitialAd.load: show already called, destroy this and get new OguryInterstitialAd");
        } else if (cancelled) {
            Log.w("IDMOBILE", "OguryInterstitialAd.load: cancelled");
        } else {

            Log.w("IDMOBILE", "OguryInterstitialAd.load: INSTANCE_STARTED=" + INSTANCE_STARTED);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // INSTANCE_STARTED is static, so only the first load() in the process sets
                    // Presage's context and starts it; later instances reuse the started SDK.
                    if (!INSTANCE_STARTED) {
                        INSTANCE_STARTED = true;
                        Log.w("IDMOBILE", "OguryInterstitialAd.load.run: starting Presage instance");
                        Presage.getInstance().setContext(context);
                        Presage.getInstance().start();
                    }

                    // Loaded is reported without fetching an ad. The real fetch happens in show(),
                    // which may report loaded again through onAdFound or report a failure.
                    if (listener != null) {
                        listener.onAdLoaded(OguryInterstitialAd.this);
                    }
                }
            });
        }
    }

    @Override
    public void show() {

        if (LOG) Log.i("IDMOBILE", "OguryInterstitialAd.show:"
                + " showCalled=" + showCalled
                + " cancelled=" + cancelled
                + " listener=" + listener);

        // showCalled is set before the thread starts, so repeated show() calls and any later
        // load() are turned away.
        if (!showCalled && !cancelled) {
            showCalled = true;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the new thread, since destroy() may run between show()
                    // returning and the thread starting.
                    if (!cancelled) {
                        loadAndShow();
                    }
                }
            }).start();
        }
    }

    @Override
    public void destroy() {

        if (LOG) Log.i("IDMOBILE", "OguryInterstitialAd.destroy:"
                + " showCalled=" + showCalled
                + " cancelled=" + cancelled
                + " listener=" + listener);

        cancelled = true;
    }

    private void loadAndShow() {

        if (LOG) Log.i("IDMOBILE", "OguryInterstitialAd.loadAndShow: calling Presage.adToServe"
                + ", showCalled=" + showCalled
                + " cancelled=" + cancelled
                + " listener=" + listener);

        if (!cancelled) {

            // The handler's callbacks may arrive off the UI thread, so each listener call is
            // posted through runOnUiThread(). cancelled is checked before posting and again inside
            // the runnable, so a destroy() in between drops the call.
            Presage.getInstance().adToServe("interstitial", new IADHandler() {

                @Override
                public void onAdNotFound() {
                    if (LOG) Log.e("IDMOBILE", "OguryInterstitialAd.loadAndShow.onAdNotFound:"
                            + " showCalled=" + showCalled
                            + " cancelled=" + cancelled
                            + " listener=" + listener);

                    // Not-found and error both log the same failed event. The listener gets code 0
                    // and a message that tells them apart, e.g. SDK code 3 gives "error 3".
                    Analytics.getInstance(context).onEvent("ogury-interstitial-failed");
                    if (!cancelled && listener != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (LOG) Log.e("IDMOBILE", "OguryInterstitialAd.loadAndShow.onAdNotFound.run:"
                                        + " cancelled=" + cancelled
                                        + " listener=" + listener);

                                if (!cancelled && listener != null) {
                                    listener.onAdFailedToLoad(0, "ad not found");
                                }
                            }
                        });
                    }
                }

                @Override
                public void onAdFound() {
                    if (LOG) Log.i("IDMOBILE", "OguryInterstitialAd.loadAndShow.onAdFound:"
                            + " showCalled=" + showCalled
                            + " cancelled=" + cancelled
                            + " listener=" + listener);

                    // A found ad reports onAdLoaded a second time for this instance, after the one
                    // already sent by load().
                    Analytics.getInstance(context).onEvent("ogury-interstitial-loaded");
                    if (!cancelled && listener != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (LOG) Log.i("IDMOBILE", "OguryInterstitialAd.loadAndShow.onAdFound.run:"
                                        + " cancelled=" + cancelled
                                        + " listener=" + listener);

                                if (!cancelled && listener != null) {
                                    listener.onAdLoaded(OguryInterstitialAd.this);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onAdClosed() {
                    if (LOG) Log.i("IDMOBILE", "OguryInterstitialAd.loadAndShow.onAdClosed:"
                            + " showCalled=" + showCalled
                            + " cancelled=" + cancelled
                            + " listener=" + listener);

                    if (!cancelled && listener != null) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (LOG) Log.e("IDMOBILE", "OguryInterstitialAd.loadAndShow.onAdClosed.run:"
                                        + " cancelled=" + cancelled
                                        + " listener=" + listener);

                                if (!cancelled && listener != null) {
                                    // Closing the interstitial is reported as onAdEnded; the
                                    // instance is spent after this, since show() won't run again.
                                    listener.onAdEnded(OguryInterstitialAd.this);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onAdError(final int code) {
                    if (LOG) Log.e("IDMOBILE",
                            "OguryInterstitialAd.loadAndShow.onAdError: code=" + code
                                    + " showCalled=" + showCalled
                                    + " cancelled=" + cancelled
                                    + " listener=" + listener);

                    Analytics.getInstance(context).onEvent("ogury-interstitial-failed");
                    if (!cancelled && listener != null) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (LOG) Log.e("IDMOBILE", "OguryInterstitialAd.loadAndShow.onAdErrored.run:"
                                        + " cancelled=" + cancelled
                                        + " listener=" + listener);

                                if (!cancelled && listener != null) {
                                    listener.onAdFailedToLoad(0, "error " + code);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onAdDisplayed() {
                    if (LOG) Log.i("IDMOBILE", "OguryInterstitialAd.loadAndShow.onAdDisplayed:"
                            + " showCalled=" + showCalled
                            + " cancelled=" + cancelled
                            + " listener=" + listener);

                    // Display is only counted in analytics; the listener gets no call for it.
                    Analytics.getInstance(context).onEvent("ogury-interstitial-shown");
                }

            });

            Analytics.getInstance(context).onEvent("ogury-interstitial-loading");
        }
    }

    private static final boolean LOG = true;

    /**
     * Shared by all instances and written only inside the UI-thread runnable in load().
     */
    private static boolean INSTANCE_STARTED = false;

    /**
     * Set in the constructor and only written to the log.
     */
    private String key;
    private boolean showCalled = false;
    /**
     * Set by destroy() and never cleared; each callback path reads it before touching the
     * listener.
     */
    private boolean cancelled = false;

    // Runs the given runnable on the UI thread unless this ad has been cancelled
    private void runOnUiThread(final Runnable runnable) {
        // doInBackground runs on a worker thread, and its publishProgress() call makes AsyncTask
        // run onProgressUpdate() on the UI thread, which is how the runnable reaches it. cancelled
        // is checked on both sides, so a destroy() while the task is queued drops the runnable.
        AsyncTask task = new AsyncTask() {

            @Override
            protected Object doInBackground(Object... params) {
                if (!cancelled) {
                    publishProgress();
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(Object... params) {
                if (!cancelled) {
                    runnable.run();
                }
            }
        };
        task.execute();
    }
}
