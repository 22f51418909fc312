/*
 * Builds ad factories and network cascades for the banner, native and interstitial slots, taking
 * every id from string resources. Each factory method creates a new AdFactory and registers one id
 * per network under an AdType. Some networks also get a list of sized AdViewConfiguration entries
 * under a numeric place. getAdCascade picks a factory by place (1 banner, 2 interstitial, 3
 * native) and passes it to the shared meteocommon AdUtil, which returns the network list. Mode and
 * isWinter only change the per-view ids from getFacebookPlacementId and getDfpAdUnitId, which
 * resolveBannerAdId also uses for a single elected network.
 */
package com.ixdalio.meteolib.tools;

import android.app.Activity;
import android.content.Context;

import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.AdType;
import com.ixdalio.android.ad.common.AdViewConfiguration;
import com.ixdalio.meteolib.MainActivity;
import com.ixdalio.meteolib.R;

import java.util.ArrayList;
import java.util.List;

public class AdUtil {

    /**
     * Returns a new factory on every call, so callers never share registrations. mode must be one
     * of the six view constants handled by getFacebookPlacementId and getDfpAdUnitId, because both
     * ids are resolved before any network is added.
     */
    public static AdFactory getNewBannerFactory(Context context, int mode,
            boolean isWinter) {

        // The resource is parsed and turned back into text, so it must hold a decimal integer or
        // parseInt throws NumberFormatException. The round trip also normalises it: "0042" is
        // registered as "42".
        int mogoAdsProductId = Integer.parseInt(context
                .getString(R.string.mogoads_product_id));
        String facebookPlacementId = getFacebookPlacementId(context, mode);
        String dfpAdUnitId = getDfpAdUnitId(context, mode, isWinter);

        AdFactory factory = new AdFactory();

        factory.addId(AdType.BANNER, AdNetwork.FACEBOOK, facebookPlacementId);
        factory.addId(AdType.BANNER, AdNetwork.AMAZON,
                context.getString(R.string.amazon_app_key));
        factory.addId(AdType.BANNER, AdNetwork.INMOBI,
                context.getString(R.string.inmobi_banner_property_id));
        factory.addId(AdType.BANNER, AdNetwork.MOBFOX,
                context.getString(R.string.mobfox_publisher_id));
        factory.addId(AdType.BANNER, AdNetwork.MOGOADS,
                String.valueOf(mogoAdsProductId));
        factory.addId(AdType.BANNER, AdNetwork.LEADBOLT,
                context.getString(R.string.leadbolt_banner_section_id));
        // Three LEADBOLT banner sizes, each pairing a section id with its width and height in the
        // order 320x50, 468x60, 728x90.
        List<AdViewConfiguration> leadboltConfigurations = new ArrayList<AdViewConfiguration>();
        leadboltConfigurations.add(new AdViewConfiguration(context
                .getString(R.string.leadbolt_banner_320x50_section_id), 320, 50));
        leadboltConfigurations.add(new AdViewConfiguration(context
                .getString(R.string.leadbolt_banner_468x60_section_id), 468,
                60));
        leadboltConfigurations.add(new AdViewConfiguration(context
                .getString(R.string.leadbolt_banner_728x90_section_id), 728,
                90));
        // 1 = banner place
        factory.addConfigurations(1, AdNetwork.LEADBOLT,
                leadboltConfigurations);

        // smaato
        factory.addGlobalId(AdNetwork.SMAATO,
                context.getString(R.string.smaato_publisher_id));
        // SMAATO gets the publisher id twice, as the network's global id and as its BANNER id. The
        // ad space ids go into the configurations below.
        factory.addId(AdType.BANNER, AdNetwork.SMAATO,
                context.getString(R.string.smaato_publisher_id));

        // Two sized ad spaces, 320x50 and 728x90, registered under the same banner place 1 as the
        // LEADBOLT list.
        List<AdViewConfiguration> smaatoConfigurations = new ArrayList<AdViewConfiguration>();
        smaatoConfigurations.add(new AdViewConfiguration(context
                .getString(R.string.smaato_banner_adspace_id), 320, 50));
        smaatoConfigurations.add(new AdViewConfiguration(context
                .getString(R.string.smaato_leaderboard_adspace_id), 728, 90));
        factory.addConfigurations(1, AdNetwork.SMAATO,
                smaatoConfigurations);

        factory.addId(AdType.BANNER, AdNetwork.ADMOB,
                context.getString(R.string.admob_banner_id));
        factory.addId(AdType.BANNER, AdNetwork.DFP, dfpAdUnitId);

        return factory;
    }

    /**
     * Native counterpart of getNewBannerFactory. Here place only selects the FACEBOOK placement
     * id, and the LEADBOLT list passed in is registered under native place 3.
     */
    public static AdFactory getNewNativeFactory(Context context,
            int place, List<AdViewConfiguration> admobNativeExpressConfigurations,
            List<AdViewConfiguration> leadboltSwipeConfigurations) {
        String facebookPlacementId;
        // Places 1 and 3 pick the details and graphs ids. Place 0, place 2 and any unlisted value
        // all get the general native placement id.
        switch (place) {
        case 0:
            facebookPlacementId = context
                    .getString(R.string.facebook_native_placement_id);
            break;
        case 1:
            facebookPlacementId = context
                    .getString(R.string.facebook_native_details_placement_id);
            break;
        case 3:
            facebookPlacementId = context
                    .getString(R.string.facebook_native_graphs_placement_id);
            break;
        default:
            facebookPlacementId = context
                    .getString(R.string.facebook_native_placement_id);
            break;
        }

        AdFactory factory = new AdFactory();
        factory.addId(AdType.NATIVE, AdNetwork.DFP, context.getString(R.string.dfp_swipe_ad_unit_id));
        factory.addId(AdType.NATIVE, AdNetwork.AMAZON,
                context.getString(R.string.amazon_app_key));
        factory.addId(AdType.NATIVE, AdNetwork.MOBFOX,
                context.getString(R.string.mobfox_publisher_id));
        factory.addId(AdType.NATIVE, AdNetwork.FACEBOOK, facebookPlacementId);
        factory.addId(AdType.NATIVE, AdNetwork.INMOBI,
                context.getString(R.string.inmobi_native_property_id));
        // For native ads LEADBOLT is registered with the api key, and its sized swipe sections
        // come from the caller's list rather than being built here.
        factory.addId(AdType.NATIVE, AdNetwork.LEADBOLT,
                context.getString(R.string.leadbolt_api_key));
        // 3 = native place
        factory.addConfigurations(3, AdNetwork.LEADBOLT,
                leadboltSwipeConfigurations);

        factory.addId(AdType.NATIVE, AdNetwork.ADMOB,
                context.getString(R.string.admob_native_express_id));

        // smaato
        factory.addGlobalId(AdNetwork.SMAATO,
                context.getString(R.string.smaato_publisher_id));
        // Unlike the banner factory, the SMAATO NATIVE id is a native ad space id, while the
        // global id is still the publisher id.
        factory.addId(AdType.NATIVE, AdNetwork.SMAATO,
                context.getString(R.string.smaato_native_adspace_id));

        return factory;
    }

    /**
     * Builds a new list of seven swipe sizes on each call: 300x250 plus the portrait/landscape
     * pairs 320x480 and 480x320, 768x1024 and 1024x768, 320x568 and 568x320. Entries keep this
     * registration order.
     */
    public static List<AdViewConfiguration> getLeadboltConfigurations(Context context) {
    	List<AdViewConfiguration> leadboltSwipeConfigurations = new ArrayList<AdViewConfiguration>();
        leadboltSwipeConfigurations.add(new AdViewConfiguration(context
                .getString(R.string.leadbolt_swipe_300x250_section_id), 300,
                250));
        leadboltSwipeConfigurations.add(new AdViewConfiguration(context
                .getString(R.string.leadbolt_swipe_320x480_section_id), 320,
                480));
        leadboltSwipeConfigurations.add(new AdViewConfiguration(context
                .getString(R.string.leadbolt_swipe_768x1024_section_id), 768,
                1024));
        leadboltSwipeConfigurations.add(new AdViewConfiguration(context
                .getString(R.string.leadbolt_swipe_480x320_section_id), 480,
                320));
        leadboltSwipeConfigurations.add(new AdViewConfiguration(context
                .getString(R.string.leadbolt_swipe_1024x768_section_id), 1024,
                768));
        leadboltSwipeConfigurations.add(new AdViewConfiguration(context
                .getString(R.string.leadbolt_swipe_320x568_section_id), 320,
                568));
        leadboltSwipeConfigurations.add(new AdViewConfiguration(context
                .getString(R.string.leadbolt_swipe_568x320_section_id), 568,
                320));

        return leadboltSwipeConfigurations;
    }

    /**
     * Chooses the factory by place, then leaves the ordering to the shared meteocommon AdUtil with
     * the same activity and place.
     */
    public static List<AdNetwork> getAdCascade(Activity activity, int place, int mode,
            boolean isWinter, List<AdViewConfiguration> admobNativeExpressConfigurations, 
            		List<AdViewConfiguration> leadboltSwipeConfigurations) {
    	
    	AdFactory factory = null;
        // place: 1 = banner, 2 = interstitial, 3 = native
        switch (place) {
        case 1:
        	factory = getNewBannerFactory(activity, mode, isWinter);
        	break;
        // The native branch passes mode as getNewNativeFactory's place argument, so the view mode
        // chooses the FACEBOOK native id there; a mode equal to 1 selects the details id.
        case 3:
        	factory = getNewNativeFactory(activity, mode, admobNativeExpressConfigurations, leadboltSwipeConfigurations);
        	break;
        // The interstitial factory takes only the activity, so mode, isWinter and both lists play
        // no part in this branch.
        case 2:
        	factory = com.ixdalio.meteocommon.util.AdUtil.getNewInterstitialFactory(activity);
        	break;
        }
    	
        // A place other than 1, 2 or 3 matches no case, and factory reaches this call still null.
        return com.ixdalio.meteocommon.util.AdUtil.getAdCascade(activity, place, factory);
    }

    /**
     * Convenience overload: takes the configurations from MainActivity.getAdmobExtraConfigurations
     * and builds a fresh LEADBOLT swipe list, then calls the general overload.
     */
    public static List<AdNetwork> getAdCascade(MainActivity activity, int place, int mode,
            boolean isWinter) {
    	List<AdViewConfiguration> configurations = activity.getAdmobExtraConfigurations();
    	return getAdCascade(activity, place, mode, isWinter, configurations, getLeadboltConfigurations(activity));
    }
    
    

    /**
     * Maps a view mode to a banner placement resource. A mode outside the six cases leaves the
     * resource id at 0, which is not a valid resource id, so callers must pass one of the handled
     * constants.
     */
    public static String getFacebookPlacementId(Context context, int mode) {
        int facebookPlacementId = 0;
        switch (mode) {
        case MainActivity.VIEW_WEATHER:
            facebookPlacementId = R.string.facebook_banner_placement_id;
            break;
        case MainActivity.VIEW_DETAILS:
            facebookPlacementId = R.string.facebook_banner_details_placement_id;
            break;
        case MainActivity.VIEW_RADAR:
            facebookPlacementId = R.string.facebook_banner_radars_placement_id;
            break;
        case MainActivity.VIEW_GRAPHICS:
            facebookPlacementId = R.string.facebook_banner_graphs_placement_id;
            break;
        case MainActivity.VIEW_VIDEOS:
            facebookPlacementId = R.string.facebook_banner_video_placement_id;
            break;
        case MainActivity.VIEW_WEBAPP:
            facebookPlacementId = R.string.facebook_banner_webapp_placement_id;
            break;
        }
        return context.getString(facebookPlacementId);
    }

    /**
     * Same mapping and precondition as getFacebookPlacementId, except VIEW_WEBAPP also depends on
     * isWinter.
     */
    public static String getDfpAdUnitId(Context context, int mode, boolean isWinter) {
        int dfpAdUnitId = 0;
        switch (mode) {
            case MainActivity.VIEW_WEATHER:
                dfpAdUnitId = R.string.dfp_ad_unit_id;
                break;
            case MainActivity.VIEW_DETAILS:
                dfpAdUnitId = R.string.dfp_details_ad_unit_id;
                break;
            case MainActivity.VIEW_RADAR:
                dfpAdUnitId = R.string.dfp_radars_ad_unit_id;
                break;
            case MainActivity.VIEW_GRAPHICS:
                dfpAdUnitId = R.string.dfp_graphs_ad_unit_id;
                break;
            case MainActivity.VIEW_VIDEOS:
                dfpAdUnitId = R.string.dfp_webtv_ad_unit_id;
                break;
            case MainActivity.VIEW_WEBAPP:
                // The winter flag chooses between two webapp unit ids; every other mode ignores
                // it.
                if (isWinter) {
                    dfpAdUnitId = R.string.dfp_meteoski_ad_unit_id;
                } else {
                    dfpAdUnitId = R.string.dfp_meteofun_ad_unit_id;
                }
                break;
        }
        return context.getString(dfpAdUnitId);
    }

	/**
	 * Only the FACEBOOK and DFP cases use the per-view lookups, so mode and isWinter matter only
	 * for them. A network with no case here, such as SMAATO or ADMOB, leaves adId null and null is
	 * returned.
	 */
	public static String resolveBannerAdId(Context context,	AdNetwork electedBannerAdNetwork, 
            int mode, boolean isWinter) {
		String adId = null;
		switch (electedBannerAdNetwork) {
		case FACEBOOK:
            adId = getFacebookPlacementId(context, mode);
			break;
		case DFP:
            adId = getDfpAdUnitId(context, mode, isWinter);
			break;
		case AMAZON:
			adId = context.getString(R.string.amazon_app_key);
			break;
		case INMOBI:
			adId = context.getString(R.string.inmobi_banner_property_id);
			break;
		case MOBFOX:
			adId = context.getString(R.string.mobfox_publisher_id);
			break;
		case LEADBOLT:
			adId = context.getString(R.string.leadbolt_api_key);
			break;
		case MOGOADS:
			adId = context.getString(R.string.mogoads_product_id);
			break;
		}

		return adId;
	}

}
