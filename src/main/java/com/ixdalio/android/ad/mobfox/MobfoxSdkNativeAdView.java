/*
 * Shows a native ad by inflating a layout with a headline, an icon and a main image, and filling
 * them from an SDK native object. The constructor inflates the layout, creates the Native request
 * and its listener, starts loading at once, and adds the layout to this view, so there is no
 * separate load step. When the ad is ready, the listener fires each tracker URL on a background
 * task, sets the headline, asks for the icon and main bitmaps, which come back through the same
 * listener, and registers the layout for clicks. destroy removes the layout and clears the view
 * fields, and the callbacks check those fields before touching any view.
 */
package com.ixdalio.android.ad.mobfox;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.R;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.NativeAdView;
import com.mobfox.sdk.MobFoxNativeObject;
import com.mobfox.sdk.Native;
import com.mobfox.sdk.NativeListener;
import com.mobfox.sdk.Tracker;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class MobfoxSdkNativeAdView extends NativeAdView {

    /**
     * These fields are not final because destroy sets them all to null.
     */
    private Native nativeAd = null;
    private NativeListener nativeListener = null;
    private TextView headline = null;
    private ImageView nativeIcon = null;
    private ImageView nativeMainImg = null;

    public MobfoxSdkNativeAdView(Context context, String publisherId) {
        super(context);

        // Both this view and the inflated layout fill their parent, so the ad takes all the space
        // it is given.
        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this with attachToRoot false lets the layout resolve its params against this
        // view, but it only becomes a child at the final addView.
        final RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.view_mobfox_native_ad, this, false);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        headline = (TextView) layout.findViewById(R.id.headline);
        nativeIcon = (ImageView) layout.findViewById(R.id.nativeIcon);
        nativeMainImg = (ImageView) layout.findViewById(R.id.nativeMainImg);

        nativeAd = new Native(context);
        nativeListener = new NativeListener() {

            @Override
            public void onNativeReady(final Native nativeAd, MobFoxNativeObject mobFoxNativeObject) {
                if (AdFactory.LOG) {
                    Log.i("IDMOBILE", "MobfoxSdkNativeAdView.onNativeReady: nativeAd=" + nativeAd
                            + " mobFoxNativeObject=" + mobFoxNativeObject);
                }
                // A null headline means destroy has run, so a late ready callback is dropped
                // without telling the listener anything.
                if (headline == null) {
                    return;
                }
                // A ready callback with no object counts as a load failure with code 0, and the
                // views stay empty.
                if (mobFoxNativeObject == null) {
                    if (listener != null) {
                        listener.onAdFailedToLoad(0, "mobFoxNativeObject is null");
                    }
                    return;
                }

                List<Tracker> trackerList = mobFoxNativeObject.getTrackerList();

                for (int i = 0; i < trackerList.size(); ++i) {
                    Tracker tracker = trackerList.get(i);
                    String trackerUrl = tracker.getUrl();

                    if (AdFactory.LOG) {
                        Log.d("IDMOBILE", "MobfoxSdkNativeAdView.onNativeReady: trackerUrl=" + trackerUrl);
                    }

                    // Each tracker gets its own task: it opens the URL, reads only the response
                    // code so the request goes out, logs any exception without rethrowing it, and
                    // disconnects in finally, so a failing tracker never stops the ad from
                    // showing.
                    AsyncTask<String, Void, Void> fireTracker = new AsyncTask<String, Void, Void>() {

                        @Override
                        protected Void doInBackground(String... params) {
                            HttpURLConnection urlConnection = null;
                            try {
                                URL url = new URL(params[0]);
                                urlConnection = (HttpURLConnection) url.openConnection();
                                int code = urlConnection.getResponseCode();

                                if (AdFactory.LOG) {
                                    Log.i("IDMOBILE", "MobfoxSdkNativeAdView.onNativeReady.doInBackground: responseCode=" + code);
                                }

                            } catch (Exception e) {
                                if (AdFactory.LOG) {
                                    Log.i("IDMOBILE", "MobfoxSdkNativeAdView.onNativeReady.doInBackground: Exception calling tracker url", e);
                                }
                            } finally {
                                if (urlConnection != null) {
                                    urlConnection.disconnect();
                                }
                            }
                            return null;
                        }
                    };

                    // A task is built for every tracker but run only for a non-null, non-empty
                    // URL; for example, a list holding "a", "" and null fires one request.
                    if (trackerUrl != null && !"".equals(trackerUrl)) {
                        fireTracker.execute(trackerUrl);
                    }
                }

                String nativeHeadline = mobFoxNativeObject.getText_headline();
                if (AdFactory.LOG) {
                    Log.v("IDMOBILE", "MobfoxSdkNativeAdView.onNativeReady: nativeHeadline=" + nativeHeadline);
                }
                headline.setText(nativeHeadline);

                // The field listener is passed, so the bitmaps arrive in onNativeIcon and
                // onNativeMain below.
                mobFoxNativeObject.getIconFromURL(nativeListener);
                mobFoxNativeObject.getMainFromURL(nativeListener);

                if (AdFactory.LOG) {
                    Log.v("IDMOBILE", "MobfoxSdkNativeAdView.onNativeReady: calling registerViewForInteraction");
                }
                // The whole layout is registered, not just one child, so a tap anywhere on the ad
                // counts as a click.
                nativeAd.registerViewForInteraction(layout);
            }

            @Override
            public void onNativeError(MobFoxNativeObject mobFoxNativeObject, Exception e) {
                if (AdFactory.LOG) {
                    Log.e("IDMOBILE", "MobfoxSdkNativeAdView.onNativeError", e);
                }
                if (listener != null) {
                    // The prefix is joined with no separator; an exception message "timeout" is
                    // reported as "onNativeErrortimeout", with code 0.
                    listener.onAdFailedToLoad(0, "onNativeError" + e.getMessage());
                }
            }

            @Override
            public void onNativeClick(MobFoxNativeObject mobFoxNativeObject) {
                if (AdFactory.LOG) {
                    Log.i("IDMOBILE", "MobfoxSdkNativeAdView.onNativeClick");
                }
            }

            @Override
            public void onNativeIcon(Bitmap iconBitmap) {
                if (AdFactory.LOG) {
                    Log.i("IDMOBILE", "MobfoxSdkNativeAdView.onNativeIcon: bitmap=" + iconBitmap);
                }
                // This is the same guard as in onNativeReady: after destroy the bitmap is ignored.
                if (nativeIcon == null) {
                    return;
                }
                nativeIcon.setImageBitmap(iconBitmap);
            // postInvalidate may be called from any thread and asks for a redraw once the new
            // bitmap is set.
            MobfoxSdkNativeAdView.this.postInvalidate();
            }

            @Override
            public void onNativeMain(Bitmap mainBitmap) {
                if (AdFactory.LOG) {
                    Log.i("IDMOBILE", "MobfoxSdkNativeAdView.onNativeMain: bitmap=" + mainBitmap);
                }
                if (nativeMainImg == null) {
                    return;
                }
                nativeMainImg.setImageBitmap(mainBitmap);
                MobfoxSdkNativeAdView.this.postInvalidate();
            }
        };
        nativeAd.setListener(nativeListener);
        nativeAd.load(publisherId);

        addView(layout);
    }

    @Override
    protected void onAttachedToWindow() {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "MobfoxSdkNativeAdView.onAttachedToWindow");
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "DfpBannerNativeAdView.onSizeChanged: w=" + w + " h=" + h + " oldw=" + oldw + " oldh=" + oldh);
        }
        super.onSizeChanged(w, h, oldw, oldh);
        // Sizes of zero, seen before layout, are skipped; otherwise pixels are turned into dp and
        // only logged, for example w=720 at density 2.0 gives width 360.
        if (h > 0 && w > 0) {
            double density = getResources().getDisplayMetrics().density;
            int width = (int) Math.floor((w / density));
            int height = (int) Math.floor((h / density));
            if (AdFactory.LOG) {
                Log.d("IDMOBILE", "DfpBannerNativeAdView.onSizeChanged: dpi, width=" + width + " height=" + height);
            }



        }
    }

    @Override
    public AdNetwork getAdNetwork() {
        return AdNetwork.MOBFOX;
    }

    @Override
    public void destroy() {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "MobfoxSdkNativeAdView.destroy");
        }
        // Detaching the layout and nulling the fields makes every later callback return early.
        removeAllViews();
        nativeAd = null;
        nativeListener = null;
        headline = null;
        nativeIcon = null;
        nativeMainImg = null;
    }

    /**
     * resume and pause only log; no call reaches the Native object.
     */
    @Override
    public void resume() {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "MobfoxSdkNativeAdView.resume");
        }

    }

    @Override
    public void pause() {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "MobfoxSdkNativeAdView.pause");
        }
    }

}
