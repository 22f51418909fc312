/*
 * Fills a pager page with one PeriodView per time of day for a given day. Which forecast goes into
 * which view depends on the views the inflated layout contains. The start, stop and hide callbacks
 * walk the page's direct children and forward the call to each PeriodView; a null view is only
 * logged. Adjacent slots alternate the reversed flag in every layout.
 */
package com.ixdalio.meteolib.pages;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.Calendar;

import com.ixdalio.meteocommon.model.DayForecast;
import com.ixdalio.meteocommon.model.Forecasts;
import com.ixdalio.meteocommon.model.PeriodForecast;
import com.ixdalio.meteocommon.views.Pager;
import com.ixdalio.meteocommon.views.PeriodView;
import com.ixdalio.meteolib.R;

public class ForecastPage implements Pager.Page {
	
	private Forecasts forecast;
	
	public ForecastPage(Forecasts forecast) {
		this.forecast = forecast;
	}

	@Override
	public void showPage(View view, int idxDay) {
	}

	@Override
	public void startAnimations(View view, int idxDay) {
		if(view==null) {
			Log.e("IDMOBILE", "ForecastPage.startAnimations: no view with tag " + idxDay);
		} else {
			ViewGroup viewGroup = (ViewGroup)view;
			for(int i = 0; i<viewGroup.getChildCount(); i++) {
				// The exact class comparison skips subclasses of PeriodView and views nested
				// inside other groups.
				if ( viewGroup.getChildAt(i).getClass() == PeriodView.class ){
					PeriodView timeslotView = ( PeriodView ) viewGroup.getChildAt(i);
					timeslotView.startAnimations();
				}
			}
		}
	}

	@Override
	public void hidePage(View view, int idxDay) {
		if(view==null) {
			Log.e("IDMOBILE", "ForecastPage.hidePage: view is null");
		} else {
			ViewGroup viewGroup = (ViewGroup)view;
			for(int i = 0; i<viewGroup.getChildCount(); i++) {
				if ( viewGroup.getChildAt(i).getClass() == PeriodView.class ){
					PeriodView timeslotView = ( PeriodView ) viewGroup.getChildAt(i);
					// Animations are stopped before the drawings are hidden.
					timeslotView.stopAnimations();
					timeslotView.hideDrawings();
				}
			}
		}
	}

	@Override
	public void stopAnimations(View view, int idxDay) {
		if(view==null) {
			Log.e("IDMOBILE", "ForecastPage.stopAnimations: view with tag " + idxDay + " not found");
		} else {
			ViewGroup viewGroup = (ViewGroup)view;
			for(int i = 0; i<viewGroup.getChildCount(); i++) {
				if ( viewGroup.getChildAt(i).getClass() == PeriodView.class ){
					PeriodView timeslotView = ( PeriodView ) viewGroup.getChildAt(i);
					timeslotView.stopAnimations();
				}
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, int pos, int idxDay, boolean animate) {
		
		DayForecast dayForecast = forecast.getDayForecast(idxDay);
		boolean isWinter = forecast.isWinter();

		// Here the indexes NIGHT to EVENING are read as night, morning, afternoon, evening whatever
		// the period count.
		PeriodForecast nightForecast = dayForecast.getPeriodForecast(PeriodForecast.NIGHT);
		PeriodForecast morningForecast = dayForecast.getPeriodForecast(PeriodForecast.MORNING);
		PeriodForecast afternoonForecast = dayForecast.getPeriodForecast(PeriodForecast.AFTERNOON);
		PeriodForecast eveningForecast = dayForecast.getPeriodForecast(PeriodForecast.EVENING);
		
		LinearLayout baseView = (LinearLayout)inflater.inflate(R.layout.day_fragment, container, false);
		PeriodView night = (PeriodView) baseView.findViewById(R.id.night);
		PeriodView morning = (PeriodView) baseView.findViewById(R.id.morning);
		PeriodView afternoon = (PeriodView) baseView.findViewById(R.id.afternoon);
		PeriodView evening = (PeriodView) baseView.findViewById(R.id.evening);
		// Position 0 is treated as today, which matters only for the two-slot layout below.
		boolean isToday = (pos == 0);
		// past noon, measured in the device's local time of day
		boolean pastNoon = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 12);
				
		// Four-slot layout with night data: each slot gets its own period, with reversed set to
		// false, true, false, true.
		if (night != null && nightForecast != null) {
			night.setReversed(false);
			night.setData(nightForecast, isWinter, animate);
			morning.setReversed(true);
			morning.setData(morningForecast, isWinter, animate);
			afternoon.setReversed(false);
			afternoon.setData(afternoonForecast, isWinter, animate);
			evening.setReversed(true);
			evening.setData(eveningForecast, isWinter, animate);
		} else if (evening == null) {
			if (isToday && pastNoon) {
				morning.setReversed(true);
				morning.setData(afternoonForecast, isWinter, animate);
				afternoon.setReversed(false);
				afternoon.setData(eveningForecast, isWinter, animate);
			} else {
				morning.setReversed(true);
				morning.setData(morningForecast, isWinter, animate);
				afternoon.setReversed(false);
				afternoon.setData(afternoonForecast, isWinter, animate);
			}
		} else {
			morning.setReversed(true);
			morning.setData(morningForecast, isWinter, animate);
			afternoon.setReversed(false);
			afternoon.setData(afternoonForecast, isWinter, animate);
			evening.setReversed(true);
			evening.setData(eveningForecast, isWinter, animate);
		}
		
		return baseView;
	}
	
	@Override
	public void onDestroyView(int pos, int idxDay) {
	}

	@Override
	public void refresh(View v, int idxDay) {
	}

}
