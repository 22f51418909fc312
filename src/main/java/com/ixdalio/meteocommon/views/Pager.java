/*
 * Shows a horizontal series of pages built by fragments, with an optional ad page inserted at
 * NATIVE_AD_POSITION; getIdForPosition turns a pager position into a content index, or -1 for the
 * ad page. The pages and the item count live in static fields, so the static fragments and the
 * mapping read them without a Pager instance, and the last setPages call wins for every Pager.
 * Each fragment tags its view with its pager position, and the refresh, show, hide and animation
 * methods find that view with findViewWithTag. The embedded scroll listener turns offset callbacks
 * into hide, show, start and stop calls. setPages must run before any page appears.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdalio.android.SelectionView;
import com.ixdalio.android.util.ViewUtil;
import com.ixdalio.meteocommon.R;

public class Pager extends ViewPager {
	
	/**
	 * Callbacks that build and drive page views. onCreateView and onDestroyView get -1 as
	 * contentPos on the ad page. The Pager methods that use the tag lookup pass the ad page its
	 * pager position instead.
	 */
	public interface Page {
		
		View onCreateView(LayoutInflater inflater, ViewGroup parent, int pos, int contentPos, boolean firstDisplay);
		
		void refresh(View v, int contentPos);
		
		void showPage(View v, int contentPos);

		void startAnimations(View v, int contentPos);
		
		void hidePage(View v, int contentPos);
		
		void stopAnimations(View v, int contentPos);
		
		void onDestroyView(int pos, int contentPos);
		
	}
	
	/**
	 * Fired from scroll offsets once the pager comes to rest on a page other than the last one it
	 * rested on; onPageSelected is not used for this.
	 */
	public interface OnPageReallySelectedListener {

		void onPageReallySelected(int lastPos, int pos, int contentPos);
		
	}
	
	private static final String TAG = "IDMOBILE";
	
	private static final boolean LOG = false;
	/*
	 * Constants
	 */
	public static final boolean NATIVE_AD_IN_SELECTOR = false;
	
	public static final int NATIVE_AD_POSITION = 2; 
	
	/*
	 * Attributes
	 */	
	private EmbeddedOnPageChangeListener embeddedOnPageChangeListener;
	
	/**
	 * Number of content pages, without the ad page. The adapter's getCount reads it, so the value
	 * is shared by every Pager.
	 */
	public static int ITEM_COUNT = 10;

	private static Page AD_PAGE;
	
	private static Page CONTENT_PAGE;
	
	private SelectionView selector;
	
	/**
	 * firstIndex and firstIndexDone are shared by both fragment classes. They let only the first
	 * page view created after init get firstDisplay true.
	 */
	private static int firstIndex = -1;
	
	private static boolean firstIndexDone = false;
	
	/*
	 * CONSTRUCTOR
	 */
	public Pager(Context context, SelectionView selector) {
		super(context);
		this.selector = selector;
		init();
	}

	/*
	 * METHODS
	 */
	public void setCount(int num) {
		// In every branch that runs while NATIVE_AD_IN_SELECTOR is false, the selector gets one
		// dot per content page, so the ad page has no dot.
		ITEM_COUNT = num;
		if (AD_PAGE != null) {
			if (NATIVE_AD_IN_SELECTOR) {
			}
			else {
				selector.setDotCount(ITEM_COUNT);
			}
		}
		else {
			selector.setDotCount(ITEM_COUNT);
		}
	}
		
	public void setPages(Page contentPage, Page adPage) {
		CONTENT_PAGE = contentPage;
		AD_PAGE = adPage;
		setAdapter(null);
		// getContext() must be a FragmentActivity, or this cast throws ClassCastException.
		PagerAdapter adapter = new PagerAdapter(getContext(), ((FragmentActivity)getContext()).getSupportFragmentManager(), contentPage, adPage);
		setAdapter(adapter);
		postInvalidate();
	}
	
	/*
	 * INIT
	 */
	private void init() {
		firstIndex = -1;
		firstIndexDone = false;
        // FragmentPagerAdapter names its fragments after the container's id, so the pager needs a
        // unique id.
        setId(ViewUtil.generateViewId());
        setBackgroundColor(getContext().getResources().getColor(android.R.color.black));
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			setOverScrollModeNewApi();
		}
		setPageMargin(getResources().getDimensionPixelOffset(R.dimen.pager_margin)*2);
		// The listener keeps the AD_PAGE value that exists at construction, which comes before
		// this instance's setPages call.
		embeddedOnPageChangeListener = new EmbeddedOnPageChangeListener(this, selector, AD_PAGE);
		setOnPageChangeListener(embeddedOnPageChangeListener);
	}
	
	@SuppressLint("NewApi")
	private void setOverScrollModeNewApi() {
		setOverScrollMode(View.OVER_SCROLL_NEVER);
	}
	
	/*
	 * REFRESH
	 */
	public void refreshAdPage() {
		if (AD_PAGE != null) {
			refresh(NATIVE_AD_POSITION);
		}
	}
	/**
	 * The view found by tag can be null when that page has no view yet; refresh passes it on to
	 * the Page unchanged.
	 */
	public void refresh(int position) {
		refresh(position, getIdForPosition(position));
	}
	/**
	 * An id of -1 sends the call to the ad page with the pager position. Any other id goes to the
	 * content page with the content index.
	 */
	public void refresh(int position, int id) {
		ViewGroup v = (ViewGroup)findViewWithTag(position);
		if (id == -1) {
			AD_PAGE.refresh(v, position);
		}
		else {
			CONTENT_PAGE.refresh(v, id);
		}
	}
	/*
	 * SHOW PAGE
	 */
	public void showPage(int position) {
		showPage(position, getIdForPosition(position));
	}
	public void showPage(int position, int id) {
		ViewGroup v = (ViewGroup)findViewWithTag(position);
		if (id == -1) {
			AD_PAGE.showPage(v, position);
		}
		else {
			CONTENT_PAGE.showPage(v, id);
		}
	}
	
	/*
	 * START ANIMATIONS
	 */
	public void startAnimations(int position) {
		startAnimations(position, getIdForPosition(position));
	}
	public void startAnimations(int position, int id) {
		ViewGroup v = (ViewGroup)findViewWithTag(position);
		if (id == -1) {
			AD_PAGE.startAnimations(v, position);
		}
		else {
			CONTENT_PAGE.startAnimations(v, id);
		}
	}
	/*
	* HIDE PAGE
	*/
	public void hidePage(int position) {
		hidePage(position, getIdForPosition(position));
	}
	public void hidePage(int position, int id) {
		ViewGroup v = (ViewGroup) findViewWithTag(position);
		// Of the tag-based methods, only hidePage skips the call when no view carries the tag.
		if (v != null) {
			if (id == -1) {
				AD_PAGE.hidePage(v, position);
			} else {
				CONTENT_PAGE.hidePage(v, id);
			}
		}
	}

	/*
	* STOP ANIMATIONS
	*/
	public void stopAnimations(int position) {
		stopAnimations(position, getIdForPosition(position));
	}
	public void stopAnimations(int position, int id) {
		ViewGroup v = (ViewGroup)findViewWithTag(position);
		if (id == -1) {
			AD_PAGE.stopAnimations(v, position);
		}
		else {
			CONTENT_PAGE.stopAnimations(v, id);
		}
	}
	
	/*
	 * onPageReallySelectedListener
	 */
	public void setOnPageReallySelectedListener(OnPageReallySelectedListener listener) {
		embeddedOnPageChangeListener.setOnPageReallySelectedListener(listener);
	}
	
	/*
	 * onPageChanged listener
	 */
	private static class EmbeddedOnPageChangeListener implements OnPageChangeListener {

		/*
		 * attributes
		 */
		private Integer lastSelectedPosition;
		
		private Pager pager;
		
		private SelectionView selector;
		
		private OnPageReallySelectedListener listener;
		
		private Page adPage;
		
		/*
		 * constructor
		 */
		public EmbeddedOnPageChangeListener(Pager pager, SelectionView selector, Page adPage) {
			this.pager = pager;
			this.selector = selector;
			this.adPage = adPage;
		}
		
		/*
		 * setter
		 */
		public void setOnPageReallySelectedListener(OnPageReallySelectedListener listener) {
			this.listener = listener;
		}

		/*
		 * listener implementation
		 */
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// An offset that has reached the full width is treated as resting on the next page.
			if (positionOffsetPixels >= pager.getWidth()) {
				position++;
				positionOffsetPixels = 0;
			}
			
			final int contentPos = getIdForPosition(position);
			
			// A zero offset means the pager is at rest on position. On the ad page, contentPos is
			// -1, and that value reaches setActiveDot and the listener.
			if (positionOffsetPixels == 0) {
				// lastSelectedPosition is null until the pager first settles or moves, so a first
				// settle only starts animations.
				if (lastSelectedPosition != null && lastSelectedPosition != position) {
					pager.hidePage(lastSelectedPosition, getIdForPosition(lastSelectedPosition));
					if (selector != null) {
						selector.setActiveDot(contentPos);
					}
					if (listener != null) {
						listener.onPageReallySelected(lastSelectedPosition, position, contentPos);
					}
					pager.showPage(position, getIdForPosition(position));
				}
				lastSelectedPosition = position;
				// Runs on every zero-offset callback, including repeats on the same page.
				pager.startAnimations(position, contentPos);
				
			}
			else {
				// A move before any settle starts from the current page: a touch that a child
				// takes reports no settle first.
				if (lastSelectedPosition == null) {
					lastSelectedPosition = pager.getCurrentItem();
				}
				// During a drag, position is the left of the two visible pages. Its animations
				// stop, and so do those of the last settled page if it differs. For example, a
				// drag from 1 toward 2 with an ad stops the ad page (2, -1) and page (1, 1).
				pager.stopAnimations(position, contentPos);
				if (lastSelectedPosition != null && lastSelectedPosition != position) {
					pager.stopAnimations(lastSelectedPosition, getIdForPosition(lastSelectedPosition));
				}
			}
		}
	
		@Override
		public void onPageSelected(int position) {
		}
	
		@Override
		public void onPageScrollStateChanged(int state) {
		}
		
	}
	
	/*
	 * CONTENT FRAGMENT
	 */
	public static class ContentFragment extends Fragment {
	
	    /**
	     * One Page is shared by every ContentFragment, and the latest newInstance call sets it. A
	     * fragment recreated by the framework before any call finds it null and shows the error
	     * view.
	     */
	    private static Page page;
	
		public ContentFragment() {
			super();
		}
	
		public static Fragment newInstance(Context context, Page page, int pos) {
			ContentFragment.page = page;
			Bundle b = new Bundle();
			b.putInt("pos", pos);
			// The position travels in the arguments, so a fragment that the framework recreates
			// still knows it.
			return ContentFragment.instantiate(context, ContentFragment.class.getName(), b);
		}
			
		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			// support-v4 r7 fails to save a hidden fragment whose own state is empty, such as a
			// page restored on a turn without its pager, so the position is saved too. A turn on
			// the ad page needs it in AdFragment too, and a second turn in WeekPager's pages.
			outState.putInt("pos", getArguments().getInt("pos"));
		}

		@Override
		public void onDestroyView() {
			if (page != null) {
				int pos = getArguments().getInt("pos");
				final int contentPos = getIdForPosition(pos);
				page.onDestroyView(pos, contentPos);
			}
			super.onDestroyView();
		}
	
		/*
		 * callbacks
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v;
			int pos = getArguments().getInt("pos");
			final int contentPos = getIdForPosition(pos);
			// Without a container no view is created, and the tag step below is not reached.
			if (container == null) {
				return null;
			}
			else {
				boolean displayAnimations = false;
				// The first fragment of either class that builds a view after init claims
				// firstDisplay.
				if (firstIndex == -1 && !firstIndexDone) {
					firstIndex = pos;
					firstIndexDone = true;
					displayAnimations = true;
				}
				
				if (page == null) {
				    v = getErrorView(inflater.getContext());
				}
				else {
				    v = page.onCreateView(inflater, container, pos, contentPos, displayAnimations);
				}
			}
            // The pager position is the tag that Pager's findViewWithTag lookups search for. It is
            // boxed as an Integer, so lookups match by equals.
            v.setTag(pos);
			
			return v;
		}
		
	}
	
	/*
	 * AD FRAGMENT
	 */
	public static class AdFragment extends Fragment {
	
	    /**
	     * Kept apart from ContentFragment.page, so the ad page and the content pages each use
	     * their own Page.
	     */
	    private static Page page;
	
		public AdFragment() {
			super();
		}
	
		public static Fragment newInstance(Context context, Page page, int pos) {
			AdFragment.page = page;
			Bundle b = new Bundle();
			b.putInt("pos", pos);
			return AdFragment.instantiate(context, AdFragment.class.getName(), b);
		}
			
		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			// As in ContentFragment.
			outState.putInt("pos", getArguments().getInt("pos"));
		}

		@Override
		public void onDestroyView() {
			if (page != null) {
				int pos = getArguments().getInt("pos");
				final int contentPos = getIdForPosition(pos);
				page.onDestroyView(pos, contentPos);
			}
			super.onDestroyView();
		}
	
		/*
		 * callbacks
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v;
			int pos = getArguments().getInt("pos");
			final int contentPos = getIdForPosition(pos);
			if (container == null) {
				return null;
			}
			else {
				boolean displayAnimations = false;
				if (firstIndex == -1 && !firstIndexDone) {
					firstIndex = pos;
					firstIndexDone = true;
					displayAnimations = true;
				}
				if (page == null) {
				    v = getErrorView(inflater.getContext());
				}
				else {
				    v = page.onCreateView(inflater, container, pos, contentPos, displayAnimations);
				}
			}
            v.setTag(pos);
			
			return v;
		}
		
	}
	
	/*
	 * UTILITY
	 */
	// Maps a pager position to a content index; the ad page gets -1 and the following pages shift down by one
	public static int getIdForPosition(int pos) {
		// With an ad page and NATIVE_AD_POSITION 2, positions 0 and 1 map to 0 and 1, position 2
		// maps to -1, and 3 maps to 2. Without an ad page every position maps to itself.
		if (NATIVE_AD_IN_SELECTOR || AD_PAGE == null || pos < NATIVE_AD_POSITION) {
			return pos;
		}
		else {
			return (pos == NATIVE_AD_POSITION ? -1 : pos-1);
		}
	}
	
	/*
	 * PAGER ADAPTER
	 */
	private static class PagerAdapter extends FragmentPagerAdapter {

		private Context context;
		private Page contentPage;
		private Page adPage;
		
		public PagerAdapter(Context context, FragmentManager fm, Page contentPage, Page adPage) {
			super(fm);
			this.context = context;
			this.contentPage = contentPage;
			this.adPage = adPage;
		}
		
		@Override
		public int getCount() {
			// For example, ITEM_COUNT 10 with an ad gives 11 pages; the last position is 10, which
			// is content index 9.
			return (adPage != null ? ITEM_COUNT + 1 : ITEM_COUNT);
		}
		
		@Override
		public Fragment getItem(int pos) {
			// Only position 2 becomes an AdFragment, and only when an ad page exists.
			return (adPage == null || pos != NATIVE_AD_POSITION ? ContentFragment.newInstance(context, contentPage, pos): AdFragment.newInstance(context, adPage, pos));
		}
	}
	
	/**
	 * A centered message filling the page, used when a fragment has no Page to build its view.
	 */
	private static View getErrorView(Context context) {
	    View v = new RelativeLayout(context);
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView tv = new TextView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        tv.setLayoutParams(params);
        tv.setText("Please quit and launch again");
        ((RelativeLayout) v).addView(tv);
        return v;
	}

}
