/*
 * Extends WebView so that http and https links load inside the view, while any other scheme is
 * handed to the system with an ACTION_VIEW intent. It mirrors page loading on an optional progress
 * indicator: an Activity's window progress, a ProgressBar or a Dialog, and showProgress,
 * setProgress, isProgressShowing and dismissProgress branch on that type. The web client shows the
 * indicator when a link is followed or a page starts. The chrome client feeds it progress values
 * while it reports showing, and onPageFinished hides it unless a redirect is pending.
 */
package com.ixdalio.android.widget;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AndroidRuntimeException;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

public class SimpleWebView extends WebView {
	
	private static final String TAG = "IDMOBILE";
	private static final boolean LOG = false;
	
	/**
	 * This is null, any Activity, a ProgressBar (exact class) or any Dialog. setProgressView
	 * rejects every other type with IllegalStateException, including subclasses of ProgressBar
	 * that are not Dialogs.
	 */
	private Object progressView;
	private int maxProgress = 100;
	
	/**
	 * True from a followed link or a page start until a finish that is not marked as a redirect.
	 */
	boolean loading = false;
	/**
	 * Set by stopLoading, including through a cancelled Dialog, and reset at the next page start.
	 */
	private boolean interrupted = false;

	public SimpleWebView(Context context) {
		super(context);
		init();
	}

	public SimpleWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SimpleWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init(){
		getSettings().setJavaScriptEnabled(true);
		getSettings().setBuiltInZoomControls(true);
		this.setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
		getSettings().setSupportZoom(true);
		getSettings().setBuiltInZoomControls(true);
		
		setWebChromeClient(new SimpleChromeClient());
		setWebViewClient(new WebViewClient() {  
			
			// Marks that a new http(s) load began while another was in progress, so the finish of
			// the abandoned page keeps the indicator up.
			boolean redirect = false;

			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				Uri u = Uri.parse(url);
				String scheme = u.getScheme();

				// Returning true below stops the WebView's own navigation in both branches; web
				// URLs are reloaded explicitly with loadUrl.
				if ( scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))
				{
					if(loading){
						redirect = true;
					}
					loading = true;

					if(!isProgressShowing()){
						showProgress();
					}
					view.loadUrl(url);
				}
				else
				{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					try {
						getContext().startActivity(intent);
					} catch (ActivityNotFoundException e) {
						// No installed app handles this scheme.
					}
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				loading = true;
				interrupted = false;
				if(!isProgressShowing()){
					showProgress();
				}
			}

			public void onPageFinished(WebView view, String url) {
				// Trace: with redirect set, loading stays true and the flag is cleared, so this
				// finish changes nothing else; the next finish without redirect clears loading and
				// dismisses the indicator.
				if(!redirect){
					loading = false;
				}
				if(loading || redirect) {
					redirect = false;
				} else {
					if(isProgressShowing()){
						dismissProgress();
					}
				}
			}
		});		
	}
	
	public boolean isLoading(){
		return loading;
	}

	@Override
	public void stopLoading(){
		interrupted = true;
		super.stopLoading();
	}

	public boolean isInterrupted(){
		return interrupted;
	}
	
	public void showProgress(){
		// An Activity needs no show step; setProgress turns its window progress on.
		if(progressView == null || progressView instanceof Activity){
			// Do nothing
		} else if ( progressView.getClass() == ProgressBar.class){
			((ProgressBar)progressView).setVisibility(View.VISIBLE);
		} else if(progressView instanceof Dialog){
			((Dialog)progressView).show();
		} else throw new IllegalStateException("Unsupported class for progressView: " + progressView.getClass().getName());
	}
	
	public void setMaxProgress(int max){
		this.maxProgress = max;
	}

	public boolean isProgressShowing(){
		boolean result = false;
		if(progressView == null){
		} else if(progressView instanceof Activity){
			// An Activity always counts as showing, so every progress change is forwarded to it.
			result = true;
		} else if(progressView.getClass() == ProgressBar.class){
			result = ((ProgressBar)progressView).isShown();
		} else if(progressView instanceof Dialog){
			result = ((Dialog)progressView).isShowing();
		} else throw new IllegalStateException("Unsupported class for progressView: " + progressView.getClass().getName());		
		return result;
	}

	public void setProgressView(Object progressView) {
		this.progressView = progressView;
		// A Dialog is made cancelable so that backing out of it calls stopLoading and marks the
		// load interrupted.
		if(progressView != null && !(progressView instanceof Activity) && progressView.getClass() != ProgressBar.class){

			if(progressView instanceof Dialog){
				((Dialog)progressView).setCancelable(true);
				((Dialog)progressView).setOnCancelListener(new Dialog.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						stopLoading();
					}
				});
			} else {
				throw new IllegalStateException("Unsupported class for progressView: " + progressView.getClass().getName());
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void setProgress(int progress){
		// Values are scaled by maxProgress: WebView reports 0 to 100, so with the default 100 a
		// report of 50 becomes 5000 and 100 becomes 10000, the top of Activity's progress range.
		// Only an exact ProgressDialog receives the value; other Dialogs are left as they are.
		if(progressView == null){
			// Do nothing
		} else if ( progressView instanceof Activity){
			((Activity)progressView).setProgress(maxProgress*progress);
			try {
				((Activity)progressView).getWindow().requestFeature(Window.FEATURE_PROGRESS);
			} catch (AndroidRuntimeException e) {
				// Features can only be requested before the content is set.
			}
			((Activity)progressView).getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
		} else if ( progressView.getClass() == ProgressBar.class){
			((ProgressBar)progressView).setProgress(maxProgress*progress);
		} else if ( progressView.getClass() == ProgressDialog.class){
			((ProgressDialog)progressView).setProgress(maxProgress*progress);
		}
	}
	
	private void dismissProgress(){
		if(progressView == null){
		} else if(progressView instanceof Activity){
			((Activity)progressView).getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_OFF);
		} else if(progressView.getClass() == ProgressBar.class){
			((ProgressBar)progressView).setVisibility(View.GONE);
		} else if(progressView instanceof Dialog){
			((Dialog)progressView).dismiss();
		} else throw new IllegalStateException("Unsupported class for progressView: " + progressView.getClass().getName());		
	}
	
	private class SimpleChromeClient extends WebChromeClient {

		public SimpleChromeClient(){
			super();
		}
		
		/**
		 * Progress is only pushed while the indicator reports showing.
		 */
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if(isProgressShowing()){
				setProgress(newProgress);
			}
		}
		
	}
	
}
