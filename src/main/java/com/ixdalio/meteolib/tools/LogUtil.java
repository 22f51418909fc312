/*
 * Debugging helpers that print geocoder address fields and display characteristics, either to the
 * log or as an overlay added to a layout. logGeocoderAddress walks an Address's lines and named
 * fields. addDebugViews and logDisplay both read the resource folder strings and DisplayMetrics of
 * the activity's default display. The first appends them to an inflated TextView and the second
 * writes them as log lines. Both derive dp sizes and the px-per-dp ratio through ViewUtil and flag
 * a pixel height over 900 as hi-res.
 */
package com.ixdalio.meteolib.tools;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdalio.android.util.AppUtil;
import com.ixdalio.android.util.ViewUtil;
import com.ixdalio.meteocommon.Config;
import com.ixdalio.meteocommon.util.MeteoUtil;
import com.ixdalio.meteolib.R;

public class LogUtil {
	
	/**
	 * getMaxAddressLineIndex is inclusive and is -1 when there are no lines, so the loop then logs
	 * nothing. Named fields may be null and are printed as "null".
	 */
	public static void logGeocoderAddress(Address address) {

		for (int loop = 0; loop <= address.getMaxAddressLineIndex(); loop++) {
			Log.d("IDMOBILE", "LogUtil.logGeocoderAddress: getAddressLine " + loop + "="
					+ address.getAddressLine(loop));
		}
		Log.d("IDMOBILE", "LogUtil.logGeocoderAddress: getPostalCode=" + address.getPostalCode());
		Log.d("IDMOBILE", "LogUtil.logGeocoderAddress: getPremises=" + address.getPremises());
		Log.d("IDMOBILE", "LogUtil.logGeocoderAddress: getAdminArea=" + address.getAdminArea());
		Log.d("IDMOBILE", "LogUtil.logGeocoderAddress: getFeatureName=" + address.getFeatureName());
		Log.d("IDMOBILE", "LogUtil.logGeocoderAddress: getSubAdminArea=" + address.getSubAdminArea());
		Log.d("IDMOBILE", "LogUtil.logGeocoderAddress: SubLocality =" + address.getSubLocality());
		Log.d("IDMOBILE", "LogUtil.logGeocoderAddress: getThoroughfare=" + address.getThoroughfare());
		Log.d("IDMOBILE", "LogUtil.logGeocoderAddress: getSubThoroughfare="
				+ address.getSubThoroughfare());
		Log.d("IDMOBILE", "LogUtil.logGeocoderAddress: getCountryCode=" + address.getCountryCode());
		Log.d("IDMOBILE", "LogUtil.logGeocoderAddress: getCountryName=" + address.getCountryName());

	}
	

	/**
	 * Add debug views to the layout 
	 * 
	 * The views show the strings version_folder, size_folder, language_folder
	 * and the display metrics
	 */
	@SuppressWarnings("deprecation")
	public static void addDebugViews(Activity activity, ViewGroup baseView) {
		// The inflater and strings come from baseView's context, while metrics and resources come
		// from activity.
		Context context = baseView.getContext();

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with baseView as root but not attaching gives layout params generated by
		// baseView. The later cast to RelativeLayout.LayoutParams therefore needs baseView to be a
		// RelativeLayout.
		TextView textView = (TextView) inflater.inflate(R.layout.layout_folder_name, baseView, false);

		// Each step appends a line to the current text, so the layout's own text stays first and
		// the call order is the order shown.
		textView.setText(textView.getText() + "\n" + Config.METEO_HOSTNAME + ":"
				+ MeteoUtil.PROXY_PORT);
		String storeName = AppUtil.getStoreName(Config.STORE);
		textView.setText(textView.getText() + "\n" + storeName);

		String version = context.getString(R.string.version_folder);
		textView.setText(textView.getText() + "\nversion_folder=" + version);
		String size = context.getString(R.string.size_folder);
		textView.setText(textView.getText() + "\nsize_folder=" + size);
		String language = context.getString(R.string.language_folder);
		textView.setText(textView.getText() + "\nlanguage_folder=" + language);

		// getMetrics fills this new object in place with the default display's values.
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int screenWidth = metrics.widthPixels;
		int screenHeight = metrics.heightPixels;
		textView.setText(textView.getText() + "\nscreen size is " + screenWidth + "x" + screenHeight
				+ " pixels");
		int dpWidth = ViewUtil.getDpForPx(activity.getResources(), screenWidth);
		int dpHeight = ViewUtil.getDpForPx(activity.getResources(), screenHeight);
		textView.setText(textView.getText() + "\ndp screen size is " + dpWidth + "x"
				+ dpHeight + " dp");
		
		float pxByDpRatio = ViewUtil.getPxByDpRatio(activity.getResources());
		textView.setText(textView.getText() + "\npxByDpRatio=" + pxByDpRatio + " px/dp");
		
		int screendensityDpi = metrics.densityDpi;
		float screendensityDpiX = metrics.xdpi;
		float screendensityDpiY = metrics.ydpi;
		textView.setText(textView.getText() + "\nscreen density is " + screendensityDpi + " dpi (" + screendensityDpiX + "x" + screendensityDpiY + ")");
		
		float density = metrics.density;
		float scaledDensity = metrics.scaledDensity;
		textView.setText(textView.getText() + "\nlogicalDensity=" + density + " textScaleDensity=" + scaledDensity);
		
		boolean isTablet10 = activity.getResources().getBoolean(R.bool.isTablet);
		textView.setText(textView.getText() + "\nmIsTablet10=" + isTablet10);
		
		// A raw pixel test: a height of 1280 gives true, 800 gives false, and exactly 900 gives
		// false.
		boolean isHiRes = screenHeight > 900;
		textView.setText(textView.getText() + "\nheight=" + screenHeight + " isHiRes=" + isHiRes);

		// Pins the text to the top of baseView; the image below is positioned relative to the view
		// with id R.id.text.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) textView.getLayoutParams();
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		baseView.addView(textView);
		
		ImageView imageView = new ImageView(context);
		imageView.setBackgroundResource(R.drawable.drawable_density);
		// 200x50 are pixels, not dp, so the image's physical size changes with screen density.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(200, 50);
		layoutParams.addRule(RelativeLayout.BELOW, R.id.text);
		imageView.setLayoutParams(layoutParams);
		baseView.addView(imageView);
	}

	/**
	 * Logs the same measurements as addDebugViews without touching any layout. Levels differ:
	 * version_folder at error, the tablet flag at info and the rest at verbose, so a log filter at
	 * info or higher shows only those two lines.
	 */
	@SuppressWarnings("deprecation")
	public static void logDisplay(Activity activity) {
		String version = activity.getString(R.string.version_folder);
		Log.e("IDMOBILE", "LogUtil.logDisplay: version_folder=" + version);

		String size = activity.getString(R.string.size_folder);
		Log.v("IDMOBILE", "LogUtil.logDisplay: size_folder=" + size);

		String language = activity.getString(R.string.language_folder);
		Log.v("IDMOBILE", "LogUtil.logDisplay: language_folder=" + language);

		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int screenWidth = metrics.widthPixels;
		int screenHeight = metrics.heightPixels;
		Log.v("IDMOBILE", "LogUtil.logDisplay: screen size is " + screenWidth + "x" + screenHeight
				+ " pixels");

		int dpWidth = ViewUtil.getDpForPx(activity.getResources(), screenWidth);
		int dpHeight = ViewUtil.getDpForPx(activity.getResources(), screenHeight);
		Log.v("IDMOBILE", "LogUtil.logDisplay: dp screen size is " + dpWidth + "x"
				+ dpHeight + " dp");
		
		float pxByDpRatio = ViewUtil.getPxByDpRatio(activity.getResources());
		Log.v("IDMOBILE", "LogUtil.logDisplay: pxByDpRatio=" + pxByDpRatio + " px/dp");
		
		int screendensityDpi = metrics.densityDpi;
		float screendensityDpiX = metrics.xdpi;
		float screendensityDpiY = metrics.ydpi;
		Log.v("IDMOBILE", "LogUtil.logDisplay: screen density is " + screendensityDpi + " dpi (" + screendensityDpiX + "x" + screendensityDpiY + ")");
		
		float density = metrics.density;
		float scaledDensity = metrics.scaledDensity;
		Log.v("IDMOBILE", "LogUtil.logDisplay: logicalDensity=" + density + " textScaleDensity=" + scaledDensity);
		
		boolean isTablet10 = activity.getResources().getBoolean(R.bool.isTablet);
		Log.i("IDMOBILE", "LogUtil.logDisplay: mIsTablet10=" + isTablet10);
		
		boolean isHiRes = screenHeight > 900;
		Log.v("IDMOBILE", "LogUtil.logDisplay: height=" + screenHeight + " isHiRes=" + isHiRes);

	}
	
}
