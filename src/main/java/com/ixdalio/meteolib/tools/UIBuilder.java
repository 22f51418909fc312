/*
 * Fills forecast detail views and installs the banner ad. setPeriodDetails looks up one period of
 * one day, and setDetails copies that period's formatted values into fixed TextViews.
 * setComboBanner clears the activity's banner for the pro package, a forced NONE cascade, a paid
 * user or an empty cascade. Otherwise it builds a ComboBannerAdView from a fresh factory and
 * cascade, swaps it into the ad layout and starts loading.
 */
package com.ixdalio.meteolib.tools;

import android.content.Context;
import android.location.Location;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.combo.ComboBannerAdView;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.BannerAdView;
import com.ixdalio.meteocommon.Config;
import com.ixdalio.meteocommon.dao.AdDao;
import com.ixdalio.meteocommon.dao.AddressDao;
import com.ixdalio.meteocommon.dao.OptionDao;
import com.ixdalio.meteocommon.model.Forecasts;
import com.ixdalio.meteocommon.model.PeriodForecast;
import com.ixdalio.meteocommon.util.MeteoUtil;
import com.ixdalio.meteolib.MainActivity;
import com.ixdalio.meteolib.R;

import java.util.List;

public class UIBuilder {

	/**
	 * Each value goes into a TextView found by id inside baseview, so the layout must contain all
	 * thirteen ids; a missing one gives null and setText would throw.
	 */
	private static void setDetails(PeriodForecast periodForecast, View baseview) {
		// Only the three temperature strings take the saved unit code. Wind, gust and limit
		// strings are formatted with the view's Context instead.
		int unit = new OptionDao(baseview.getContext()).getTemperatureUnit();
		Context context = baseview.getContext();

		((TextView)baseview.findViewById(R.id.val_temp_wind)).setText(periodForecast.getTempWindString(unit));
		((TextView)baseview.findViewById(R.id.val_temp_min)).setText(periodForecast.getTempMinString(unit));
		((TextView)baseview.findViewById(R.id.val_temp_max)).setText(periodForecast.getTempMaxString(unit));

		((TextView)baseview.findViewById(R.id.val_force_wind)).setText(periodForecast.getWindForceString(context));
		((TextView)baseview.findViewById(R.id.val_dir_wind)).setText(periodForecast.getWindDirectionString(context));
		((TextView)baseview.findViewById(R.id.val_gust)).setText(periodForecast.getGustForceString(context));

		((TextView)baseview.findViewById(R.id.val_prob_rain_summary)).setText(periodForecast.getRainProbabilityString());

		((TextView)baseview.findViewById(R.id.val_zeroDegree)).setText(periodForecast.getZeroLimitString(context));
		((TextView)baseview.findViewById(R.id.val_snow)).setText(periodForecast.getSnowLimitString(context));
		((TextView)baseview.findViewById(R.id.val_fog)).setText(periodForecast.getFogLimitString(context));

		((TextView)baseview.findViewById(R.id.val_accuracy)).setText(periodForecast.getAccuracyString());
		((TextView)baseview.findViewById(R.id.val_humidity)).setText(periodForecast.getHumidityString());
		((TextView)baseview.findViewById(R.id.val_pressure)).setText(periodForecast.getPressureString());

	}

	/**
	 * Shows the details of period `period` of day idxDay.
	 */
	public static void setPeriodDetails(Forecasts forecasts, int idxDay, int period, View baseview) {
		// idxDay and period are passed straight through, so their valid ranges are whatever
		// Forecasts and the day forecast accept.
		PeriodForecast periodForecast = forecasts.getDayForecast(idxDay).getPeriodForecast(period);

		setDetails(periodForecast, baseview);

	}

	
	public static void setComboBanner(MainActivity activity, ViewGroup mainLayout, int viewMode, boolean isWinter) {
		// The forced cascade is judged by its first entry alone: if FORCE_BANNER_CASCADE starts
		// with NONE, ads are off even when later entries name networks.
		if (MeteoUtil.isProVersion(activity.getPackageName()) || (Config.FORCE_BANNER_CASCADE != null && Config.FORCE_BANNER_CASCADE.length > 0 && Config.FORCE_BANNER_CASCADE[0] == AdNetwork.NONE) ||activity.userPaid()) {    	// no ads in pro version, forced none or paid
			activity.setBannerAdView(null);
			return;
		}

		AdFactory adFactory = AdUtil.getNewBannerFactory(activity, viewMode, isWinter);	// use a new factory instance
		List<AdNetwork> cascade = AdUtil.getAdCascade(activity, 1, viewMode, isWinter);

		if (AdFactory.LOG) {
			Log.d("IDMOBILE", "UIBuilder.setComboBanner: cascade=" + cascade);
		}


		// A one-entry cascade of NONE or null counts as no ads. A longer cascade is used even if
		// some entries are NONE.
		if (cascade == null || cascade.size() == 0 || (cascade.size() == 1 && (cascade.get(0) == AdNetwork.NONE || cascade.get(0) == null))) {
			activity.setBannerAdView(null);
		} else {

			mainLayout.setVisibility(View.VISIBLE);
			// ad_layout is looked up inside mainLayout, so it must be a descendant of the layout
			// passed in.
			ViewGroup adLayout = (ViewGroup) mainLayout.findViewById(
					R.id.ad_layout
					);
			adLayout.setVisibility(View.VISIBLE);

			String language = MeteoUtil.getLanguage(activity);
			// The ad location comes from AdDao for the current city, the DAO that
			// MeteoLocationProvider saves fixes through.
			Location location = new AdDao(activity).getLocationForAd(new AddressDao(activity).getCurrentCity());

			String adSize = activity.getString(R.string.adSize);
			BannerAdView bannerAdView = new ComboBannerAdView(
					activity,
					adFactory,
					cascade, // cascade of order for different SDKs
					adSize,
					location,
					language
					);
			if (AdFactory.LOG) {
				Log.i("IDMOBILE", "UIBuilder.setComboBanner: bannerAdView=" + bannerAdView);
			}

			// Only the first child is checked, and it is cast to BannerAdView, so ad_layout may
			// hold only banners placed here. The old banner is destroyed after removal, before the
			// new one is added.
			View child = adLayout.getChildAt(0);
			if (child != null) {
				adLayout.removeAllViews();
				if (AdFactory.LOG) {
					Log.i("IDMOBILE", "UIBuilder.setComboBanner: destroying BannerAdView, child=" + child);
				}
				((BannerAdView)child).destroy();
			}
			adLayout.setVisibility(View.VISIBLE);
			adLayout.addView(bannerAdView);
			// The activity gets the new banner before load() starts, so it holds the reference for
			// the whole load.
			activity.setBannerAdView(bannerAdView);

			bannerAdView.load();

		}
	}	
	
}
