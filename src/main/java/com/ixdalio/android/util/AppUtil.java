/*
 * Static helpers that read device and package identity, build store and browser intents, switch
 * the app locale and check permissions. getAndroidDeviceIdFromAndroidId passes the Settings
 * ANDROID_ID through MdUtil.md5 and upper-cases the result, and isIdmobileDevice compares that
 * value against a fixed list. A store constant picks both the URL prefix in getRateUrl and the
 * intent shape in getAppIntent, which appends the package name to that prefix. Apart from the
 * constants and the static date formatter, nothing is kept between calls.
 */
package com.ixdalio.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class AppUtil {

	// ================================================================================
	// Android ID & Serial Code
	// ================================================================================	
	

	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	
	public static String getAndroidDeviceIdFromAndroidId(Context context) {
		String androidId = getAndroidId(context);
		// Locale.US keeps the upper-casing independent of the default locale, which setLocale can
		// change, so the result stays comparable with the upper-case entries in isIdmobileDevice.
		String androidIdHash = MdUtil.md5(androidId).toUpperCase(Locale.US);
		return androidIdHash;
	}
	
	
	
	
// ================================================================================
// Version code
// ================================================================================	

	
    public static final String getVersionCode(Context context) {
        // There are three outcomes: the number as text when package info is found, "-" if
        // getPackageInfo returned null, and "" when the package name is not found.
        String versionCode = "-";
        try {
        	PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            if ( pi != null )
            	versionCode = String.valueOf(pi.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
			versionCode = "";
		}
        return versionCode;
    }
    

	
    /**
     * @return the application versionName or an empty string if it can't be found
     */
    public static final String getVersionName(Context context) {
        String versionName;
        try {
        	// Flag 0 requests no extra package details; versionName itself can be null when the
        	// manifest sets none.
        	versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			versionName = "";
		}
		return versionName;
    }
    
 // ================================================================================
 // Rating
 // ================================================================================	    
    
	public static final int GOOGLE_STORE = 0;
	public static final int AMAZON_STORE = 1;
	public static final int SAMSUNG_STORE = 2;
	public static final int XIAOMI_STORE = 3;
    
    /**
     * The pattern gives year-month-day followed by 24-hour time; Locale.US keeps the digits and
     * separators fixed whatever the default locale is.
     */
    public static final SimpleDateFormat DATE_HOUR_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    
    /**
     * Maps the store constants above to a lowercase label; any other int gives "undefined" rather
     * than null.
     */
    public static String getStoreName(int store) {
    	String storeName;
    	switch (store) {
		case GOOGLE_STORE:
			storeName = "google";
			break;
		case AMAZON_STORE:
			storeName = "amazon";
			break;
		case SAMSUNG_STORE:
			storeName = "samsung";
			break;
		case XIAOMI_STORE:
			storeName = "xiaomi";
			break;
		default:
			storeName = "undefined";
			break;
		}
    	return storeName;
    }
    
    
    
    /**
     * Builds a VIEW intent limited to browsable targets; FLAG_ACTIVITY_NEW_TASK lets it be started
     * from a non-Activity context.
     */
    public static Intent getUrlIntent(String url) {
    	Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        i.addCategory(Intent.CATEGORY_BROWSABLE);
        i.setData(Uri.parse(url));
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return i;    	
    }
    
    
    public static Intent getAppIntent(int store, String appPackage) {
    	String url = getRateUrl(store) + appPackage;
    	Intent intent;
    	if ( store == SAMSUNG_STORE ) {
    			intent = new Intent();
    			intent.setAction(Intent.ACTION_VIEW);
    			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			intent.setData(Uri.parse(url));
    		} else {
    			intent = getUrlIntent(url);
    		}
    	return intent;
    }
    
    
    public static String getRateUrl(int store) {
        String rateUrl;
    	switch (store) {
		case GOOGLE_STORE:
			rateUrl = "market://details?id=";
			break;
		case AMAZON_STORE:
			rateUrl = "amzn://apps/android?p=";
			break;
		case SAMSUNG_STORE:
			rateUrl = "samsungapps://ProductDetail/";
			break;
		case XIAOMI_STORE:
			rateUrl = "xiaomi://details?id=";
			break;
		default:
			// An unknown store logs an error and returns null to the caller.
			Log.e("SAMPLEAPPS", "AppUtil.getRateUrl: unknown store " + store);
			rateUrl = null;
			break;
		}
    	return rateUrl;    	
    }

    /**
     * There is no XIAOMI_STORE case here, so that store falls to the default and gives null.
     */
    public static String getDeveloperPageUrl(int store) {
        String developerPageUrl;
    	switch (store) {
		case GOOGLE_STORE:
			developerPageUrl = "https://play.google.com/store/apps/developer?id=Sample+Apps+Ltd";
			break;
		case AMAZON_STORE:
			developerPageUrl = "http://www.amazon.com/s/ref=bl_sr_mobile-apps?_encoding=UTF8&field-brandtextbin=Sample%20Apps%20Ltd&node=2350149011";
			break;
		case SAMSUNG_STORE:
			developerPageUrl = "samsungapps://SellerDetail/YOUR_SELLER_ID";
			break;
		default:
			Log.e("SAMPLEAPPS", "AppUtil.getDevelopperPageUrl: unknown store " + store);
			developerPageUrl = null;
			break;
		}
    	return developerPageUrl;    	
    }    
    
    
    
    public static boolean hasPermission(final Context context, final String permission) {
        // checkCallingOrSelfPermission passes when either the calling process or this app holds
        // the permission.
        final int result = context.checkCallingOrSelfPermission(permission);
        return result == PackageManager.PERMISSION_GRANTED;
    }
    
    
    // ================================================================================
    // Language
    // ================================================================================

    
    public static void setLocale(Context context, String locale_name) {
    	// The current configuration is copied before it is changed; Locale.setDefault also changes
    	// the process-wide default used by later formatting and by other Locale-dependent calls.
    	Configuration config = new Configuration(context.getResources().getConfiguration());
    	Locale locale = new Locale(locale_name);
    	Locale.setDefault(locale);
    	config.locale = locale;
    	context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }
    
    
    // ================================================================================
    // Serial
    // ================================================================================    
    
    
    public static String getSerial() {
    	String serial = null;
    	try {
			// android.os.SystemProperties is reached by reflection; invoke passes the Class object
			// as the receiver, which is ignored for a static method.
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class);

			serial = (String) get.invoke(c, "ro.serialno");
		} catch (Exception e) {
			// Any failure, not only a missing class, is logged and leaves null as the result.
			Log.e("SAMPLEAPPS", "AppUtil.getSerial: ClassNotFoundException reading serial", e);
		} 
    	return serial;
    }

    
    public static boolean isIdmobileDevice(Context context) {
		String deviceId = getAndroidDeviceIdFromAndroidId(context);

		String idmobileDevices[] = new String[] {
				"87E5039A9FE6C817D7EC798F1172DE9D",
				"A10216D93B033C23A41E3D5792771860",
				"D2EC12370316B2F954443651B74435A9",
				"B302AC492381CFAEC1D8C1255A96CB5D",
				"F04EF20272BB2893D4B058E36276AEE5",
		};
		
		// Linear scan: a match on any entry returns true; otherwise the method returns false.
		for ( int i = 0 ; i < idmobileDevices.length ; i++ ) {
			String idmobileDevice = idmobileDevices[i];
			if ( idmobileDevice.equals(deviceId) ) {
				return true;
			}
		}
		
		return false;
	}
    

}
