/*
 * A RelativeLayout that shows the full detail of one forecast period. Every constructor calls
 * init, which inflates details_view into the view itself, so the child ids that setData looks up
 * exist once construction ends. setData then copies each formatted value from the PeriodForecast
 * into its TextView, reading the temperature unit from OptionDao on each call.
 */
package com.ixdalio.meteocommon.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.dao.OptionDao;
import com.ixdalio.meteocommon.model.PeriodForecast;

public class DetailsView extends RelativeLayout {

    public DetailsView(Context context) {
        super(context);
        init();
    }
    
    public DetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public DetailsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing attachToRoot true adds the inflated children directly under this view, so
        // findViewById on this finds them without keeping the returned root.
        inflater.inflate(R.layout.details_view, this, true);
    }
    
    public void setData(PeriodForecast periodForecast) {
    	// Both getters return string resource ids; the heading reads as the period name followed
    	// by its limits in brackets.
    	String text = getResources().getString(periodForecast.getPeriodText()) + " (" + 
                getResources().getString(periodForecast.getPeriodLimitsText()) + ")";
    	((TextView) findViewById(R.id.period)).setText(text);

        // The unit is read fresh on every call, so a changed temperature setting appears on the
        // next setData; the average, minimum and maximum all use it.
        int unit = new OptionDao(getContext()).getTemperatureUnit();
    	((TextView) findViewById(R.id.temperature_avg_value)).setText(periodForecast.getTempAvgString(unit));
    	((TextView) findViewById(R.id.temperature_min_value)).setText(periodForecast.getTempMinString(unit));
    	((TextView) findViewById(R.id.temperature_max_value)).setText(periodForecast.getTempMaxString(unit));

    	((TextView) findViewById(R.id.precipitation_value)).setText(periodForecast.getRainProbabilityString());
    	((TextView) findViewById(R.id.relative_value)).setText(periodForecast.getHumidityString());
    	((TextView) findViewById(R.id.pressure_value)).setText(periodForecast.getPressureString());

    	((TextView) findViewById(R.id.direction_value)).setText(periodForecast.getWindDirectionString(getContext()));
    	((TextView) findViewById(R.id.force_value)).setText(periodForecast.getWindForceString(getContext()));
    	((TextView) findViewById(R.id.gust_value)).setText(periodForecast.getGustForceString(getContext()));

    	((TextView) findViewById(R.id.zero_value)).setText(periodForecast.getZeroLimitString(getContext()));
    	((TextView) findViewById(R.id.fog_value)).setText(periodForecast.getFogLimitString(getContext()));
    	((TextView) findViewById(R.id.snow_value)).setText(periodForecast.getSnowLimitString(getContext()));

    	((TextView) findViewById(R.id.sunshine_value)).setText(periodForecast.getSunProbabilityString());

    	((TextView) findViewById(R.id.accuracy_value)).setText(periodForecast.getAccuracyString());
    }

}
