/*
 * Shows the moreapps items as swipeable pages. onCreate reads store, language, analytics id and
 * app from the launching Intent on first creation, or from the saved Bundle on recreation, builds
 * a MoreappsManager from them and loads the Moreapps list for the language. That list goes to a
 * MoreappsPagerAdapter, which is both the pager's adapter and its page-change listener.
 * onSaveInstanceState writes back the same four keys, and onDestroy cancels the manager only when
 * the activity is finishing.
 */
package com.ixdalio.android.moreapps;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.ixdalio.android.analytics.Analytics;

public class MoreappsActivity extends FragmentActivity {

    /**
     * The pager widget, which handles animation and allows swiping horizontally to access previous
     * and next pages.
     */
    private ViewPager mPager;

    private MoreappsPagerAdapter mPagerAdapter;

    private Moreapps moreapps;

    private int store;
    private String language;
    private String analyticsId;
    private String app;

    private MoreappsManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (BuildConfig.DEBUG || MoreappsManager.LOG_MOREAPPS) {
            Log.e("IDMOBILE", "MoreappsActivity.onCreate");
        }

        super.onCreate(savedInstanceState);

        String valuesFolder = getString(R.string.values_folder);
        if (BuildConfig.DEBUG || MoreappsManager.LOG_MOREAPPS) {
            Log.v("IDMOBILE", "MoreappsActivity.onCreate: valuesFolder=" + valuesFolder);
        }

        // The values_folder string resource holds one value per qualified resource folder, so it
        // shows which folder the system picked; for these four the orientation is locked to
        // portrait.
        if (valuesFolder.equals("values") || valuesFolder.equals("values-sw360dp") || valuesFolder.equals("values-sw400dp")
                || valuesFolder.equals("values-sw600dp")) {
            if (BuildConfig.DEBUG || MoreappsManager.LOG_MOREAPPS) {
                Log.w("IDMOBILE", "MoreappsActivity.onCreate: forcing portrait orientation");
            }

            // Desactiver le mode landscape pour la petite tablette et la tablette
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // A null Bundle means first creation, so parameters come from the Intent, where a missing
        // store extra gives 0; otherwise they come from the keys written in onSaveInstanceState.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            store = intent.getIntExtra("store", 0);
            language = intent.getStringExtra("language");
            analyticsId = intent.getStringExtra("analyticsId");
            app = intent.getStringExtra("app");
        } else {
            store = savedInstanceState.getInt("store");
            language = savedInstanceState.getString("language");
            analyticsId = savedInstanceState.getString("analyticsId");
            app = savedInstanceState.getString("app");
        }

        if (BuildConfig.DEBUG || MoreappsManager.LOG_MOREAPPS) {
            Log.d("IDMOBILE", "MoreappsActivity.onCreate: store=" + store + " language=" + language + " analyticsId=" + analyticsId + " app=" + app);
        }

        setContentView(R.layout.moreapps_main);

        // The manager needs store and analyticsId before anything is loaded; setApp is called only
        // when an app was passed.
        manager = new MoreappsManager(this, store, analyticsId);
        if (app != null) {
            manager.setApp(app);
        }

        // The language must be resolved before loadFromPreferences, which takes it. Because
        // onSaveInstanceState saves the resolved value, a recreated activity skips this fallback.
        if (language == null) {
            if (BuildConfig.DEBUG || MoreappsManager.LOG_MOREAPPS) {
                Log.w("IDMOBILE", "MoreappsActivity.onCreate: language is not given in Intent, using locale from device configuration");
            }
            // Falls back to the device locale's language code, e.g. "fr_FR" gives "fr".
            language = getResources().getConfiguration().locale.getLanguage();
        }

        moreapps = manager.loadFromPreferences(language);

        mPager = (ViewPager) findViewById(R.id.pager);
        mPagerAdapter = new MoreappsPagerAdapter(mPager, getSupportFragmentManager(), moreapps);
        mPager.setAdapter(mPagerAdapter);
        // The adapter also listens to scrolling, and its onPageScrolled fades the pages around the
        // current position.
        mPager.setOnPageChangeListener(mPagerAdapter);
        mPager.setCurrentItem(0);
        // Charger les pages voisines en plus, et afficher tout avec l'offset
        mPager.setOffscreenPageLimit(3);
        mPager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.viewpager_margin));
        Analytics.getInstance(this).onPageView("moreapps");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read back in onCreate, or a recreated activity restores
        // nulls and a store of 0.
        outState.putInt("store", store);
        outState.putString("language", language);
        outState.putString("analyticsId", analyticsId);
        outState.putString("app", app);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // isFinishing is false when the activity is only destroyed to be recreated, for example on
        // rotation, so the manager is cancelled only when the screen is really closed.
        if (isFinishing()) {
            if (manager != null) {
                manager.cancel();
            }
        }
        super.onDestroy();
    }

}
