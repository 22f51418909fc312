package com.ixdalio.android;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Two-sided sliding drawer. The main view lies over a left and a right menu and slides aside by the
 * width of the menu that opens. Only one side is open at a time.
 */
public class DoubleSlideHolder extends FrameLayout {

	private static final int CLOSED = 0;
	private static final int LEFT = 1;
	private static final int RIGHT = 2;
	private static final int SLIDE_DURATION = 250;

	public interface OnSlideListener {
		void onSlideStart(boolean opening);
		void onSlideCompleted(boolean opening);
	}

	private View leftMenu;
	private View rightMenu;
	private View mainView;
	private int side = CLOSED;
	private boolean redrawDuringSlide = true;
	private OnSlideListener onSlideListener;
	private Animator slide;

	public DoubleSlideHolder(Context context) {
		super(context);
	}

	public void setLeftMenu(View view) {
		leftMenu = addMenu(view, Gravity.LEFT);
	}

	public void setRightMenu(View view) {
		rightMenu = addMenu(view, Gravity.RIGHT);
	}

	// Menus go below the main view whatever the call order; they stay hidden until their side opens.
	private View addMenu(View view, int gravity) {
		addView(view, 0, new LayoutParams(view.getLayoutParams().width, LayoutParams.MATCH_PARENT, gravity));
		view.setVisibility(View.INVISIBLE);
		return view;
	}

	public void setMainView(View view) {
		mainView = view;
		addView(view);
	}

	public void setOnSlideListener(OnSlideListener onSlideListener) {
		this.onSlideListener = onSlideListener;
	}

	/**
	 * Touches always reach the main view: the holder takes none of them to close a menu.
	 */
	public void setAllowInterceptTouch(boolean allow) {
	}

	/**
	 * With false, the main view is drawn from an off-screen layer while it slides.
	 */
	public void setRedrawDuringSlide(boolean redraw) {
		redrawDuringSlide = redraw;
	}

	public boolean isOpened() {
		return side != CLOSED;
	}

	public boolean isLeftOpened() {
		return side == LEFT;
	}

	public boolean isRightOpened() {
		return side == RIGHT;
	}

	public void toggleLeft() {
		slideTo(side == LEFT ? CLOSED : LEFT);
	}

	public void toggleRight() {
		slideTo(side == RIGHT ? CLOSED : RIGHT);
	}

	public void close() {
		if (isOpened()) {
			slideTo(CLOSED);
		}
	}

	private void slideTo(int target) {
		final boolean opening = target != CLOSED;
		float x = 0;
		if (target == LEFT) {
			x = leftMenu.getLayoutParams().width;
		} else if (target == RIGHT) {
			x = -rightMenu.getLayoutParams().width;
		}
		if (opening) {
			if (leftMenu != null) {
				leftMenu.setVisibility(target == LEFT ? View.VISIBLE : View.INVISIBLE);
			}
			if (rightMenu != null) {
				rightMenu.setVisibility(target == RIGHT ? View.VISIBLE : View.INVISIBLE);
			}
		}
		side = target;
		if (slide != null) {
			slide.cancel();
		}
		if (!redrawDuringSlide) {
			mainView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}
		if (onSlideListener != null) {
			onSlideListener.onSlideStart(opening);
		}
		slide = ObjectAnimator.ofFloat(mainView, "translationX", x).setDuration(SLIDE_DURATION);
		slide.addListener(new AnimatorListenerAdapter() {
			private boolean cancelled;

			@Override
			public void onAnimationCancel(Animator animation) {
				cancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (cancelled) {
					return;
				}
				slide = null;
				mainView.setLayerType(View.LAYER_TYPE_NONE, null);
				if (!opening) {
					if (leftMenu != null) {
						leftMenu.setVisibility(View.INVISIBLE);
					}
					if (rightMenu != null) {
						rightMenu.setVisibility(View.INVISIBLE);
					}
				}
				if (onSlideListener != null) {
					onSlideListener.onSlideCompleted(opening);
				}
			}
		});
		slide.start();
	}

}
