/*
 * Shows one day's chart as a web page inside a pager: each created view inflates a web view and
 * loads a URL built from the address and the day index. The progress view and its shown flag are
 * static, so every instance shares them. Constructing a new page replaces the progress view and
 * rearms the flag. Only the first view then created at position 0 receives it. The other lifecycle
 * callbacks do nothing.
 */
package com.ixdalio.meteolib.pages;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdalio.android.widget.SimpleWebView;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.util.MeteoUtil;
import com.ixdalio.meteocommon.views.Pager;
import com.ixdalio.meteolib.R;

public class AppengineChartPage implements Pager.Page {
	
	private MeteoAddress address;
	/**
	 * Static, so the most recently constructed page's progress view is the one used by all
	 * instances.
	 */
	private static Object progressView = null;
	private static boolean progressAlreadyShown = false;
	
	public AppengineChartPage(Context context, MeteoAddress address, Object progressView) {
		this.address = address;
		AppengineChartPage.progressView = progressView;
		AppengineChartPage.progressAlreadyShown = false;
	}

	@Override
	public void showPage(View view, int idxDay) {
	}

	@Override
	public void startAnimations(View view, int idxDay) {
	}

	@Override
	public void hidePage(View view, int idxDay) {
	}

	@Override
	public void stopAnimations(View view, int idxDay) {
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, int pos, int idxDay, boolean animate) {
		
		ViewGroup baseView = (ViewGroup)inflater.inflate(R.layout.charts_fragment, container, false);
		
		SimpleWebView webview = (SimpleWebView)baseView.findViewById(R.id.webview);
		webview.setBackgroundColor(Color.WHITE);
		
		// only the first page shows the shared progress view, and only once
		if (pos == 0) {
			if (!AppengineChartPage.progressAlreadyShown) {
				AppengineChartPage.progressAlreadyShown = true;
				webview.setProgressView(progressView);	
			}
		}
		
		webview.setHorizontalScrollBarEnabled(false);
		webview.setHorizontalScrollbarOverlay(true);
		// The view is cleared and scrolled to the top-left before the new chart starts loading.
		webview.clearView();
		webview.scrollTo(0, 0);
		
		// The day index selects which chart the URL points to; the context comes from the
		// container, since the constructor's context is not kept.
		webview.loadUrl(MeteoUtil.getAppengineChartsUrl(container.getContext(), address, idxDay));
		
		return baseView;
	}

	@Override
	public void onDestroyView(int pos, int idxDay) {
	}

	@Override
	public void refresh(View v, int idxDay) {
	}

}
