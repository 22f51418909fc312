/*
 * Builds a tab strip from two horizontal rows stacked in one FrameLayout. Behind sits one coloured
 * clickable View per tab; in front sits one icon-over-label column per tab, with matching indexes
 * in both rows and in the two resource lists. Borders are drawn as gaps, margins of borderWidth
 * around each background view, and the active tab has no bottom margin. The background row's
 * height is recomputed after changes by measuring fresh copies of every tab column and adding
 * borderWidth. Clicks are handled by the background views, and the listener can veto a change of
 * active tab.
 */
package com.ixdalio.android.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

//TODO: support pad
//TODO: supprimer les views lorsqu'on supprime un item?
public class TabBar extends FrameLayout {
	
	private LinearLayout backgroundLayout = null;
	private LinearLayout foregroundLayout = null;
	
	private int borderWidth = 1;
	/**
	 * Null until a tab is clicked or setActiveIndex runs; while null every tab keeps its bottom
	 * border.
	 */
	private Integer activeIndex = null;
	/**
	 * Null means each label keeps its default size; once set, new and existing labels use it.
	 */
	private Integer textSize = null;
	private Integer textColor = null;
	private int tabbarHeight = 0;
	
	private OnTabClickListener listener = null;
	
	/**
	 * Parallel lists kept so getMaxInnerViewHeight can rebuild each tab column for measuring.
	 */
	private List<Integer> textResourceIds = new ArrayList<Integer>();
	private List<Integer> imageBackgroundResourceIds = new ArrayList<Integer>();
	
	/**
	 * Applied as margins on the tab content, not as padding of this view; see setPadding.
	 */
	private int bottomPadding = 0;
	private int topPadding = 0;

	public static interface OnTabClickListener {
		public abstract boolean onTabClicked(View view, int index);
	}

	public TabBar(Context context) {
		super(context);
		init();
	}

	public TabBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TabBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	/**
	 * Only stored; it reaches the layout at the next refreshBorders or height update.
	 */
	public void setBorderWidth(int width){
		this.borderWidth = width;
	}
	
	public void setTextSizePx(int size){
		this.textSize = size;
		updateTextSize();
		updateBackgroundHeight();
	}
	
	/**
	 * Measures new views rather than the displayed ones, with no size constraint, so the result is
	 * the tallest natural column height; with no tabs, a one-line sample label sets a default
	 * height.
	 */
	private int getMaxInnerViewHeight(){
		int cpt = textResourceIds.size();
		if(cpt == 0){
			View v = getNewTextView("Foo");
			v.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			return v.getMeasuredHeight();
		} else {
			int maxHeight = 0;
			for(int i=0; i<textResourceIds.size(); i++){
				LinearLayout v = getNewView(textResourceIds.get(i), this.imageBackgroundResourceIds.get(i));
				v.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
				maxHeight = Math.max(maxHeight, v.getMeasuredHeight());
			}
			return maxHeight;
		}
	}

	private void init(){
		double density = this.getResources().getDisplayMetrics().density;
		// Replaces the field default: density 1.5 gives 1 px, 3.0 gives 3 px, and a density below
		// 1 gives 0, which removes the borders.
		borderWidth = (int)(Math.floor(density));
		
		backgroundLayout = new LinearLayout(getContext());
		backgroundLayout.setOrientation(LinearLayout.HORIZONTAL);
		// No tabs exist yet, so this is the sample label height plus one border.
		tabbarHeight = getMaxInnerViewHeight() + borderWidth; // TODO: test if this works!?
		LayoutParams backgroundLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, tabbarHeight);
		backgroundLayout.setLayoutParams(backgroundLayoutParams);

		LayoutParams textLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		foregroundLayout = new LinearLayout(getContext());
		foregroundLayout.setLayoutParams(textLayoutParams);
		foregroundLayout.setOrientation(LinearLayout.HORIZONTAL);

		this.addView(backgroundLayout);
		// Added second so the tab columns draw over the coloured backgrounds.
		this.addView(foregroundLayout);
	}
	
	private TextView getNewTextView(String text){
		TextView v = new TextView(getContext());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.bottomMargin = bottomPadding;
		v.setLayoutParams(layoutParams);
		v.setText(text);
		v.setGravity(Gravity.CENTER);
		if(textColor != null) v.setTextColor(textColor);
		if(textSize != null) v.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, textSize);
		return v;
	}
	
	private void updateTextSize(){
		if(textSize != null){
			for(int i=0; i<foregroundLayout.getChildCount(); i++){
				// Child 1 of each column is the label, as built by getNewView.
				TextView v = (TextView)((ViewGroup)foregroundLayout.getChildAt(i)).getChildAt(1);
				v.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, textSize);
			}
		}
	}

	private void updateBackgroundHeight(){
		// Rebuilds tabbarHeight from scratch, so any earlier value is discarded.
		tabbarHeight = getMaxInnerViewHeight() + borderWidth;
		LayoutParams backgroundLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, tabbarHeight);
		backgroundLayout.setLayoutParams(backgroundLayoutParams);
	}

	@SuppressLint("NewApi")
	@Override
	public void setPadding (int left, int top, int right, int bottom) {
		// The View constructor calls setPadding before init has created foregroundLayout, and only
		// those calls reach the real padding. Afterwards left and right are ignored, and top and
		// bottom become margins of the tab content.
		if(foregroundLayout == null){
			super.setPadding(left, top, right, bottom); // accessed by super()
		} else {
			setTopPadding(top);
			setBottomPadding(bottom);
		}
	}
	
	@Override
	@SuppressLint("NewApi")
	public void setPaddingRelative (int start, int top, int end, int bottom) {
		if(foregroundLayout == null){
			super.setPadding(start, top, end, bottom); // accessed by super()
		} else {
			setTopPadding(top);
			setBottomPadding(bottom);
		}
	}

	public void setBottomPadding(int padding){
		if(foregroundLayout != null) {
			// The field is updated before updateBackgroundHeight so that the views it measures
			// carry the new margin; the delta added to tabbarHeight is then replaced by that
			// remeasured height.
			int delta = padding - bottomPadding;
			bottomPadding = padding;
			for(int i=0; i<foregroundLayout.getChildCount(); i++){
				LinearLayout tmpLayout = (LinearLayout)foregroundLayout.getChildAt(i);
				TextView tmpTv = (TextView)tmpLayout.getChildAt(1);
				LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams)tmpTv.getLayoutParams();
				params.bottomMargin = bottomPadding;
			}
			tabbarHeight = tabbarHeight + delta;
			updateBackgroundHeight(); // TODO: test if this works!?
		}
	}
	
	public void setTopPadding(int padding){
		if(foregroundLayout != null) {
			int delta = padding - topPadding;
			topPadding = padding;
			for(int i=0; i<foregroundLayout.getChildCount(); i++){
				LinearLayout tmpLayout = (LinearLayout)foregroundLayout.getChildAt(i);
				ImageView tmpIv = (ImageView)tmpLayout.getChildAt(0);
				LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams)tmpIv.getLayoutParams();
				params.topMargin = topPadding;
			}
			tabbarHeight = tabbarHeight + delta;
			updateBackgroundHeight(); // TODO: test if this works!?
		}
	}

	/**
	 * Column layout: child 0 is the icon, with topPadding as its top margin, and child 1 is the
	 * label, with bottomPadding; the padding setters, updateTextSize and setTextColor index into
	 * this order.
	 */
	private LinearLayout getNewView(String text, int imageBackgroundResourceId){
		LinearLayout v = new LinearLayout(getContext());
		LinearLayout.LayoutParams backgroundLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
		v.setLayoutParams(backgroundLayoutParams);
		v.setOrientation(LinearLayout.VERTICAL);
		v.setGravity(Gravity.CENTER);

		ImageView iv = new ImageView(getContext());
		LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		imageLayoutParams.topMargin = topPadding;
		iv.setLayoutParams(imageLayoutParams);
		iv.setBackgroundResource(imageBackgroundResourceId);
		v.addView(iv);

		TextView tv = getNewTextView(text);
		v.addView(tv);

		return v;
	}

	private LinearLayout getNewView(int textResourceId, int imageBackgroundResourceId){
		return getNewView(getContext().getString(textResourceId), imageBackgroundResourceId);
	}

	public void addTab(int textResourceId, int imageBackgroundResourceId, int colorResourceId){

		textResourceIds.add(textResourceId);
		imageBackgroundResourceIds.add(imageBackgroundResourceId);
		
		// Weight 1 in both rows gives every tab the same width, so background and foreground
		// columns line up.
		LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);

		View buttonBackgroundView  = new View(getContext());
		buttonBackgroundView.setLayoutParams(childParams);
		buttonBackgroundView.setBackgroundResource(colorResourceId);
		buttonBackgroundView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				boolean canChange = true;
				// The index is looked up at click time from the view's position in the background
				// row.
				int index = backgroundLayout.indexOfChild(v);
				if(listener != null){
					canChange = listener.onTabClicked(v, index);
				}
				// A listener returning false keeps the current tab.
				if(canChange){
					activeIndex = index;
					refreshBorders();
				}
			}
		});
		backgroundLayout.addView(buttonBackgroundView);

		LinearLayout foregroundView = getNewView(textResourceId, imageBackgroundResourceId);
		foregroundLayout.addView(foregroundView);
		
		tabbarHeight = getMaxInnerViewHeight() + borderWidth; // TODO: test if this works!?
		LayoutParams backgroundLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, tabbarHeight);
		backgroundLayout.setLayoutParams(backgroundLayoutParams);

		// The previously last tab gains its right border now that it has a neighbour.
		refreshBorders();
	}

	private void refreshBorders(){
		int cpt = backgroundLayout.getChildCount();
		
		for(int i=0; i<cpt; i++){
			View view = backgroundLayout.getChildAt(i);
			boolean displayFirstBorder = i == 0;
			boolean displayLastBorder = i == cpt-1;
			boolean displayBottomBorder = false;
			if(activeIndex != null){
				if(i == activeIndex) displayBottomBorder = true;
			}
			
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)view.getLayoutParams();
			// Example with 3 tabs, borderWidth 2 and activeIndex 1: tab 0 gets margins (0,0,2,2),
			// tab 1 (2,0,2,0), tab 2 (2,0,0,2); neighbouring tabs sit 4 px apart, and only the
			// active one reaches the bottom edge.
			layoutParams.setMargins(displayFirstBorder ? 0 : borderWidth, 0, displayLastBorder ? 0 : borderWidth, displayBottomBorder ? 0 : borderWidth);
			view.setLayoutParams(layoutParams);
		}
	}

	/**
	 * An index with no tab leaves every bottom border on.
	 */
	public void setActiveIndex(int activeIndex){
		this.activeIndex = activeIndex;
		refreshBorders();
	}
	
	public void setOnTabClickListener(OnTabClickListener listener){
		this.listener  = listener;
	}

	public void setTextColor(int color){
		this.textColor = color;
		// Only existing labels are updated here; later tabs pick textColor up in getNewTextView.
		for(int i=0; i<foregroundLayout.getChildCount(); i++){
			LinearLayout tmpLayout = (LinearLayout)foregroundLayout.getChildAt(i);
			((TextView)tmpLayout.getChildAt(1)).setTextColor(textColor);
		}
	}
}
