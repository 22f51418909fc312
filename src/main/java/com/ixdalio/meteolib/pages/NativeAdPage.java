/*
 * Shows a native ad as one pager page, sharing a single ad view across page instances through the
 * MeteoApplication singleton. The constructor and setAdNetwork destroy the stored view and build a
 * replacement with getNewNativeAdView, and store it back in the application. onCreateView hands
 * the pager a FrameLayout whose only child is that shared view. showPage and hidePage resume and
 * pause the view. Every ad listener callback calls refreshPager so the pager redraws the page.
 */
package com.ixdalio.meteolib.pages;

import android.app.Activity;
import android.location.Location;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.combo.ComboNativeAdView;
import com.ixdalio.android.ad.common.Ad;
import com.ixdalio.android.ad.common.AdListener;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.AdViewConfiguration;
import com.ixdalio.android.ad.common.NativeAdView;
import com.ixdalio.meteocommon.dao.AdDao;
import com.ixdalio.meteocommon.dao.AddressDao;
import com.ixdalio.meteocommon.views.Pager;
import com.ixdalio.meteolib.MeteoApplication;
import com.ixdalio.meteolib.R;
import com.ixdalio.meteolib.tools.AdUtil;

import java.util.List;

public class NativeAdPage implements Pager.Page {

    /**
     * Kept across onCreateView calls so the same container is detached and reused, and it only
     * ever holds the ad view as its single child.
     */
    private FrameLayout containerLayout;

    /**
     * Starts null, so the first setAdNetwork call with any non-null network rebuilds the ad view.
     */
    private AdNetwork adNetwork = null;
    /**
     * Read by AdUtil.getNewNativeFactory when a view is built, so setViewType only affects views
     * built afterwards.
     */
    private int viewType = 1;

    private Activity activity;
    private List<AdViewConfiguration> configurations;

    private Pager pager;
    private List<AdNetwork> cascade;
    private String language;
    private String countryIso2;
    private String region;
    /**
     * getNewNativeAdView also assigns this field as a side effect, while onCreateView and refresh
     * read the application's view instead.
     */
    private NativeAdView nativeAdView;

    public NativeAdPage(Activity activity, Pager pager, List<AdNetwork> cascade,
                        int viewType, List<AdViewConfiguration> configurations,
                        String language, String countryIso2, String region) {

        this.activity = activity;
        this.configurations = configurations;
        this.viewType = viewType;
        this.pager = pager;
        this.cascade = cascade;
        this.language = language;
        this.countryIso2 = countryIso2;
        this.region = region;

        // Only one native ad view is kept application-wide, so the one left by an earlier page is
        // destroyed before the replacement is built and stored.
        if (MeteoApplication.getInstance().getNativeAdView() != null) {
            MeteoApplication.getInstance().getNativeAdView().destroy();
        }

        nativeAdView = getNewNativeAdView(cascade);
        Log.i("IDMOBILE", "NativeAdPage.new: nativeAdView=" + nativeAdView);
        MeteoApplication.getInstance().setNativeAdView(nativeAdView);
    }

    public void setAdNetwork(AdNetwork network) {
        Log.i("IDMOBILE", "NativeAdPage.setAdNetwork: network=" + network + " adNetwork=" + adNetwork + " getNativeAdView=" + MeteoApplication.getInstance().getNativeAdView());
        // The network is only compared to detect a change, and the new view is still built from
        // the constructor's cascade. Example: the constructor builds view A, setAdNetwork(X)
        // destroys A and stores B, and a second setAdNetwork(X) does nothing.
        if (adNetwork != network) {
            Log.i("IDMOBILE", "NativeAdPage.setAdNetwork: changing ad network");
            adNetwork = network;

            if (MeteoApplication.getInstance().getNativeAdView() != null) {
                MeteoApplication.getInstance().getNativeAdView().destroy();
            }

            nativeAdView = getNewNativeAdView(cascade);
            MeteoApplication.getInstance().setNativeAdView(nativeAdView);
        }
    }

    public void setViewType(int viewtype) {
        this.viewType = viewtype;
    }

    /**
     * Runs for every listener outcome (loaded, failed, skipped or ended), so the pager redraws the
     * ad page with whatever the combo view now shows.
     */
    private void refreshPager() {
        Log.i("IDMOBILE", "NativeAdPage.refreshPager: trying to refresh pager");
        pager.refreshAdPage();
        pager.destroyDrawingCache();
        pager.invalidate();
    }

    /**
     * Targets the ad location of the current city, applies the native ad background color and
     * wires refreshPager as listener. It sets the nativeAdView field before returning, so callers
     * that also store the result in MeteoApplication keep field and application in step.
     */
    private NativeAdView getNewNativeAdView(final List<AdNetwork> cascade) {
        Log.i("IDMOBILE", "NativeAdPage.getNewNativeAdView: cascade=" + cascade + " Build.VERSION.SDK_INT" + Build.VERSION.SDK_INT);

        AdListener refreshListener = new AdListener() {

            @Override
            public void onAdLoaded(Ad ad) {
                refreshPager();
            }

            @Override
            public void onAdFailedToLoad(int error, String reason) {
                Log.e("IDMOBILE", "NativeAdPage.getNewNativeAdView.onAdFailedToLoad: using fallback network, code=" + error + " message=" + reason);
                refreshPager();
            }

            @Override
            public void onAdSkipped(Ad ad) {
                Log.e("IDMOBILE", "NativeAdPage.getNewNativeAdView.onAdSkipped: using fallback network");
                Log.i("IDMOBILE", "NativeAdPage.getNewNativeAdView.onAdFailedToLoad: trying to refresh pager");
                refreshPager();
            }

            @Override
            public void onAdEnded(Ad ad) {
                Log.e("IDMOBILE", "NativeAdPage.getNewNativeAdView.onAdEnded: using fallback network");
                refreshPager();
            }
        };

        AdDao adDao = new AdDao(activity);
        Location location = adDao.getLocationForAd(new AddressDao(activity).getCurrentCity());
        int nativeBackgroundColor = activity.getResources().getColor(R.color.native_ad_background);

        AdFactory adFactory = AdUtil.getNewNativeFactory(
                activity, viewType, configurations,
                AdUtil.getLeadboltConfigurations(activity)
        );

        nativeAdView = new ComboNativeAdView(activity,adFactory,
          cascade, location, language, countryIso2, region);
        if (nativeAdView != null) {
            nativeAdView.setBackgroundColor(nativeBackgroundColor);
            if (nativeAdView != null) {
                nativeAdView.setAdListener(refreshListener);
            }
        }

        return nativeAdView;
    }

    @Override
    public void showPage(View v, int position) {
        // Paired with hidePage, so the ad view is resumed each time the page is shown and paused
        // each time it is hidden.
        if (nativeAdView != null) {
            nativeAdView.resume();
        }
    }

    @Override
    public void startAnimations(View v, int position) {

    }

    @Override
    public void hidePage(View v, int position) {
        if (nativeAdView != null) {
            nativeAdView.pause();
        }
    }

    @Override
    public void stopAnimations(View v, int position) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             int pos, int id, boolean changed) {

        Log.i("IDMOBILE", "NativeAdPage.onCreateView: container=" + container);

        // The application's view takes precedence over the field, so a view replaced by
        // setAdNetwork or another page instance is picked up here. A new one is built and stored
        // only when none exists.
        nativeAdView = MeteoApplication.getInstance().getNativeAdView();
        Log.d("IDMOBILE", "NativeAdPage.onCreateView: 1 nativeAdView=" + nativeAdView);
        boolean doAddView = false;
        if (nativeAdView == null) {
            nativeAdView = getNewNativeAdView(cascade);
            Log.d("IDMOBILE", "NativeAdPage.onCreateView: 2 nativeAdView=" + nativeAdView);
            MeteoApplication.getInstance().setNativeAdView(nativeAdView);
            doAddView = true;
        }
        Log.d("IDMOBILE", "NativeAdPage.onCreateView: 1 doAddView=" + doAddView);
        Log.d("IDMOBILE", "NativeAdPage.onCreateView: containerLayout=" + containerLayout);
        if (containerLayout != null) {
            Log.d("IDMOBILE", "NativeAdPage.onCreateView: containerLayout.getParent="+ containerLayout.getParent());
        }
        // A container still attached to a parent can't be handed back again. The fragment manager
        // wraps each page view in a layout of its own, which keeps the container after the page is
        // gone, so the container is taken out of it and reused. A fresh FrameLayout is built
        // otherwise.
        if (containerLayout != null && containerLayout.getParent() != null) {
            ((ViewGroup) containerLayout.getParent()).removeView(containerLayout);
        }
        // After the detach above, an existing container always has no parent, so the else branch
        // runs only when no container exists yet. A single child is swapped only when it isn't the
        // current ad view. More than one child breaks the single-child rule and is a hard error.
        if (containerLayout != null && containerLayout.getParent() == null) {
            if (containerLayout.getChildCount() == 0) {
                doAddView = true;
            } else if (containerLayout.getChildCount() > 1) {
                throw new IllegalStateException("more than one child in containerLayout");
            } else {
                // The cast holds because this class only ever adds the ad view to the container.
                NativeAdView child = (NativeAdView) containerLayout.getChildAt(0);
                Log.d("IDMOBILE", "NativeAdPage.onCreateView: child="+ child + " nativeAdView=" + nativeAdView);
                if (child != nativeAdView) {
                    Log.i("IDMOBILE", "NativeAdPage.onCreateView: containerLayout.removeViewAt(0)");
                    containerLayout.removeViewAt(0);
                    doAddView = true;
                }
            }
        } else {
            containerLayout = new FrameLayout(activity);
            containerLayout.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            Log.d("IDMOBILE", "NativeAdPage.onCreateView: containerLayout=" + containerLayout);
            doAddView = true;
        }
        Log.d("IDMOBILE", "NativeAdPage.onCreateView: 2 doAddView=" + doAddView);

        // True when the view or container is new, the container is empty, or a stale child was
        // removed. Otherwise the view is already the child, and adding a view that has a parent
        // would throw.
        if (doAddView) {
            containerLayout.addView(nativeAdView);
        }

        Log.d("IDMOBILE", "NativeAdPage.onCreateView: returns containerLayout=" + containerLayout);
        return containerLayout;
    }

    @Override
    public void onDestroyView(int pos, int id) {
    }

    @Override
    public void refresh(View view, int pos) {
        Log.i("IDMOBILE", "NativeAdPage.refresh: v=" + view + " position=" + pos);

        // The local shadows the field, so the field keeps its old value. The contents are replaced
        // only when both container and view exist.
        NativeAdView nativeAdView = MeteoApplication.getInstance().getNativeAdView();
        if (containerLayout != null && nativeAdView != null) {
            Log.i("IDMOBILE", "NativeAdPage.refresh: resetting native ad view");
            containerLayout.removeAllViews();
            containerLayout.addView(nativeAdView);
        }
    }
}
