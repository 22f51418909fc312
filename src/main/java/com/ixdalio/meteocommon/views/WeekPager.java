/*
 * Shows a multi-day forecast as swipeable pages of five days each, with a morning and an afternoon
 * column per day. The constructor stores the forecast and the user's temperature unit in static
 * fields, then installs an adapter whose page count and fragments read those fields. The fragments
 * are built through Fragment.instantiate with only a page index, so they depend on a WeekPager
 * having been constructed first, and a newer WeekPager changes the data that every existing page
 * reads. Each page maps its index to days pos*5 to pos*5+4, labels the five columns through
 * setWeekNames, and fills the temperature, text and icon views listed by getWeekViewIds.
 */
package com.ixdalio.meteocommon.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdalio.android.util.ViewUtil;
import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.dao.OptionDao;
import com.ixdalio.meteocommon.model.DayForecast;
import com.ixdalio.meteocommon.model.Forecasts;
import com.ixdalio.meteocommon.model.PeriodForecast;
import com.ixdalio.meteocommon.util.MeteoTextUtil;
import com.ixdalio.meteocommon.util.MeteoUtil;

import java.lang.reflect.Array;
import java.util.Calendar;
import java.util.Date;

public class WeekPager extends ViewPager {
	
	/**
	 * Shared by the adapter and every WeekFragment; each constructor call overwrites it.
	 */
	private static Forecasts FORECAST = null;
	/**
	 * Taken from OptionDao when a WeekPager is constructed, so a later change of the option is not
	 * seen until another WeekPager is built.
	 */
	private static int TEMPERATURE_UNIT;
	
	public WeekPager(Context context, Forecasts forecast) {
		super(context);
		FORECAST = forecast;
		
		TEMPERATURE_UNIT = new OptionDao(context).getTemperatureUnit();
		
		// FragmentPagerAdapter names its fragments from the container's id, so the pager needs a
		// distinct id before setAdapter.
		setId(ViewUtil.generateViewId());
		setBackgroundColor(getContext().getResources().getColor(R.color.black));
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		// setOverScrollMode exists only from API 9, hence the version check and the private
		// wrapper under SuppressLint("NewApi").
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			setOverScrollMode();
		}
		
		// The context must be a FragmentActivity, whose support FragmentManager holds the pages.
		WeekPagerAdapter adapter = new WeekPagerAdapter(getContext(), ((FragmentActivity) getContext()).getSupportFragmentManager());
		setAdapter(adapter);
	}
	
	@SuppressLint("NewApi")
	private void setOverScrollMode() {
		setOverScrollMode(View.OVER_SCROLL_NEVER);
	}
	
	/**
	 * Resources day1 to day7 follow Calendar's numbering, SUNDAY being 1, and each case takes five
	 * consecutive names starting at cal's weekday, wrapping after day7; for example a Thursday
	 * gives day5, day6, day7, day1, day2. Each label then gets a space and the day of month for
	 * its offset.
	 */
	public static void setWeekNames(ViewGroup root, Calendar cal) {
		Context context = root.getContext();
		
		String[] dayNames = new String[5];
		//set day names
		switch(cal.get(Calendar.DAY_OF_WEEK)) {
		case Calendar.SUNDAY:
			dayNames[0] = context.getString(R.string.day1);
			dayNames[1] = context.getString(R.string.day2);
			dayNames[2] = context.getString(R.string.day3);
			dayNames[3] = context.getString(R.string.day4);
			dayNames[4] = context.getString(R.string.day5);
			break;
		case Calendar.MONDAY:
			dayNames[0] = context.getString(R.string.day2);
			dayNames[1] = context.getString(R.string.day3);
			dayNames[2] = context.getString(R.string.day4);
			dayNames[3] = context.getString(R.string.day5);
			dayNames[4] = context.getString(R.string.day6);
			break;
		case Calendar.TUESDAY:
			dayNames[0] = context.getString(R.string.day3);
			dayNames[1] = context.getString(R.string.day4);
			dayNames[2] = context.getString(R.string.day5);
			dayNames[3] = context.getString(R.string.day6);
			dayNames[4] = context.getString(R.string.day7);
			break;
		case Calendar.WEDNESDAY:
			dayNames[0] = context.getString(R.string.day4);
			dayNames[1] = context.getString(R.string.day5);
			dayNames[2] = context.getString(R.string.day6);
			dayNames[3] = context.getString(R.string.day7);
			dayNames[4] = context.getString(R.string.day1);
			break;
		case Calendar.THURSDAY:
			dayNames[0] = context.getString(R.string.day5);
			dayNames[1] = context.getString(R.string.day6);
			dayNames[2] = context.getString(R.string.day7);
			dayNames[3] = context.getString(R.string.day1);
			dayNames[4] = context.getString(R.string.day2);
			break;
		case Calendar.FRIDAY:
			dayNames[0] = context.getString(R.string.day6);
			dayNames[1] = context.getString(R.string.day7);
			dayNames[2] = context.getString(R.string.day1);
			dayNames[3] = context.getString(R.string.day2);
			dayNames[4] = context.getString(R.string.day3);
			break;
		case Calendar.SATURDAY:
			dayNames[0] = context.getString(R.string.day7);
			dayNames[1] = context.getString(R.string.day1);
			dayNames[2] = context.getString(R.string.day2);
			dayNames[3] = context.getString(R.string.day3);
			dayNames[4] = context.getString(R.string.day4);
			break;
		default:
			break;
		}		
		
		((TextView) root.findViewById(R.id.textd1)).setText(dayNames[0] + getDayOfMonthString(cal, 0));
		((TextView) root.findViewById(R.id.textd2)).setText(dayNames[1] + getDayOfMonthString(cal, 1));
		((TextView) root.findViewById(R.id.textd3)).setText(dayNames[2] + getDayOfMonthString(cal, 2));
		((TextView) root.findViewById(R.id.textd4)).setText(dayNames[3] + getDayOfMonthString(cal, 3));
		((TextView) root.findViewById(R.id.textd5)).setText(dayNames[4] + getDayOfMonthString(cal, 4));
	}
	
	/**
	 * Copies only year, month and day into a fresh Calendar before adding, so cal is left
	 * unchanged and month ends roll over: 30 April with offset 2 gives " 2".
	 */
	private static String getDayOfMonthString(Calendar cal, int dayOffset) {
		Calendar currentCal = Calendar.getInstance();
		currentCal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		currentCal.add(Calendar.DAY_OF_MONTH, dayOffset);
		return " " + String.valueOf(currentCal.get(Calendar.DAY_OF_MONTH));
	}
	
	/**
	 * Rows are days 0 to 4. Columns 0, 1 and 4 take the MORNING period (temp, text, icon), and
	 * columns 2, 3 and 5 take the AFTERNOON period (temp, text, icon).
	 */
	public static int[][] getWeekViewIds() {
		int[] dims = {5,6};
		// Array.newInstance with the int type and dims {5,6} builds the same zero-filled int[5][6]
		// as new int[5][6].
		final int[][] listViewID = (int[][])Array.newInstance(Integer.TYPE, dims);
		listViewID[0][0] = R.id.tmpd1_mat;
		listViewID[0][1] = R.id.textm_d1_mat;
		listViewID[0][2] = R.id.tmpd1_apr;
		listViewID[0][3] = R.id.textm_d1_apr;
		listViewID[0][4] = R.id.iv_mat_d1;
		listViewID[0][5] = R.id.iv_apr_d1;

		listViewID[1][0] = R.id.tmpd2_mat;
		listViewID[1][1] = R.id.textm_d2_mat;
		listViewID[1][2] = R.id.tmpd2_apr;
		listViewID[1][3] = R.id.textm_d2_apr;
		listViewID[1][4] = R.id.iv_mat_d2;
		listViewID[1][5] = R.id.iv_apr_d2;

		listViewID[2][0] = R.id.tmpd3_mat;
		listViewID[2][1] = R.id.textm_d3_mat;
		listViewID[2][2] = R.id.tmpd3_apr;
		listViewID[2][3] = R.id.textm_d3_apr;
		listViewID[2][4] = R.id.iv_mat_d3;
		listViewID[2][5] = R.id.iv_apr_d3;

		listViewID[3][0] = R.id.tmpd4_mat;
		listViewID[3][1] = R.id.textm_d4_mat;
		listViewID[3][2] = R.id.tmpd4_apr;
		listViewID[3][3] = R.id.textm_d4_apr;
		listViewID[3][4] = R.id.iv_mat_d4;
		listViewID[3][5] = R.id.iv_apr_d4;

		listViewID[4][0] = R.id.tmpd5_mat;
		listViewID[4][1] = R.id.textm_d5_mat;
		listViewID[4][2] = R.id.tmpd5_apr;
		listViewID[4][3] = R.id.textm_d5_apr;
		listViewID[4][4] = R.id.iv_mat_d5;
		listViewID[4][5] = R.id.iv_apr_d5;
		return listViewID;
	}

	private static class WeekPagerAdapter extends FragmentPagerAdapter {
		
		private Context context;

		public WeekPagerAdapter(Context context, FragmentManager fm) {
			super(fm);
			this.context = context;
		}

		@Override
		public int getCount() {
			// Integer division drops trailing days that do not fill a page: 12 forecast days give
			// 2 pages covering days 0 to 9, and fewer than 5 days give no pages.
			return FORECAST.getDayCount() / 5;
		}

		@Override
		public Fragment getItem(int pos) {
			// Pages are created with only their index; their content comes from the static
			// FORECAST when the view is built.
			return WeekFragment.newInstance(context, pos);
		}
	}
	
	public static class WeekFragment extends Fragment {

		/**
		 * Passing pos in the arguments lets the FragmentManager recreate the page with the same
		 * index after a configuration change, since arguments are kept across recreation.
		 */
		public static Fragment newInstance(Context context, int pos) {
			Bundle args = new Bundle();
			args.putInt("pos", pos);
			return Fragment.instantiate(context, WeekFragment.class.getName(), args);
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			// As in Pager's ContentFragment: a page restored on a turn without its pager is saved.
			outState.putInt("pos", getArguments().getInt("pos"));
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
			int pos = getArguments().getInt("pos");

			ViewGroup root = null;
			// With no container, nothing is inflated and null is returned, so the fragment has no
			// view.
			if (container == null) {
			} else {
				Context context = inflater.getContext();
				root = (ViewGroup) inflater.inflate(R.layout.week_forecast, container, false);
				root.setTag(pos);
				
				Calendar cal = Calendar.getInstance(); 
				// The week's labels start from the MORNING period of the page's first day.
				Date date = FORECAST.getDayForecast(pos*5).getPeriodForecast(PeriodForecast.MORNING).getDate();
				// For page 2 this is the date of day 10, and the labels run from that day over the
				// next four days.
				cal.setTime(date);
				//actually set data
				TextView morningLabel = (TextView) root.findViewById(R.id.txtmorning);
				TextView afternoonLabel = (TextView) root.findViewById(R.id.txtafternoon);
				
				morningLabel.setText(R.string.morning);
				afternoonLabel.setText(R.string.afternoon);
				
				Animation	rotation = AnimationUtils.loadAnimation(context, R.anim.rot90);
				// Filling before and after keeps the transformed state outside the animation's
				// run, so the labels stay rotated once it ends.
				rotation.setFillAfter(true);
				rotation.setFillBefore(true);
				
				morningLabel.startAnimation(rotation);
				afternoonLabel.startAnimation(rotation);
				
				LinearLayout weekLayout = (LinearLayout) root.findViewById(R.id.LinearLayoutMain1);
				
				MarginLayoutParams layoutParams = (MarginLayoutParams) weekLayout
						.getLayoutParams();
				// unconstrained measure to get the rotated label's natural height
				morningLabel.measure(0, 0);
				// The label's measured height becomes the week layout's left margin, leaving a
				// strip beside the rotated labels.
				layoutParams.setMargins(morningLabel.getMeasuredHeight(), 0, 0, 0);
				weekLayout.setLayoutParams(layoutParams);

				setWeekNames(weekLayout, cal);
				
				int [][] listViewID=getWeekViewIds();

				// Column i of the page is forecast day pos*5+i and row i of getWeekViewIds.
				for (int i = 0; i < 5; i++) {
					DayForecast dayForecast = FORECAST.getDayForecast(pos*5 + i);
					try {
						// A missing day or period makes these calls throw NullPointerException,
						// which the catch below turns into a clearer error.
						int morningSymbol = dayForecast.getPeriodForecast(PeriodForecast.MORNING).getSymbol();
						int afternoonSymbol = dayForecast.getPeriodForecast(PeriodForecast.AFTERNOON).getSymbol();
						
						/* mat */
						TextView morningTextView = (TextView) weekLayout.findViewById(listViewID[i][0]);
						// The morning column shows the minimum temperature and the afternoon
						// column the maximum, both in TEMPERATURE_UNIT.
						morningTextView.setText(dayForecast.getPeriodForecast(PeriodForecast.MORNING).getTempMinString(TEMPERATURE_UNIT));
						morningTextView = (TextView) weekLayout.findViewById(listViewID[i][1]);
						morningTextView.setText(MeteoTextUtil.getMeteoText(context, morningSymbol));
		
						/* aprem */
						TextView afternoonTextView = (TextView) weekLayout.findViewById(listViewID[i][2]);
						afternoonTextView.setText(dayForecast.getPeriodForecast(PeriodForecast.AFTERNOON).getTempMaxString(TEMPERATURE_UNIT));
						afternoonTextView = (TextView) weekLayout.findViewById(listViewID[i][3]);
						afternoonTextView.setText(MeteoTextUtil.getMeteoText(context, afternoonSymbol));
		
						int morningImageId = MeteoUtil.getPictoImg(morningSymbol);
						// A result of zero or less means no picture, and the ImageView keeps
						// whatever the layout gives it.
						if (morningImageId > 0) {
							ImageView iv = (ImageView) weekLayout.findViewById(listViewID[i][4]);
							iv.setImageResource(morningImageId);
						}
						int afternoonImageId = MeteoUtil.getPictoImg(afternoonSymbol);
						if (afternoonImageId > 0) {
							ImageView iv = (ImageView) weekLayout.findViewById(listViewID[i][5]);
							iv.setImageResource(afternoonImageId);
						}
					} catch (NullPointerException e) {
						// Rethrown with the day, page and offset in the message and the original
						// exception as cause.
						throw new IllegalStateException("NullPointerException: dayForecast=" + dayForecast + " pos=" + pos + " i=" + i, e);
					}
				}
			}
			// Null when no container was given.
			return root;
		}
		
	}
	
}
