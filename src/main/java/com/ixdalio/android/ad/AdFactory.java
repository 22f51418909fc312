/*
 * Builds banner, interstitial and native ad objects for a requested ad network from ids and
 * configuration lists that were registered on the factory beforehand. Callers first register ids
 * with addId, and optionally addGlobalId and addConfigurations. Each getNew method then resolves
 * the requested network against the static per-type network tables and the registered ids, falling
 * back to the last usable network registered for that type. It then looks up that network's id and
 * switches on the network to construct the matching object and attach the listener. The static LOG
 * flag and TAG also drive logging in the other classes here.
 */
package com.ixdalio.android.ad;

import android.app.Activity;
import android.location.Location;
import android.os.Build;
import android.util.Log;

import com.ixdalio.android.ad.amazon.Amazon300x250NativeAd;
import com.ixdalio.android.ad.amazon.AmazonBannerAdView;
import com.ixdalio.android.ad.amazon.AmazonInterstitialAd;
import com.ixdalio.android.ad.common.AdListener;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.AdType;
import com.ixdalio.android.ad.common.AdViewConfiguration;
import com.ixdalio.android.ad.common.BannerAdView;
import com.ixdalio.android.ad.common.InterstitialAd;
import com.ixdalio.android.ad.common.NativeAdView;
import com.ixdalio.android.ad.facebook.FacebookBannerAdView;
import com.ixdalio.android.ad.facebook.FacebookInterstitialAd;
import com.ixdalio.android.ad.facebook.FacebookNativeAdView;
import com.ixdalio.android.ad.google.AdMobNativeExpressAdView;
import com.ixdalio.android.ad.google.DfpBannerAdView;
import com.ixdalio.android.ad.google.DfpBannerNativeAdView;
import com.ixdalio.android.ad.google.DfpInterstitialAd;
import com.ixdalio.android.ad.google.GoogleBannerAdView;
import com.ixdalio.android.ad.google.GoogleInterstitialAd;
import com.ixdalio.android.ad.leadbolt.LeadboltApiNativeAdView;
import com.ixdalio.android.ad.leadbolt.LeadboltHtmlBannerAdView;
import com.ixdalio.android.ad.leadbolt.LeadboltInterstitialAd;
import com.ixdalio.android.ad.mobfox.MobfoxBannerNativeAdView;
import com.ixdalio.android.ad.mobfox.MobfoxSdkBannerAdView;
import com.ixdalio.android.ad.mobfox.MobfoxSdkInterstitialAd;
import com.ixdalio.android.ad.mogoads.MogoadsBannerAdView;
import com.ixdalio.android.ad.ogury.OguryInterstitialAd;
import com.ixdalio.android.ad.smaato.Smaato;
import com.ixdalio.android.ad.smaato.SmaatoBannerAdView;
import com.ixdalio.android.ad.smaato.SmaatoInterstitialAd;
import com.ixdalio.android.ad.smaato.SmaatoNativeAdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Factory for ad views.
 *
 */
public class AdFactory {

    /**
     * Log tag shared by every log call in the classes shown here.
     */
    public static final String TAG = "IDMOBILE";
    public static final int MIN_API = 10;

    public static boolean TEST_ADS = false;
    /**
     * Read before each log call; when false, no diagnostic output is produced and no message
     * strings are built.
     */
    public static boolean LOG = false;

    /**
     * Networks that getNewNativeAdView has a branch for. A NATIVE network counts as usable only if
     * it appears here and has a non-empty id. ADX appears in none of the three tables, so unless
     * isAlreadyResolved is set, it is always replaced by the fallback.
     */
    private static AdNetwork NATIVES[] = { AdNetwork.SMAATO, AdNetwork.LEADBOLT, AdNetwork.MOBFOX, AdNetwork.ADMOB, AdNetwork.DFP, AdNetwork.FACEBOOK, AdNetwork.AMAZON };

    /**
     * Banner counterpart of NATIVES, including one network that no other table lists.
     */
    private static AdNetwork BANNERS[] = { AdNetwork.SMAATO, AdNetwork.LEADBOLT, AdNetwork.MOBFOX, AdNetwork.ADMOB, AdNetwork.DFP, AdNetwork.MOGOADS, AdNetwork.FACEBOOK, AdNetwork.AMAZON};

    /**
     * Interstitial counterpart of NATIVES, also including one network that no other table lists.
     */
    private static AdNetwork INTERSTITIALS[] = { AdNetwork.SMAATO, AdNetwork.OGURY, AdNetwork.LEADBOLT, AdNetwork.MOBFOX, AdNetwork.ADMOB, AdNetwork.DFP, AdNetwork.FACEBOOK, AdNetwork.AMAZON };

    /**
     * Ids per ad type and network, filled by addId. An inner map exists only once an id of that
     * type has been added.
     */
    private Map<AdType, Map<AdNetwork, String>> maps = new HashMap<>();
    /**
     * For each type, the network from the most recent addId call that passed isNetworkImplemented.
     * Used by resolveAdNetwork when the requested network is not usable. Absent until such a call,
     * so resolution can yield null.
     */
    private Map<AdType, AdNetwork> fallbacks = new HashMap<>();
    /**
     * Configuration lists keyed by place and network. This class reads place 1 for banners and
     * place 2 for interstitials.
     */
    private Map<AdViewConfiguration.Key, List<AdViewConfiguration>> configurations = new HashMap<>();

    public AdFactory() {
        super();
    }

    /**
     * Keeps only the networks that isNetworkImplemented accepts for the type, preserving their
     * order and any duplicates; NONE entries always survive. Example: for BANNER with an id added
     * only for network X, the cascade [ADX, X, NONE] becomes [X, NONE]. A null cascade or type
     * throws NullPointerException.
     */
    public List<AdNetwork> getImplementedCascade(AdType type, List<AdNetwork> cascade) {
        List<AdNetwork> effectiveCascade = new ArrayList<>();
        for (int i = 0; i < cascade.size(); i++) {
            AdNetwork network = cascade.get(i);
            if (isNetworkImplemented(type, network)) {
                effectiveCascade.add(network);
            }
        }
        return effectiveCascade;
    }

    /**
     * Only one network reacts. Its id is parsed with Long.parseLong, which throws
     * NumberFormatException for non-numeric text, and is passed to a static setter. Ids for every
     * other network are ignored, and null or empty arguments do nothing.
     */
    public void addGlobalId(AdNetwork network, String id) {
        if (network == null || id == null || "".equals(id)) {
            return;
        }

        if (network == AdNetwork.SMAATO) {
            Smaato.setPublisherId(Long.parseLong(id));
        }
    }

    /**
     * Registers an id, replacing any earlier id for the same type and network; null or empty
     * arguments are ignored. Because the id is stored before the implemented check runs, that
     * check passes whenever the network is in the type's table or is NONE, and that network then
     * becomes the type's fallback. Example: adding a BANNER id for a listed network X and then one
     * for ADX leaves X as the fallback, since ADX is not in BANNERS.
     */
    public void addId(AdType type, AdNetwork network, String id) {
        if (type == null || network == null || id == null || "".equals(id)) {
            return;
        }
        Map<AdNetwork, String> m = maps.get(type);
        if (m == null) {
            m = new HashMap<>();
            maps.put(type, m);
        }
        m.put(network, id);
        if (isNetworkImplemented(type, network)) {
            fallbacks.put(type, network);
        }
    }

    /**
     * Null until addId has stored a usable network for the type.
     */
    public AdNetwork getFallbackAdNetwork(AdType type) {
        return fallbacks.get(type);
    }

    /**
     * Returns true for NONE with any of the three types. For a listed network it returns true only
     * when a non-empty id was added for that type. Any other AdType throws
     * IllegalArgumentException, and a null type throws NullPointerException from the switch.
     */
    public boolean isNetworkImplemented(AdType type, AdNetwork network) {
        boolean result = false;
        AdNetwork implemented[];
        switch (type) {
            case BANNER:
                implemented = BANNERS;
                break;
            case INTERSTITIAL:
                implemented = INTERSTITIALS;
                break;
            case NATIVE:
                implemented = NATIVES;
                break;
            default:
                throw new IllegalArgumentException("unsupported AdType "+type);
        }
        // Placed after the switch, so an unsupported type still throws even when the network is
        // NONE.
        if (network == AdNetwork.NONE) {
            return true;
        }
        for (int i = 0; i < implemented.length; i++) {
            if (implemented[i] == network) {
                Map<AdNetwork, String> map = maps.get(type);
                if (map != null) {
                    // addId refuses empty ids, so in practice this tests only whether an id was
                    // added.
                    String id = maps.get(type).get(network);
                    result = id != null && !"".equals(id);
                }
                // A listed network always returns here, so the log below fires only for networks
                // missing from the table.
                return result;
            }
        }
        if (LOG) {
            Log.d(TAG, "AdFactory.isNetworkImplemented: false for network="+network+" type="+type);
        }
        return  result;
    }

    /**
     * Returns NONE and usable networks as given. Anything else, including null, becomes the type's
     * fallback, which is null when no usable id was added. Example: after BANNER ids were added
     * for listed networks X and then Y, requesting an unlisted network returns Y.
     */
    public AdNetwork resolveAdNetwork(AdType type, AdNetwork network) {
        AdNetwork result = network;
        if (network != AdNetwork.NONE && !isNetworkImplemented(type, network)) {
            if (LOG) {
                Log.i(TAG, "AdFactory.resolveAdNetwork: type="+type+" network="+network+" is not implemented, returns "+fallbacks.get(type));
            }
            result = fallbacks.get(type);
        }
        return result;
    }


    /**
     * Same as the full overload, with no keywords.
     */
    public InterstitialAd getNewInterstital(Activity activity, AdNetwork network, boolean isAlreadyResolved, Location location, String language, AdListener listener) {
        return getNewInterstital(activity, network, isAlreadyResolved, location, language, null, listener);
    }

    /**
     * Returns null when resolution finds no network or the network is NONE. Every constructed ad
     * receives the listener, either through setAdListener or, for one network, through its
     * constructor.
     */
    public InterstitialAd getNewInterstital(Activity activity, AdNetwork network, boolean isAlreadyResolved, Location location, String language, String keywords, AdListener listener) {
        InterstitialAd result = null;
        AdNetwork resolvedNetwork = network;
        // With isAlreadyResolved set, the network is used as given and the implemented check is
        // skipped. With no interstitial id added, the id is null.
        if (!isAlreadyResolved) {
            resolvedNetwork = resolveAdNetwork(AdType.INTERSTITIAL, network);
        }
        if (resolvedNetwork == null) {
            if (LOG) {
                Log.w(TAG, "AdFactory.getNewInterstital: no network resolved");
            }
            return null;
        }
        // The lookup uses the resolved network, not the requested one, so a fallback network gets
        // its own id.
        String id = maps.containsKey(AdType.INTERSTITIAL) ? maps.get(AdType.INTERSTITIAL).get(resolvedNetwork) : null;
        if (LOG) {
            Log.i(TAG, "AdFactory.getNewInterstital: network="+network+" resolved="+resolvedNetwork+" id="+id);
        }
        switch (resolvedNetwork){
            // Both constants build the same class, each using the id stored under whichever of the
            // two was resolved.
            case ADX:
            case ADMOB:
                result = new GoogleInterstitialAd(activity, id, location);
                result.setAdListener(listener);
                break;
            case LEADBOLT:
                result = new LeadboltInterstitialAd(activity, id);
                result.setAdListener(listener);
                break;
            case MOBFOX:
                result = new MobfoxSdkInterstitialAd(activity, id);
                result.setAdListener(listener);
                break;
            case DFP:
                result = new DfpInterstitialAd(activity, id, location);
                result.setAdListener(listener);
                break;
            // This constructor takes the listener directly, so no setAdListener call follows.
            case OGURY:
                result = new OguryInterstitialAd(activity, id, listener);
                break;
            case FACEBOOK:
                result = new FacebookInterstitialAd(activity, id);
                result.setAdListener(listener);
                break;
            case AMAZON:
                result = new AmazonInterstitialAd(activity, id);
                result.setAdListener(listener);
                break;
            case SMAATO:
                // place 2: interstitial configurations
                result = new SmaatoInterstitialAd(activity, configurations.get(new AdViewConfiguration.Key(2, resolvedNetwork)), location, keywords);
                // This branch ignores the id and uses the configuration list, which is null when
                // addConfigurations was never called for place 2 and this network.
                result.setAdListener(listener);
                break;
            case NONE:
                result = null;
                break;
            default:
                // Without isAlreadyResolved, the resolved network is always NONE or a member of
                // INTERSTITIALS, and all of those have a case. So this is reached only when an
                // unlisted network is passed as already resolved.
                throw new IllegalStateException("unsupported interstitial resolved network "+resolvedNetwork);
        }
        return result;
    }

    /**
     * Same flow as getNewInterstital. size reaches only the networks whose constructors take one,
     * and language reaches one network only. Returns null when no network resolves or it is NONE.
     */
    public BannerAdView getNewBannerAdView(Activity activity, AdNetwork network, boolean isAlreadyResolved, String size, Location location, String language, AdListener listener) {
        BannerAdView result = null;
        AdNetwork resolvedNetwork = network;
        if (!isAlreadyResolved) {
            resolvedNetwork = resolveAdNetwork(AdType.BANNER, network);
        }
        if (resolvedNetwork == null) {
            if (LOG) {
                Log.w(TAG, "AdFactory.getNewBannerAdView: no network resolved");
            }
            return null;
        }
        String id = maps.containsKey(AdType.BANNER) ? maps.get(AdType.BANNER).get(resolvedNetwork) : null;
        if (LOG) {
            Log.i(TAG, "AdFactory.getNewBannerAdView: network="+network+" resolved="+resolvedNetwork+" id="+id);
        }
        // place 1: banner configurations
        List<AdViewConfiguration> config = configurations.get(new AdViewConfiguration.Key(1, resolvedNetwork));
        switch (resolvedNetwork) {
            case LEADBOLT:
                if (LOG) {
                    Log.d(TAG, "AdFactory.getNewBannerAdView: configurations="+config);
                }
                // This constructor receives the listener and a fixed "banner" string directly.
                result = new LeadboltHtmlBannerAdView(activity, id, "banner", config, listener);
                break;
            case SMAATO:
                result = new SmaatoBannerAdView(activity, config, location);
                result.setAdListener(listener);
                break;
            case MOBFOX:
                result = new MobfoxSdkBannerAdView(activity, id);
                result.setAdListener(listener);
                break;
            case ADX:
            case ADMOB:
                result = new GoogleBannerAdView(activity, id, size, location);
                result.setAdListener(listener);
                break;
            case DFP:
                result = new DfpBannerAdView(activity, id, size, location);
                result.setAdListener(listener);
                break;
            case FACEBOOK:
                result = new FacebookBannerAdView(activity, id, size);
                result.setAdListener(listener);
                break;
            case AMAZON:
                result = new AmazonBannerAdView(activity, id, size);
                result.setAdListener(listener);
                break;
            case MOGOADS:
                // Integer.parseInt throws NumberFormatException when the id is null or not a
                // number.
                result = new MogoadsBannerAdView(activity, Integer.parseInt(id), 1, language);
                result.setAdListener(listener);
                break;
            case NONE:
                result = null;
                break;
            default:
                // As with interstitials, this is reachable only when an unlisted network is passed
                // as already resolved.
                throw new IllegalStateException("unsupported banner resolved network " + resolvedNetwork);
        }
        return result;
    }

    /**
     * Same flow for native ads. countryIso2 and region reach one network only. There is no ADX
     * case here, so ADX passed as already resolved throws IllegalStateException.
     */
    public NativeAdView getNewNativeAdView(Activity activity, AdNetwork network, boolean isAlreadyResolved, String language, Location location, String countryIso2, String region, AdListener listener) {
        if (LOG) {
            Log.i(TAG, "AdFactory.getNewNativeAdView: network="+network+" Build.VERSION.SDK_INT="+ Build.VERSION.SDK_INT);
        }
        AdNetwork resolvedNetwork = network;
        if (!isAlreadyResolved) {
            resolvedNetwork = resolveAdNetwork(AdType.NATIVE, network);
        }
        if (resolvedNetwork == null) {
            if (LOG) {
                Log.w(TAG, "AdFactory.getNewNativeAdView: no network resolved");
            }
            return null;
        }
        String id = maps.containsKey(AdType.NATIVE) ? maps.get(AdType.NATIVE).get(resolvedNetwork) : null;
        if (LOG) {
            Log.i(TAG, "AdFactory.getNewNativeAdView: network="+network+" resolved="+resolvedNetwork+" id="+id);
        }
        NativeAdView result = null;
        switch (resolvedNetwork) {
            case LEADBOLT:
                result = new LeadboltApiNativeAdView(activity, id, language, countryIso2, region);
                result.setAdListener(listener);
                break;
            case ADMOB:
                result = new AdMobNativeExpressAdView(activity, id, location);
                result.setAdListener(listener);
                break;
            case DFP:
                result = new DfpBannerNativeAdView(activity, id, location);
                result.setAdListener(listener);
                break;
            case SMAATO:
                // Long.parseLong throws NumberFormatException for a null or non-numeric id, which
                // can happen when isAlreadyResolved skipped the id check.
                result = new SmaatoNativeAdView(activity, Long.parseLong(id), location);
                result.setAdListener(listener);
                break;
            case MOBFOX:
                result = new MobfoxBannerNativeAdView(activity, id);
                result.setAdListener(listener);
                break;
            case AMAZON:
                result = new Amazon300x250NativeAd(activity, id);
                result.setAdListener(listener);
                break;
            case FACEBOOK:
                result = new FacebookNativeAdView(activity, id);
                result.setAdListener(listener);
                break;
            case NONE:
                result = null;
                break;
            default:
                throw new IllegalStateException("unsupported native resolved network " + resolvedNetwork);
        }
        return result;
    }

    /**
     * Stores the list under a key built from place and network. Only places 1 and 2 are read by
     * the getNew methods above.
     */
    public void addConfigurations(int place, AdNetwork network, List<AdViewConfiguration> configurations) {
        this.configurations.put(new AdViewConfiguration.Key(place, network), configurations);
    }

}
