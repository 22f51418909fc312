/*
 * Wraps a list of MenuListItem rows as a list adapter whose rows can grow in on insert and shrink
 * out on removal. Two flag lists, toAdd and toRemove, run parallel to items by index, and getView
 * reads them to choose an animation for each row. Removal first only flags a row, so it keeps its
 * place in items until its shrink animation ends. Callers address rows by visible position, which
 * skips flagged rows, and the animation callbacks find their item again by identity because
 * indices can shift while they run.
 */
package com.ixdalio.android;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.ixdalio.android.menu.MenuListItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AnimatedBaseAdapter extends BaseAdapter {

	/**
	 * Rows in display order; getCount, getItem and getItemId read this list, so rows still
	 * shrinking are counted until their animation ends.
	 */
	protected List<MenuListItem> items = new ArrayList<MenuListItem>();

	/**
	 * One entry per row in items: true while the row still has to grow in.
	 */
	private List<Boolean> toAdd = new ArrayList<Boolean>();

	/**
	 * One entry per row in items: true once the row has been picked for animated removal.
	 */
	private List<Boolean> toRemove = new ArrayList<Boolean>();

	/**
	 * Length of each grow or shrink animation in milliseconds; 0 turns off animation and the flag
	 * bookkeeping in insert and removeAt.
	 */
	private int animationDuration = 100;

	/**
	 * Set by setAnimationDuration and by every call that adds, inserts or removes rows, after
	 * which the duration is fixed.
	 */
	private boolean durationSet = false;

	public AnimatedBaseAdapter(Context context) {
	}

	public AnimatedBaseAdapter(Context context, List<MenuListItem> objects) {
		init(objects);
	}

	public AnimatedBaseAdapter(Context context, MenuListItem[] objects) {
		init(objects);
	}

	/**
	 * Uses the given list itself as items, then gives each row a false flag in both lists.
	 */
	private void init(List<MenuListItem> objects) {
		items = objects;
		init(objects.size());
	}

	private void init(MenuListItem[] objects) {
		items = new ArrayList<MenuListItem>();
		for (int i = 0; i < objects.length; i++) {
			items.add(objects[i]);
		}
		init(objects.length);
	}

	/**
	 * Builds count false entries in each flag list so their indices match items.
	 */
	private void init(int count) {
		for (int i = 0; i < count; i++) {
			toAdd.add(false);
			toRemove.add(false);
		}
	}

	/**
	 * Finds the item by reference (==), not equals, and returns -1 when it is no longer in items.
	 */
	protected synchronized int getPosition(MenuListItem item) {
		int pos = -1;
		for (int i = 0; pos == -1 && i < items.size(); i++) {
			if (items.get(i) == item) {
				pos = i;
			}
		}
		return pos;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = items.get(position).getView(position, null, parent);

		// Plain rows are returned as built; animation only runs for a flagged row while the
		// duration is non-zero.
		if (animationDuration != 0
				&& (toAdd.get(position) || toRemove.get(position))) {

			// Measures at the parent's exact width with no height limit to get the row's natural
			// height, which both animations use as their full height.
			v.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			final int targetHeight = v.getMeasuredHeight();

			// Starts the row at 1 pixel high and grows it to targetHeight over the animation.
			if (toAdd.get(position)) {
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.FILL_PARENT, 1);
				v.setLayoutParams(lp);
				v.setVisibility(View.VISIBLE);
				final MenuListItem item = items.get(position);

				Animation a = new Animation() {
					@Override
					protected void applyTransformation(
							float interpolatedTime, Transformation t) {
						if (interpolatedTime == 1) {
							v.getLayoutParams().height = targetHeight;
						} else {
							// Height tracks the animation's progress: with targetHeight 80 at
							// interpolatedTime 0.5 it is 40, and a result of 0 is raised to 1.
							v.getLayoutParams().height = (int) (targetHeight * (interpolatedTime)) == 0 ? 1
									: (int) (targetHeight * (interpolatedTime));
						}
						v.requestLayout();
					}

					@Override
					public boolean willChangeBounds() {
						return true;
					}
				};
				a.setAnimationListener(new Animation.AnimationListener() {

					public void onAnimationStart(Animation animation) {
					}

					public void onAnimationRepeat(Animation animation) {
					}

					// Clears the grow flag at the item's current index, since rows may have moved
					// while the animation ran.
					public void onAnimationEnd(Animation animation) {
						int index = getPosition(item);
						if (index != -1) {
							toAdd.set(index, false);
						}
					}
				});
				a.setDuration(animationDuration);
				v.startAnimation(a);
			}

			// Shrinks the row from its measured height; at interpolatedTime 1 it is hidden with
			// GONE instead of being resized.
			if (toRemove.get(position)) {
				final int initialHeight = v.getMeasuredHeight();
				final MenuListItem item = items.get(position);

				Animation a = new Animation() {
					@Override
					protected void applyTransformation(
							float interpolatedTime, Transformation t) {
						if (interpolatedTime == 1) {
							v.setVisibility(View.GONE);
						} else {
							// Subtraction binds tighter than the ternary, so the 1-pixel floor
							// applies to the remaining height: 80 at time 0.5 gives 40.
							v.getLayoutParams().height = initialHeight
									- (int) (initialHeight * (interpolatedTime)) == 0 ? 1
									: initialHeight
											- (int) (initialHeight * (interpolatedTime));
							v.requestLayout();
						}
					}

					@Override
					public boolean willChangeBounds() {
						return true;
					}
				};
				a.setAnimationListener(new Animation.AnimationListener() {

					public void onAnimationStart(Animation animation) {
					}

					public void onAnimationRepeat(Animation animation) {
					}

					public void onAnimationEnd(Animation animation) {
						// Puts the height back before dropping the entry and its flags at the
						// item's current position.
						v.getLayoutParams().height = initialHeight;
						int index = getPosition(item);
						if (index != -1) {
							items.remove(index);
							toRemove.remove(index);
							toAdd.remove(index);
						}
						notifyDataSetChanged();
					}
				});
				a.setDuration(animationDuration);
				v.startAnimation(a);
			}
		}

		return v;
	}

	/**
	 * Throws IllegalStateException only for a different value once the duration is fixed;
	 * repeating the current value is allowed.
	 */
	public void setAnimationDuration(int milliseconds) {
		if (durationSet && animationDuration != milliseconds) {
			throw new IllegalStateException(
					"animation duration can only be changed once");
		} else {
			animationDuration = milliseconds;
			durationSet = true;
		}
	}

	/**
	 * With animation on, the new row is flagged to grow, so getView animates it on the next
	 * layout.
	 */
	public void insert(MenuListItem object, int index) {
		durationSet = true;
		if (animationDuration == 0) {
			items.add(index, object);
		} else {
			synchronized (this) {
				toAdd.add(index, true);
				toRemove.add(index, false);
				items.add(index, object);
			}
		}
		notifyDataSetChanged();
	}

	public void remove(MenuListItem object) {
		remove(object, true);
	}

	/**
	 * Looks the object up with indexOf, which compares by equals.
	 */
	public void remove(MenuListItem object, boolean isAnimated) {
		durationSet = true;
		synchronized (this) {
			removeAt(items.indexOf(object), isAnimated);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Animates only when the duration is non-zero.
	 */
	public void remove(int position) {
		if (animationDuration == 0) {
			remove(position, false);
		} else {
			remove(position, true);
		}
	}

	public void removeAll() {
		removeAll(false);
	}

	/**
	 * Counts only rows not already flagged for removal, since those are the rows removeAll still
	 * has to remove.
	 */
	public void removeAll(boolean isAnimated) {
		// remove all items one by one
		int visibleCount = items.size();
		if (animationDuration != 0) {
			for (Boolean flagged : toRemove) {
				if (flagged) {
					visibleCount--;
				}
			}
		}
		// Always removes visible position 0, which maps to the next unflagged row; with 3 rows, 1
		// already flagged, it makes 2 calls, at most 1000.
		for (int itemIndex = 0; itemIndex < visibleCount && itemIndex < 1000; itemIndex++) {
			remove(0, isAnimated);
		}
	}

	public void remove(int position, boolean isAnimated) {
		durationSet = true;
		synchronized (this) {
			removeAt(getItemIndexForVisiblePosition(position), isAnimated);
		}
		notifyDataSetChanged();
	}

	/**
	 * Removes the entry at this index in items, with its flags, or when animated only flags it.
	 */
	private void removeAt(int itemIndex, boolean isAnimated) {
		if (!isAnimated || animationDuration == 0) {
			if (animationDuration != 0) {
				toAdd.remove(itemIndex);
				toRemove.remove(itemIndex);
			}
			items.remove(itemIndex);
		} else {
			toRemove.set(itemIndex, true);
		}
	}

	/**
	 * Maps a visible position to its index in items by skipping flagged rows: with toRemove
	 * [false, true, false], visible position 1 gives index 2.
	 */
	private int getItemIndexForVisiblePosition(int visiblePosition) {
		if (animationDuration != 0) {
			int itemIndex = 0;
			int visibleIndex = 0;
			for (; visibleIndex <= visiblePosition && itemIndex < items.size(); itemIndex++) {
				if (!toRemove.get(itemIndex)) {
					if (visibleIndex == visiblePosition) {
						return itemIndex;
					}
					visibleIndex++;
				}
			}
			// Reached when there are fewer visible rows than visiblePosition + 1.
			throw new IndexOutOfBoundsException(
					"getItemIndexForVisiblePosition: visiblePosition="
							+ visiblePosition + " itemIndex=" + itemIndex
							+ " visibleIndex=" + visibleIndex);
		} else {
			return visiblePosition;
		}
	}

	/**
	 * Appends without an animation flag and does not call notifyDataSetChanged.
	 */
	public void add(MenuListItem object) {
		durationSet = true;
		synchronized (this) {
			toAdd.add(false);
			toRemove.add(false);
			items.add(object);
		}
	}

	public void add(int index, MenuListItem object) {
		durationSet = true;
		synchronized (this) {
			toAdd.add(index, false);
			toRemove.add(index, false);
			items.add(index, object);
		}
	}

	public void addAll(Collection<? extends MenuListItem> collection) {
		MenuListItem[] array = collection
				.toArray(new MenuListItem[collection.size()]);
		addAll(array);
	}

	/**
	 * Adds each row in array order through add, so no notifyDataSetChanged is sent.
	 */
	public void addAll(MenuListItem[] items) {
		durationSet = true;
		for (int i = 0; i < items.length; i++) {
			add(items[i]);
		}
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return items.get(position).getItemId();
	}

}
