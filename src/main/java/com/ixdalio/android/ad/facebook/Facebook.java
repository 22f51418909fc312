package com.ixdalio.android.ad.facebook;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.ixdalio.android.ad.AdFactory;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Facebook toolkit
 */
public class Facebook {

    /**
     * This method converts an ad size name to a Facebook SDK AdSize
     *
     * @param sizeName the ad size name (BANNER, FULL_BANNER or LEADERBOARD)
     * @return the matching Facebook AdSize
     */
    public static AdSize parseFacebook(String sizeName) {
        // Any name other than the three listed throws IllegalArgumentException, which propagates
        // to the caller.
        AdSize adSize;
        if (sizeName.equals("BANNER")) {

            adSize = AdSize.BANNER_320_50;
        } else if (sizeName.equals("FULL_BANNER")) {
            // FULL_BANNER is mapped to the width-flexible 50-high size, not a fixed 468-wide one.
            adSize = AdSize.BANNER_HEIGHT_50;
        } else if (sizeName.equals("LEADERBOARD")) {
            adSize = AdSize.BANNER_HEIGHT_90;
        } else {
            throw new IllegalArgumentException(
                    "unsupported AdSize " + sizeName);
        }
        return adSize;
    }

    /**
     * This method is used to get the app signature
     *
     * @param context the context used to read the package info
     * @return the Base64 encoded SHA digest of the app signature, or null if it could not be read
     */
    public static String getAppSignature(Context context) {
        String appSignature = null;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            // With several signatures, each pass overwrites the result, so only the last
            // signature's digest is returned.
            for (Signature signature : info.signatures) {
                MessageDigest md;
                // "SHA" is the standard Java algorithm name for SHA-1.
                md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // Base64.DEFAULT wraps lines and ends the output with a newline.
                appSignature = Base64.encodeToString(md.digest(), Base64.DEFAULT);
            }
        } catch (PackageManager.NameNotFoundException e) {
            if (AdFactory.LOG)
                Log.e("IDMOBILE", "Facebook.getAppSignature: NameNotFoundException", e);
        } catch (NoSuchAlgorithmException e) {
            if (AdFactory.LOG)
                Log.e("IDMOBILE", "Facebook.getAppSignature: NoSuchAlgorithmException", e);
        }
        // Either caught exception leaves appSignature null, and null is what gets returned.
        if (AdFactory.LOG)
            Log.i("IDMOBILE", "Facebook.getAppSignature: appSignature=" + appSignature);
        return appSignature;
    }

    /**
     * Method used to register test devices to use facebook test ads
     */
    public static void registerFacebookTestDevices() {
        // Test devices must be registered before any ad object is created or loaded so test ads
        // are served.
        AdSettings.addTestDevice("eaa597b0fc4e765379fc8aeb05e06447");
        AdSettings.addTestDevice("41d7d153bbb294229754a300c15564a8");
        AdSettings.addTestDevice("97edf2f993f98fa964d9ecb137c79efb");
        AdSettings.addTestDevice("5818084fd35f37e13500758700f82ba3");
    }

}
