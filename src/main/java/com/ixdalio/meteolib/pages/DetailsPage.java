/*
 * Builds a pager page of detailed forecasts for one day, with two layouts chosen by a tablet flag
 * read from resources. On tablets it fills one DetailsView per period. On phones it builds a
 * four-tab bar whose selection is stored as the application-wide current period, then shows that
 * period's details. For the first day only, it also shows a text bulletin that is read from the
 * DAO or fetched asynchronously and saved. The bulletin and its loading flags belong to each
 * instance, while TEXTS and isTablet are static and filled by the first onCreateView call.
 */
package com.ixdalio.meteolib.pages;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixdalio.android.widget.TabBar;
import com.ixdalio.meteocommon.dao.BulletinDao;
import com.ixdalio.meteocommon.model.Bulletin;
import com.ixdalio.meteocommon.model.DayForecast;
import com.ixdalio.meteocommon.model.Forecasts;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.model.PeriodForecast;
import com.ixdalio.meteocommon.util.MeteoUtil;
import com.ixdalio.meteocommon.views.DetailsView;
import com.ixdalio.meteocommon.views.Pager;
import com.ixdalio.meteolib.MainActivity;
import com.ixdalio.meteolib.MeteoApplication;
import com.ixdalio.meteolib.R;
import com.ixdalio.meteolib.tools.BulletinProvider;
import com.ixdalio.meteolib.tools.UIBuilder;

import java.util.Date;

public class DetailsPage implements Pager.Page {
	
	private MainActivity activity = null;
	private Pager pager;
	private Forecasts forecast;
	/**
	 * Static and set only together with TEXTS, so the value read by the first created view holds
	 * for every later instance.
	 */
	private static boolean isTablet = false;
	private Bulletin bulletin;
	/**
	 * Set once an asynchronous load completes, so a null result is not requested again by this
	 * instance; bulletinLoading blocks a second request while one is running.
	 */
	private boolean bulletinLoaded = false;
	private boolean bulletinLoading = false;
	
	public DetailsPage(MainActivity activity, Pager pager, Forecasts forecast) {
		this.activity = activity;
		this.pager = pager;
		this.forecast = forecast;
	}

	@Override
	public void showPage(View view, int idxDay) {
		
		if(!isTablet) {
			View info = view.findViewById(R.id.LinearLayoutInfoMore);
			Animation fadeIn = AnimationUtils.loadAnimation(activity, R.anim.fadeinmeteo);
			info.setVisibility(View.VISIBLE);
			info.startAnimation(fadeIn);
		}

	}

	@Override
	public void startAnimations(View view, int idxDay) {
	}

	@Override
	public void hidePage(View view, int idxDay) {
		
		if(!isTablet) {
			View info = view.findViewById(R.id.LinearLayoutInfoMore);
			info.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void stopAnimations(View view, int idxDay) {
	}
	
	/**
	 * Localised period names in night, morning, afternoon, evening order; its null check also
	 * decides when isTablet is read.
	 */
	static private String[] TEXTS;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, int pos, int idxDay, boolean animate) {
		
		Context context = activity;
		if(TEXTS==null) {
			TEXTS = new String[] {
					context.getString(R.string.period_night),
					context.getString(R.string.period_morning),
					context.getString(R.string.period_afternoon),
					context.getString(R.string.period_evening)
					};
			
			isTablet = context.getResources().getBoolean(R.bool.isTablet);
		}
		
		ViewGroup baseView = (ViewGroup)inflater.inflate(R.layout.details_fragment, container, false);
		View element;
		
		// Only the phone path starts with the info block invisible; showPage or an animated period
		// display makes it visible later.
		if(isTablet) {
			element = onCreateTabletView(baseView, pos, idxDay);
		} else {
			View info = baseView.findViewById(R.id.LinearLayoutInfoMore);
			info.setVisibility(View.INVISIBLE);
			element = onCreatePhoneView(baseView, pos, idxDay, animate);
		}
		
		return element;
	}
	
	private View onCreateTabletView(ViewGroup baseView, int pos, int idxDay) {
		
		DetailsView night = ( DetailsView ) baseView.findViewById(R.id.night);
		DetailsView morning = ( DetailsView ) baseView.findViewById(R.id.morning);
		DetailsView afternoon = ( DetailsView ) baseView.findViewById(R.id.afternoon);
		DetailsView evening = ( DetailsView ) baseView.findViewById(R.id.evening);
		DayForecast dayForecast = forecast.getDayForecast(idxDay);
		PeriodForecast nightForecast = null;
		PeriodForecast morningForecast;
		PeriodForecast afternoonForecast;
		PeriodForecast eveningForecast;
		
		// With four periods the named constants are used; any other count is read as indexes 0 to
		// 2 and mapped to morning, afternoon and evening, leaving night unset. For example, a
		// three-period day fills morning from index 0 and evening from index 2.
		if (dayForecast.getPeriodCount() == 4) {
			nightForecast = dayForecast.getPeriodForecast(PeriodForecast.NIGHT);
			morningForecast = dayForecast.getPeriodForecast(PeriodForecast.MORNING);
			afternoonForecast = dayForecast.getPeriodForecast(PeriodForecast.AFTERNOON);
			eveningForecast = dayForecast.getPeriodForecast(PeriodForecast.EVENING);
		} else {
			morningForecast = dayForecast.getPeriodForecast(0);
			afternoonForecast = dayForecast.getPeriodForecast(1);
			eveningForecast = dayForecast.getPeriodForecast(2);
		}
		
		// The night view and night data are both optional, so night is filled only when both
		// exist; the other three views are set unconditionally.
		if (night != null && nightForecast != null) {
			night.setData(nightForecast);
		}
		morning.setData(morningForecast);
		afternoon.setData(afternoonForecast);
		evening.setData(eveningForecast);
		
		return baseView;
	}

	/**
	 * Renders one period into content_layout and moves the tab bar to it; for day 0 it also
	 * decides whether to show, read or fetch the bulletin.
	 */
	public void showPhoneDetailsForPeriod(ViewGroup baseView, final Forecasts forecast, int idxDay, int period, boolean animate) {
		
		final ViewGroup contentLayout = (ViewGroup) baseView.findViewById(R.id.content_layout);
		TabBar tabBar = (TabBar) baseView.findViewById(R.id.tabbar);
		int activeIndex;
		// Each case uses the same value as period index and tab index, so the tab order must match
		// the period order used by UIBuilder; values outside 0 to 3 throw.
		switch (period) {
		case 0:
			UIBuilder.setPeriodDetails(forecast, idxDay, 0, contentLayout);
			activeIndex = 0;
			break;
		case 1:
			UIBuilder.setPeriodDetails(forecast, idxDay, 1, contentLayout);
			activeIndex = 1;
			break;
		case 2:
			UIBuilder.setPeriodDetails(forecast, idxDay, 2, contentLayout);
			activeIndex = 2;
			break;
		case 3:
			UIBuilder.setPeriodDetails(forecast, idxDay, 3, contentLayout);
			activeIndex = 3;
			break;
		default:
			throw new IllegalStateException("Illegal period : " + period);
		}
		
		tabBar.setActiveIndex(activeIndex);
		
		if (animate) {
			View info = baseView.findViewById(R.id.LinearLayoutInfoMore);
			info.setVisibility(View.VISIBLE);
			Animation fadeIn = AnimationUtils.loadAnimation(activity, R.anim.fadeinmeteo);
			info.startAnimation(fadeIn);
		}
		
		// Only the first day's page handles the bulletin; other days leave bulletin_layout as
		// inflated.
		if (idxDay == 0) {
			
			final BulletinDao dao = new BulletinDao(activity);
			
			final String language = MeteoUtil.getLanguage(activity);
			Date requestDate = null;
			// Stored values are read only while this instance holds no bulletin, so once one is
			// held in memory requestDate stays null and the three-hour check below never blocks.
			if (bulletin == null) {
				bulletin = dao.getBulletin(forecast.getAddress(), language);
				requestDate = dao.getRequestDate(forecast.getAddress(), language);
			}
			
			// do not request the bulletin again within 3 hours
			boolean requestedTooRecently = false;
			// 10800000 ms is 3 × 60 × 60 × 1000. A request stored two hours ago still blocks a new
			// one, while one stored four hours ago does not.
			if ((requestDate != null) && (requestDate.getTime() + 10800000L > System.currentTimeMillis())) {
				requestedTooRecently = true;
			}
			
			// A fetch starts only when none is running, none was made recently, and either nothing
			// is held and nothing has loaded yet, or the held bulletin has expired. Otherwise
			// whatever is held, possibly null, is shown at once.
			if (!bulletinLoading && !requestedTooRecently && ((bulletin == null && !bulletinLoaded) || (bulletin != null && bulletin.isExpired()))) {

				bulletinLoading = true;
				
				final MeteoAddress address = forecast.getAddress();
				
				// The listener updates this instance's state, saves the result with a fresh
				// request date, and shows it in the contentLayout captured here.
				new BulletinProvider().loadAsync(activity, address, language, new BulletinProvider.OnBulletinLoadedListener() {
					@Override
					public void onBulletinLoaded(Bulletin bulletin) {
						DetailsPage.this.bulletin = bulletin;
						DetailsPage.this.bulletinLoading = false;
						DetailsPage.this.bulletinLoaded = true;
						
						dao.saveBulletin(address, bulletin, language);
						dao.setRequestDate(address, language, new Date());
						
						showBulletin(contentLayout, bulletin);
					}
				});
				
			} else {
				showBulletin(contentLayout, bulletin);
			}
		}
	}
	
	/**
	 * A null bulletin hides the whole block; otherwise the title and text are joined with a blank
	 * line between them.
	 */
	private void showBulletin(ViewGroup viewGroup, Bulletin bulletin) {
		View bulletinLayout = viewGroup.findViewById(R.id.bulletin_layout);
		if (bulletin == null) {
			bulletinLayout.setVisibility(View.GONE);
		} else {
			bulletinLayout.setVisibility(View.VISIBLE);
			String text = bulletin.getTitle();
			text += "\n\n" + bulletin.getText();
			((TextView)bulletinLayout.findViewById(R.id.bulletin_text)).setText(text);
		}
	}
	
	/**
	 * Walks every child currently in the pager and sets any tab bar found to the application-wide
	 * period, so neighbouring pages match the tab just chosen.
	 */
	private void setOffscreenTabBarsActiveIndex(int curFragment) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			ViewGroup page = (ViewGroup) pager.getChildAt(i);
			TabBar bar = (TabBar) page.findViewById(R.id.tabbar);
			if (bar != null) {			
				bar.setActiveIndex(MeteoApplication.getInstance().getCurrentPeriod());
			}
		}
	}
	
	private View onCreatePhoneView(final ViewGroup baseView, final int pos, final int idxDay, boolean animate) {
		
		Context context = baseView.getContext();
		
		TabBar tabBar = (TabBar) baseView.findViewById(R.id.tabbar);
		tabBar.setTextSizePx(context.getResources().getDimensionPixelOffset(R.dimen.details_tabbar_text));
		
		int initialIndex;
		// The switch only checks the stored period; any value outside 0 to 3 throws before the tab
		// bar is built.
		switch(MeteoApplication.getInstance().getCurrentPeriod()) {
		case 0:
			initialIndex = 0;
			break;
		case 1:
			initialIndex = 1;
			break;
		case 2:
			initialIndex = 2;
			break;
		case 3:
			initialIndex = 3;
			break;
		default:
			throw new IllegalStateException("Illegal period : " + MeteoApplication.getInstance().getCurrentPeriod());
		}
		
		// These four arrays are parallel and indexed by period, 0 for night to 3 for evening; tabs
		// are added in this order, so each tab's index equals its period.
		int STRINGS[] =  { R.string.period_night, R.string.period_morning, R.string.period_afternoon, R.string.period_evening};
		int COLORS[] = { R.color.tab_night_top, R.color.tab_morning_top, R.color.tab_afternoon_top, R.color.tab_evening_top };
		final int BACKGROUNDS[] = {R.drawable.details_gradient_night, R.drawable.details_gradient_morning, R.drawable.details_gradient_afternoon, R.drawable.details_gradient_evening};
		int IMAGES[] = { R.drawable.ico_detailstab_nuit, R.drawable.ico_detailstab_matin, R.drawable.ico_detailstab_aprem, R.drawable.ico_detailstab_soir };
		
		for(int i=0; i<STRINGS.length; i++) {
			tabBar.addTab(STRINGS[i], IMAGES[i], COLORS[i]);
		}
		
		final ScrollView scrollView = (ScrollView)baseView.findViewById(R.id.details_content); 
		// The background follows the current period, for example period 2 selects the afternoon
		// gradient.
		scrollView.setBackgroundResource(BACKGROUNDS[MeteoApplication.getInstance().getCurrentPeriod()]);
		tabBar.setOnTabClickListener(new TabBar.OnTabClickListener() {
			@Override
			public boolean onTabClicked(View view, int period) {
				activity.notifyAction();
				scrollView.setBackgroundResource(BACKGROUNDS[period]);
				
				// Storing the period application-wide makes pages created later open on the same
				// tab.
				MeteoApplication.getInstance().setCurrentPeriod(period);
				
				showPhoneDetailsForPeriod(baseView, forecast, idxDay, MeteoApplication.getInstance().getCurrentPeriod(), true);
				setOffscreenTabBarsActiveIndex(pos);
				return true;
			}
		});

		int padding = context.getResources().getDimensionPixelSize(R.dimen.tabbar_padding);
		tabBar.setTopPadding(padding);
		tabBar.setBottomPadding(padding);
		tabBar.setTextColor(context.getResources().getColor(R.color.tab_text));
		
		tabBar.setActiveIndex(initialIndex);
		
		// The caller's animate flag passes through here, so the info block fades in only when the
		// view is created with animation.
		showPhoneDetailsForPeriod(baseView, forecast, idxDay, MeteoApplication.getInstance().getCurrentPeriod(), animate);
		return baseView;
	}

	@Override
	public void onDestroyView(int pos, int idxDay) {
	}

	@Override
	public void refresh(View v, int idxDay) {
	}

}
