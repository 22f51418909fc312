package com.ixdalio.android.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.ixdalio.android.ad.common.Ad;
import com.ixdalio.android.ad.common.AdListener;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.combo.ComboBannerAdView;
import com.ixdalio.meteocommon.dao.AdDao;
import com.ixdalio.meteocommon.util.AdUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.ixdalio.HostTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * The interstitial cascade falls through to its next network when one answers no fill.
 */
@RunWith(HostTestRunner.class)
@Config(application = Application.class)
public class AdCascadeTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Keeps the last ad loaded.
     */
    private static class LoadedListener implements AdListener {
        Ad loaded = null;

        @Override
        public void onAdLoaded(Ad ad) {
            loaded = ad;
        }

        @Override
        public void onAdFailedToLoad(int errorCode, String errorMessage) {
        }

        @Override
        public void onAdSkipped(Ad ad) {
        }

        @Override
        public void onAdEnded(Ad ad) {
        }
    }

    @After
    public void fillAgain() {
        com.google.android.gms.ads.doubleclick.PublisherAdRequest.NO_FILL = false;
    }

    /**
     * The stored cascade 10,2 is DFP then AdMob.
     */
    @Test
    public void interstitialFallsThroughFromDfpToAdmob() {
        new AdDao(activity).updateAdCascade(2, new int[] { AdDao.ADS_CODE_DFP, AdDao.ADS_CODE_ADMOB });
        com.google.android.gms.ads.doubleclick.PublisherAdRequest.NO_FILL = true;

        LoadedListener listener = new LoadedListener();
        AdUtil.getInterstitialAndLoad(activity, null, listener);
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(listener.loaded);
        assertEquals(AdNetwork.ADMOB, listener.loaded.getAdNetwork());
    }

    /**
     * A banner cascade of DFP then NONE, as a stored cascade may be: DFP's no fill leaves the
     * banner empty.
     */
    @Test
    public void bannerCascadeEndingInNoneLeavesTheBannerEmpty() {
        com.google.android.gms.ads.doubleclick.PublisherAdRequest.NO_FILL = true;
        ComboBannerAdView banner = new ComboBannerAdView(activity, com.ixdalio.meteolib.tools.AdUtil.getNewBannerFactory(activity, 0, false),
                Arrays.asList(AdNetwork.DFP, AdNetwork.NONE), activity.getString(R.string.adSize), null, null);
        banner.load();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, banner.getChildCount());

        // So does a cascade of NONE alone from a factory that holds no banner id.
        ComboBannerAdView bare = new ComboBannerAdView(activity, new AdFactory(), Arrays.asList(AdNetwork.NONE),
                activity.getString(R.string.adSize), null, null);
        bare.load();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, bare.getChildCount());
    }
}
