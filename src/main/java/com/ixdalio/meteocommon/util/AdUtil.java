/*
 * Prepares ad configuration for the app. It registers each network's identifiers from string
 * resources into an AdFactory, reads ad codes and per-place cascades from the "advertisements"
 * array of the forecast response so that ForecastProvider can store them in AdDao, and maps stored
 * codes to AdNetwork values according to the store. getAdCascade picks the networks to try: a
 * cascade forced in Config first, then the stored cascade filtered to implemented networks, then a
 * fallback built from the stored code plus DFP. getInterstitialAndLoad chains the factory and
 * cascade for type 2 and starts loading a ComboInterstitialAd.
 */
package com.ixdalio.meteocommon.util;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.combo.ComboInterstitialAd;
import com.ixdalio.android.ad.common.AdListener;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.AdType;
import com.ixdalio.android.ad.common.AdViewConfiguration;
import com.ixdalio.android.ad.common.InterstitialAd;
import com.ixdalio.android.util.AppUtil;
import com.ixdalio.meteocommon.Config;
import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.dao.AdDao;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdUtil {
	
	
	private static final String TAG = "IDMOBILE";
	private static final boolean LOG_ADS = false;
	
	
	/**
	 * Every network ID comes from a string resource, so the factory only knows what the resources
	 * hold. Smaato also gets a global publisher ID and four ad-space sizes: the phone ID at
	 * 320x480 and 480x320, and the tablet ID at 768x1024 and 1024x768. These sizes are registered
	 * under 2, the number getAdCascade treats as interstitial.
	 */
	public static AdFactory getNewInterstitialFactory(Context context) {
		AdFactory factory = new AdFactory();

		factory.addId(AdType.INTERSTITIAL, AdNetwork.FACEBOOK, context.getString(R.string.facebook_interstitial_placement_id));
		factory.addId(AdType.INTERSTITIAL, AdNetwork.AMAZON, context.getString(R.string.amazon_app_key));
		factory.addId(AdType.INTERSTITIAL, AdNetwork.INMOBI, context.getString(R.string.inmobi_interstitial_property_id));
		factory.addId(AdType.INTERSTITIAL, AdNetwork.MOBFOX, context.getString(R.string.mobfox_publisher_id));
		factory.addId(AdType.INTERSTITIAL, AdNetwork.LEADBOLT, context.getString(R.string.leadbolt_interstitial_section_id));
		factory.addId(AdType.INTERSTITIAL, AdNetwork.DFP, context.getString(R.string.dfp_ad_unit_id));
		factory.addId(AdType.INTERSTITIAL, AdNetwork.ADMOB, context.getString(R.string.admob_interstitial_id));
		factory.addId(AdType.INTERSTITIAL, AdNetwork.OGURY, context.getString(R.string.ogury_app_key));

		factory.addGlobalId(AdNetwork.SMAATO, context.getString(R.string.smaato_publisher_id));
		factory.addId(AdType.INTERSTITIAL, AdNetwork.SMAATO, context.getString(R.string.smaato_publisher_id));
		List<AdViewConfiguration> smaatoAdConfiguration = new ArrayList<AdViewConfiguration>();
		smaatoAdConfiguration.add(new AdViewConfiguration(context.getString(R.string.smaato_interstitial_phone_adspace_id), 320, 480));
		smaatoAdConfiguration.add(new AdViewConfiguration(context.getString(R.string.smaato_interstitial_phone_adspace_id), 480, 320));
		smaatoAdConfiguration.add(new AdViewConfiguration(context.getString(R.string.smaato_interstitial_tablet_adspace_id), 768, 1024));
		smaatoAdConfiguration.add(new AdViewConfiguration(context.getString(R.string.smaato_interstitial_tablet_adspace_id), 1024, 768));
		factory.addConfigurations(2, AdNetwork.SMAATO, smaatoAdConfiguration);

		return factory;
	}

	/**
	 * The cascade is filtered against this same factory, so only networks registered above stay in
	 * it. The listener is set before load() so the ad can report back from its first load.
	 */
	public static InterstitialAd getInterstitialAndLoad(final Activity activity, Location location, final AdListener listener) {
		String language = MeteoUtil.getLanguage(activity);
		AdFactory factory = getNewInterstitialFactory(activity);
		List<AdNetwork> adCascade = getAdCascade(activity, 2, factory);
		InterstitialAd ad = new ComboInterstitialAd(activity, factory, adCascade, location, language);
		if (ad != null) {
			ad.setAdListener(listener);
			ad.load();
		}
		return ad;
	}

	// Methods to read ads configuration //

	public static int[] getAdCodes(JSONObject response) throws JSONException {
		// Places 1 to 3 map to indices 0 to 2. A place outside 1 to 3 throws. Places with no entry
		// keep ADS_CODE_NONE, which maps to AdNetwork.NONE. When a place appears twice, the last
		// entry wins.
		int[] codes = new int[] {AdDao.ADS_CODE_NONE, AdDao.ADS_CODE_NONE, AdDao.ADS_CODE_NONE};
		// getJSONArray throws JSONException when "advertisements" is missing; ForecastProvider
		// catches it and sets every place to ADS_CODE_ADMOB.
		JSONArray config = response.getJSONArray("advertisements");
		for (int i=0; i< config.length(); i++) {
			JSONObject obj = config.getJSONObject(i);
			int code = obj.getInt("code");
			int place = obj.getInt("place");
			// For example, the entries {code:5, place:2} and {code:9, place:2} give
			// {ADS_CODE_NONE, 9, ADS_CODE_NONE}.
			codes[place-1] = code;
		}
		return codes;
	}
	
	/**
	 * The first entry with a matching place wins, because of the break, unlike getAdCodes where
	 * the last one wins. The method returns null when no entry has that place. A matching entry
	 * without a "cascade" array throws JSONException. For example, place 1 with cascade [3,7]
	 * gives {3,7}.
	 */
	public static int[] getAdCascadeCodes(JSONObject response, int place) throws JSONException {
		int[] codes = null;
		JSONArray config = response.getJSONArray("advertisements");
		for (int i=0; i< config.length(); i++) {
			JSONObject adconfig = config.getJSONObject(i);
			if (place == adconfig.getInt("place")) {
				JSONArray cascade = adconfig.getJSONArray("cascade");
				codes = new int[cascade.length()];
				for (int j=0; j<cascade.length(); j++) {
					codes[j] = cascade.getInt(j);
				}
				break;
			}
		}
		return codes;
	}
	
	/**
	 * GOOGLE_STORE and SAMSUNG_STORE get the Google networks for ADS_CODE_ADMOB, ADS_CODE_DFP and
	 * ADS_CODE_ADX and for unknown codes. Every other store gets Amazon. For example, code 7 with
	 * AMAZON_STORE gives AMAZON.
	 */
	public static AdNetwork getAdNetworkForAdCode(int store, int adCode) {
		AdNetwork adNetwork = null;
		switch(adCode) {
		case AdDao.ADS_CODE_NONE:
			adNetwork = AdNetwork.NONE;
			break;
		case AdDao.ADS_CODE_MOGOADS:
			adNetwork = AdNetwork.MOGOADS;
			break;
		case AdDao.ADS_CODE_ADMOB:
			// The same code yields a different network depending on the store the build targets.
			switch(store) {
				case AppUtil.GOOGLE_STORE:
				case AppUtil.SAMSUNG_STORE:
					adNetwork = AdNetwork.ADMOB;
					break;
				default:
					adNetwork = AdNetwork.AMAZON;
			}
			break;
		case AdDao.ADS_CODE_INMOBI:
			adNetwork = AdNetwork.INMOBI;
			break;
		case AdDao.ADS_CODE_MOBFOX:
			adNetwork = AdNetwork.MOBFOX;
			break;
		case AdDao.ADS_CODE_FACEBOOK:
			adNetwork = AdNetwork.FACEBOOK;
			break;
		case AdDao.ADS_CODE_TEADS:
			adNetwork = AdNetwork.TEADS;
			break;
		case AdDao.ADS_CODE_AMAZON:
			adNetwork = AdNetwork.AMAZON;
			break;
		case AdDao.ADS_CODE_DFP:
		case AdDao.ADS_CODE_ADX:
			switch(store) {
				case AppUtil.GOOGLE_STORE:
				case AppUtil.SAMSUNG_STORE:
					adNetwork = AdNetwork.DFP;
					break;
				default:
					adNetwork = AdNetwork.AMAZON;
			}
			break;
		case AdDao.ADS_CODE_LEADBOLT:
			adNetwork = AdNetwork.LEADBOLT;
			break;
		case AdDao.ADS_CODE_YEAHMOBI:
			adNetwork = AdNetwork.YEAHMOBI;
			break;
		case AdDao.ADS_CODE_TENCENT:
			adNetwork = AdNetwork.TENCENT;
			break;
		case AdDao.ADS_CODE_OGURY:
			adNetwork = AdNetwork.OGURY;
			break;
		// Codes 17 and 18 map to ADMOB and SMAATO for every store, with no check of the store.
		case 17:
			adNetwork = AdNetwork.ADMOB;
			break;
		case 18:
			adNetwork = AdNetwork.SMAATO;
			break;
		// Any code not listed above falls back by store, the same way as ADS_CODE_DFP.
		default:
			switch(store) {
				case AppUtil.GOOGLE_STORE:
				case AppUtil.SAMSUNG_STORE:
					adNetwork = AdNetwork.DFP;
					break;
				default:
					adNetwork = AdNetwork.AMAZON;
			}
			break;
		}
		return adNetwork;
	}
	
	// Fallback network used when the cascade holds no usable network
	public static AdNetwork getGoogleFalbackNetwork(AdType adType, String countryISO2) {
		// Both parameters are ignored; the result is DFP for every ad type and country.
		return AdNetwork.DFP;
	}

	/**
	 * Returns a new list copied from the Config array for adType 1, 2 or 3 when that array is set,
	 * and null otherwise, including for any other adType.
	 */
	public static List<AdNetwork> getForcedCascade(int adType) {
		List<AdNetwork> forcedCascade = null;
		if (Config.FORCE_BANNER_CASCADE != null && adType == 1) {
			Log.e(TAG, "AdDao.getAdCascade: forcing cascade "+ Config.FORCE_BANNER_CASCADE +" for banner");
			forcedCascade = new ArrayList<AdNetwork>();
			for (int i=0; i<Config.FORCE_BANNER_CASCADE.length; i++) {
				forcedCascade.add(Config.FORCE_BANNER_CASCADE[i]);
			}
		}
		if (Config.FORCE_INTERSTITIAL_CASCADE != null && adType == 2) {
			Log.e(TAG, "AdDao.getAdCascade: forcing cascade "+ Config.FORCE_INTERSTITIAL_CASCADE +" for interstitial");
			forcedCascade = new ArrayList<AdNetwork>();
			for (int i=0; i<Config.FORCE_INTERSTITIAL_CASCADE.length; i++) {
				forcedCascade.add(Config.FORCE_INTERSTITIAL_CASCADE[i]);
			}
		}
		if (Config.FORCE_NATIVE_CASCADE != null && adType == 3) {
			Log.e(TAG, "AdDao.getAdCascade: forcing cascade "+ Config.FORCE_NATIVE_CASCADE +" for native");
			forcedCascade = new ArrayList<AdNetwork>();
			for (int i=0; i<Config.FORCE_NATIVE_CASCADE.length; i++) {
				forcedCascade.add(Config.FORCE_NATIVE_CASCADE[i]);
			}
		}
		return forcedCascade;
	}

	// adType is 1 (banner), 2 (interstitial) or 3 (native)
	public static List<AdNetwork> getAdCascade(Activity activity, int adType, AdFactory adFactory) {

		// A forced cascade is returned as is, without filtering against the factory.
		List<AdNetwork> adCascade = getForcedCascade(adType);
		if (adCascade != null) {
			return adCascade;
		}
		AdDao adDao = new AdDao(activity);
		adCascade = adDao.getAdCascade(adType);

		// An adType other than 1 to 3 leaves this null, and null is then passed to the factory
		// calls below.
		AdType adNetworkAdTypeForThisAdType = null;
		switch(adType) {
			case 1:
				adNetworkAdTypeForThisAdType = AdType.BANNER;
				break;
			case 2:
				adNetworkAdTypeForThisAdType = AdType.INTERSTITIAL;
				break;
			case 3:
				adNetworkAdTypeForThisAdType = AdType.NATIVE;
				break;
			default:
				break;
		}

		// A stored cascade of exactly [NONE] is returned untouched, so no network is tried. Any
		// other cascade, including null, is filtered and rebuilt if it ends up empty.
		if (adCascade == null || adCascade.size() != 1 || adCascade.get(0) != AdNetwork.NONE) {

			if (adCascade != null && adCascade.size() > 0) {
				// Filter out ad networks that are not currently implemented
				adCascade = adFactory.getImplementedCascade(adNetworkAdTypeForThisAdType, adCascade);
			}

			if (adCascade == null || adCascade.size() == 0) {
				// Last resort action
				// Make sure that there is a valid cascade, even if there is an issue with ad configuration
				adCascade = new ArrayList<AdNetwork>();

				int adCode;
				AdNetwork knownAdUnitNetwork = null;

				// The fallback uses the single stored code for this ad type, mapped for
				// Config.STORE.
				adCode = adDao.getAdCode(adType);
				knownAdUnitNetwork = getAdNetworkForAdCode(Config.STORE, adCode);

				// A code that maps to NONE gives the cascade [NONE], with no DFP added.
				if (knownAdUnitNetwork == AdNetwork.NONE) {
					adCascade.add(knownAdUnitNetwork);
				} else {
					// For example, a code that maps to INMOBI with INMOBI implemented gives
					// [INMOBI, DFP], and one that maps to DFP gives just [DFP]. An unimplemented
					// network is dropped and leaves [DFP].
					if (knownAdUnitNetwork != null && adFactory.isNetworkImplemented(adNetworkAdTypeForThisAdType, knownAdUnitNetwork)) {
						adCascade = new ArrayList<AdNetwork>();
						adCascade.add(knownAdUnitNetwork);
					}

					AdNetwork googleFallbackNetwork = getGoogleFalbackNetwork(adNetworkAdTypeForThisAdType, Config.COUNTRY_ISO2);
					if (!adCascade.contains(googleFallbackNetwork)) {
						adCascade.add(googleFallbackNetwork);
					}
				}
			}
		}
		return adCascade;
	}

}
