/*
 * Shows one of seven kinds of weather imagery in a full-screen layout, picked from a button bar.
 * Types below 3 play radar frames in a RadarView; types 3 to 6 play an animation movie in a
 * VideoView, and each setter removes the other view first, so at most one exists at a time. Clicks
 * go through getRadarAndSetContent, which loads a cached Radar or fetches it with GetRadarTask, or
 * looks up a cached Flash movie URL. Frame buttons are shown from forecast availability, movie
 * buttons from the cached "animation" flash list, which is refetched when stale or for another
 * country. The context must be a MainActivity, since several paths cast it.
 */
package com.ixdalio.meteolib.pages;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdalio.android.TaskListener;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.util.NetworkUtil;
import com.ixdalio.android.util.ViewUtil;
import com.ixdalio.android.widget.ButtonBar;
import com.ixdalio.meteocommon.dao.ForecastDao;
import com.ixdalio.meteocommon.dao.RadarDao;
import com.ixdalio.meteocommon.model.Forecasts;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.model.Radar;
import com.ixdalio.meteocommon.tasks.GetRadarTask;
import com.ixdalio.meteocommon.util.MeteoUtil;
import com.ixdalio.meteocommon.views.RadarView;
import com.ixdalio.meteolib.MainActivity;
import com.ixdalio.meteolib.MeteoApplication;
import com.ixdalio.meteolib.R;
import com.ixdalio.meteolib.dao.FlashDao;
import com.ixdalio.meteolib.model.Flash;
import com.ixdalio.meteolib.tasks.GetFlashListTask;
import com.ixdalio.meteolib.views.VideoView;

import java.util.Date;
import java.util.List;

public class RadarPage extends RelativeLayout{

	/**
	 * Each type constant doubles as a button index, matching the order of the add calls in init;
	 * values 0 to 2 are frame types, 3 and up are movie types.
	 */
	public static final int TYPE_RADAR = 0;
	public static final int TYPE_SATELLITE = 1;
	public static final int TYPE_PRECIPITATION = 2;
	public static final int TYPE_WIND = 3;
	public static final int TYPE_CURRENTS = 4;
	public static final int TYPE_ALERTS = 5;
	public static final int TYPE_POLLENS = 6;

	private ButtonBar buttonBar;

	private TextView titleView;

	private RadarView radarView;
	private VideoView videoView;

	/**
	 * May be null; when set it receives the type and the movie URL, or a null URL for frame
	 * content.
	 */
	private OnRadarLoadedListener listener;

	/**
	 * Assigned in getFlashesAndSetVisibilities during init, before getFlash or setVisibilities can
	 * read it.
	 */
	private FlashDao dao;

	private MeteoAddress address;

	public RadarPage(Context context, MeteoAddress address, OnRadarLoadedListener listener) {
		super(context);
		this.address = address;
		this.listener = listener;
        init();
	}

    public static interface OnRadarLoadedListener {
        public void onRadarLoaded(int type, String videoUrl);
    }

    /**
     * The generated ids let the RelativeLayout rules place the title below the bar and the content
     * views below the title.
     */
    private void init() {

        setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        ));

        setBackgroundColor(getResources().getColor(R.color.radar_background));

        // Button bar

        buttonBar = new ButtonBar(getContext());
        int buttonBarId = ViewUtil.generateViewId();
        buttonBar.setId(buttonBarId);
        LayoutParams btParams = new LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        buttonBar.setLayoutParams(btParams);
        buttonBar.add(R.drawable.bt_radar_on, R.drawable.bt_radar_off, R.string.radarpage_button_radar);
        buttonBar.add(R.drawable.bt_sat_on, R.drawable.bt_sat_off, R.string.radarpage_button_satellite);
        buttonBar.add(R.drawable.bt_pluie_on, R.drawable.bt_pluie_off, R.string.radarpage_button_rain);
        buttonBar.add(R.drawable.bt_nuages_on, R.drawable.bt_nuages_off, R.string.radarpage_button_clouds);
        buttonBar.add(R.drawable.bt_courants_on, R.drawable.bt_courants_off, R.string.radarpage_button_currents);
        buttonBar.add(R.drawable.bt_alerts_on, R.drawable.bt_alerts_off, R.string.radarpage_button_alerts);
        buttonBar.add(R.drawable.bt_pollens_on, R.drawable.bt_pollens_off, R.string.radarpage_button_pollens);
        int margin = getResources().getDimensionPixelOffset(R.dimen.radar_button_margin_top);
        int innerMargin = getResources().getDimensionPixelOffset(R.dimen.radar_button_margin_left);
        buttonBar.setPaddingTop(margin);
        buttonBar.setPaddingBottom(margin);
        buttonBar.setInnerMargin(innerMargin);

        addView(buttonBar);

        // Title

        titleView = new TextView(getContext());
        int titleViewId = ViewUtil.generateViewId();
        titleView.setId(titleViewId);
        RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        tvParams.addRule(RelativeLayout.BELOW, buttonBarId);
        tvParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tvParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.radar_title_margin_bottom);
        titleView.setLayoutParams(tvParams);
        titleView.setTextColor(getResources().getColor(R.color.buttonbar_border));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.radar_title_textsize));

        buttonBar.setTextView(titleView);

        addView(titleView);

        // Availabilities for frame radar

        Forecasts currentForecasts = new ForecastDao(getContext()).getForecasts();
        // Frame buttons follow forecast availability; the four movie buttons start hidden and only
        // setVisibilities can show them.
        buttonBar.setVisibility(TYPE_RADAR, currentForecasts.isRadarDisponible(TYPE_RADAR));
        buttonBar.setVisibility(TYPE_SATELLITE, currentForecasts.isRadarDisponible(TYPE_SATELLITE));
        buttonBar.setVisibility(TYPE_PRECIPITATION, currentForecasts.isRadarDisponible(TYPE_PRECIPITATION));

        buttonBar.setVisibility(TYPE_WIND, false);
        buttonBar.setVisibility(TYPE_CURRENTS, false);
        buttonBar.setVisibility(TYPE_ALERTS, false);
        buttonBar.setVisibility(TYPE_POLLENS, false);

        buttonBar.setOnClickListener(new ButtonBar.OnClickListener() {
            @Override
            public boolean onClick(int type) {
                ((MainActivity)getContext()).notifyAction();
                getRadarAndSetContent(type);
                return true;
            };
        });

        // This may start a network task, so movie button visibility can be applied after init
        // returns.
        getFlashesAndSetVisibilities();
	}

	/**
	 * Marks the button active, then dispatches on the value: for example TYPE_CURRENTS (4) goes to
	 * setVideoRadarContent, TYPE_SATELLITE (1) to getFrameRadarAndSetContent.
	 */
	public void getRadarAndSetContent(int type){
		buttonBar.setActiveButton(type);
		if (type<3){
			getFrameRadarAndSetContent(type);
		} else {
			setVideoRadarContent(type);
		}
	}

    /**
     * Checks for animations (cache not older than one hour) and set the button
     * visibility accordingly
     */
	private void getFlashesAndSetVisibilities(){
		// A reload is needed when no country is cached, the cached country differs from the
		// address's ISO2 code, or the cache has expired.
		boolean needToReloadFromServer = false;
		
		dao = new FlashDao(getContext());
        String countryIsoCache = dao.getAnimationCountry();
        Date animationsUpdatedDate = dao.getAnimationsUpdatedDate();
        // Example: cached "FR", address "FR", updated 30 minutes ago gives no reload; address "DE"
        // reloads whatever the date.
        if (countryIsoCache!=null && countryIsoCache.equals(address.getCountryISO2())) {//address match
            // The cache expires after Flash.EXPIRATION_FLASH = 3,600,000 ms, i.e. one hour. A
            // missing date counts as expired.
            if(animationsUpdatedDate==null || System.currentTimeMillis()-animationsUpdatedDate.getTime()>Flash.EXPIRATION_FLASH) { // older than one hour
                needToReloadFromServer = true;
            }
        } else {
            needToReloadFromServer = true;
        }
        if (needToReloadFromServer){

        	// Only onSucceed is overridden; setVisibilities then reads the flash list back from
        	// dao.
        	GetFlashListTask flashlistDataTask = new GetFlashListTask(getContext(), address, MeteoUtil.getLanguage(getContext()), "animation", new TaskListener(){
        		public void onSucceed(Object result) {
        			setVisibilities();
        		}
        	});
        	flashlistDataTask.execute();

        } else {

        	setVisibilities();

        }
	}

	/**
	 * Drops any radar view, reuses or creates the video view, stops a running movie, resolves the
	 * URL, notifies the listener, then plays.
	 */
	private void setVideoRadarContent(int type) {
		//remove old view
		if (radarView!=null){
            if (radarView.isPlaying()) {
                radarView.stop();
            }
			removeView(radarView);
			radarView = null;
		}
        // video view
		if (videoView==null){
			videoView = new VideoView(getContext());
			RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT
			);
			rp.addRule(RelativeLayout.CENTER_IN_PARENT);
			rp.addRule(RelativeLayout.BELOW, titleView.getId());
			rp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			videoView.setLayoutParams(rp);
			addView(videoView);
		}else {
            if (videoView.isPlaying()){
                videoView.stop();
            }
        }
        videoView.setVisibility(VISIBLE);
		// The URL comes from the cached flash that getFlash matches to this type.
		String url = getFlash(type).getMovie();
        // QUALITY_LOW is used by default, and QUALITY_HIGH is requested only on Wi-Fi.
        int preferredQuality = Flash.QUALITY_LOW;
        if (NetworkUtil.isWifiConnected(getContext())){
            preferredQuality = Flash.QUALITY_HIGH;
        }
		url = Flash.forceQualityForMovie(url,preferredQuality);
		if (listener!=null) {
			listener.onRadarLoaded(type, url);
		}
        // The movie starts only when the activity has no MediaPlayer or it is idle; otherwise the
        // view is shown and the listener notified, but nothing is played here.
        MediaPlayer player = ((MainActivity) getContext()).getPlayer();
        if (player==null || !player.isPlaying()) {
            videoView.playMovie(url);
        }
		Analytics.getInstance(getContext()).onEvent("radar-video");
	}

	/**
	 * Linear scan that stops at the first flash whose name matches the type. Example: list [Flow,
	 * Warnung] with TYPE_ALERTS: Flow fails and flash is reset, Warnung matches and is returned.
	 * No match returns null.
	 */
	private Flash getFlash(int type){
		Flash flash = null;
		List<Flash> flashList = dao.getFlashes("animation");
		for (int i=0; i<flashList.size(); i++){
			flash = flashList.get(i);
			String name = flash.getName();
			// The wind type (TYPE_WIND) is served by the entry named "Satellitenfilm";
			// setVisibilities() uses the same name-to-type pairs.
			if ("Satellitenfilm".equals(name) && type==TYPE_WIND){
				break;
			}
			if ("Flow".equals(name) && type==TYPE_CURRENTS){
				break;
			}
			if ("Warnung".equals(name) && type==TYPE_ALERTS){
				break;
			}
			if ("Biowetter".equals(name) && type==TYPE_POLLENS){
				break;
			}
			// Reset so that a list with no match ends with null rather than the last entry.
			flash = null;

		}
		return flash;
	}

    /**
     * Inverse of the switch in getFrameRadarAndSetContent; any other type string throws
     * IllegalArgumentException.
     */
    public static int getTypeForRadar(Radar radar) {
        int type;
        if ( radar.getRadarType().equals(Radar.RADAR_RADAR) ) {
            type = TYPE_RADAR;
        } else if ( radar.getRadarType().equals(Radar.PRECIPITATION_RADAR) ) {
            type = TYPE_PRECIPITATION;
        } else if ( radar.getRadarType().equals(Radar.SATELLITE_RADAR) ) {
            type = TYPE_SATELLITE;
        } else {
            throw new IllegalArgumentException("unknown radar type " + radar.getRadarType());
        }
        return type;
    }

	private void setFrameRadarContent(Radar radar){
		// The video was already stopped by stopIfPlaying in getFrameRadarAndSetContent, so here it
		// is only removed.
		if (videoView!=null){
			removeView(videoView);
			videoView = null;
		}

		// Created once and reused on later calls; the rules fill the space between the title and
		// the bottom of the page.
		if (radarView==null) {
			radarView = new RadarView(getContext());
            RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );
            rp.addRule(RelativeLayout.CENTER_IN_PARENT);
            rp.addRule(RelativeLayout.BELOW, titleView.getId());
            rp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            radarView.setLayoutParams(rp);
            addView(radarView);
		}

		if (listener!=null){
            // Frame content has no movie, so the listener gets a null URL.
            listener.onRadarLoaded(getTypeForRadar(radar), null);
		}

		radarView.setVisibility(VISIBLE);
		// The new radar is set before loop() is called on the view.
		radarView.setRadar(radar);
		radarView.loop();
		Analytics.getInstance(getContext()).onEvent("radar-frames");
	}

	private void getFrameRadarAndSetContent(int type) {
        String radarType = null;
		// Types outside 0 to 2 match no case and leave radarType null.
		switch(type){
		case TYPE_RADAR:
			radarType = Radar.RADAR_RADAR;
			break;
		case TYPE_SATELLITE:
			radarType = Radar.SATELLITE_RADAR;
			break;
		case TYPE_PRECIPITATION:
			radarType = Radar.PRECIPITATION_RADAR;
			break;
		}
        // Both views are stopped before any loading, so nothing keeps playing while a fetch runs.
        stopIfPlaying();

        boolean needToReloadFromServer = false;

        // Local and final so the callback can save into it; it shadows the FlashDao field of the
        // same name.
        final RadarDao dao = new RadarDao(getContext());
        Radar radar = dao.getRadar(radarType);
        ForecastDao forecastDao = new ForecastDao(getContext());
        boolean forecastsOutOfDate = forecastDao.getForecasts().isOutOfDate();
        // Example: a cached radar for this address and type with current forecasts is shown at
        // once, with no network call.
        if (radar==null || !radar.getAddress().equals(address) || !TextUtils.equals(radar.getRadarType(), radarType) || forecastsOutOfDate){
            needToReloadFromServer = true;
        }

        if (needToReloadFromServer){
            // Each callback clears the application's current task and hides the progress dialog;
            // success saves the result before showing it, so the next call can use the cache.
            GetRadarTask radarDataTask = new GetRadarTask(getContext(), address, radarType, new TaskListener(){

                @Override
                public void onSucceed(Object result) {
                    MeteoApplication.getInstance().setCurrentTask(null);
                    dao.saveRadar((Radar)result);
                    ((MainActivity)getContext()).setShowProgressDialog(false);
                    setFrameRadarContent((Radar)result);
                }

                @Override
                public void onCancelled(){
                    MeteoApplication.getInstance().setCurrentTask(null);
                    ((MainActivity)getContext()).setShowProgressDialog(false);
                }

                @Override
                public void onFailed(Object cause) {
                    MeteoApplication.getInstance().setCurrentTask(null);
                    ((MainActivity)getContext()).setShowProgressDialog(false);

                    String title = getContext().getString(R.string.error);
                    // On failure no content is changed; the user only sees an error alert.
                    String message = getContext().getString(R.string.radar_unavailable);
                    ((MainActivity)getContext()).showAlert(title, message, null);
                }

            });
            ((MainActivity)getContext()).executeTask(radarDataTask);
        } else {
            setFrameRadarContent(radar);
        }
    }

	/**
	 * Only turns movie buttons on, never off, so a type whose name is absent stays hidden from
	 * init; duplicate names just repeat the same call.
	 */
	private void setVisibilities(){
		List<Flash> flashList = dao.getFlashes("animation");
		for (int i=0; i<flashList.size(); i++){
			Flash flash = flashList.get(i);
			String name = flash.getName();
			if ("Satellitenfilm".equals(name)) {
                buttonBar.setVisibility(TYPE_WIND, true);
            } else if ("Flow".equals(name)) {
                buttonBar.setVisibility(TYPE_CURRENTS, true);
            } else if ("Warnung".equals(name)) {
                buttonBar.setVisibility(TYPE_ALERTS, true);
            } else if ("Biowetter".equals(name)) {
                buttonBar.setVisibility(TYPE_POLLENS, true);
            }
		}
	}

    /**
     * Shared by the frame path so that neither view is left playing.
     */
    private void stopIfPlaying() {
        if (radarView!=null && radarView.isPlaying()) {
            radarView.stop();
        }
        if (videoView!=null && videoView.isPlaying()){
            videoView.stop();
        }
    }

    /**
     * Only the radar view is started; a movie is started through setVideoRadarContent instead.
     */
    public void start() {
        if (radarView!=null) {
            radarView.start();
        }
    }
    
    /**
     * Forwards to whichever content view exists; both null means nothing happens.
     */
    public void pause() {
		if (radarView!=null) {
			radarView.pause();
		}
		if (videoView!=null){
			videoView.pause();
		}
	}

    public void resume() {
		if (radarView!=null) {
			radarView.resume();
		}
		if (videoView!=null){
			videoView.resume();
		}
	}

}
