/*
 * View-tree and pixel helpers: searching and logging a view hierarchy, generating view ids, and
 * converting between dp and px. logViewHierarchy keeps its depth and child index in static fields,
 * which each call sets and restores on its way out. All dp and px conversions go through
 * getPxByDpRatio.
 */
package com.ixdalio.android.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.concurrent.atomic.AtomicInteger;

public class ViewUtil {
	
	private static int hierarchyLevel = 0;
	private static int childIndex = 0;

	public static View getFirstViewOfClass(View view, Class viewClass) {
		Log.v("ViewUtil", "getFirstViewOfClass: root=" + view + " viewClass=" + viewClass);
		// Only the exact class matches; an instance of a subclass of viewClass is not returned.
		if ( view.getClass() == viewClass ) {
			Log.w("ViewUtil", "getFirstViewOfClass: returns " + view);
			return view;
		} else {
			ViewGroup viewGroup;
			try {
				// A leaf view that is not a ViewGroup and does not match ends this branch with
				// null and a printed stack trace.
				viewGroup = (ViewGroup)view;
			} catch (ClassCastException e) {
				e.printStackTrace();
				return null;
			}
			int childCount = viewGroup.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View childView = viewGroup.getChildAt(i);
				View v = getFirstViewOfClass(childView, viewClass);
				if ( v != null ) {
					return v;
				}
			}
		}
		return null;
	}

    public static void logViewHierarchy(View v) {
    	// The root is at depth 1, and each level indents by two spaces.
    	hierarchyLevel++;
    	String spaces = "";
    	for (int i = 0; i < hierarchyLevel; i++) {
    		spaces += "  ";
		}
        Log.i("SAMPLEAPPS", spaces  + childIndex + "=" + v);
        try {
        	ViewGroup vg = (ViewGroup) v;
        	int countChildren = vg.getChildCount();
        	for (int i = 0; i < countChildren; i++) {
        		childIndex = i;
				logViewHierarchy(vg.getChildAt(i));
			}
        } catch (ClassCastException e) {
        }
        // Resetting the shared fields means the next top-level call starts at index 0 and depth 0.
        childIndex = 0;
    	hierarchyLevel--;
    }
	
	
	
	
	private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    /**
     * Generates a view id in the range 1..0x00FFFFFF.
     *
     * @return a generated ID value
     */
    public static int generateViewId() {
        for (;;) {
            // Compare-and-set loop: if another thread has moved the counter in the meantime, it
            // retries with the fresh value; after 0x00FFFFFF the next id is 1 again.
            final int result = sNextGeneratedId.get();
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }
    
    public static int getResourceDimension(final Resources resources, final int dimens) {
    	final float dp = resources.getDimension(dimens);
    	// The dimension is truncated to int before it is converted through getPxForDp.
    	return getPxForDp(resources, (int)dp);    	
    }
    
    public static int getTextDimension(final Resources resources, final int dimens) {
    	final float dp = resources.getDimension(dimens);
    	return getPxForDp(resources, (int)dp);    	
    }
    
    /**
     * Returns the pxByDpRatio.
     * @return densityDpi / (160 * density)
     */
    public static float getPxByDpRatio(Resources resources) {
    	DisplayMetrics dm = resources.getDisplayMetrics();
    	// For example, densityDpi 480 with density 3.0 gives 480 / 480 = 1.0.
    	return dm.densityDpi / (160.0f * dm.density);
    }
	
	
	public static int getPxForDp(Resources resources, int dp) {
		final int px = Math.round(dp * getPxByDpRatio(resources));
		return px;
	}
	
	public static int getDpForPx(Resources resources, int px) {
		final int dp = Math.round(px /getPxByDpRatio(resources));
		return dp;
	}
	
	
    public static boolean isHighRes(Context context) {
    	 DisplayMetrics dm = new DisplayMetrics();
    	 WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    	 windowManager.getDefaultDisplay().getMetrics(dm);
    	 // Only the pixel height counts, so the result depends on the current orientation.
    	 return dm.heightPixels > 900;
	}

	
}
