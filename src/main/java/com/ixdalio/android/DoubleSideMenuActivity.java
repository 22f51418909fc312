/*
 * Builds a base activity that can wrap a subclass's content in a DoubleSlideHolder: a left
 * ListView drawer, an optional right one, and a title bar with a menu button on each side. It also
 * offers shared helpers for a progress dialog, toasts, alerts, store links and a rating prompt,
 * all posted to a Handler created in onCreate. setWrapContentView, setMaxDrawerWidth and
 * setOnSlideListener are read only when setContentView builds the layout, so they must be called
 * before it. The menu, title and toggle methods use the views that setContentView creates in wrap
 * mode.
 */
package com.ixdalio.android;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.menu.MenuListAdapter;
import com.ixdalio.android.menu.MenuListItem;
import com.ixdalio.android.util.AppUtil;
import com.ixdalio.android.util.ViewUtil;
import com.ixdalio.meteocommon.R;

import java.util.List;

/**
 * Subclasses supply the per-store menu item lists and the other abstract hooks; every
 * setContentView overload ends in the four-argument one, which decides whether to wrap.
 */
public abstract class DoubleSideMenuActivity extends FragmentActivity {
	private static final boolean LOG = false;

	private static final String TAG = "DoubleSideMenuActivity";

	/**
	 * Both lists are created only in wrap mode, and rightMenuList only when hasRightMenu is true,
	 * so it stays null in an activity built without a right menu.
	 */
	private ListView leftMenuList;
	private ListView rightMenuList;
	
	private ImageView leftMenuButton;
	private ImageView rightMenuButton;
	private LinearLayout titleLayout;
	private View titleView;
	/**
	 * Null when the content is not wrapped. isOpened, onKeyDown and setTitle check for that;
	 * toggleLeft, toggleRight, close, showApp, rate and showUrl expect wrap mode.
	 */
	private DoubleSlideHolder doubleSlideHolder;

	/**
	 * An Integer, so null means no id has been set; setTitle in wrap mode throws until one is.
	 */
	private Integer textViewResourceId;
	private boolean wrapContentView = false;

	private boolean hasRightMenu = true;
	
	/**
	 * -1 means no cap; only a positive value limits the drawer width.
	 */
	private int maxDrawerWidth = -1;

	protected Handler mHandler;
	protected Toast mToast;
	
	private DoubleSlideHolder.OnSlideListener onSlideListener;

    private Dialog mProgressDial;
    /**
     * Holds the last requested state, not whether the dialog window is actually showing.
     */
    private volatile boolean mShowProgressDial;
    
    @SuppressLint("ShowToast")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each helper is created only if still null, so onCreate can run more than once without
		// replacing them.
		if (mHandler == null) {
			mHandler = new Handler();
		}
		if (mProgressDial == null) {
			mProgressDial = new ProgressBarDialog(this);
		}
		if (mToast == null) {
	        // One Toast is reused, so showToast replaces its text instead of queuing a new toast
	        // each time.
	        mToast = Toast.makeText(this, "", Toast.LENGTH_LONG);
		}
    }

    @Override
    protected void onDestroy() {
        // Posts a dismiss first; when finishing, the handler and dialog are then dropped, after
        // which setShowProgressDialog and showAlert only log a warning.
        setShowProgressDialog(false);

        if (isFinishing()) {
            mProgressDial = null;
            mHandler = null;
		}
		super.onDestroy();
	}
	
	@Override
	public void setContentView(int layoutResID) {
		// Inflates with no root and passes the view on, so layout resources also go through the
		// wrap decision.
		View v = getLayoutInflater().inflate(layoutResID, null, false);
		setContentView(v);
	}
	
	@Override
	public void setContentView(View view) {
		setContentView(view, null);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		// The wrap mode in effect at this call is the one used; changing it later does not rebuild
		// the layout.
		setContentView(view, params, wrapContentView);
	}

	/**
	 * When wrap is true, builds a vertical layout of title bar and content, puts it in a new
	 * DoubleSlideHolder with the drawers, and sets the holder as the window content. Otherwise it
	 * sets the view directly and clears the holder.
	 */
	public void setContentView(View view, ViewGroup.LayoutParams params, boolean wrap) {
		if (wrap) {
			doubleSlideHolder = new DoubleSlideHolder(this);
			doubleSlideHolder.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// The holder is disabled and touch interception and redraw during slide are switched
			// off before the menus and main view are attached.
			doubleSlideHolder.setEnabled(false);
			doubleSlideHolder.setAllowInterceptTouch(false);
			doubleSlideHolder.setRedrawDuringSlide(false);
	
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			
			int width = metrics.widthPixels;
			int menuButtonDim = ViewUtil.getResourceDimension(getResources(), R.dimen.menu_button);
			// Drawer width is the screen width minus one menu button, capped by maxDrawerWidth.
			// For example, 1080 px with a 144 px button gives 936; a cap of 800 gives 800.
			int drawerWidth = width - menuButtonDim;
			if (maxDrawerWidth > 0) {
				if (drawerWidth > maxDrawerWidth) {
					drawerWidth = maxDrawerWidth;
				}
			}
			
			leftMenuList = new ListView(this);
			leftMenuList.setLayoutParams(new ViewGroup.LayoutParams(drawerWidth, ViewGroup.LayoutParams.MATCH_PARENT));
			
			LinearLayout mainLayout = new LinearLayout(this);
			mainLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			
	        mainLayout.setBackgroundColor(getResources().getColor(R.color.title_background));
	        mainLayout.setOrientation(LinearLayout.VERTICAL);
	
	        titleLayout = new LinearLayout(this);
	        // The title bar is exactly one menu button high, and each button is that size wide, so
	        // the buttons are square.
	        titleLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, menuButtonDim));
	        titleLayout.setOrientation(LinearLayout.HORIZONTAL);
	
	        leftMenuButton = new ImageView(this);
			leftMenuButton.setLayoutParams(new ViewGroup.LayoutParams(menuButtonDim, ViewGroup.LayoutParams.MATCH_PARENT));
			leftMenuButton.setBackgroundResource(R.drawable.btmenu);
			leftMenuButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onClickOnLeftMenuButton(v);
				}
			});
			
			titleView = new View(this);
			// Weight 1 lets the title view fill the space between the two buttons.
			titleView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
			
			titleLayout.addView(leftMenuButton);
			titleLayout.addView(titleView);

			rightMenuButton = new ImageView(this);
			rightMenuButton.setLayoutParams(new ViewGroup.LayoutParams(menuButtonDim, ViewGroup.LayoutParams.MATCH_PARENT));
			rightMenuButton.setBackgroundResource(R.drawable.btmenu);
			rightMenuButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onClickOnRightMenuButton(v);
				}
			});
			
			titleLayout.addView(rightMenuButton);
			
			// The right button is still added but hidden, so titleLayout always holds three
			// children and the title view keeps the middle slot.
			if (!hasRightMenu) {
				rightMenuButton.setVisibility(View.GONE);
			}
	
	    	mainLayout.addView(titleLayout);
			if (params == null) {
				mainLayout.addView(view);
			} else {
				mainLayout.addView(view, params);
			}

			doubleSlideHolder.setLeftMenu(leftMenuList);
			if (hasRightMenu) {
				rightMenuList = new ListView(this);
				rightMenuList.setLayoutParams(new ViewGroup.LayoutParams(drawerWidth, ViewGroup.LayoutParams.MATCH_PARENT));
	
				doubleSlideHolder.setRightMenu(rightMenuList);
			}

			doubleSlideHolder.setMainView(mainLayout);
	
			// The listener is applied only here, so setting it after setContentView does not reach
			// the current holder.
			if (onSlideListener != null) {
				doubleSlideHolder.setOnSlideListener(onSlideListener);
			}
			
			super.setContentView(doubleSlideHolder);
		} else {
			// Without a holder, isOpened returns false and onKeyDown passes Back and Menu on to
			// the superclass.
			doubleSlideHolder = null;
			if (params == null) {
				super.setContentView(view);
			} else {
				super.setContentView(view, params);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// Back is consumed only when a drawer is open and closes it. Menu toggles the left drawer
		// whenever the content is wrapped. All other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && doubleSlideHolder != null && doubleSlideHolder.isOpened()) {
			close();
		} else if (keyCode == KeyEvent.KEYCODE_MENU && doubleSlideHolder != null) {
			toggleLeft();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	public void setMaxDrawerWidth(int maxDrawerWidth) {
		this.maxDrawerWidth = maxDrawerWidth;
	}

	/**
	 * The width is a fraction of the screen width in pixels; 1080 px at 0.8 gives a cap of 864.
	 */
	public void setMaxDrawerWidth(float percent) {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		int width = metrics.widthPixels;
		this.maxDrawerWidth = Math.round(width * percent);
	}


	/**
	 * The right menu follows the same flag, so turning wrapping on also enables the right drawer.
	 */
	public void setWrapContentView(boolean activate) {
		this.wrapContentView = activate;
		this.hasRightMenu = activate;
	}

	public void setWrapContentView(boolean activate, boolean hasRightMenu) {
		this.wrapContentView = activate;
		this.hasRightMenu = hasRightMenu;
	}
	
	public void setOnSlideListener(DoubleSlideHolder.OnSlideListener onSlideListener) {
		this.onSlideListener = onSlideListener;
	}

	/**
	 * Needs wrap mode. Each adapter item must be a MenuListItem that handles its own click, and
	 * its long-click result tells the list whether the event was consumed.
	 */
	public void setLeftSideMenu(final ListAdapter adapter) {
		leftMenuList.setAdapter(adapter);
		leftMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MenuListItem menuItem = (MenuListItem) adapter.getItem(position);
				menuItem.onItemClick(parent, view, position, id);
			}
		});
		leftMenuList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				MenuListItem menuItem = (MenuListItem) adapter.getItem(position);
				return menuItem.onItemLongClick(parent, view, position, id);
			}
		});
	}

	/**
	 * Same as setLeftSideMenu, but needs the right list to exist, which means hasRightMenu was
	 * true when the layout was built.
	 */
	public void setRightSideMenu(final ListAdapter adapter) {
		rightMenuList.setAdapter(adapter);
		rightMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MenuListItem menuItem = (MenuListItem) adapter.getItem(position);
				menuItem.onItemClick(parent, view, position, id);
			}
		});
		rightMenuList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				MenuListItem menuItem = (MenuListItem) adapter.getItem(position);
				return menuItem.onItemLongClick(parent, view, position, id);
			}
		});
	}
	
	public void onClickOnLeftMenuButton(View view) {
		toggleLeft();
	}
	
	/**
	 * If either drawer is open, the first press closes it rather than switching sides. Before
	 * opening, the list's scroll offset is reset to the top.
	 */
	public void toggleLeft() {
		if (doubleSlideHolder.isOpened()) {
			doubleSlideHolder.close();
		} else {
			if (!doubleSlideHolder.isLeftOpened()) {
				leftMenuList.scrollTo(0, 0);
			}
			doubleSlideHolder.toggleLeft();
		}
	}

	public void onClickOnRightMenuButton(View view) {
		toggleRight();
	}
	
	public void toggleRight() {
		if (doubleSlideHolder.isOpened()) {
			doubleSlideHolder.close();
		} else {
			if (!doubleSlideHolder.isRightOpened()) {
				rightMenuList.scrollTo(0, 0);
			}
			doubleSlideHolder.toggleRight();
		}
	}
	
	public ListAdapter getLeftMenuAdapter() {
		return leftMenuList == null ? null : leftMenuList.getAdapter();
	}

	public ListAdapter getRightMenuAdapter() {
		return rightMenuList == null ? null : rightMenuList.getAdapter();
	}
	
	public ListView getLeftMenuListView() {
		return leftMenuList;
	}

	public ListView getRightMenuListView() {
		return rightMenuList;
	}
	
	public DoubleSlideHolder getSlideHolder() {
		return doubleSlideHolder;
	}
	
	public boolean isOpened() {
		// Safe to call in either mode; without a holder, nothing counts as open.
		return doubleSlideHolder == null ? false : doubleSlideHolder.isOpened();
	}

	public boolean isClosed() {
		return !isOpened();
	}
	
	/**
	 * Returns true only when a drawer was open and got closed, hiding the soft keyboard before it
	 * slides away.
	 */
	public boolean close() {
		boolean ret;
		if (doubleSlideHolder.isOpened()) {
			hideKeyboard();
			doubleSlideHolder.close();
			ret = true;
		} else {
			ret = false;
		}
		return ret;
	}

	public void setTitleViewResourceId(int textViewResourceId) {
		this.textViewResourceId = textViewResourceId;
	}

	public void setTitleView(View view) {
		// Finds the current title view's slot; with the default bar [left button, title, right
		// button], the index is 1.
		int index = titleLayout.indexOfChild(titleView);
		
		LinearLayout parent = (LinearLayout) view.getParent();
		// If the new view sits in another parent, it is detached first, and the index is read
		// again because removing it from titleLayout itself can shift the slot. The parent must be
		// a LinearLayout for the cast.
		if (parent != null && view != titleView) {
			parent.removeView(view);
			index = titleLayout.indexOfChild(titleView);
		}
		if (index >= 0) {
			titleLayout.removeViewAt(index);
		}

		titleView = view;
		// The new view goes into the old slot; if the old title view was not in the bar, the index
		// is -1 and the view is appended at the end.
		titleLayout.addView(titleView, index);
	}

	public void setTitleView(View view, int textViewResourceId) {
		setTitleViewResourceId(textViewResourceId);
		setTitleView(view);
	}
	
	@Override
	public void setTitle(CharSequence title) {
		// Unwrapped, this sets the normal window title. Wrapped, it writes into the TextView found
		// by id inside the current title view.
		if (doubleSlideHolder == null) {
			super.setTitle(title);
		} else {
			if (textViewResourceId == null) {
				throw new IllegalStateException("You must call setTitleViewResourceId(int textViewResourceId) or setTitleView(View view, int textViewResourceId) before calling setTitle");
			}
			TextView textView = (TextView) titleView.findViewById(textViewResourceId);
			textView.setText(title);
		}
	}
		
	public void setLeftMenuButtonBackgroundResource(int resId) {
		leftMenuButton.setBackgroundResource(resId);
	}
	
	public void setRightMenuButtonBackgroundResource(int resId) {
		rightMenuButton.setBackgroundResource(resId);
	}

	/**
	 * Replaces the toggle behaviour and makes the button visible even when the activity was built
	 * without a right menu.
	 */
	public void setRightMenuButtonBackgroundResource(int resId, View.OnClickListener listener) {
		rightMenuButton.setBackgroundResource(resId);
		rightMenuButton.setOnClickListener(listener);
		rightMenuButton.setVisibility(View.VISIBLE);
	}

	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the window token of the content root, so it works whatever view currently has
		// focus.
		imm.hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(), 0);
	}
	
	public Dialog getProgressDialog() {
		return mProgressDial;
	}
    
    /**
     * Showing and dismissing are posted to mHandler, so callers on any thread get the change on
     * the handler's thread. An IllegalArgumentException from dismiss is printed and ignored. The
     * flag is updated even when nothing could be posted.
     */
    public synchronized void setShowProgressDialog(boolean show) {
    	Runnable action;
    	if (show) {
        	action = new Runnable() {
    			public void run() {
    				if (mProgressDial != null) {
    					mProgressDial.show();
    				}
    			}
    		};
    	} else {
    		action = new Runnable() {
    			public void run() {
    				if (mProgressDial != null) {
        				try {
        					mProgressDial.dismiss();
        				}
        				catch (IllegalArgumentException e) {
        					e.printStackTrace();
        				}
    				}
    			}
    		};
    	}
    	
		if (mHandler == null) {
			Log.w("IDMOBILE", "DoubleSideMenuActivity.setShowProgressDialog: handler is null");
		}
		else {
			mHandler.post(action);
		}

    	mShowProgressDial = show;
    }
    
    public synchronized boolean isProgressDialVisible() {
    	return mShowProgressDial;
    }
    	    
    /**
     * Any store value that is not the Amazon or Samsung constant falls back to the Google list.
     */
    public final List<MenuListItem> getLocalizedMenuItems(int store) {
    	List<MenuListItem> menuItems;
    	
    	switch (store) {
    		case AppUtil.AMAZON_STORE:
    			menuItems = getAmazonMenuItems();
    			break;
    		case AppUtil.SAMSUNG_STORE:
    			menuItems = getSamsungMenuItems();
    			break;
    		default:
    			menuItems = getGoogleMenuItems();
    	}

    	return menuItems;
    }

    protected Intent getAppIntent(int store, String appPackage) {
    	return AppUtil.getAppIntent(store, appPackage);
    }

    /**
     * Closes the drawer before leaving and records a "show-app" analytics event with the package
     * name.
     */
    public void showApp(int store, String appPackage) {
    	Intent i = getAppIntent(store, appPackage);
    	getSlideHolder().close();
		startActivity(i);
		
		Analytics.getInstance(this).onEvent("show-app", appPackage);
    }
    
    public void showToast(final String mess) {
		// Needs mHandler and mToast from onCreate; after a finishing onDestroy, mHandler is null.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
		        mToast.setText(mess);
		        mToast.show();
			}
		});
	}
	
	public void showAlert(int title, int mess, Runnable onDismiss) {
		showAlert(getString(title), getString(mess), onDismiss);
	}
	
	public void showAlert(final String title, final String mess, final Runnable onDismiss) {
		// The progress dialog is hidden first so the alert does not appear under it.
		setShowProgressDialog(false);
		
    	Runnable r = new Runnable() {
    		public void run() {
    			AlertDialog ad = new AlertDialog.Builder(DoubleSideMenuActivity.this)
    			.setTitle(title)
    			.setIcon(R.drawable.icon)
    			.setMessage(mess)
    			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int whichButton) {
    					// onDismiss runs only from the OK button; dismissing the alert with Back
    					// does not call it.
    					if (onDismiss != null) {
    						onDismiss.run();
    					}
    				}
    			})
    			.create();
    	        
    			ad.show();
    		}
    	};

    	if (mHandler == null) {
    		Log.w("IDMOBILE", "DoubleSideMenuActivity.showAlert: handler is null");
    	}
    	else {
    		mHandler.post(r);
		}
	}
	
	/**
	 * Finishes the activity after OK when finish is true; otherwise OK just closes the alert.
	 */
	public void showAlert(String title, String mess, final boolean finish) {
		showAlert(title, mess, new Runnable() {
			@Override
			public void run() {
				if (finish) {
					finish();
				}
			}
		});
	}
	
	/**
	 * Opens the store page of this application so the user can rate it
	 */
	public void rate(int store, String origin) {
		RatingDao ratingDao = new RatingDao(this);
		// The rating prompt is not shown again once the user leaves for the store page.
		ratingDao.saveRatingCount(RatingDao.RATING_NOMORE);

    	Intent i = getAppIntent(store, getPackageName());
    	// Like showApp, but points the store intent at this app's own package.
    	getSlideHolder().close();
		startActivity(i);

		Analytics.getInstance(this).onEvent("rate", origin);
	}
	
	public void showUrl(String url) {
		Intent i = AppUtil.getUrlIntent(url);
		getSlideHolder().close();
		startActivity(i);
		
		Analytics.getInstance(this).onEvent("show-url", url);
	}

	public void showRateDial(final int store) {
		// The RatingDao is created on the calling thread, while the dialog is built and shown
		// later on the handler's thread.
		final RatingDao ratingDao = new RatingDao(this);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				AlertDialog ad = new AlertDialog.Builder(DoubleSideMenuActivity.this)
    			.setTitle(R.string.rating_title)
    			.setIcon(R.drawable.icon)
    			.setMessage(R.string.rating_text)
    			.setPositiveButton(R.string.rating_accept, new DialogInterface.OnClickListener() {
    				// Accept and Cancel store RATING_NOMORE. Later and dismissing with Back store RATING_LATER.
    				public void onClick(DialogInterface dialog, int whichButton) {
    					ratingDao.saveRatingCount(RatingDao.RATING_NOMORE);
    					
    					try {
    						// Any exception from rate, such as a failed activity start, is
    						// swallowed; RATING_NOMORE has already been saved above.
    						rate(store, "dialog");
    					} catch (Exception e) {
    						//nothing to do here
    					}
    				}
    			})
    			.setNeutralButton(R.string.rating_later, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ratingDao.saveRatingCount(RatingDao.RATING_LATER);
					}
					
				})
				.setNegativeButton(R.string.rating_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ratingDao.saveRatingCount(RatingDao.RATING_NOMORE);
					}
					
				})
    			.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						ratingDao.saveRatingCount(RatingDao.RATING_LATER);
					}
				})
    			.create();
				ad.show();
			}
		});
	}
	
	/**
	 * Return the menu items for each store, as chosen by getLocalizedMenuItems.
	 */
	public abstract List<MenuListItem> getGoogleMenuItems();
	public abstract List<MenuListItem> getAmazonMenuItems();
	public abstract List<MenuListItem> getSamsungMenuItems(); 
	public abstract void notifyAction(); 
	public abstract boolean onCancelProgressDialog(); 
	public abstract void showHelpDialog(int resId); 

	/**
	 * Both adapters, when present, must be MenuListAdapter instances, because they are cast before
	 * removeADS is called on each one.
	 */
	public void removeADS() {
		if (getLeftMenuAdapter() != null) {
			((MenuListAdapter)getLeftMenuAdapter()).removeADS();
		}
		if (getRightMenuAdapter() != null) {
			((MenuListAdapter)getRightMenuAdapter()).removeADS();
		}
	}
	
}
