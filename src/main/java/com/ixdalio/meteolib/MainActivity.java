/*
 * Runs the weather app's single screen. onCreate restores the saved navigation state and follows a
 * widget link, then either shows a splash while LaunchTask loads forecasts or rebuilds at once
 * from the cached forecast. setupUI picks a layout from the orientation and the tablet flag, and
 * setContent passes the current view mode to one builder per view: day pagers, charts, radar,
 * video lists, movie or image, or the web app. Most builders replace child 0 of R.id.mainlayout.
 * The application object holds the player, web view, popup manager, ads and the single running
 * task, so they outlive re-creation.
 */
package com.ixdalio.meteolib;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdalio.android.DoubleSlideHolder;
import com.ixdalio.android.MediaController;
import com.ixdalio.android.RatingDao;
import com.ixdalio.android.SelectionView;
import com.ixdalio.android.TaskListener;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.Ad;
import com.ixdalio.android.ad.common.AdListener;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.AdViewConfiguration;
import com.ixdalio.android.ad.common.BannerAdView;
import com.ixdalio.android.ad.common.InterstitialAd;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.billing.Billing;
import com.ixdalio.android.popup.OnActionListener;
import com.ixdalio.android.popup.PopupManager;
import com.ixdalio.android.util.AppUtil;
import com.ixdalio.android.util.LogUtil;
import com.ixdalio.android.util.NetworkUtil;
import com.ixdalio.android.util.ViewUtil;
import com.ixdalio.android.widget.SimpleWebView;
import com.ixdalio.meteocommon.BaseActivity;
import com.ixdalio.meteocommon.Config;
import com.ixdalio.meteocommon.OnUpdate;
import com.ixdalio.meteocommon.dao.AdDao;
import com.ixdalio.meteocommon.dao.AddressDao;
import com.ixdalio.meteocommon.dao.ForecastDao;
import com.ixdalio.meteocommon.dao.OptionDao;
import com.ixdalio.meteocommon.dao.UpdateDao;
import com.ixdalio.meteocommon.menu.SearchInterface;
import com.ixdalio.meteocommon.model.Forecasts;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.tasks.GetForecastTask;
import com.ixdalio.meteocommon.tasks.GetRadarTask;
import com.ixdalio.meteocommon.tools.AddressProvider;
import com.ixdalio.meteocommon.util.MeteoTextUtil;
import com.ixdalio.meteocommon.util.MeteoUtil;
import com.ixdalio.meteocommon.views.FavoritesDialog;
import com.ixdalio.meteocommon.views.Pager;
import com.ixdalio.meteocommon.views.WeekPager;
import com.ixdalio.meteolib.appwidget.MeteoWidgetProvider;
import com.ixdalio.meteolib.dao.ChartDao;
import com.ixdalio.meteolib.dao.FlashDao;
import com.ixdalio.meteolib.dao.LiveDao;
import com.ixdalio.meteolib.dao.WebcamDao;
import com.ixdalio.meteolib.menu.LeftMenuAdapter;
import com.ixdalio.meteolib.menu.RightMenuAdapter;
import com.ixdalio.meteolib.menu.TabletLeftMenuAdapter;
import com.ixdalio.meteolib.model.Chart;
import com.ixdalio.meteolib.model.Flash;
import com.ixdalio.meteolib.model.Video;
import com.ixdalio.meteolib.model.Webcam;
import com.ixdalio.meteolib.pages.AppengineChartPage;
import com.ixdalio.meteolib.pages.DetailsPage;
import com.ixdalio.meteolib.pages.ForecastPage;
import com.ixdalio.meteolib.pages.NativeAdPage;
import com.ixdalio.meteolib.pages.NativeChartPage;
import com.ixdalio.meteolib.pages.RadarPage;
import com.ixdalio.meteolib.tasks.GetChartsDataTask;
import com.ixdalio.meteolib.tasks.GetFileTask;
import com.ixdalio.meteolib.tasks.GetFlashListTask;
import com.ixdalio.meteolib.tasks.GetWebcamsTask;
import com.ixdalio.meteolib.tasks.LaunchTask;
import com.ixdalio.meteolib.tools.AdUtil;
import com.ixdalio.meteolib.tools.MeteoLocationProvider;
import com.ixdalio.meteolib.tools.UIBuilder;
import com.ixdalio.meteolib.tools.VideoPlayerControl;
import com.ixdalio.meteolib.tools.WebappUtil;
import com.ixdalio.meteolib.views.VideosView;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Main activity of the weather apps: forecasts, details, radar, charts, videos and webapp views.
 */
@SuppressLint({"ShowToast", "SimpleDateFormat", "DefaultLocale"})
public abstract class MainActivity extends BaseActivity implements Billing.Billable {

    public static final String METEOSKI_HOME = "/index.php";

    public static final String METEOSKI_HOSTNAME = "portal-two.example";

    public static final String METEOFUN_HOME = "/index.php";

    public static final String METEOFUN_HOSTNAME = "portal-one.example";

    // Log tag used by every log call in this class.
    public static final String TAG = "EXAMPLESOFT";

    public static final boolean LOG_DATA = false;

    // Gates the extra task and forecast logging in onCreate, onStart and onAddressChanged.
    public static final boolean LOG = true;

    public static final boolean LOG_LOCALE = false;

    public static final boolean LOG_MEM = false;

    public static final boolean LOG_UI = false;

    public static final boolean LOG_BILLING = false;

    public static final boolean DEBUG = false;

    public static final String DEBUG_HOST = "dev-server.example";

    public static final int DEBUG_PORT = 81;

    // Not final: onCreate turns it on for devices that AppUtil.isIdmobileDevice accepts, after
    // which the widget deep-link logging in onCreate is printed.
    public static boolean LOG_APPWIDGET = false;

    // View mode codes kept in currentViewMode, previousViewMode and nextViewMode and saved in the
    // bundle; setContent maps 0 to 5 onto a builder, and setBottomBarActiveButton throws for any
    // code outside that range.
    public static final int VIEW_WEATHER = 0;

    public static final int VIEW_DETAILS = 1;

    public static final int VIEW_RADAR = 2;

    public static final int VIEW_GRAPHICS = 3;

    public static final int VIEW_VIDEOS = 4;

    public static final int VIEW_WEBAPP = 5;

    public static final int VIEW_SPLASH = 10;

    // launch counts the session starts that follow the help screen up to this value. At exactly 20
    // it shows the rating dialog instead of notifying popups, and this class never raises the
    // count past 20, so every later session start reaches that branch again.
    protected static final int RATING_CYCLE_COUNT = 20;

    // Values of currentVideoType; the videos tab listener stores the tab index directly, so tab 0
    // picks the flash list and any other index picks the webcam list in getVideosAndSetContent.
    private static final int VIDEOTYPE_FLASH = 0;

    private static final int VIDEOTYPE_WEBCAM = 1;

    public static Boolean DEBUG_HAS_PAID = null;

    // Static switch read by setBanner before it builds a banner; showBanner still runs when it is
    // false, so an existing adView is shown again.
    public static boolean DISPLAY_BANNER = true;

    // View currently displayed; it is saved in the bundle, and setDayContentView rebuilds this
    // view after any layout change.
    private int currentViewMode = VIEW_WEATHER;

    // One-shot override: when it is not -1, setContent shows this mode instead of the requested
    // one and resets it; it is only filled from the saved bundle, and setupVideo clears it.
    private int nextViewMode = -1;

    // Mode to fall back to when loading a video list fails or is cancelled; -1 means none, and the
    // fallback then becomes VIEW_WEATHER.
    private int previousViewMode = -1;

    // Radar frame type last shown; -1 until a radar loads, then set by the radar page callback,
    // and reset when the user leaves radar for videos while a player exists.
    private int currentRadarType = -1;

    // Path of the movie on screen, either a video or a radar loop; when it is non-null, phone
    // landscape goes fullscreen and the back key closes the movie instead of the activity.
    private String currentMoviePath = null;

    private int currentVideoType = VIDEOTYPE_FLASH;

    // Path of the downloaded webcam image on screen; when it is non-null, phone landscape shows
    // the image fullscreen, and the back key consumes it when no movie is open.
    private String currentImagePath = null;

    // Geonameid of the city last loaded into the web app; a different current city forces
    // setWebappContent to reload.
    private String currentWebappGeoid = null;

    // Search shared with the menu adapters through getSearch; it is kept between searches, so an
    // empty search field runs the last text again.
    private SearchInterface.Search currentSearch = null;

    // Calendar taken when forecasts were displayed; titles count days from it, and onStart reloads
    // when today's day of month differs from its day of month.
    private Calendar firstDayCalendar;

    // Forecast day shown in the title and the selection dots; OnMeteoPageSelectedListener sets it
    // to -1 on an ad page, and views without days set it to 0.
    private int dayIndex = 0;

    // Pager page index, which counts ad pages and so can differ from dayIndex; setPagerContent
    // reopens the pager at this page.
    private int pagerPosition = 0;

    private Forecasts currentForecast = null;

    private ViewPager viewPager;

    // Banner currently attached, or null; setBannerAdView replaces and destroys it, and the
    // lifecycle methods pause and resume it.
    private BannerAdView adView;

    /** Is current Ui tablet-oriented? */
    private boolean isTablet;

    private Billing billing;

    // Day dots in the title bar; getTitleView builds a new one each time it runs, and every
    // setTitle call needs it to be set.
    private SelectionView selectionView;

    // Forces the next setWebappContent to load its URL even for the same city; a locale change
    // sets it, and it is saved in the bundle.
    private boolean mustReloadWebapp = true;

    private MediaController mediaController;

    private SurfaceView surfaceView;

    // Native ad page created once per activity and handed to every pager; later pagers only update
    // its view type.
    private NativeAdPage nativeAdPage;

    // True only when the stored version differed from the running one at onCreate; the first
    // successful launch consumes it.
    private boolean justUpdated = false;

    /**
     * View to show when opening the app after an extern update.
     */
    private int viewToShowOnUpdate = VIEW_WEATHER;

    private VideoPlayerControl mediaPlayerControl;

    // Interstitial network chosen from the stored ad code in setupPopupManager; with NONE or null,
    // no interstitial is set up.
    protected AdNetwork interstitialAdNetwork = null;

    private RadarPage radarPage;

    // True means the next setBanner call must build a banner; it is re-armed by view mode changes,
    // new forecasts, locale changes and a null banner.
    private boolean doSetBanner = true;

    /**
     * Set when an option has changed, so the content is rebuilt when the menu closes.
     */
    private boolean hasOptionChanged;

    /**
     * Flag for {@link #onPause()} : should the alarm be cancelled ?
     */
    private boolean cancelAlarmOnPause = false;

    /**
     * Extra AdMob configurations passed to the native ad page.
     *
     * @return null by default
     */
    public List<AdViewConfiguration> getAdmobExtraConfigurations() {
        return null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.i(TAG, "MainActivity.MainActivity.onSaveInstanceState: outState=" + outState);
        // Every key written here is read back under the same name in the re-creation branch of
        // onCreate, so any new piece of navigation state needs both sides. The forecast is not in
        // the bundle; onCreate reloads it from ForecastDao.
        outState.putInt("nextViewMode", nextViewMode);
        outState.putInt("currentViewMode", currentViewMode);
        outState.putInt("previousViewMode", previousViewMode);
        outState.putInt("currentVideoType", currentVideoType);
        outState.putInt("currentRadarType", currentRadarType);

        outState.putInt("weekPageIndex", weekPageIndex);
        outState.putInt("dayIndex", dayIndex);
        outState.putInt("pagerPosition", pagerPosition);

        outState.putString("currentMoviePath", currentMoviePath);
        outState.putString("currentImagePath", currentImagePath);
        outState.putBoolean("mustReloadWebapp", mustReloadWebapp);

        super.onSaveInstanceState(outState);
    }

    // Kept in its own method so that the API 19 call, which the NewApi suppression covers, is only
    // reached through the SDK_INT check in onCreate.
    @SuppressLint("NewApi")
    private void setWebContentsDebuggingEnabled() {
        Log.d(TAG, "MainActivity.setWebContentsDebuggingEnabled: calling "
                + "WebView.setWebContentsDebuggingEnabled(true)");
        WebView.setWebContentsDebuggingEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The app language is applied before anything is inflated, so resources resolve in the
        // chosen language rather than the system language.
        AppUtil.setLocale(this, MeteoUtil.getLanguage(this));

        Analytics.setAppStore(Config.STORE);
        Analytics.addId(Analytics.AnalyticsNetwork.GOOGLE, getString(R.string.ga_tracking_id));
        Analytics.addId(Analytics.AnalyticsNetwork.IDMOBILE, getPackageName());

        // On devices that AppUtil flags, this dumps the app's shared preferences to the log and
        // enables ad and widget logging for the rest of the process.
        if (AppUtil.isIdmobileDevice(this)) {
            Log.i(TAG, "MainActivity: device from Examplesoft team");
            LogUtil.logPreferences(getSharedPreferences(getPackageName(), Context.MODE_PRIVATE));

            AdFactory.LOG = true;

            LOG_APPWIDGET = true;
        }

        // Any forced ad cascade switches the ad factory to logging and test ads.
        if (Config.FORCE_INTERSTITIAL_CASCADE != null || Config.FORCE_BANNER_CASCADE != null
                || Config.FORCE_NATIVE_CASCADE != null) {
            Log.w(TAG, "MainActivity: FORCE_INTERSTITIAL_CASCADE=" + Config.FORCE_INTERSTITIAL_CASCADE
                    + " FORCE_BANNER_CASCADE=" + Config.FORCE_BANNER_CASCADE + " FORCE_NATIVE_CASCADE="
                    + Config.FORCE_NATIVE_CASCADE);
            AdFactory.LOG = true;
            AdFactory.TEST_ADS = true;

            if (Config.FORCE_INTERSTITIAL_CASCADE != null && Config.FORCE_INTERSTITIAL_CASCADE.length > 0) {
                boolean containsOgury = false;
                // The |= scan detects one particular network wherever it sits in the forced
                // interstitial cascade; only then are popup logging, test popups and WebView
                // debugging turned on.
                for (int i = 0; i < Config.FORCE_INTERSTITIAL_CASCADE.length; i++) {
                    containsOgury |= Config.FORCE_INTERSTITIAL_CASCADE[i] == AdNetwork.OGURY;
                }
                if (containsOgury) {
                    PopupManager.LOG_POPUPS = true;
                    PopupManager.USE_TEST_POPUPS = true;

                    // setWebContentsDebuggingEnabled is only available since KitKat
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        setWebContentsDebuggingEnabled();
                    } else {
                        Log.d(TAG, "MainActivity.onCreate: not calling setWebContentsDebuggingEnabled cause build version, SDK_INT="
                                + Build.VERSION.SDK_INT + " KITKAT=19");
                    }
                }
            }
        }

        // Set only for a fresh instance, so a rotation does not start a new analytics session,
        // rating count or LaunchTask.
        boolean doStartSession = false;

        if (firstDayCalendar == null) {
            firstDayCalendar = Calendar.getInstance();
        }

        // Version bookkeeping: a first launch and an update both set cancelAlarmOnPause, so
        // onPause cancels the alarm once more; only an update, where the stored and running names
        // differ, also sets justUpdated.
        UpdateDao updateDao = new UpdateDao(this);
        String previousVersion = updateDao.getCurrentVersion();
        String currentVersion = AppUtil.getVersionName(this);
        Log.d(TAG, "MainActivity.onCreate: previousVersion=" + previousVersion + " currentVersion=" + currentVersion);

        if (previousVersion == null) {
            // first launch: store the current version
            updateDao.setCurrentVersion(currentVersion);
            cancelAlarmOnPause = true;
        } else if (!previousVersion.equals(currentVersion)) {
            updateDao.setCurrentVersion(currentVersion);
            cancelAlarmOnPause = true;
            justUpdated = true;
        }
        Log.d(TAG, "MainActivity.onCreate : justUpdated=" + justUpdated);

        // A null bundle means a new instance; otherwise the navigation state written by
        // onSaveInstanceState is restored.
        if (savedInstanceState == null) {
            Log.e(TAG, "MainActivity.onCreate: new instance");

            doStartSession = true;

            if (nextViewMode == -1) {
                currentViewMode = VIEW_WEATHER;
            }
        } else {
            Log.e(TAG, "MainActivity.onCreate: re-creation");

            nextViewMode = savedInstanceState.getInt("nextViewMode");
            currentViewMode = savedInstanceState.getInt("currentViewMode");
            previousViewMode = savedInstanceState.getInt("previousViewMode");
            currentRadarType = savedInstanceState.getInt("currentRadarType");
            currentVideoType = savedInstanceState.getInt("currentVideoType");

            weekPageIndex = savedInstanceState.getInt("weekPageIndex");
            dayIndex = savedInstanceState.getInt("dayIndex");
            pagerPosition = savedInstanceState.getInt("pagerPosition");

            currentMoviePath = savedInstanceState.getString("currentMoviePath");
            currentImagePath = savedInstanceState.getString("currentImagePath");
            mustReloadWebapp = savedInstanceState.getBoolean("mustReloadWebapp");
        }

        // stop alarm
        OnUpdate.cancelAlarm(this);

        // Cached forecast, possibly null on the first run; below, it decides between the splash
        // path and the immediate rebuild.
        currentForecast = new ForecastDao(this).getForecasts();

        String page = "home";
        if (getIntent() != null) {
            Uri uri = getIntent().getData();
            if (LOG_APPWIDGET) {
                Log.i(TAG, "MainActivity.onCreate: uri=" + uri);
            }

            // Widget link of the form "<package>://widget/id/<n>": the last segment is parsed as
            // the widget id, so ".../widget/id/42" gives 42, and a non-numeric segment makes
            // parseInt throw NumberFormatException. The widget's stored address becomes the
            // current city when it differs.
            if (uri != null && uri.toString().startsWith(this.getPackageName() + "://widget/id/")) {
                int appWidgetId = Integer.parseInt(uri.getLastPathSegment());

                LiveDao liveDao = new LiveDao(this);
                MeteoAddress widgetAddress = liveDao.getAppwidgetAddress(appWidgetId);

                if (LOG_APPWIDGET) {
                    Log.v(TAG, "MainActivity.onCreate: widgetAddress=" + widgetAddress);
                }

                MeteoAddress currentAddress = new AddressDao(this).getCurrentCity();

                if (currentAddress == null || !widgetAddress.equals(currentAddress)) {
                    new AddressDao(this).saveCurrentCity(widgetAddress);
                }

                // Reported as the page of the analytics session, so sessions opened from a widget
                // are told apart from "home".
                page = "appwidget";
            }
        }
        if (doStartSession) {
            Analytics.getInstance(this).onStartSession(page);
        }

        // The popup manager lives in the application, so this creates it once per process, and
        // only for users who have not paid.
        if (!userPaid() && getPopupManager() == null) {
            setupPopupManager();
        }

        // if current forecast exists and is up-to-date, create the content
        if (currentForecast == null || currentForecast.isOutOfDate() || doStartSession) {
            // Any new instance comes here, because doStartSession is true then, even when the
            // cached forecast is fresh; only a re-creation with a fresh forecast takes the else
            // branch.
            showSplashScreen();
            launch(doStartSession);
        } else {
            // LaunchTask, which sets up billing, does not run here.
            setupBilling();
            // A task still held by the application means work started before re-creation is still
            // running, so the UI is built with the progress dialog shown.
            AsyncTask currentTask = getCurrentTask();
            if (LOG) {
                Log.d(TAG, "MainActivity.onCreate: currentTask=" + currentTask);
            }
            setupUI(currentTask != null);
        }
    }

    // Fetches forecasts for an address under the progress dialog. On success, displayForecasts
    // stores them, clears the task and rebuilds, and then notifyLoad informs the popup manager; on
    // failure, an error alert is shown.
    private void loadForecast(MeteoAddress address) {
        setShowProgressDialog(true);
        AsyncTask task = new GetForecastTask(this, address, new TaskListener() {

            @Override
            public void onSucceed(Object result) {
                Log.i(TAG, "MainActivity.onStart.onSucceed: justUpdated=" + justUpdated + " currentViewMode="
                        + currentViewMode);

                Forecasts forecasts = (Forecasts) result;

                displayForecasts(forecasts);

                notifyLoad();

            }

            @Override
            public void onCancelled() {
                // Clears the task and dialog only when isCurrentTaskCancelledOrNone holds, which
                // spares a newer task that executeTask registered after cancelling this one.
                if (isCurrentTaskCancelledOrNone()) {
                    setShowProgressDialog(false);
                    setCurrentTask(null);
                }
            }

            @Override
            public void onFailed(Object cause) {
                setCurrentTask(null);
                showAlert(getString(R.string.error), getString(R.string.failed_page), false);
            }

        });
        executeTask(task);
    }

    @Override
    protected void onStart() {
        if (LOG) {
            Log.d(TAG, "MainActivity.onStart: getCurrentTask()=" + getCurrentTask());
            Log.d(TAG, "MainActivity.onStart: currentForecast=" + currentForecast);
        }
        super.onStart();

        // The test groups as (no task and forecast out of date) or (day of month changed). A
        // forecast shown on the 14th and resumed on the 15th reloads even while a task runs, and
        // only the day of month is compared.
        if (getCurrentTask() == null && currentForecast != null && currentForecast.isOutOfDate()
                || Calendar.getInstance().get(Calendar.DATE) != firstDayCalendar.get(Calendar.DATE)) {
            Log.i(TAG, "MainActivity.onStart: forecasts are out of date, reloading");

            loadForecast(getCurrentMeteoAddressNotNull());
        }

        // Widgets are refreshed on every start, whatever the reload decision.
        MeteoWidgetProvider.refreshAppwidgets(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restarts the radar and resumes the banner and the application's native ad view that
        // onPause paused.
        if (radarPage != null) {
            radarPage.start();
        }

        if (adView != null) {
            adView.resume();
        }

        if (((MeteoApplication) getApplication()).getNativeAdView() != null) {
            ((MeteoApplication) getApplication()).getNativeAdView().resume();
        }
    }

    @Override
    protected void onPause() {
        if (radarPage != null) {
            radarPage.pause();
        }

        if (adView != null) {
            adView.pause();
        }

        if (((MeteoApplication) getApplication()).getNativeAdView() != null) {
            ((MeteoApplication) getApplication()).getNativeAdView().pause();
        }

        // The player belongs to the application and keeps playing across rotation; it is only
        // released when the activity itself is finishing.
        if (isFinishing() && getPlayer() != null) {
            Log.w(TAG, "MainActivity.onPause: finishing releasing player");
            releasePlayer();
        }

        // One-shot: cancels the alarm again on the first pause after a first launch or an update,
        // then clears the flag.
        if (cancelAlarmOnPause) {
            cancelAlarmOnPause = false;
            OnUpdate.cancelAlarm(this);
        }

        super.onPause();
    }

    @Override
    protected void onStop() {
        // Repeats the onPause release for a player set after onPause; when onPause already
        // released it, getPlayer is null here.
        if (isFinishing() && getPlayer() != null) {
            Log.w(TAG, "MainActivity.onStop: finishing releasing player");
            releasePlayer();
        }

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "MainActivity.onDestroy: isFinishing()=" + isFinishing());

        // Only a finishing activity tears down the objects held by the application; on re-creation
        // they are kept for the next instance. The running task is cancelled and the analytics
        // session ended. Billing, banner, interstitial, native ad, popup manager and player are
        // destroyed, and their references are cleared.
        if (isFinishing()) {
            AsyncTask currentTask = getCurrentTask();
            if (currentTask != null) {
                currentTask.cancel(true);
                setCurrentTask(null);
            }
            Analytics.getInstance(this).onEndSession();
            MeteoLocationProvider.clean();

            Log.i(TAG, "MainActivity.onDestroy: setting current forcast to null");

            currentForecast = null;
            surfaceView = null;

            firstDayCalendar = null;

            if (billing != null) {
                billing.dispose();
                billing = null;
            }

            if (adView != null) {
                if (AdFactory.LOG) {
                    Log.i(TAG, "MainActivity.onDestroy: destroying adView");
                }
                adView.destroy();
                adView = null;
            }

            if (((MeteoApplication) getApplication()).getInterstitialAd() != null) {
                ((MeteoApplication) getApplication()).getInterstitialAd().destroy();
                ((MeteoApplication) getApplication()).setInterstitialAd(null);
            }

            if (((MeteoApplication) getApplication()).getNativeAdView() != null) {
                ((MeteoApplication) getApplication()).getNativeAdView().destroy();
                ((MeteoApplication) getApplication()).setNativeAdView(null);
            }

            if (getPopupManager() != null) {
                if (AdFactory.LOG) {
                    Log.i(TAG, "MainActivity.onDestroy: aborting PopupManager");
                }
                getPopupManager().abort();

                ((MeteoApplication) getApplication()).setPopupManager(null);
            }

            if (getPlayer() != null) {
                Log.w(TAG, "MainActivity.onDestroy: finishing releasing player");
                releasePlayer();
            }

            currentViewMode = VIEW_WEATHER;

            doSetBanner = true;
        }
        super.onDestroy();
    }

    // Stops, resets and releases the application's player in that order, then drops it and the
    // movie path so that later views start a new player; callers check that getPlayer is non-null
    // first.
    private void releasePlayer() {
        getPlayer().stop();
        getPlayer().reset();
        getPlayer().release();
        setPlayer(null);

        currentMoviePath = null;
    }

    @Override
    public void onAddressChanged(MeteoAddress address) {
        if (LOG) {
            Log.i(TAG, "MainActivity.onAddressChanged: address=" + address + " currentForecast="
                    + currentForecast);
            if (currentForecast != null) {
                Log.d(TAG, "MainActivity.onAddressChanged: currentForecast.getAddress()="
                        + currentForecast.getAddress()
                        + " currentForecast.isOutOfDate()=" + currentForecast.isOutOfDate());
            }
        }
        // Hides the keyboard and closes the open menu, then loads forecasts for the new address.
        // The load is skipped when the current forecast is for that same address and still fresh;
        // then only the progress dialog is hidden.
        hideKeyboard();
        close();

        // if current forecast exists and is up-to-date, create the content
        if (currentForecast == null || !currentForecast.getAddress().equals(address)
                || currentForecast.isOutOfDate()) {

            loadForecast(address);

        } else {
            setShowProgressDialog(false);
        }
    }

    @Override
    public void onLocaleChanged(String locale) {
        AppUtil.setLocale(this, locale);

        hasOptionChanged = true;

        if (getPopupManager() != null) {
            // The popup manager takes the two-letter language, so "fr_FR" gives "fr".
            getPopupManager().changeLanguage(locale.toLowerCase().substring(0, 2));
        }

        // A locale change drops the movie path, forces a web app reload and destroys the banner so
        // the next setBanner builds one in the new language; setupUI then rebuilds everything.
        currentMoviePath = null;

        mustReloadWebapp = true;

        if (adView != null) {
            if (AdFactory.LOG) {
                Log.i(TAG, "MainActivity.onLocaleChanged: destroying BannerAdView");
            }
            adView.destroy();
            adView = null;
        }
        doSetBanner = true;

        setupUI(false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.i(TAG, "onConfigurationChanged: newConfig=" + newConfig + " locale="
                + newConfig.locale);

        // The stored app locale is read first and compared with the incoming system locale on the
        // first two letters only. A stored "de_DE" against a config "en_US" gives "de" against
        // "en" and reapplies "de_DE"; a null stored locale changes nothing.
        OptionDao dao = new OptionDao(this);
        String currentLocale = dao.getLocale();
        String configLocale = newConfig.locale.toString();

        super.onConfigurationChanged(newConfig);

        if (currentLocale != null) {
            if (!configLocale.toLowerCase().substring(0, 2)
                    .equals(currentLocale.toLowerCase().substring(0, 2))) {
                // config locale differs from the app locale
                onLocaleChanged(currentLocale);
            }
        }
    }

    /**
     * Lets billing handle its results first.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Billing gets the first look at the result; super only sees results that billing does not
        // consume, or all results when billing is not set up.
        if (billing == null || !billing.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void launch(final boolean sessionStarting) {
        // Runs LaunchTask behind the splash. On success it displays the forecasts, may jump to
        // videos after an update, and runs the help and rating flow. A cancelled launch finishes
        // the activity. A failed launch shows an alert when nothing is cached and rebuilds the UI
        // from the cached forecast otherwise.
        Log.i(TAG, "MainActivity.launch: sessionStarting=" + sessionStarting);

        LaunchTask launchTask = new LaunchTask(this, new TaskListener() {

            @Override
            public void onSucceed(Object result) {
                Log.i(TAG, "MainActivity.launch.onSucceed");

                displayForecasts((Forecasts) result);

                Log.v(TAG, "MainActivity.launch.onSucceed: justUpdated=" + justUpdated + " country=" + ((Forecasts) result).getAddress()
                        .getCountryISO2() + " hasVideos=" + (MeteoUtil.hasVideos(((Forecasts) result).getAddress().getCountryISO2())));

                // The first successful launch consumes justUpdated; the view switch only happens
                // when viewToShowOnUpdate is VIEW_VIDEOS and the new forecast's country offers
                // videos.
                if (justUpdated) {
                    justUpdated = false;
                    if (viewToShowOnUpdate == MainActivity.VIEW_VIDEOS
                            && (MeteoUtil.hasVideos(((Forecasts) result).getAddress().getCountryISO2()))) {
                        setContent(viewToShowOnUpdate);
                    }
                }

                RatingDao ratingDao = new RatingDao(MainActivity.this);
                // The first successful launch ever shows help page 0 and marks help as viewed, so
                // counting starts at the next launch. Trace over session starts: a count of 19 is
                // saved as 20 and popups get notifyStart; at the next start, a count of 20 shows
                // the rating dialog and popups are not notified.
                if (ratingDao.getHelpViewed()) {
                    Log.v(TAG, "MainActivity.launch.onSucceed: sessionStarting=" + sessionStarting);
                    int ratingCount = ratingDao.getRatingCount();
                    if (sessionStarting && ratingCount == RATING_CYCLE_COUNT) {
                        showRateDial(Config.STORE);
                    } else {
                        if (sessionStarting && ratingCount < RATING_CYCLE_COUNT) {
                            ratingDao.saveRatingCount(ratingCount + 1);
                        }
                        Log.v(TAG, "MainActivity.launch.onSucceed: getPopupManager="
                                + getPopupManager());

                        // Popups learn whether this launch started a session (notifyStart) or only
                        // reloaded (notifyLoad).
                        if (getPopupManager() != null) {
                            if (sessionStarting) {
                                Log.v(TAG, "MainActivity.launch.onSucceed: notifyStart");
                                getPopupManager().notifyStart();
                            } else {
                                Log.v(TAG, "MainActivity.launch.onSucceed: notifyLoad");
                                getPopupManager().notifyLoad();
                            }
                        }
                    }
                } else {
                    showHelpDialog(0);
                    ratingDao.saveHelpViewed(true);
                }

                Log.v(TAG, "MainActivity.launch.onSucceed: end");
            }

            @Override
            public void onCancelled() {
                Log.w(TAG, "MainActivity.launch.LaunchTask.onCancelled");

                // A cancelled launch leaves only the splash on screen, with no content to fall
                // back on, so the activity is closed.
                setCurrentTask(null);
                finish();
            }

            @Override
            public void onFailed(Object cause) {
                Log.e(TAG, "MainActivity.launch.LaunchTask.onFailed: cause=" + cause);
                setCurrentTask(null);
                if (currentForecast == null) {
                    showAlert(getString(R.string.error), getString(R.string.failed_page), true);
                } else {
                    setupUI(false);
                }
            }
        });
        executeTask(launchTask);
    }

    // Stores the forecast, resets the navigation state and rebuilds the UI with a new banner. The
    // running task is considered done. The new forecast starts today, so titles and onStart count
    // its days from now.
    @Override
    public void displayForecasts(final Forecasts forecasts) {
        setCurrentTask(null);
        currentForecast = forecasts;
        firstDayCalendar = Calendar.getInstance();

        ForecastDao forecastDao = new ForecastDao(this);
        forecastDao.saveForecasts(forecasts);


        // resetDayView sets the mode back to weather and clears the day, radar, movie and image
        // state, so setupUI opens the new forecast on its first day.
        resetDayView();

        doSetBanner = true;
        setupUI(false);

    }

    private void setupUI(boolean busy) {

        // let the orientation follow the device again
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        // Chooses one of four layouts from the orientation and the isTablet resource; orientations
        // other than portrait and landscape build nothing. busy keeps the progress dialog showing
        // for a task that is still running.
        int orientation = getResources().getConfiguration().orientation;

        setShowProgressDialog(busy);
        isTablet = getResources().getBoolean(R.bool.isTablet);
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                if (isTablet) {
                    setTabletPortraitContent();
                } else {
                    setPhonePortraitContent();
                }
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                if (isTablet) {
                    setTabletLandscapeContent();
                } else {
                    setPhoneLandscapeContent();
                }
                break;
        }
    }

    private void setPhonePortraitContent() {
        setWrapContentView(true, true);
        setDayContentView();
    }

    private void setPhoneLandscapeContent() {
        setWrapContentView(false);
        // Phone landscape has no tabs: a radar or video movie goes fullscreen, a video-mode image
        // goes fullscreen, and anything else falls back to the week pager, which forces the
        // weather mode.
        if ((currentViewMode == VIEW_RADAR) && currentMoviePath != null) {
            setMovieFullscreenContentView();
        } else if ((currentViewMode == VIEW_VIDEOS) && currentMoviePath != null) {
            setMovieFullscreenContentView();
        } else if ((currentViewMode == VIEW_VIDEOS) && currentImagePath != null) {
            setImageFullscreenContentView();
        } else {
            setWeekContentView();
        }
    }

    private void setTabletPortraitContent() {
        setWrapContentView(true, false);
        // Tablets keep the day layout in both orientations; only the drawer's maximum width
        // changes, to 0.67 of the screen in portrait and 0.25 in landscape.
        setMaxDrawerWidth(0.67f);
        setDayContentView();
    }

    private void setTabletLandscapeContent() {
        setWrapContentView(true, false);
        setMaxDrawerWidth(0.25f);
        setDayContentView();
    }

    @Override
    public boolean onCancelProgressDialog() {
        // Cancelling the dialog cancels the running task, and a cancelled LaunchTask finishes the
        // activity because only the splash is shown. With no task, the dialog can belong to the
        // web app, whose loading is stopped when it is the visible view. The task reference is
        // cleared in every case and true is returned.
        AsyncTask currentTask = getCurrentTask();
        if (currentTask == null) {
            SimpleWebView simpleWebView = getSimpleWebView();
            if (currentViewMode == VIEW_WEBAPP && simpleWebView != null && simpleWebView
                    .isLoading()) {
                simpleWebView.stopLoading();
            } else {
                Log.e(TAG, "MainActivity.onCancelProgressDialog: currentTask is null (not MeteoSki) "
                        + "and progress "
                        + "dialog was dismissed");
            }
        } else {
            currentTask.cancel(true);

            if (currentTask.getClass() == LaunchTask.class) {
                finish();
            }
        }
        setCurrentTask(null);

        return true; // should dismiss the dialog
    }

    public void setupBilling() {
        // Billing is created once, and only for a store that Billing.hasInappBilling accepts;
        // onDestroy disposes it.
        if (billing == null && Billing.hasInappBilling(this, Config.STORE)) {
            billing = new Billing(this, this);
        }
    }

    @Override
    public boolean userPaid(String item) {
        // Any item id gets the same answer: the single paid flag stored by AdDao.
        return userPaid();
    }

    @Override
    public boolean userPaid() {
        return new AdDao(this).getPaid();
    }

    @Override
    public void savePaid(boolean paid) {
        new AdDao(this).savePaid(paid);
    }

    @Override
    public void removeAds() {
        removeADS();
    }

    // launch launchPurchaseFlow
    public void launchPurchaseFlow(String item_id) {
        // Only the ids "subadsfree" and "otadsfree" start a purchase, case ignored. When billing
        // is set up, any id is still logged as a purchase event; without billing, nothing happens.
        if (billing != null) {
            if (item_id.equalsIgnoreCase("subadsfree")) {
                billing.subscribe();
            } else if (item_id.equalsIgnoreCase("otadsfree")) {
                billing.buyApplicationForOneYear();
            }
            Analytics.getInstance(this).onEvent("purchase", item_id);
        }
    }

    @Override
    public void removeADS() {
        // Stops popups for good, then empties and hides the ad layout. The catch covers layouts
        // without R.id.ad_layout, where findViewById returns null and removeAllViews throws.
        if (getPopupManager() != null) {
            if (AdFactory.LOG) {
                Log.i(TAG, "MainActivity.removeADS: aborting PopupManager");
            }
            getPopupManager().abort();

            ((MeteoApplication) getApplication()).setPopupManager(null);
        }
        try {
            LinearLayout adLayout = (LinearLayout) findViewById(R.id.ad_layout);
            adLayout.removeAllViews();
            adLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.removeADS();
    }

    private void resumeAnimations() {
        // Child 0 of the main layout is the content placed by setMainLayoutContent, so in the
        // weather mode it is the Pager from setPagerContent. In video mode, the shared player is
        // attached again to the surface that pauseAnimations detached it from.
        View child = ((ViewGroup) findViewById(R.id.mainlayout)).getChildAt(0);

        switch (currentViewMode) {
            case VIEW_WEATHER:
                ((Pager) child).startAnimations(this.pagerPosition);
                break;
            case VIEW_RADAR:
                if (radarPage != null) {
                    radarPage.resume();
                }
                break;
            case VIEW_VIDEOS:
                MediaPlayer player = getPlayer();
                if (player != null) {
                    if (surfaceView == null) {
                        Log.e(TAG, "MainActivity.resumeAnimations: surfaceView is null, should not");
                    } else {
                        player.setDisplay(surfaceView.getHolder());
                    }
                }
                break;
        }

    }

    private void pauseAnimations() {
        // Mirror of resumeAnimations, run when a side menu starts opening: it stops pager
        // animations, pauses the radar and detaches the player's display while the player keeps
        // its state.
        View child = ((ViewGroup) findViewById(R.id.mainlayout)).getChildAt(0);
        switch (currentViewMode) {
            case VIEW_WEATHER:
                ((Pager) child).stopAnimations(this.pagerPosition);
                break;
            case VIEW_RADAR:
                if (radarPage != null) {
                    radarPage.pause();
                }
                break;
            case VIEW_VIDEOS:
                MediaPlayer player = getPlayer();
                if (player != null) {
                    player.setDisplay(null);
                }
                break;
        }
    }

    /**
     * Set the banner if needed and if {@link MainActivity#DISPLAY_BANNER} is true, then show it.
     */
    private void setBanner() {
        // Builds the banner through UIBuilder at most once per arming of doSetBanner, for the
        // current mode and season; it needs currentForecast to be set. showBanner runs last in
        // every case.
        if (DISPLAY_BANNER) {
            if (!userPaid()) {
                if (doSetBanner) {
                    doSetBanner = false;

                    if (AdFactory.LOG) {
                        Log.i(TAG, "MainActivity.setBanner: setting banner");
                    }

                    ViewGroup mainLayout = (ViewGroup) findViewById(R.id.mainlayout);
                    boolean isWinter = currentForecast.isWinter();
                    UIBuilder.setComboBanner(this, mainLayout, currentViewMode, isWinter);
                }
            }
        }
        showBanner();
    }

    private void hideBanner() {
        // Used while an ad page is on screen; the banner stays in place but is paused and
        // invisible.
        if (adView != null) {
            adView.pause();
            adView.setVisibility(View.INVISIBLE);
        }
    }

    private void showBanner() {
        if (AdFactory.LOG) {
            Log.i(TAG, "MainActivity.showBanner: adView=" + adView);
        }
        if (adView != null) {
            adView.setVisibility(View.VISIBLE);
            adView.resume();
        }
    }

    // Page of the landscape week pager; it is reset to 0 each time the day view is built and is
    // updated only when a scroll comes to rest.
    private int weekPageIndex;

    private void setDayContentView() {
        // When a side menu starts opening, animations pause. When a menu finishes closing,
        // animations resume, and any option change made meanwhile is applied: the search menu
        // (left on tablets, right on phones) refreshes its items and the current view is rebuilt.
        setOnSlideListener(new DoubleSlideHolder.OnSlideListener() {

                    @Override
                    public void onSlideStart(boolean opening) {
                        if (opening) {
                            pauseAnimations();
                        }
                    }

                    @Override
                    public void onSlideCompleted(boolean opening) {
                        if (!opening) {
                            resumeAnimations();

                            if (hasOptionChanged) {
                                hasOptionChanged = false;
                                SearchInterface searchInterface;
                                if (isTablet) {
                                    searchInterface = (SearchInterface) getLeftMenuAdapter();
                                } else {
                                    searchInterface = (SearchInterface) getRightMenuAdapter();
                                }
                                searchInterface.refreshItems();

                                setContent(currentViewMode);
                            }
                        }
                    }
                });

        AppUtil.setLocale(MainActivity.this, MeteoUtil.getLanguage(MainActivity.this));

        setContentView(R.layout.day_forecast);

        weekPageIndex = 0;

        // Tablets get a left menu holding the addresses. For the store build matching
        // AppUtil.GOOGLE_STORE, they also get a right button that opens the more-apps popup.
        // Phones get the general menu on the left and the address search on the right.
        if (isTablet) {
            setLeftSideMenu(new TabletLeftMenuAdapter(this,
                    new AddressDao(MainActivity.this).getAddresses(), Config.STORE));

            if (Config.STORE == AppUtil.GOOGLE_STORE) {
                setRightMenuButtonBackgroundResource(R.drawable.btmenuplus, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        setShowProgressDialog(true);
                        if (AdFactory.LOG) {
                            Log.v(TAG, "MainActivity.setDayContentView: getPopupManager="
                                    + getPopupManager());
                        }
                        // The popup manager is created on demand here, even for paying users,
                        // because setupPopupManager only makes one for users who have not paid.
                        if (getPopupManager() == null) {
                            PopupManager popupManager = new PopupManager(MainActivity.this,
                                    Config.STORE, MeteoUtil.getLanguage(MainActivity.this), false);
                            if (AdFactory.LOG) {
                                Log.v(TAG, "MainActivity.setDayContentView: popupManager=" + popupManager);
                            }
                            ((MeteoApplication) getApplication()).setPopupManager(popupManager);
                        }

                        getPopupManager().loadMoreapps(new TaskListener() {

                            @Override
                            public void onSucceed(Object moreapps) {
                                setShowProgressDialog(false);
                                getPopupManager().showMoreapps();
                            }

                            @Override
                            public void onCancelled() {
                                setShowProgressDialog(false);
                            }

                            @Override
                            public void onFailed(Object cause) {
                                setShowProgressDialog(false);
                                showAlert(getString(R.string.error),
                                        getString(R.string.failed_page), false);
                            }
                        });

                    }
                });
            }
        } else {
            setLeftSideMenu(new LeftMenuAdapter(MainActivity.this, Config.STORE));
            setRightSideMenu(new RightMenuAdapter(MainActivity.this,
                    new AddressDao(MainActivity.this).getAddresses()));
            setRightMenuButtonBackgroundResource(R.drawable.btsearch);
        }

        setLeftMenuButtonBackgroundResource(R.drawable.btmenu);

        // The title view must exist before setContent, because each content builder calls
        // setTitle, which uses the selectionView created in getTitleView.
        setTitleView(getTitleView(), R.id.title_textview);

        setContent(currentViewMode);
    }

    private void setWeekContentView() {
        // Used in phone landscape only: forces the weather mode, cancels a radar download that has
        // no view here, and shows a week pager over the whole forecast at weekPageIndex.
        currentMoviePath = null;

        currentViewMode = VIEW_WEATHER;

        AsyncTask<?, ?, ?> currentTask = getCurrentTask();
        if (currentTask != null && currentTask.getClass() == GetRadarTask.class) {
            currentTask.cancel(true);
            setCurrentTask(null);
        }

        this.setWrapContentView(false);

        resetDayView();

        if (viewPager != null) {
            viewPager.removeAllViews();
        }
        // A new WeekPager is built from the whole forecast each time, after the old pager's views
        // are removed.
        viewPager = new WeekPager(this, currentForecast);

        viewPager.setCurrentItem(weekPageIndex);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

                // An offset of a full page width means the next page has arrived, and a page
                // counts as settled at offset 0. With a width of 720, position 1 at offset 720
                // becomes position 2 at offset 0, so weekPageIndex becomes 2 and "week2" is
                // logged; settling on the same page again logs nothing.
                if (positionOffsetPixels >= viewPager.getWidth()) {
                    positionOffsetPixels = 0;
                    position++;
                }
                if (positionOffsetPixels == 0) {
                    if (weekPageIndex != position) {
                        weekPageIndex = position;
                        Analytics.getInstance(MainActivity.this)
                                .onPageView("week" + weekPageIndex);
                    }
                }
            }

            public void onPageSelected(int position) {
            }

            public void onPageScrollStateChanged(int state) {
            }
        });

        AppUtil.setLocale(this, MeteoUtil.getLanguage(this));

        this.setContentView(viewPager);
        this.setShowProgressDialog(false);

        Analytics.getInstance(this).onPageView("week");
    }

    private MeteoAddress getCurrentMeteoAddressNotNull() {
        // Current city from the DAO, or the default address for Config.COUNTRY_ISO2 when none is
        // stored, so callers can always read its country and city.
        MeteoAddress address = new AddressDao(this).getCurrentCity();
        if (address == null) {
            address = MeteoUtil.getDefaultAddress(Config.COUNTRY_ISO2);
        }
        return address;
    }

    private void setPagerContent(Pager pager, int viewMode, Pager.Page contentPage, String pageName,
                                 String pageCategory) {

        // Shared builder for the day pagers (weather, details, charts). It asks AdUtil for the ad
        // cascade of this mode and season, re-arms the banner when the mode changes and adds the
        // native ad page when allowed. It then sizes the pager to the forecast's day count,
        // reopens it at pagerPosition, makes it child 0 of the main layout, and sets the banner,
        // title and page view.
        MeteoAddress address = getCurrentMeteoAddressNotNull();

        Log.i(TAG, "MainActivity.setPagerContent: address=" + address);

        List<AdNetwork> cascade = AdUtil.getAdCascade(this, 3, viewMode, currentForecast.isWinter());
        if (AdFactory.LOG) {
            Log.d(TAG, "MainActivity.setPagerContent: cascade=" + cascade);
        }


        this.setShowProgressDialog(false);
        // The banner depends on the mode, so a new one is built only when the mode really changes.
        if (currentViewMode != viewMode) {
            doSetBanner = true;
        }
        currentViewMode = viewMode;
        setBottomBarActiveButton(currentViewMode, getCurrentMeteoAddressNotNull());
        currentImagePath = null;

        if (viewPager != null) {
            viewPager.removeAllViews();
        }

        if (AdFactory.LOG) {
            Log.v(TAG, "MainActivity.setPagerContent: nativeAdPage=" + nativeAdPage + " cascade=" + cascade);
        }
        // The native ad page is only made for unpaid users whose cascade starts with a real
        // network; every later pager of this activity then reuses it, and null is passed to
        // setPages while none exists.
        if (nativeAdPage == null) {
            if (!userPaid() && cascade != null) {
                if (cascade.size() > 0 && cascade.get(0) != AdNetwork.NONE) {
                    nativeAdPage = new NativeAdPage(this, pager, cascade, currentViewMode, getAdmobExtraConfigurations(),
                            MeteoUtil.getLanguage(this), address.getCountryISO2(),
                            address.getAdministrativeAddress()
                    );
                }
            }
        } else {
            nativeAdPage.setViewType(currentViewMode);
        }

        pager.setPages(contentPage, nativeAdPage);

        pager.setCount(currentForecast.getDayCount());
        pager.setCurrentItem(pagerPosition);
        // The listener keeps dayIndex and pagerPosition in step with the pager and tags page views
        // with the category, for example "day3".
        pager.setOnPageReallySelectedListener(new OnMeteoPageSelectedListener(pageCategory));

        viewPager = pager;

        this.setMainLayoutContent(viewPager);

        setBanner();
        setTitle(getCurrentMeteoAddressNotNull().getCity(), firstDayCalendar, dayIndex);

        Analytics.getInstance(this).onPageView(pageName);

        Log.v(TAG, "MainActivity.setPagerContent: end");
    }

    private void setWeatherContent() {

        Pager pager = new Pager(this, selectionView);

        setPagerContent(pager, VIEW_WEATHER, new ForecastPage(currentForecast), "home", "day");
    }

    private void setDetailsContent() {

        final Pager pager = new Pager(this, selectionView);

        setPagerContent(pager, VIEW_DETAILS, new DetailsPage(this, pager, currentForecast), "details", "details");
    }

    private void setGraphicsContent() {
        Pager.Page page;

        // Countries with hourly forecasts get the native chart page built from cached chart data;
        // the others get a page that is given the progress dialog.
        if (MeteoUtil.hasHourlyForcasts(getCurrentMeteoAddressNotNull().getCountryISO2())) {

            page = new NativeChartPage(this, getCurrentMeteoAddressNotNull());

        } else {
            page = new AppengineChartPage(this, getCurrentMeteoAddressNotNull(), getProgressDialog());
        }

        Pager pager = new Pager(this, selectionView);

        setPagerContent(pager, VIEW_GRAPHICS, page, "charts", "charts");
    }

    private void getGraphicsAndSetContent() {
        // Countries without graphics get the weather view instead. Hourly countries need chart
        // data first, from the cache under the rule below or from GetChartsDataTask.
        MeteoAddress address = getCurrentMeteoAddressNotNull();

        if (!MeteoUtil.hasGraphics(address.getCountryISO2())) {
            setWeatherContent();
        } else {

            if (!MeteoUtil.hasHourlyForcasts(address.getCountryISO2())) {
                setGraphicsContent();
            } else {

                ChartDao chartDao = new ChartDao(this);

                String chartGeonameid = chartDao.getChartGeonameid();
                Date chartUpdatedDate = chartDao.getChartUpdatedDate();
                // Cached chart data is reused when it belongs to the current city's geonameid and
                // was updated at most Chart.EXPIRATION_CHART = 3,600,000 ms (one hour) ago.
                // Otherwise it is fetched before the charts are shown.
                if (chartGeonameid != null
                        && chartGeonameid.equals(getCurrentMeteoAddressNotNull().getGeonameid())
                        && chartUpdatedDate != null
                        && System.currentTimeMillis() - chartUpdatedDate.getTime() <= Chart.EXPIRATION_CHART) {
                    setGraphicsContent();
                } else {
                    AsyncTask task = new GetChartsDataTask(MainActivity.this,
                            getCurrentMeteoAddressNotNull(), new TaskListener() {
                        public void onSucceed(Object result) {
                            setCurrentTask(null);
                            setShowProgressDialog(false);
                            setGraphicsContent();
                        }

                        public void onFailed(Object cause) {
                            setCurrentTask(null);
                            setShowProgressDialog(false);
                            // The mode still holds the view shown before the charts, so the
                            // alert's runnable rebuilds that view.
                            showAlert(R.string.error, R.string.failed_page,
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            setContent(currentViewMode);
                                        }
                                    });
                        }

                        public void onCancelled() {
                            if (isCurrentTaskCancelledOrNone()) {
                                setCurrentTask(null);
                                setShowProgressDialog(false);

                                // Cancelling leaves the earlier view on screen, so the bottom bar
                                // is set back to its mode.
                                setBottomBarActiveButton(currentViewMode, getCurrentMeteoAddressNotNull());
                            }
                        }
                    });
                    executeTask(task);
                }
            }
        }

    }

    private void setWebappContent() {
        // The SimpleWebView is held by the application, so a loaded page survives re-creation. The
        // URL is only loaded again for another city, after an interrupted load, or when
        // mustReloadWebapp is set. The web app has no day pages, so the day and pager positions
        // reset and the title hides the dots.
        String url = WebappUtil.getWebappUrl(this,
                getCurrentMeteoAddressNotNull(), currentForecast.isWinter());

        currentViewMode = VIEW_WEBAPP;
        setBottomBarActiveButton(currentViewMode, getCurrentMeteoAddressNotNull());
        currentImagePath = null;

        SimpleWebView simpleWebView = getSimpleWebView();
        if (simpleWebView == null) {
            Log.v(TAG, "MainActivity.setWebappContent: new SimpleWebView");
            simpleWebView = new SimpleWebView(this);
            setSimpleWebView(simpleWebView);
        }

        simpleWebView.setProgressView(getProgressDialog());

        String newGeonameid = getCurrentMeteoAddressNotNull().getGeonameid();

        if (!newGeonameid.equals(currentWebappGeoid) || simpleWebView.isInterrupted()
                || mustReloadWebapp) {
            Log.w(TAG, "MainActivity.setWebappContent: loadUrl");

            currentWebappGeoid = newGeonameid;
            simpleWebView.loadUrl(url);

            mustReloadWebapp = false;
        }

        setMainLayoutContent(simpleWebView);

        dayIndex = 0;
        pagerPosition = 0;

        setTitle(getCurrentMeteoAddressNotNull().getCity(), firstDayCalendar, -1);

        setBanner();

        Analytics.getInstance(this).onPageView(
                "webapp-" + WebappUtil.getWebappName(currentForecast.isWinter()));
    }

    private void setupVideo() {
        // Wires the current layout's surface and controller to the application's player, creating
        // the player if needed. Surface callbacks attach and size the display when the surface is
        // created or resized, and detach it when the surface is destroyed. Touching the surface
        // shows the controller for 5000 ms and returns false, so the touch is not consumed.
        nextViewMode = -1;

        surfaceView = (SurfaceView) findViewById(R.id.surface_view);

        SurfaceHolder holder = surfaceView.getHolder();

        // RGBX_8888 gives the surface a 32-bit format without alpha.
        holder.setFormat(PixelFormat.RGBX_8888);

        holder.addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (mediaController != null && (mediaController.isShowing() || mediaController
                        .isShown())) {
                    mediaController.hide();
                    mediaController.setAnchorView(null);
                }

                // While finishing, the activity drops the surface and leaves the player's display
                // alone; only a live activity detaches it.
                if (!isFinishing()) {
                    if (getPlayer() != null) {
                        getPlayer().setDisplay(null);
                    }
                }

            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (getPlayer() != null) {
                    getPlayer().setDisplay(holder);
                    setVideoDimensionsFromParent(surfaceView);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                if (getPlayer() != null) {
                    setVideoDimensionsFromParent(surfaceView);
                }
            }
        });

        mediaController = (MediaController) findViewById(R.id.controller);
        if (getPlayer() == null) {
            // Reuses the application's player, so a movie started before re-creation keeps its
            // state.
            setPlayer(new MediaPlayer());
        }

        if (mediaPlayerControl == null) {
            mediaPlayerControl = new VideoPlayerControl();
        }
        mediaPlayerControl.setPlayer(getPlayer());
        mediaController.setMediaPlayer(mediaPlayerControl);

        mediaController.setOnActionListener(new OnActionListener() {

            @Override
            public void onAction() {
                notifyAction();
            }
        });

        surfaceView.setFocusable(true);
        surfaceView.setFocusableInTouchMode(true);
        surfaceView.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    notifyAction();
                    mediaController.show(5000);
                }
                return false;
            }
        });

    }

    private void setVideoDimensionsFromParent(SurfaceView surfaceView) {
        // Fits the video into the parent while keeping its aspect ratio. A 1080x1920 parent
        // (0.5625) with a 1280x720 video (1.778) is narrower, so width is 1080 and height is
        // 1080/1.778 = 607. A 1920x1080 parent with a 4:3 video gives width 1080*1.333 = 1440 and
        // height 1080. A zero size on either side skips the fit until a later callback.
        View parent = (View) surfaceView.getParent();
        if (parent != null) {
            int parentWidth = parent.getWidth();
            int parentHeight = parent.getHeight();

            if (parentWidth > 0 && parentHeight > 0) {
                float parentRatio = (float) parentWidth / parentHeight;

                MediaPlayer player = getPlayer();
                if (player == null) {
                    Log.e(TAG, "MainActivity.setVideoDimenesionsFromParent: player is null");
                } else {
                    int videoWidth = player.getVideoWidth();
                    int videoHeight = player.getVideoHeight();

                    if (videoWidth > 0 && videoHeight > 0) {
                        float videoRatio = (float) videoWidth / videoHeight;

                        int width;
                        if (parentRatio < videoRatio) {
                            width = parentWidth;
                        } else {
                            width = (int) ((float) parentHeight * videoRatio);
                        }
                        int height;
                        if (parentRatio > videoRatio) {
                            height = parentHeight;
                        } else {
                            height = (int) ((float) parentWidth / videoRatio);
                        }

                        ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
                        // Layout params are only changed when the size changes; the controller is
                        // then anchored to the surface and shown for 2000 ms through a Handler
                        // post 50 ms later.
                        if (lp.width != width || lp.height != height) {
                            lp.width = width;
                            lp.height = height;

                            surfaceView.setLayoutParams(lp);

                            surfaceView.setClickable(true);

                            mediaController.setAnchorView(surfaceView);
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    mediaController.show(2000);
                                }
                            }, 50);
                        }
                    }
                }
            }
        }
    }

    private void setRadarContent() {
        // Clears the movie and image, and replaces a radar type below 3 that the forecast does not
        // offer, -1 included, with the forecast's first available frame; types 3 and up are kept
        // as they are. A new RadarPage is loaded each time and reports back the type and movie
        // path it loaded.
        currentMoviePath = null;
        currentImagePath = null;

        currentViewMode = VIEW_RADAR;

        if (currentRadarType < 3
                && (!currentForecast.isRadarDisponible(currentRadarType))) {
            currentRadarType = currentForecast.getFirstFrameRadarDisponible();
        }
        setBottomBarActiveButton(currentViewMode, getCurrentMeteoAddressNotNull());

        radarPage = new RadarPage(this, getCurrentMeteoAddressNotNull(), new RadarPage.OnRadarLoadedListener() {

            @Override
            public void onRadarLoaded(int type, String moviePath) {
                // Recording the movie path lets phone landscape and saved state treat the radar
                // loop like a video.
                currentRadarType = type;
                currentMoviePath = moviePath;
            }
        });

        setMainLayoutContent(radarPage);

        radarPage.getRadarAndSetContent(currentRadarType);

        dayIndex = 0;
        pagerPosition = 0;
        setTitle(getCurrentMeteoAddressNotNull().getCity(), firstDayCalendar, -1);

        setBanner();

        Analytics.getInstance(this).onPageView("radar");
    }

    private void playMovie(String moviePath) {
        Log.i(TAG, "MainActivity.playMovie: moviePath=" + moviePath);

        MediaPlayer player = getPlayer();
        if (player == null) {
            setPlayer(new MediaPlayer());
        } else {
            // reset returns a reused player to the idle state that setDataSource requires; a new
            // player starts idle.
            player.reset();

        }
        getPlayer().setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            public void onPrepared(MediaPlayer mp) {
                // Playback starts only once the player is prepared and a surface exists. A null
                // surfaceView is looked up in the current layout; if it is still missing, the
                // prepared movie does not start.
                if (surfaceView == null) {
                    Log.e(TAG, "MainActivity.onPrepared: surfaceView is null, maybe UI is not set");
                    surfaceView = (SurfaceView) findViewById(R.id.surface_view);
                }
                if (surfaceView != null) {
                    setVideoDimensionsFromParent(surfaceView);

                    mediaController.setEnabled(true);

                    mp.start();
                }
            }
        });
        getPlayer().setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Builds a "what,extra" text for the log only, for example
                // "MEDIA_ERROR_UNKNOWN,MEDIA_ERROR_IO"; returning false tells MediaPlayer that the
                // error was not handled here.
                Log.e(TAG, "MainActivity.onError: what=" + what + " extra=" + extra);

                String error;

                switch (what) {
                    case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                        error = "MEDIA_ERROR_UNKNOWN";
                        break;
                    case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                        error = "MEDIA_ERROR_SERVER_DIED";
                        break;
                    default:
                        error = "MEDIA_ERROR_NOT DOCUMENTED(" + what + ")";
                        break;
                }
                error += ",";
                switch (extra) {
                    case MediaPlayer.MEDIA_ERROR_IO:
                        error += "MEDIA_ERROR_IO";
                        break;
                    case MediaPlayer.MEDIA_ERROR_MALFORMED:
                        error += "MEDIA_ERROR_MALFORMED";
                        break;
                    case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                        error += "MEDIA_ERROR_UNSUPPORTED";
                        break;
                    case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                        error += "MEDIA_ERROR_TIMED_OUT";
                        break;
                    case MediaPlayer.MEDIA_ERROR_SYSTEM:
                        error += "MEDIA_ERROR_SYSTEM";
                        break;
                    default:
                        error += "MEDIA_ERROR_NOT DOCUMENTED(" + extra + ")";
                        break;
                }
                Log.e(TAG, "MainActivity.onError: error=" + error);

                return false;
            }
        });
        // Failures to set the source are logged and reported with currentMoviePath, which
        // setMovieContent sets to the same path before calling.
        try {
            getPlayer().setDataSource(moviePath);
            getPlayer().prepareAsync();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Log.e(TAG, "MainActivity.IllegalArgumentException setting datasource", e);
            Analytics.getInstance(this).onEvent("IllegalArgumentException setting datasource",
                    currentMoviePath);
        } catch (SecurityException e) {
            e.printStackTrace();
            Log.e(TAG, "MainActivity.SecurityException setting datasource", e);
            Analytics.getInstance(this).onEvent("SecurityException setting datasource",
                    currentMoviePath);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Log.e(TAG, "MainActivity.IllegalStateException setting datasource", e);
            Analytics.getInstance(this).onEvent("IllegalStateException setting datasource",
                    currentMoviePath);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "MainActivity.IOException setting datasource", e);
            Analytics.getInstance(this).onEvent("IOException setting datasource", currentMoviePath);
        }
    }

    private void setImageFullscreenContentView() {
        AppUtil.setLocale(this, MeteoUtil.getLanguage(this));

        setContentView(R.layout.image_fullscreen);

        ImageView imageView = (ImageView) findViewById(R.id.image);

        // BitmapFactory.decodeFile returns null for a missing or undecodable file, which leaves
        // the image view empty.
        Bitmap bitmap = BitmapFactory.decodeFile(currentImagePath);
        imageView.setImageBitmap(bitmap);

        setShowProgressDialog(false);
    }

    private void setMovieFullscreenContentView() {
        AppUtil.setLocale(this, MeteoUtil.getLanguage(this));

        setContentView(R.layout.video_fullscreen);

        setupVideo();

        setShowProgressDialog(false);
    }

    private void setImageContent(String file) {
        // Phone landscape shows the image alone; other cases place it in the main layout under the
        // tabs and title, with a banner.
        currentViewMode = VIEW_VIDEOS;
        currentImagePath = file;

        setShowProgressDialog(false);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                && !isTablet) {
            setImageFullscreenContentView();
        } else {

            setBottomBarActiveButton(currentViewMode, getCurrentMeteoAddressNotNull());

            setMainLayoutContent(R.layout.image);

            dayIndex = 0;
            pagerPosition = 0;
            setTitle(getCurrentMeteoAddressNotNull().getCity(), firstDayCalendar, -1);

            ImageView imageView = (ImageView) findViewById(R.id.image);

            Bitmap bitmap = BitmapFactory.decodeFile(currentImagePath);
            imageView.setImageBitmap(bitmap);

            setBanner();
        }
        Analytics.getInstance(this).onPageView("image");
    }

    private void getImageAndSetContent(String url) {
        File file = new WebcamDao(this).getFileForWebcamImage(url);

        // GetFileTask gets the webcam URL, the file that WebcamDao assigns to that URL, and one
        // hour in milliseconds (60 * 60 * 1000 = 3,600,000).
        AsyncTask task = new GetFileTask(this, url, file, 60 * 60 * 1000L, new TaskListener() {
            @Override
            public void onSucceed(Object file) {
                setCurrentTask(null);
                setShowProgressDialog(false);
                setImageContent(((File) file).getAbsolutePath());
            }

            @Override
            public void onCancelled() {
                if (isCurrentTaskCancelledOrNone()) {
                    setCurrentTask(null);
                    setShowProgressDialog(false);
                }
            }

            @Override
            public void onFailed(Object cause) {
                setCurrentTask(null);
                setShowProgressDialog(false);
                showAlert(R.string.error, R.string.failed_page, null);
            }
        });

        executeTask(task);
    }

    private void setMovieContent(String path) {
        // Both layouts hold the surface and controller that setupVideo wires. The movie is only
        // (re)started when no player is playing, so returning to a movie that is still playing,
        // for example after rotation, keeps it going.
        currentViewMode = VIEW_VIDEOS;
        currentMoviePath = path;

        setShowProgressDialog(false);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                && !isTablet) {
            setMovieFullscreenContentView();
        } else {

            setBottomBarActiveButton(currentViewMode, getCurrentMeteoAddressNotNull());

            setMainLayoutContent(R.layout.video);

            dayIndex = 0;
            pagerPosition = 0;
            setTitle(getCurrentMeteoAddressNotNull().getCity(), firstDayCalendar, -1);

        }
        setupVideo();
        if (getPlayer() == null || !getPlayer().isPlaying()) {
            playMovie(path);
        }

        setBanner();

        Analytics.getInstance(this).onPageView("video");
    }

    private void setVideoViewTabListener(VideosView videosViewVideos) {
        videosViewVideos.setOnTabButtonClickListener(new VideosView.OnTabButtonClickListener() {

            @Override
            public boolean onTabButtonClick(int index) {
                notifyAction();

                // The tab index becomes currentVideoType unchanged, then the list for that type is
                // fetched or read from the cache.
                currentVideoType = index;
                getVideosAndSetContent();
                return true;
            }
        });
    }

    private void setWebcamsContent() {

        // Shows the cached webcam list; previousViewMode is cleared because the list is now on
        // screen.
        currentViewMode = VIEW_VIDEOS;
        currentVideoType = VIDEOTYPE_WEBCAM;
        previousViewMode = -1;
        dayIndex = 0;
        pagerPosition = 0;

        setBottomBarActiveButton(currentViewMode, getCurrentMeteoAddressNotNull());

        final VideosView videosViewVideos = new VideosView(this);

        WebcamDao dao = new WebcamDao(this);
        List<Webcam> webcams = dao.getWebcams();

        videosViewVideos.setWebcams(webcams);
        videosViewVideos.setOnSelectVideoListener(new VideosView.OnSelectVideoListener() {
            public void onSelectVideo(Video video) {
                notifyAction();
                // Webcam entries of TYPE_MOVIE play a movie, and every other type is shown as a
                // downloaded image.
                if (video.getVideoType() == Video.TYPE_MOVIE) {
                    String movie = video.getMovie();
                    if (movie == null || movie.equals("")) {
                        Log.e(TAG, "MainActivity.setWebcamsContent.onSelectVideo: no movie, movie=[" + movie + "]");
                    } else {
                        setMovieContent(movie);
                    }
                } else {
                    String image = video.getImage();
                    getImageAndSetContent(image);
                }
            }
        });

        setVideoViewTabListener(videosViewVideos);
        setMainLayoutContent(videosViewVideos);

        setTitle(getCurrentMeteoAddressNotNull().getCity(), firstDayCalendar, -1);

        setBanner();

        Analytics.getInstance(this).onPageView("videos");
    }

    private void setVideosContent() {

        currentViewMode = VIEW_VIDEOS;
        previousViewMode = -1;
        dayIndex = 0;
        pagerPosition = 0;

        setBottomBarActiveButton(currentViewMode, getCurrentMeteoAddressNotNull());

        final VideosView videosViewVideos = new VideosView(this);

        // Reads the cached flashes of the "flash" category, the same category that
        // GetFlashListTask fetches in getFlashesAndSetContent.
        List<Flash> flashes = new FlashDao(this).getFlashes("flash");

        videosViewVideos.setFlashes(flashes);
        videosViewVideos.setOnSelectVideoListener(new VideosView.OnSelectVideoListener() {
            public void onSelectVideo(Video video) {

                notifyAction();

                String movie = video.getMovie();
                if (movie == null || movie.equals("")) {
                    Log.e(TAG, "MainActivity.setVideosContent.onSelectVideo: no movie, movie=["
                            + movie + "]");
                } else {
                    // better quality on wifi
                    int quality = NetworkUtil.isWifiConnected(MainActivity.this) ? Flash.QUALITY_HIGH : Flash.QUALITY_LOW;
                    movie = Flash.forceQualityForMovie(movie, quality);

                    setMovieContent(movie);
                }
            }
        });

        setVideoViewTabListener(videosViewVideos);
        setMainLayoutContent(videosViewVideos);

        setTitle(getCurrentMeteoAddressNotNull().getCity(), firstDayCalendar, -1);

        setBanner();

        Analytics.getInstance(this).onPageView("videos");
    }

    private void getVideosAndSetContent() {
        // Remembers the mode being left so that a failed or cancelled list download can return to
        // it; from the videos tab itself, this is VIEW_VIDEOS.
        previousViewMode = currentViewMode;
        currentViewMode = VIEW_VIDEOS;
        setBottomBarActiveButton(currentViewMode, getCurrentMeteoAddressNotNull());

        if (currentVideoType == VIDEOTYPE_FLASH) {
            getFlashesAndSetContent();
        } else {
            getWebcamsAndSetContent();
        }
    }

    private void getWebcamsAndSetContent() {
        WebcamDao dao = new WebcamDao(this);

        // Webcams cached less than 60 * 60 * 1000 ms (one hour) ago for the current city's
        // geonameid are reused, and an open movie or image is shown again before the list;
        // otherwise GetWebcamsTask refreshes the cache.
        String currentGeonameid = new AddressDao(this).getCurrentCity().getGeonameid();

        String webcamsGeonameid = dao.getWebcamsGeonameid();
        Date webcamsDate = dao.getWebcamsUpdatedDate();
        if (currentGeonameid.equals(webcamsGeonameid)
                && System.currentTimeMillis() - webcamsDate.getTime() < 60 * 60 * 1000) {

            if (currentMoviePath != null) {
                setMovieContent(currentMoviePath);
            } else if (currentImagePath != null) {
                setImageContent(currentImagePath);
            } else {
                setWebcamsContent();
            }

        } else {
            AsyncTask task = new GetWebcamsTask(this,
                    getCurrentMeteoAddressNotNull(), new TaskListener() {
                public void onSucceed(Object result) {
                    setCurrentTask(null);
                    setShowProgressDialog(false);
                    setWebcamsContent();
                }

                public void onFailed(Object cause) {
                    setCurrentTask(null);
                    setShowProgressDialog(false);
                    showAlert(R.string.error, R.string.failed_page,
                            new Runnable() {
                                @Override
                                public void run() {
                                    // After the alert, the previous mode only returns in
                                    // currentViewMode and the bottom bar; the screen itself is not
                                    // rebuilt here.
                                    currentViewMode = previousViewMode;

                                    if (currentViewMode == -1) {
                                        currentViewMode = VIEW_WEATHER;
                                    }

                                    setBottomBarActiveButton(currentViewMode, getCurrentMeteoAddressNotNull());

                                }
                            });
                }

                public void onCancelled() {
                    if (isCurrentTaskCancelledOrNone()) {
                        setCurrentTask(null);
                        setShowProgressDialog(false);
                        currentViewMode = previousViewMode;

                        if (currentViewMode == -1) {
                            currentViewMode = VIEW_WEATHER;
                        }

                        setBottomBarActiveButton(currentViewMode, getCurrentMeteoAddressNotNull());
                    }
                }
            });
            executeTask(task);
        }
    }

    private void getFlashesAndSetContent() {
        // The cache counts only when it matches the city's country, matches the language that
        // MeteoUtil picks for flashes, and is at most Flash.EXPIRATION_FLASH old; then an open
        // movie resumes or the list shows. Any mismatch triggers GetFlashListTask for that
        // language.
        FlashDao dao = new FlashDao(this);

        String videoLanguage = dao.getFlashesLanguage();
        String videoCountry = dao.getFlashesCountry();
        Date videoUpdatedDate = dao.getFlashesUpdatedDate();

        String language = MeteoUtil.getLanguageForFlash(
                getCurrentMeteoAddressNotNull().getCountryISO2(), MeteoUtil.getLanguage(this));

        if (videoCountry != null && videoCountry
                .equals(getCurrentMeteoAddressNotNull().getCountryISO2()) && videoLanguage != null
                && videoLanguage.equals(language) && videoUpdatedDate != null
                && System.currentTimeMillis() - videoUpdatedDate.getTime() <= Flash.EXPIRATION_FLASH) {

            if (currentMoviePath == null) {
                setVideosContent();
            } else {
                setMovieContent(currentMoviePath);
            }

        } else {
            AsyncTask flashlistDataTask = new GetFlashListTask(MainActivity.this,
                    getCurrentMeteoAddressNotNull(), language, "flash",
                    new TaskListener() {
                        public void onSucceed(Object result) {
                            setCurrentTask(null);
                            setShowProgressDialog(false);
                            setVideosContent();
                        }

                        public void onFailed(Object cause) {
                            setCurrentTask(null);
                            setShowProgressDialog(false);
                            showAlert(R.string.error, R.string.failed_page,
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            currentViewMode = previousViewMode;

                                            if (currentViewMode == -1) {
                                                currentViewMode = VIEW_WEATHER;
                                            }

                                            setBottomBarActiveButton(currentViewMode, getCurrentMeteoAddressNotNull());

                                        }
                                    });

                        }

                        public void onCancelled() {
                            if (isCurrentTaskCancelledOrNone()) {
                                setCurrentTask(null);
                                setShowProgressDialog(false);
                                currentViewMode = previousViewMode;

                                if (currentViewMode == -1) {
                                    currentViewMode = VIEW_WEATHER;
                                }

                                setBottomBarActiveButton(currentViewMode, getCurrentMeteoAddressNotNull());
                            }
                        }
                    });
            executeTask(flashlistDataTask);
        }

    }

    @SuppressWarnings("rawtypes")
    public void executeTask(AsyncTask task) {
        // Keeps one background task at a time: the running one is cancelled with interruption, and
        // the new one is registered, started and shown with the progress dialog. Callbacks of the
        // cancelled task therefore find the new task as current.
        AsyncTask currentTask = getCurrentTask();
        if (currentTask != null) {
            currentTask.cancel(true);
        }

        setCurrentTask(task);
        task.execute();
        setShowProgressDialog(true);
    }

    private void setMainLayoutContent(int layoutResourceId) {
        ViewGroup layout = (ViewGroup) findViewById(R.id.mainlayout);
        // Inflating against the main layout without attaching gives the view proper layout params;
        // the other overload then attaches it.
        View contentView = getLayoutInflater().inflate(layoutResourceId, layout, false);
        setMainLayoutContent(contentView);
    }

    private void setMainLayoutContent(View contentView) {
        // Replaces only child 0, so views after the content, such as a banner, stay. A view reused
        // from the application, like the web view, can still sit in an older layout; it is
        // detached first because addView throws for a view that already has a parent.
        ViewGroup layout = (ViewGroup) findViewById(R.id.mainlayout);

        contentView.setVisibility(View.VISIBLE);
        contentView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        if (layout.getChildCount() > 0) {
            layout.removeViewAt(0);
        }
        if (contentView.getParent() != null) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        layout.addView(contentView, 0);

        layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, 1f));

    }

    private void setBottomBarActiveButton(int viewMode, MeteoAddress address) {
        // Hides the graphics, web app and video tabs that the country does not offer. Layouts
        // without the three core buttons, such as fullscreen ones, return after that. The active
        // tab gets its "on" drawable and a disabled parent, so tapping it again does nothing; the
        // others get "off" and are enabled.
        boolean displayGraphics, displayVideos, displayWebapp, isWinter;

        String countryIso2 = address.getCountryISO2();
        displayGraphics = MeteoUtil.hasGraphics(countryIso2);
        displayVideos = MeteoUtil.hasVideos(countryIso2);
        displayWebapp = MeteoUtil.hasWebapp(countryIso2);
        // Needs currentForecast, because the web app icons differ by season.
        isWinter = currentForecast.isWinter();

        View layout = findViewById(R.id.graphics_button_layout);
        if (layout != null) {
            layout.setVisibility(displayGraphics ? View.VISIBLE
                    : View.GONE);
        }
        layout = findViewById(R.id.webapp_button_layout);
        if (layout != null) {
            layout.setVisibility(displayWebapp ? View.VISIBLE : View.GONE);
        }
        layout = findViewById(R.id.video_button_layout);
        if (layout != null) {
            layout.setVisibility(displayVideos ? View.VISIBLE : View.GONE);
        }

        View weatherButton, detailsButton, radarButton;
        View graphicsButton, webappButton, videosButton;

        weatherButton = findViewById(R.id.weather_button);
        detailsButton = findViewById(R.id.details_button);
        radarButton = findViewById(R.id.radar_button);
        if (weatherButton == null || detailsButton == null || radarButton == null) {
            return;
        }

        graphicsButton = findViewById(R.id.graphics_button);
        videosButton = findViewById(R.id.video_button);
        webappButton = findViewById(R.id.webapp_button);

        switch (viewMode) {
            case VIEW_WEATHER:
                weatherButton.setBackgroundResource(R.drawable.ico_tab_weather_on);
                ((View) weatherButton.getParent()).setEnabled(false);
                detailsButton.setBackgroundResource(R.drawable.ico_tab_details_off);
                ((View) detailsButton.getParent()).setEnabled(true);
                radarButton.setBackgroundResource(R.drawable.ico_tab_radar_off);
                ((View) radarButton.getParent()).setEnabled(true);
                if (displayGraphics && graphicsButton != null) {
                    graphicsButton.setBackgroundResource(R.drawable.ico_tab_graphics_off);
                    ((View) graphicsButton.getParent()).setEnabled(true);
                }
                if (displayVideos && videosButton != null) {
                    videosButton.setBackgroundResource(R.drawable.ico_tab_video_off);
                    ((View) videosButton.getParent()).setEnabled(true);
                }
                if (displayWebapp && webappButton != null) {
                    webappButton.setBackgroundResource(WebappUtil.getWebappButtonbarIconOff(isWinter));
                    ((View) webappButton.getParent()).setEnabled(true);
                }
                break;
            case VIEW_DETAILS:
                weatherButton.setBackgroundResource(R.drawable.ico_tab_weather_off);
                ((View) weatherButton.getParent()).setEnabled(true);
                detailsButton.setBackgroundResource(R.drawable.ico_tab_details_on);

                ((View) detailsButton.getParent()).setEnabled(false);
                radarButton.setBackgroundResource(R.drawable.ico_tab_radar_off);
                ((View) radarButton.getParent()).setEnabled(true);
                if (displayGraphics && graphicsButton != null) {
                    graphicsButton.setBackgroundResource(R.drawable.ico_tab_graphics_off);
                    ((View) graphicsButton.getParent()).setEnabled(true);
                }
                if (displayVideos && videosButton != null) {
                    videosButton.setBackgroundResource(R.drawable.ico_tab_video_off);
                    ((View) videosButton.getParent()).setEnabled(true);
                }
                if (displayWebapp && webappButton != null) {
                    webappButton.setBackgroundResource(WebappUtil.getWebappButtonbarIconOff(isWinter));
                    ((View) webappButton.getParent()).setEnabled(true);
                }
                break;
            case VIEW_RADAR:
                weatherButton.setBackgroundResource(R.drawable.ico_tab_weather_off);
                ((View) weatherButton.getParent()).setEnabled(true);
                detailsButton.setBackgroundResource(R.drawable.ico_tab_details_off);
                ((View) detailsButton.getParent()).setEnabled(true);
                radarButton.setBackgroundResource(R.drawable.ico_tab_radar_on);
                ((View) radarButton.getParent()).setEnabled(false);
                if (displayGraphics && graphicsButton != null) {
                    graphicsButton.setBackgroundResource(R.drawable.ico_tab_graphics_off);
                    ((View) graphicsButton.getParent()).setEnabled(true);
                }
                if (displayVideos && videosButton != null) {
                    videosButton.setBackgroundResource(R.drawable.ico_tab_video_off);
                    ((View) videosButton.getParent()).setEnabled(true);
                }
                if (displayWebapp && webappButton != null) {
                    webappButton.setBackgroundResource(WebappUtil.getWebappButtonbarIconOff(isWinter));
                    ((View) webappButton.getParent()).setEnabled(true);
                }
                break;
            case VIEW_GRAPHICS:
                weatherButton.setBackgroundResource(R.drawable.ico_tab_weather_off);
                ((View) weatherButton.getParent()).setEnabled(true);
                detailsButton.setBackgroundResource(R.drawable.ico_tab_details_off);
                ((View) detailsButton.getParent()).setEnabled(true);
                radarButton.setBackgroundResource(R.drawable.ico_tab_radar_off);
                ((View) radarButton.getParent()).setEnabled(true);
                if (displayGraphics && graphicsButton != null) {
                    graphicsButton.setBackgroundResource(R.drawable.ico_tab_graphics_on);
                    ((View) graphicsButton.getParent()).setEnabled(false);
                }
                if (displayVideos && videosButton != null) {
                    videosButton.setBackgroundResource(R.drawable.ico_tab_video_off);
                    ((View) videosButton.getParent()).setEnabled(true);
                }
                if (displayWebapp && webappButton != null) {
                    webappButton.setBackgroundResource(WebappUtil.getWebappButtonbarIconOff(isWinter));
                    ((View) webappButton.getParent()).setEnabled(true);
                }
                break;
            case VIEW_VIDEOS:
                weatherButton.setBackgroundResource(R.drawable.ico_tab_weather_off);
                ((View) weatherButton.getParent()).setEnabled(true);
                detailsButton.setBackgroundResource(R.drawable.ico_tab_details_off);
                ((View) detailsButton.getParent()).setEnabled(true);
                radarButton.setBackgroundResource(R.drawable.ico_tab_radar_off);
                ((View) radarButton.getParent()).setEnabled(true);
                if (displayGraphics && graphicsButton != null) {
                    graphicsButton.setBackgroundResource(R.drawable.ico_tab_graphics_off);
                    ((View) graphicsButton.getParent()).setEnabled(true);
                }
                if (displayVideos && videosButton != null) {
                    videosButton.setBackgroundResource(R.drawable.ico_tab_video_on);
                    ((View) videosButton.getParent()).setEnabled(false);
                }
                if (displayWebapp && webappButton != null) {
                    webappButton.setBackgroundResource(WebappUtil.getWebappButtonbarIconOff(isWinter));
                    ((View) webappButton.getParent()).setEnabled(true);
                }
                break;
            case VIEW_WEBAPP:
                weatherButton.setBackgroundResource(R.drawable.ico_tab_weather_off);
                ((View) weatherButton.getParent()).setEnabled(true);
                detailsButton.setBackgroundResource(R.drawable.ico_tab_details_off);
                ((View) detailsButton.getParent()).setEnabled(true);
                radarButton.setBackgroundResource(R.drawable.ico_tab_radar_off);
                ((View) radarButton.getParent()).setEnabled(true);
                if (displayGraphics && graphicsButton != null) {
                    graphicsButton.setBackgroundResource(R.drawable.ico_tab_graphics_off);
                    ((View) graphicsButton.getParent()).setEnabled(true);
                }
                if (displayVideos && videosButton != null) {
                    videosButton.setBackgroundResource(R.drawable.ico_tab_video_off);
                    ((View) videosButton.getParent()).setEnabled(true);
                }
                if (displayWebapp && webappButton != null) {
                    webappButton.setBackgroundResource(WebappUtil.getWebappButtonbarIconOn(isWinter));
                    ((View) webappButton.getParent()).setEnabled(false);
                }
                break;
            default:
                // Any code other than the six view modes throws here.
                throw new IllegalArgumentException("index " + viewMode + " is too big");
        }
    }

    private void setContent(int viewMode) {
        // A pending nextViewMode replaces the requested mode once; unknown modes fall back to the
        // weather view. Graphics and videos may download data first, so their view can appear only
        // after a task finishes.
        if (nextViewMode != -1) {
            viewMode = nextViewMode;
            nextViewMode = -1;
        }
        switch (viewMode) {
            case VIEW_WEATHER:
                setWeatherContent();
                break;
            case VIEW_DETAILS:
                setDetailsContent();
                break;
            case VIEW_RADAR:
                setRadarContent();
                break;
            case VIEW_GRAPHICS:
                getGraphicsAndSetContent();
                break;
            case VIEW_VIDEOS:
                getVideosAndSetContent();
                break;
            case VIEW_WEBAPP:
                setWebappContent();
                break;
            default:
                setWeatherContent();
                break;

        }
    }

    public void onClickOnWeather(View v) {
        // Tab taps report a user action to the popup manager before building the view.
        notifyAction();
        setWeatherContent();
    }

    public void onClickOnDetails(View v) {
        notifyAction();
        setDetailsContent();
    }

    public void onClickOnRadar(View v) {
        notifyAction();
        // A movie left playing in any view is freed, so the radar's own can play, and the open
        // image is forgotten.
        if (getPlayer() != null) {
            releasePlayer();
            currentImagePath = null;
        }
        setRadarContent();
    }

    public void onClickOnVideo(View v) {
        notifyAction();
        // Leaving the radar with its movie loaded frees the player and forgets the radar type, so
        // the next radar visit falls back to the first available frame.
        if (currentViewMode == VIEW_RADAR && getPlayer() != null) {
            releasePlayer();
            currentRadarType = -1;
        } else if (getPlayer() != null && currentMoviePath == null) {
            // A movie that no open movie path resumes (its view or its city was left) is freed, so
            // the one the user picks can play.
            releasePlayer();
        }
        getVideosAndSetContent();
    }

    public void onClickOnGraphics(View v) {
        notifyAction();
        getGraphicsAndSetContent();
    }

    public void onClickOnWebapp(View v) {
        notifyAction();
        setWebappContent();
    }

    @Override
    public void onClickOnSearchButton(View v) {
        // Reads the field of the search menu (left on tablets, right on phones). Only new,
        // non-empty text replaces the kept search, so an empty field runs the last one again:
        // after "Paris", an empty field searches "Paris" again. The text is saved as the last
        // search, and the proxy search runs on a new thread.
        hideKeyboard();
        notifyAction();

        SearchInterface searchInterface;
        if (isTablet) {
            searchInterface = (SearchInterface) getLeftMenuAdapter();
        } else {
            searchInterface = (SearchInterface) getRightMenuAdapter();
        }

        String searchText = searchInterface.getSearchText();
        if (currentSearch == null) {
            currentSearch = new SearchInterface.Search();
        }
        if (!searchText.equals(currentSearch.text)) {
            if (searchText.length() > 0) {
                currentSearch.text = searchText;
                currentSearch.language = MeteoUtil.getLanguage(this);
                currentSearch.country = Config.COUNTRY_ISO2;
            }
        }

        new AddressDao(MainActivity.this).setLastSearch(currentSearch.text);

        if (!"".equals(currentSearch.text)) {
            // Results of the previous search are removed before the new search starts.
            searchInterface.removeSearchResult();

            new Thread(new Runnable() {

                @Override
                public void run() {
                    setShowProgressDialog(true);

                    AddressProvider.searchAddressOnProxy(MainActivity.this, currentSearch,
                            searchInterface);
                }
            }).start();

        }
    }

    @Override
    public SearchInterface.Search getSearch() {
        return currentSearch;
    }

    @Override
    public void resetSearch() {
        currentSearch = null;
    }

    private void showSplashScreen() {
        // Locks phones to portrait until setupUI unlocks the orientation, makes the window
        // fullscreen without window animations, and shows the splash with the progress dialog.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        if (!isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);

        getWindow().setWindowAnimations(0);

        AppUtil.setLocale(this, MeteoUtil.getLanguage(this));

        setWrapContentView(false);
        setContentView(R.layout.splashscreen);
        setShowProgressDialog(true);
    }

    public void exitAndOpenUrl(String url) {
        // Opens the URL in a new task and finishes this activity.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(url));
        startActivity(intent);

        finish();
    }

    private View getTitleView() {

        // Builds the title bar: a single-line marquee title above a 10-dot day selector. Tapping
        // the bar closes an open menu; otherwise it opens favorites on tablets or the right menu
        // on phones.
        LinearLayout titleView = new LinearLayout(this);
        titleView.setOrientation(LinearLayout.VERTICAL);
        titleView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        titleView.setBackgroundColor(getResources().getColor(R.color.title_background));

        TextView textView = new TextView(this);
        textView.setId(R.id.title_textview);
        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(getResources().getColor(R.color.title_text));

        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                ViewUtil.getTextDimension(getResources(), R.dimen.title_text));
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        textView.setMarqueeRepeatLimit(Integer.MAX_VALUE);
        // A marquee only scrolls while its TextView is selected.
        textView.setSelected(true);

        selectionView = new SelectionView(this);
        selectionView
                .setMaxWidth(getResources().getDimensionPixelSize(R.dimen.selection_view_max_width));
        selectionView.setDotCount(10);
        selectionView.setActiveDot(dayIndex);

        int height = ViewUtil.getResourceDimension(getResources(), R.dimen.selection_view_height);
        // Margins derive from the selector height: with 30 px, setMargins receives 60 and 5.
        int margin = (int) (height / 6f);

        selectionView.setMargins(2 * height, margin);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height, 1f);

        selectionView.setLayoutParams(params);
        titleView.addView(textView);
        titleView.addView(selectionView);

        titleView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isOpened()) {
                    close();
                } else {
                    if (isTablet) {
                        showFavoritesDialog();
                    } else {
                        toggleRight();
                    }
                }
            }
        });

        return titleView;
    }

    private void showFavoritesDialog() {
        new FavoritesDialog(this, new AddressDao(this).getAddresses()).show();
    }

    @Override
    public void showHelpDialog(final int pageIndex) {
        // Only pages 0 and 1 exist, and any other index throws. OK on page 0 opens page 1, and OK
        // on page 1 just closes. A BadTokenException, thrown when the activity's window is gone,
        // is reported to analytics instead of crashing.
        int drawableId;
        switch (pageIndex) {
            case 0:
                drawableId = R.drawable.help;
                break;
            case 1:
                drawableId = R.drawable.help2;
                break;
            default:
                throw new IllegalStateException("Illegal help page index " + pageIndex);
        }
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

                View dialogLayout = inflater.inflate(R.layout.custom_dialog,
                        (ViewGroup) findViewById(R.id.layout_root));

                ((ImageView) dialogLayout.findViewById(R.id.imageView1)).setBackgroundResource(drawableId);

                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setView(dialogLayout);
                final AlertDialog alertDialog = builder.create();

                alertDialog.setButton(getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                if (pageIndex == 0) {
                                    showHelpDialog(1);
                                }
                                alertDialog.cancel();
                            }
                        }
                );

                try {
                    alertDialog.show();
                } catch (WindowManager.BadTokenException e) {
                    Analytics.getInstance(alertDialog.getContext()).onEvent(
                            "BadTokenException: " + e.getMessage());
                }
            }
        });
    }

    private void setTitle(String city, Calendar firstDayCalendar, int dayIndex) {
        setTitle(city, firstDayCalendar, dayIndex, false, -1);
    }

    private void setTitle(String city, Calendar firstDayCalendar, int dayIndex, boolean displayAd, int previousDayIndex) {
        // The title reads "<day name> <day of month>, <city>". With a first day of Monday 14 and
        // dayIndex 2, the date becomes Wednesday 16; Calendar.add rolls over months, so April 29
        // plus 3 gives May 2. An ad page (-1 with displayAd) keeps the previous day's date and
        // dot; -1 alone shows the first day and hides the dots.
        String text;
        // A null calendar, as after a finishing onDestroy, falls back to today.
        if (firstDayCalendar == null) {
            firstDayCalendar = Calendar.getInstance();
        }
        Calendar dayCalendar = Calendar.getInstance();
        dayCalendar.set(firstDayCalendar.get(Calendar.YEAR), firstDayCalendar
                .get(Calendar.MONTH), firstDayCalendar.get(Calendar.DAY_OF_MONTH));
        if (dayIndex >= 0) {
            dayCalendar.add(Calendar.DAY_OF_MONTH, dayIndex);

            selectionView.setActiveDot(dayIndex);
            selectionView.setVisibility(View.VISIBLE);

            text = MeteoTextUtil.getDayString(this, dayCalendar)
                    + " " + dayCalendar.get(Calendar.DAY_OF_MONTH) + ", " + city;
        } else {
            if (displayAd) {
                dayCalendar.add(Calendar.DAY_OF_MONTH, previousDayIndex);

                selectionView.setActiveDot(previousDayIndex);
                selectionView.setVisibility(View.VISIBLE);

                text = MeteoTextUtil.getDayString(this, dayCalendar)
                        + " " + dayCalendar.get(Calendar.DAY_OF_MONTH) + ", " + city;
            } else {
                text = MeteoTextUtil.getDayString(this, firstDayCalendar)
                        + " " + firstDayCalendar.get(Calendar.DAY_OF_MONTH) + ", " + city;
                selectionView.setVisibility(View.GONE);
            }
        }

        setTitle(text);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In video mode, back first closes an open movie, then an open image, and only then
        // reaches the default handling. Tablets and portrait phones rebuild at once; a landscape
        // phone instead requests portrait orientation.
        boolean isEventConsumed = true;

        if (keyCode == KeyEvent.KEYCODE_BACK && currentViewMode == VIEW_VIDEOS) {
            if (getPlayer() != null && currentMoviePath != null) {
                this.notifyAction();
                releasePlayer();

                // The application-wide player is released and its reference dropped.
                setPlayer(null);
                currentMoviePath = null;
                doSetBanner = true;

                if (isTablet
                        || getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    setupUI(false);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }

            } else if (currentImagePath != null) {
                this.notifyAction();
                currentImagePath = null;
                doSetBanner = true;
                if (!isTablet
                        && getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    setupUI(false);
                }
            } else {
                isEventConsumed = super.onKeyDown(keyCode, event);
            }
        } else {
            isEventConsumed = super.onKeyDown(keyCode, event);
        }

        return isEventConsumed;
    }

    private void resetDayView() {
        // Returns navigation to the first forecast day of the weather view and forgets the
        // previous mode, radar type, image and movie; the player itself is left as it is.
        dayIndex = 0;
        pagerPosition = 0;
        currentViewMode = VIEW_WEATHER;
        previousViewMode = -1;
        currentRadarType = -1;
        currentImagePath = null;
        currentMoviePath = null;
    }

    /**
     * Returns to the previous view mode, or to the weather view if there is none.
     */
    private void showPreviousScreen() {
        currentViewMode = previousViewMode;
        if (currentViewMode == -1) {
            currentViewMode = VIEW_WEATHER;
        }
        previousViewMode = -1;
        dayIndex = 0;
        pagerPosition = 0;
        setupUI(false);
    }

    @Override
    public void onSpeedChanged() {
        // Option changes only set the flag; the rebuild waits until the side menu finishes
        // closing, in the slide listener of setDayContentView.
        hasOptionChanged = true;
    }

    @Override
    public void onTemperatureChanged() {
        hasOptionChanged = true;
    }

    @Override
    public void onElevationChanged(int newUnit) {
        hasOptionChanged = true;
    }

    private void setupPopupManager() {
        // For unpaid users, stores a new popup manager in the application and picks the
        // interstitial network from the ad code that AdDao returns; a real network also gets
        // interstitial hooks.
        if (!userPaid()) {
            PopupManager popupManager = new PopupManager(MainActivity.this, Config.STORE, MeteoUtil.getLanguage(this), false);
            ((MeteoApplication) getApplication()).setPopupManager(popupManager);
            int adCode = new AdDao(this).getAdCode(2);
            interstitialAdNetwork = com.ixdalio.meteocommon.util.AdUtil.getAdNetworkForAdCode(Config.STORE, adCode);

            if (AdFactory.LOG) {
                Log.d(TAG, "MainActivity.setupPopupManager: adCode=" + adCode
                        + " interstitialAdNetwork=" + interstitialAdNetwork);
            }

            if (interstitialAdNetwork != null && interstitialAdNetwork != AdNetwork.NONE) {
                setupInterstitial();
            }
        }
    }

    private void setupInterstitial() {
        if (AdFactory.LOG) {
            Log.d(TAG, "MainActivity.setupInterstitial: interstitial="
                    + ((MeteoApplication) getApplication()).getInterstitialAd());
        }

        // Hooks are installed only while the application holds no interstitial. The popup manager
        // decides when to run them: the load hook builds and stores an interstitial for the
        // current city's ad location, and the show hook shows whatever interstitial is stored.
        if (((MeteoApplication) getApplication()).getInterstitialAd() == null) {
            getPopupManager().setLoadInterstitial(new Runnable() {

                @Override
                public void run() {
                    if (AdFactory.LOG) {
                        Log.d(TAG, "MainActivity.setupInterstitial: interstitialAdNetwork="
                                + interstitialAdNetwork);
                    }
                    if (interstitialAdNetwork == AdNetwork.NONE) {
                        ((MeteoApplication) getApplication()).setInterstitialAd(null);
                    } else {
                        Location location = new AdDao(MainActivity.this).getLocationForAd(new AddressDao(MainActivity.this).getCurrentCity());
                        InterstitialAd interstitial = com.ixdalio.meteocommon.util.AdUtil.getInterstitialAndLoad(MainActivity.this,
                                location, new AdListener() {

                                    @Override
                                    public void onAdSkipped(Ad ad) {

                                    }

                                    @Override
                                    public void onAdLoaded(Ad ad) {
                                        if (AdFactory.LOG) {
                                            Log.i(TAG, "MainActivity.setupInterstitial.onAdLoaded: ad=" + ad);
                                        }
                                        // Telling the popup manager that the ad is ready lets it
                                        // decide when to run the show hook.
                                        if (getPopupManager() != null) {
                                            getPopupManager().onInterstitialLoaded();
                                        }
                                    }

                                    @Override
                                    public void onAdFailedToLoad(int code, String message) {
                                        if (AdFactory.LOG) {
                                            Log.e(TAG, "MainActivity.setupInterstitial.onAdFailedToLoad: code=" + code
                                                    + " message=" + message
                                                    + " interstitialAdNetwork=" + interstitialAdNetwork
                                            );
                                        }
                                    }

                                    @Override
                                    public void onAdEnded(Ad ad) {

                                    }
                                }
                        );

                        ((MeteoApplication) getApplication()).setInterstitialAd(interstitial);
                    }
                }
            });

            getPopupManager().setShowInterstitial(new Runnable() {

                @Override
                public void run() {
                    InterstitialAd interstitial = ((MeteoApplication) getApplication()).getInterstitialAd();
                    if (AdFactory.LOG) {
                        Log.i(TAG, "MainActivity.setupInterstitial.setShowInterstitial.run: interstitial="
                                + interstitial);
                    }
                    if (interstitial != null) {
                        interstitial.show();
                    }
                }
            });
        }
    }

    /**
     * Returns the path of the current movie
     */
    public String getCurrentMovie() {
        return currentMoviePath;
    }

    public MediaPlayer getPlayer() {
        // The player lives in the application, so it survives re-creation; onPause and onStop only
        // release it when finishing.
        return ((MeteoApplication) getApplication()).getPlayer();
    }

    public void setPlayer(MediaPlayer player) {
        ((MeteoApplication) getApplication()).setPlayer(player);
    }

    private SimpleWebView getSimpleWebView() {
        return ((MeteoApplication) getApplication()).getSimpleWebView();
    }

    private void setSimpleWebView(SimpleWebView simpleWebView) {
        ((MeteoApplication) getApplication()).setSimpleWebView(simpleWebView);
    }

    @Override
    public PopupManager getPopupManager() {
        return ((MeteoApplication) getApplication()).getPopupManager();
    }

    @Override
    public void notifyLoad() {
        // Forwarded only when a popup manager exists, created either by setupPopupManager for
        // unpaid users or by the tablet more-apps button.
        if (AdFactory.LOG) {
            Log.i(TAG, "MainActivity.notifyLoad: getPopupManager()=" + getPopupManager());
        }
        if (getPopupManager() != null) {
            if (AdFactory.LOG) {
                Log.d(TAG, "MainActivity.notifyLoad: notifying PopupManager");
            }
            getPopupManager().notifyLoad();
        }
    }

    @Override
    public void notifyAction() {
        if (AdFactory.LOG) {
            Log.i(TAG, "MainActivity.notifyAction: getPopupManager()=" + getPopupManager());
        }
        if (getPopupManager() != null) {
            if (AdFactory.LOG) {
                Log.d(TAG, "MainActivity.notifyAction: notifying PopupManager");
            }
            getPopupManager().notifyAction();
        }
    }

    public void setBannerAdView(BannerAdView bannerAdView) {
        // A null view destroys the current banner and re-arms doSetBanner. A new view replaces the
        // old one, destroying the old one if it is a different object, and disarms doSetBanner so
        // setBanner does not build another.
        if (AdFactory.LOG) {
            Log.i(TAG, "MainActivity.setBannerAdView: adView=" + adView + " v=" + bannerAdView);
        }

        if (bannerAdView == null) {
            if (AdFactory.LOG) {
                Log.v(TAG, "MainActivity.setBannerAdView: v is null");
            }
            if (adView != null) {
                if (AdFactory.LOG) {
                    Log.v(TAG, "MainActivity.setBannerAdView: destroying adView");
                }

                adView.destroy();
                adView = null;
            }
            doSetBanner = true;
        } else {
            if (AdFactory.LOG) {
                Log.v(TAG, "MainActivity.setBannerAdView: v is not null");
            }
            if (bannerAdView != adView) {
                if (adView != null) {
                    if (AdFactory.LOG) {
                        Log.v(TAG, "MainActivity.setBannerAdView: destroying adView");
                    }
                    adView.destroy();
                }
            }
            adView = bannerAdView;

            if (AdFactory.LOG) {
                Log.v(TAG, "MainActivity.setBannerAdView: adView=" + adView);
            }

            doSetBanner = false;
        }
    }

    @Override
    public void setCurrentTask(AsyncTask task) {
        ((MeteoApplication) getApplication()).setCurrentTask(task);
    }

    @Override
    public AsyncTask getCurrentTask() {
        return ((MeteoApplication) getApplication()).getCurrentTask();
    }

    @Override
    public MeteoAddress getCurrentCity() {
        // Unlike getCurrentMeteoAddressNotNull, this can return null when no city is stored.
        return new AddressDao(this).getCurrentCity();
    }

    // Records the page index and day id, hides the banner on ad pages (id -1) and shows it
    // otherwise, reporting a user action only for real days. The page view is tagged with the
    // category, for example "details2", or "details-1" for an ad.
    private class OnMeteoPageSelectedListener implements Pager.OnPageReallySelectedListener {

        private String viewName;

        public OnMeteoPageSelectedListener(String viewName) {
            this.viewName = viewName;
        }

        @Override
        public void onPageReallySelected(int previous, int current, int currentId) {
            int previousDayIndex = dayIndex;
            pagerPosition = current;

            dayIndex = currentId;

            // a day index of -1 marks an ad page
            boolean displayAd = dayIndex == -1;

            if (displayAd) {
                hideBanner();
            } else {
                showBanner();
                notifyAction();
            }

            // The previous day index is passed along so that an ad page keeps showing the day the
            // user came from.
            setTitle(getCurrentMeteoAddressNotNull().getCity(), firstDayCalendar, dayIndex, displayAd, previousDayIndex);

            Analytics.getInstance(MainActivity.this).onPageView(viewName + dayIndex);

        }
    }

}
