/*
 * Base adapter for the side menus that keeps the DoubleSlideHolder and hands each click or long
 * click to the MenuListItem at that position. getItem must return MenuListItem objects, or the
 * casts in the click handlers fail.
 */
package com.ixdalio.android.menu;

import android.view.View;
import android.widget.AdapterView;

import com.ixdalio.android.AnimatedBaseAdapter;
import com.ixdalio.android.DoubleSlideHolder;

public abstract class MenuListAdapter extends AnimatedBaseAdapter {

	protected DoubleSlideHolder slideHolder;

	/**
	 * Always turns animation off by setting a zero duration, whereas the other constructor does so
	 * only when animate is false.
	 */
	protected MenuListAdapter(DoubleSlideHolder slideHolder) {
		super(slideHolder.getContext());
		this.slideHolder = slideHolder;
        setAnimationDuration(0);
	}	

	protected MenuListAdapter(DoubleSlideHolder slideHolder, boolean animate) {
		super(slideHolder.getContext());
		this.slideHolder = slideHolder;
		if (!animate) {
		    setAnimationDuration(0);
		}
	}

	public DoubleSlideHolder getSlideHolder() {
		return slideHolder;
	}
	
	public void onItemClick(AdapterView<?> adapterView, View clickedView, int position, long id) {
		MenuListItem item = (MenuListItem)getItem(position);
		item.onItemClick(adapterView, clickedView, position, id);
	}

	public boolean onItemLongClick(AdapterView<?> adapterView, View clickedView, int pos, long id) {
		MenuListItem item = (MenuListItem)getItem(pos);
		return item.onItemLongClick(adapterView, clickedView, pos, id);
	}

	/**
	 * Empty hook that subclasses can override.
	 */
	public void removeADS() {		
	}
}
