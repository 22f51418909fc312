/*
 * Drives a home-screen weather widget that shows a city, a weather text and icon, a station name,
 * an observation time and a temperature. When the widget is updated, or when updateAppWidget
 * assigns an address, the stored address for each widget id is looked up in LiveDao and a
 * per-widget LiveProvider loads the weather asynchronously. OnWidgetLiveLoadedListener then saves
 * the result, caches it and calls updateWidgetState. That call rebuilds the RemoteViews through
 * buildViews, getLive, getCity and setViewInfos. All state is static and keyed by widget id: the
 * name, weather and provider maps, one lazily built DAO and translation strings that are loaded
 * once. This lets the state survive across the separate receiver instances Android creates per
 * broadcast, and onDeleted clears it.
 */
package com.ixdalio.meteolib.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.ixdalio.meteocommon.dao.OptionDao;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.util.ConversionUtil;
import com.ixdalio.meteocommon.util.UnitUtil;
import com.ixdalio.meteolib.R;
import com.ixdalio.meteolib.dao.LiveDao;
import com.ixdalio.meteolib.model.Live;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MeteoWidgetProvider extends AppWidgetProvider {

	private static final String TAG = "IDMOBILE";
	private static final boolean LOG_APPWIDGET = false;
	
	/**
	 * Maps a weather symbol to an index into mTxtMeteo, read at position symbol - 1. Its 58
	 * entries accept symbols 1 to 58 and hold values 0 to 23. For example, symbol 6 reads entry 5,
	 * which is 5, so the text is mTxtMeteo[5]. A symbol outside 1 to 58 throws at the lookup, and
	 * the catch in setViewInfos then skips every later view update.
	 */
	public static int[] mStringMapTxt = new int[] { 
        1,2,3,4,5,5,6,7,8,6,7,8,9,
        10,11,12,10,11,13,13,13,
        14,15,15,14,16,15,14,16,17,
        18,18,18,18,18,18,18,18,18,18,18,18,
        19,19,19,19,19,20,19,19,21,19,19,20,22,23,
        22,0 
        };
	
	/**
	 * Stays null until initTranslation fills it, and that null check is what makes the loading run
	 * only once.
	 */
	static String[] mTxtMeteo;
	
	/**
	 * Used as a format pattern that takes the station name as its single argument.
	 */
	static String txtStation;
	private static String txtCity;
	/**
	 * Shown as the weather text whenever no weather data is available.
	 */
	private static String txtNoLive;

	/**
	 * Static so the cached names, weather data and providers outlive each receiver instance;
	 * entries are removed only in onDeleted.
	 */
	static Map<Integer, String> mNames = new HashMap<Integer, String>();
	static Map<Integer, Live> mLives = new HashMap<Integer, Live>();
	static Map<Integer, LiveProvider> mLiveProviders = new HashMap<Integer, LiveProvider>();

	/**
	 * Built once from the first context that asks for it, then shared by every caller of getDao.
	 */
	private static LiveDao dao;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        initWidgets(context, appWidgetManager, appWidgetIds);
	}

	/**
	 * Strings are read in the locale active at the first call. A later locale change is not picked
	 * up while the process lives, because the null check stops any reload.
	 */
	private static void initTranslation(Context context) {
	    if (mTxtMeteo == null)
	    {
            txtStation = context.getString(R.string.station);
            txtCity = context.getString(R.string.city);
            txtNoLive = context.getString(R.string.no_live);
                
            mTxtMeteo = new String[24];
            mTxtMeteo[0] = context.getString(R.string.meteoTxt0);
            mTxtMeteo[1] = context.getString(R.string.meteoTxt1);
            mTxtMeteo[2] = context.getString(R.string.meteoTxt2);
            mTxtMeteo[3] = context.getString(R.string.meteoTxt3);
            mTxtMeteo[4] = context.getString(R.string.meteoTxt4);
            mTxtMeteo[5] = context.getString(R.string.meteoTxt5);
            mTxtMeteo[6] = context.getString(R.string.meteoTxt6);
            mTxtMeteo[7] = context.getString(R.string.meteoTxt7);
            mTxtMeteo[8] = context.getString(R.string.meteoTxt8);
            mTxtMeteo[9] = context.getString(R.string.meteoTxt9);
            mTxtMeteo[10] = context.getString(R.string.meteoTxt10);
            mTxtMeteo[11] = context.getString(R.string.meteoTxt11);
            mTxtMeteo[12] = context.getString(R.string.meteoTxt12);
            mTxtMeteo[13] = context.getString(R.string.meteoTxt13);
            mTxtMeteo[14] = context.getString(R.string.meteoTxt14);
            mTxtMeteo[15] = context.getString(R.string.meteoTxt15);
            mTxtMeteo[16] = context.getString(R.string.meteoTxt16);
            mTxtMeteo[17] = context.getString(R.string.meteoTxt17);
            mTxtMeteo[18] = context.getString(R.string.meteoTxt18);
            mTxtMeteo[19] = context.getString(R.string.meteoTxt19);
            mTxtMeteo[20] = context.getString(R.string.meteoTxt20);
            mTxtMeteo[21] = context.getString(R.string.meteoTxt21);
            mTxtMeteo[22] = context.getString(R.string.meteoTxt22);
            mTxtMeteo[23] = context.getString(R.string.meteoTxt23);
	    }
	}

	/**
	 * Broadcasts ACTION_APPWIDGET_UPDATE with every id of this provider, so onUpdate reloads the
	 * weather for each placed widget.
	 */
	public static void refreshAppwidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName thisWidget = new ComponentName(context, MeteoWidgetProvider.class);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
            
        Intent intent = new Intent(context, MeteoWidgetProvider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        context.sendBroadcast(intent);
	}
	
    /**
     * A widget with no stored address is skipped here, so its views keep whatever they showed
     * before.
     */
    private void initWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        
        initTranslation(context);
        
        // On balaie la liste des gadgets
        final int N = appWidgetIds.length;
        for (int i = 0; i < N; ++i) 
        {
            int appWidgetId = appWidgetIds[i];
            
            String.valueOf(appWidgetId);
            
            MeteoAddress address = getDao(context).getAppwidgetAddress(appWidgetId);
            if (address != null) 
            {
                // The name is cached before the asynchronous load starts, so a render that happens
                // before the load ends still has a city.
                mNames.put(appWidgetId, address.getCity());  
                getLiveProvider(appWidgetId).loadLiveAsync(context, address, new OnWidgetLiveLoadedListener(context, appWidgetId));
            }
        }
    }

    /**
     * There is one provider per widget id, created on first request and kept until onDeleted
     * removes it.
     */
    private static LiveProvider getLiveProvider(int appWidgetId) {
        if (!mLiveProviders.containsKey(appWidgetId)) {
            mLiveProviders.put(appWidgetId, LiveProvider.getNewInstance());
        }
        return mLiveProviders.get(appWidgetId);
    }

    private static LiveDao getDao(Context context) {
        if (dao == null) {
            dao = new LiveDao(context);
        }
        return dao;
    }

    /**
     * Saves the address before loading, so that later onUpdate calls, getCity and the fallback in
     * getLive find it. This path does not load the translations itself; the listener does that
     * before it renders.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, MeteoAddress address) {
        LiveDao dao = getDao(context);
        mNames.put(appWidgetId, address.getCity());
        dao.saveAppwidgetAddress(appWidgetId, address);
        getLiveProvider(appWidgetId).loadLiveAsync(context, address,
                new OnWidgetLiveLoadedListener(context, appWidgetId));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        intent.getAction();

        Uri data = intent.getData();
        if (data != null) {
            try {
                Integer.parseInt(data.getLastPathSegment());
            } catch (Exception ex) {
            }
        }
        // The superclass dispatches the broadcast by its action to onUpdate, onDeleted and the
        // other callbacks.
        super.onReceive(context, intent);
    }

    /**
     * For each deleted id, the stored weather for its address (if one was saved), the address
     * mapping and all three in-memory entries are removed.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        LiveDao dao = getDao(context);
        for (int i = 0; i < appWidgetIds.length; i++) {
            MeteoAddress address = dao.getAppwidgetAddress(appWidgetIds[i]);
            if (address != null) {
                dao.deleteLive(address);
            }
            dao.deleteAppwidgetAddress(appWidgetIds[i]);
            mNames.remove(appWidgetIds[i]);
            mLives.remove(appWidgetIds[i]);
            mLiveProviders.remove(appWidgetIds[i]);
        }
        super.onDeleted(context, appWidgetIds);
    }

	/**
	 * Any exception while building or pushing the views is swallowed, so the widget keeps its
	 * previous content.
	 */
	public static void updateWidgetState(Context context, int widgetid) {

		try {
			RemoteViews views = MeteoWidgetProvider.buildViews(context, widgetid);
			if (views != null) {
			    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			    appWidgetManager.updateAppWidget(widgetid, views);
            }
		} catch (Exception ex) {
		}
	}
	
	/**
	 * The click target is found by name at run time. If that activity class is missing,
	 * ClassNotFoundException reaches updateWidgetState and no update is pushed.
	 */
	private static RemoteViews buildViews(Context context, int widgetid) throws Exception {
		
		RemoteViews rview = new RemoteViews(context.getPackageName(), R.layout.appwidget_layout);

		// On positionne le clic qui lance l'appli
		String buildPackageName = "com.ixdalio.meteo";
		Class<?> activityClass = Class.forName(buildPackageName + ".MeteoActivity");
		// The data URI is unique per widget; for id 12 it is the package name followed by
		// "://widget/id/12". Because intents with different data are distinct, each widget gets
		// its own PendingIntent even though the request code is always 0, and FLAG_UPDATE_CURRENT
		// refreshes the matching one.
		Uri data = Uri.withAppendedPath( Uri.parse( context.getPackageName() + "://widget/id/" ) , String.valueOf( widgetid ) );
		Intent intent = new Intent( context , activityClass );
		intent.setData( data );
		PendingIntent pendingIntent = PendingIntent.getActivity( context, 0, intent , PendingIntent.FLAG_UPDATE_CURRENT );
		rview.setOnClickPendingIntent(R.id.appwidget, pendingIntent );
		
		Live live = getLive(context, widgetid);
		String city = getCity(context, widgetid);
		
		setViewInfos(context, rview, city, live);
        return rview;
	}

    /**
     * Prefers the city of the stored address and refreshes mNames from it. Without a stored
     * address it falls back to the cached name, which is null for a widget never named.
     */
    private static String getCity(Context context, int widgetid) {
        LiveDao dao = new LiveDao(context);
        MeteoAddress address = dao.getAppwidgetAddress(widgetid);
        String txtCity = MeteoWidgetProvider.txtCity;
        if (address == null) 
        {
            Log.e(TAG, "MeteoWidgetProvider.getCity: address is null for widgetid="+widgetid);
            txtCity = mNames.get(widgetid);
        }
        else
        {
            txtCity = address.getCity();
            mNames.put(widgetid, txtCity);
        }
        return txtCity;
    }

    /**
     * Falls back in order from the provider's current data, to the mLives cache, to the database
     * entry for the stored address. Whatever comes from the provider or the database is written
     * back into mLives.
     */
    private static Live getLive(Context context, int widgetid) {
        Live live = null;
        LiveProvider provider = getLiveProvider(widgetid);
        live = provider.getLive();
        if (live == null) {
            if (mLives.containsKey(widgetid) && mLives.get(widgetid) != null) {
                live = mLives.get(widgetid);
            } else { // plugin redémarré
                LiveDao dao = new LiveDao(context);
                MeteoAddress address = dao.getAppwidgetAddress(widgetid);
                live = getDao(context).getLive(address);
                if (live != null)
                    mLives.put(widgetid, live);
            }
        } else {
            mLives.put(widgetid, live);
        }
        return live;
    }

    /**
     * With no weather data, the text shows txtNoLive, the image is left as it was, station and
     * time are hidden, and the temperature field is empty.
     */
    private static void setViewInfos(Context context, RemoteViews views, String city, Live live) {
		String txtMeteo = txtNoLive;
		try {
		    Integer temperature = null;
		    String station = null;
		    Date date = null;		    
			if (live != null) {
				int symbol = live.getSymbol();
				txtMeteo = mTxtMeteo[mStringMapTxt[symbol - 1]];
				temperature = live.getTemperature();
				station = live.getName();
				date = live.getDate();
				// getPictoImg returns 0 for symbol 58, which the text table does accept. Such a
				// symbol shows mTxtMeteo[0] with no image.
				views.setImageViewResource(R.id.image, getPictoImg(symbol));

			}

			views.setTextViewText(R.id.city, city);
			
            SpannableString word = new SpannableString(txtMeteo);
            word.setSpan(new StyleSpan(Typeface.ITALIC), 0, word.length(), 0);
            views.setViewVisibility( R.id.text, View.VISIBLE );	         
			views.setTextViewText(R.id.text, word);

			// The unit option is read on every render, so a changed setting shows at the next
			// update without any cache to clear.
			int unit = new OptionDao(context).getTemperatureUnit();
			String temperatureUnitString = UnitUtil.getTemperatureUnitString(unit, UnitUtil.DEFAULT_TEMPERATURE_UNIT);
			String temperatureString = "";
            // The temperature is kept in Celsius. CELSIUS_UNIT shows it as stored; any other unit
            // converts it to Fahrenheit. With no live, the field shows an empty string but stays
            // visible.
            if (temperature != null) {
                if (unit == UnitUtil.CELSIUS_UNIT)
                    temperatureString = temperature + temperatureUnitString;
                else
                    temperatureString = ConversionUtil.celciusToFahrenheit(
                            String.valueOf(temperature)) + temperatureUnitString;
            }

            // Station
            
            if (station != null && !station.equals("")) 
            {
                views.setViewVisibility( R.id.station, View.VISIBLE );
                SpannableString stationText = new SpannableString(String.format(txtStation, station));
                stationText.setSpan(new StyleSpan(Typeface.ITALIC), 0, stationText.length(), 0);
                views.setTextViewText(R.id.station, stationText);
            }
            else {
                views.setViewVisibility( R.id.station, View.GONE );
            }
            
            // Heure
            
            if (date == null)
            {
                views.setViewVisibility( R.id.time, View.GONE );                    
            }
            else
            {
                views.setViewVisibility( R.id.time, View.VISIBLE );
                
                // Uses a 24-hour clock with US locale digits and the default time zone, so 2:05 pm
                // renders as 14:05.
                SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.US);
                String dateInfo = format.format(date);
                
                views.setTextViewText(R.id.time, dateInfo);                
            }

            // Always visible, even when the string is empty, so the layout keeps its space.
            views.setViewVisibility( R.id.temperature, View.VISIBLE );
            views.setTextViewText(R.id.temperature, String.valueOf(temperatureString));
        } catch (Exception ex) {
            Log.e(TAG, "MeteoWidgetProvider.setViewInfos: exception setting remote views content", ex);
            ex.printStackTrace();
        }
	}

	/**
	 * Codes 1 to 56 map to s1 to s56, and 57 maps to s90. Any other code gives 0, which clears
	 * the image.
	 */
	private static int getPictoImg(int code) {
		int imgId = 0;
		switch (code) {
		case 1:
			imgId = R.drawable.s1;
			break;
		case 2:
			imgId = R.drawable.s2;
			break;
		case 3:
			imgId = R.drawable.s3;
			break;
		case 4:
			imgId = R.drawable.s4;
			break;
		case 5:
			imgId = R.drawable.s5;
			break;
		case 6:
			imgId = R.drawable.s6;
			break;
		case 7:
			imgId = R.drawable.s7;
			break;
		case 8:
			imgId = R.drawable.s8;
			break;
		case 9:
			imgId = R.drawable.s9;
			break;
		case 10:
			imgId = R.drawable.s10;
			break;
		case 11:
			imgId = R.drawable.s11;
			break;
		case 12:
			imgId = R.drawable.s12;
			break;
		case 13:
			imgId = R.drawable.s13;
			break;
		case 14:
			imgId = R.drawable.s14;
			break;
		case 15:
			imgId = R.drawable.s15;
			break;
		case 16:
			imgId = R.drawable.s16;
			break;
		case 17:
			imgId = R.drawable.s17;
			break;
		case 18:
			imgId = R.drawable.s18;
			break;
		case 19:
			imgId = R.drawable.s19;
			break;
		case 20:
			imgId = R.drawable.s20;
			break;
		case 21:
			imgId = R.drawable.s21;
			break;
		case 22:
			imgId = R.drawable.s22;
			break;
		case 23:
			imgId = R.drawable.s23;
			break;
		case 24:
			imgId = R.drawable.s24;
			break;
		case 25:
			imgId = R.drawable.s25;
			break;
		case 26:
			imgId = R.drawable.s26;
			break;
		case 27:
			imgId = R.drawable.s27;
			break;
		case 28:
			imgId = R.drawable.s28;
			break;
		case 29:
			imgId = R.drawable.s29;
			break;
		case 30:
			imgId = R.drawable.s30;
			break;
		case 31:
			imgId = R.drawable.s31;
			break;
		case 32:
			imgId = R.drawable.s32;
			break;
		case 33:
			imgId = R.drawable.s33;
			break;
		case 34:
			imgId = R.drawable.s34;
			break;
		case 35:
			imgId = R.drawable.s35;
			break;
		case 36:
			imgId = R.drawable.s36;
			break;
		case 37:
			imgId = R.drawable.s37;
			break;
		case 38:
			imgId = R.drawable.s38;
			break;
		case 39:
			imgId = R.drawable.s39;
			break;
		case 40:
			imgId = R.drawable.s40;
			break;
		case 41:
			imgId = R.drawable.s41;
			break;
		case 42:
			imgId = R.drawable.s42;
			break;
		case 43:
			imgId = R.drawable.s43;
			break;
		case 44:
			imgId = R.drawable.s44;
			break;
		case 45:
			imgId = R.drawable.s45;
			break;
		case 46:
			imgId = R.drawable.s46;
			break;
		case 47:
			imgId = R.drawable.s47;
			break;
		case 48:
			imgId = R.drawable.s48;
			break;
		case 49:
			imgId = R.drawable.s49;
			break;
		case 50:
			imgId = R.drawable.s50;
			break;
		case 51:
			imgId = R.drawable.s51;
			break;
		case 52:
			imgId = R.drawable.s52;
			break;
		case 53:
			imgId = R.drawable.s53;
			break;
		case 54:
			imgId = R.drawable.s54;
			break;
		case 55:
			imgId = R.drawable.s55;
			break;
		case 56:
			imgId = R.drawable.s56;
			break;
        case 57:
            imgId = R.drawable.s90;
            break;
		default:
			break;
		}

		return imgId;
	}

    /**
     * Bound to one widget id and context, with one instance created per load request.
     */
    static class OnWidgetLiveLoadedListener implements LiveProvider.OnLiveLoadedListener {

        private Context mContext;
        private int mAppWidgetId;

        public OnWidgetLiveLoadedListener(Context context, int appWidgetId) {
            mContext = context;
            mAppWidgetId = appWidgetId;
        }

        @Override
        public void onLiveLoaded(Live live) {
            // Persists and caches the provider's current data, not the callback argument. Any
            // exception, for example when the provider has no data, is swallowed, and the widget
            // is still redrawn below.
            if (live != null) {
                try
                {
                    Live currentLive = getLiveProvider(mAppWidgetId).getLive();
                    getDao(mContext).saveAppwidgetAddress(mAppWidgetId, currentLive.getAddress());
                    getDao(mContext).saveLive(currentLive);
                    mNames.put(mAppWidgetId, currentLive.getAddress().getCity());
                    mLives.put(mAppWidgetId, currentLive);
                }
                catch (Exception ex)
                {
                }
            }
            
            // Needed because the path through updateAppWidget never loads the translations, and
            // setViewInfos reads them.
            initTranslation(mContext);
            
            // Puis on update le widget pour afficher les infos
            MeteoWidgetProvider.updateWidgetState(mContext, mAppWidgetId);
            // Drops the context after one render, so each listener serves a single callback.
            mContext = null;
        }
    }
}
