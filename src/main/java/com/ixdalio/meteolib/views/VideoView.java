/*
 * Shows one video on a SurfaceView inside a centered RelativeLayout, with a MediaController laid
 * over the surface's bottom edge. The MediaPlayer is stored in and fetched from the hosting
 * MainActivity, so the context must be that activity, and the player outlives this view until
 * release() clears it. Surface callbacks attach and detach the player's display. playMovie()
 * resets or creates the player and prepares it asynchronously. Once prepared, the surface is
 * resized to the video's aspect ratio within its parent and playback starts. Touches and
 * controller actions are reported to the activity through notifyAction().
 */
package com.ixdalio.meteolib.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixdalio.android.MediaController;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.popup.OnActionListener;
import com.ixdalio.android.util.ViewUtil;
import com.ixdalio.meteolib.MainActivity;
import com.ixdalio.meteolib.R;
import com.ixdalio.meteolib.tools.VideoPlayerControl;

import java.io.IOException;

public class VideoView extends RelativeLayout {
	
	private MediaController mediaController;

	/**
	 * Adapter handed to the controller; it must wrap the current player, so playMovie() rebinds it
	 * whenever a new player is created.
	 */
	private VideoPlayerControl mediaPlayerControl;
	private SurfaceView surfaceView;
	
	/**
	 * Last source passed to playMovie(), kept even when setting the data source fails.
	 */
	private String path;

	public VideoView(Context context) {
		super(context);
		
		init();
	}
	
	private void init() {
		setGravity(Gravity.CENTER);
		setBackgroundColor(getResources().getColor(R.color.videos_background));
		
		// surface view
		surfaceView = new SurfaceView(getContext());
		// WRAP_CONTENT only until setVideoDimensionsFromParent() writes exact pixel sizes.
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		surfaceView.setLayoutParams(layoutParams);
		// The generated id lets the controller's layout rules refer to the surface.
		int surfaceViewId = ViewUtil.generateViewId();
		surfaceView.setId(surfaceViewId);
		addView(surfaceView);
		
		// media controller
		mediaController = new MediaController(getContext());
		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Aligning bottom, left and right makes the controller span the surface's width on its
		// lower edge and follow it when the surface is resized.
		layoutParams.addRule(ALIGN_BOTTOM, surfaceViewId);
		layoutParams.addRule(ALIGN_LEFT, surfaceViewId);
		layoutParams.addRule(ALIGN_RIGHT, surfaceViewId);
		mediaController.setLayoutParams(layoutParams);
		mediaController.setOnActionListener(new OnActionListener() {
			
			@Override
			public void onAction() {
				((MainActivity)getContext()).notifyAction();
			}
		});
		addView(mediaController);
		
		// surface holder
		final SurfaceHolder holder = surfaceView.getHolder();
		holder.setFormat(PixelFormat.RGBX_8888);
		holder.addCallback(new SurfaceHolder.Callback() {
			
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				// The surface the controller is anchored to is going away, so the controller is
				// hidden and its anchor dropped.
				if (mediaController != null && (mediaController.isShowing() || mediaController.isShown())) {
					mediaController.hide();
					mediaController.setAnchorView(null);
				}
				if (getPlayer() != null) {
					// Detaching stops the player from rendering into a destroyed surface;
					// surfaceCreated() and resume() attach it again.
					getPlayer().setDisplay(null);
				}
			}
			
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				// A recreated surface gets the player's output again and is refitted, because the
				// parent's size may have changed meanwhile.
				if (getPlayer() != null) {
					getPlayer().setDisplay(holder);
					setVideoDimensionsFromParent(surfaceView);
				}
			}
			
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
				if (getPlayer() != null) {
					setVideoDimensionsFromParent(surfaceView);
				}
			}
		});
		
		// A player already held by the activity is reused, so recreating this view keeps it.
		if (getPlayer() == null) {
			setPlayer(new MediaPlayer());
		}
		if (mediaPlayerControl == null) {
			mediaPlayerControl = new VideoPlayerControl();
		}
		mediaPlayerControl.setPlayer(getPlayer());
		mediaController.setMediaPlayer(mediaPlayerControl);
		
		surfaceView.setFocusable(true);
		surfaceView.setFocusableInTouchMode(true);
		surfaceView.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
            @Override
			public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN reacts, showing the controller for 5000 ms; returning false
                // leaves the touch unconsumed.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ((MainActivity) getContext()).notifyAction();
                    mediaController.show(5000);
                }
                return false;
            }
		});
	}
	
	/**
	 * Both accessors cast the context to MainActivity, which owns the player shared by every call
	 * in this class.
	 */
	private MediaPlayer getPlayer() {
		return ((MainActivity)getContext()).getPlayer();
	}
	
	private void setPlayer(MediaPlayer player) {
		((MainActivity)getContext()).setPlayer(player);
	}
	
	/**
	 * Letterboxes the surface inside its parent by fitting the side where the video is relatively
	 * wider and deriving the other side from the video ratio. For a 1000x500 parent (ratio 2.0)
	 * and a 1280x720 video (about 1.778), width is (int)(500*1.778)=888 and height is 500. For a
	 * 600x800 parent (0.75), width is 600 and height is (int)(600/1.778)=337. Nothing changes
	 * until both parent and video report positive sizes.
	 */
	private void setVideoDimensionsFromParent(final SurfaceView surfaceView) {
		View parent = (View)surfaceView.getParent();
		if (parent != null) {
			// width and height of the enclosing container
			int containerWidth = parent.getWidth(), containerHeight = parent.getHeight();
			
			if (containerWidth > 0 && containerHeight > 0) {
				// width and height ratio of the container
				float containerRatio = (float)containerWidth / containerHeight;
				
				// width and height ratio of the video
				int videoWidth = getPlayer().getVideoWidth(), videoHeight = getPlayer().getVideoHeight();
				if (videoWidth > 0 && videoHeight > 0) {
					float videoRatio = (float)videoWidth / videoHeight;
					
					// width and height of the adjusted surface view
					int width, height;
					
					if (containerRatio < videoRatio) {
						// video is wider than the container, fit the container width
						width = containerWidth;
					} else {
						// otherwise derive the width from the container height
						width = (int)(containerHeight * videoRatio);
					}
					
					// With equal ratios neither strict comparison holds, so both sides are derived
					// from the video ratio, giving about the container size.
					if (containerRatio > videoRatio) {
						// container is wider than the video, fit the container height
						height = containerHeight;
					} else {
						// otherwise derive the height from the container width
						height = (int)(containerWidth / videoRatio);
					}
					
					ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
					// Layout, anchor and the delayed show are applied only when the size changes,
					// so later surfaceChanged calls with the same size do nothing.
					if (lp.width != width || lp.height != height) {
						lp.width = width;
						lp.height = height;
						surfaceView.setLayoutParams(lp);
						
						// allow the surface being clicked
						surfaceView.setClickable(true);
						
						// define anchor view so the media controller knows how to fit on the surface view
						mediaController.setAnchorView(surfaceView);
						
						// show the controller shortly after the resize
						new Handler().postDelayed(new Runnable() {
        
        					@Override    
        					public void run() {
								// Posted 50 ms after the resize on the calling thread's handler,
								// then visible for 2000 ms.
								mediaController.show(2000);
							}
						}, 50);
					}
				}
			}
		}
	}
	
	/**
	 * Checks for null, unlike stop() and release(), which need a player held by the activity.
	 */
	public boolean isPlaying() {
		return getPlayer() == null ? false : getPlayer().isPlaying();
	}
	
	public void stop() {
		getPlayer().stop();
	}
	
	/**
	 * Stops, resets and frees the player and clears the activity's reference; the next playMovie()
	 * then creates a fresh player and rebinds the control.
	 */
	public void release() {
		getPlayer().stop();
		getPlayer().reset();
		getPlayer().release();
		setPlayer(null);
	}
	
	public String getMovie() {
		return path;
	}

	/**
	 * Each call reuses the current player or creates one, and installs new listeners. Errors from
	 * setDataSource are logged and sent to Analytics, and prepareAsync is then skipped.
	 */
	public void playMovie(String path) {
		this.path = path;
		
		
		MediaPlayer player = getPlayer();
		// After release() the activity holds null, so a new player is made. Otherwise reset()
		// returns the existing player to the idle state that setDataSource() requires.
		if (player == null) {
			setPlayer(new MediaPlayer());
			mediaPlayerControl.setPlayer(getPlayer());
		} else {
			player.reset();
		}
		getPlayer().setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
			@Override 
			public void onPrepared(MediaPlayer mp) {
				// Video dimensions are known at this point, so sizing happens here before the
				// controller is enabled and playback starts.
				setVideoDimensionsFromParent(surfaceView);
				mediaController.setEnabled(true);
				mp.start();
			}
		});
		getPlayer().setOnErrorListener(new MediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Builds a "what,extra" text for the log. For example, MEDIA_ERROR_UNKNOWN with
				// MEDIA_ERROR_IO gives "MEDIA_ERROR_UNKNOWN,MEDIA_ERROR_IO", and unlisted codes
				// keep their number in parentheses.
				Log.e("IDMOBILE", "VideoView.onError: what="+what+" extra="+extra);
				String error = "";
				switch (what) {
				case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
					error += "MEDIA_ERROR_SERVER_DIED";
					break;
				case MediaPlayer.MEDIA_ERROR_UNKNOWN:
					error += "MEDIA_ERROR_UNKNOWN";
					break;
				default:
					error += "MEDIA_ERROR_NOT_DOCUMENTED("+what+")";
					break;
				}
				error = error + ",";
				switch (extra) {
				case MediaPlayer.MEDIA_ERROR_IO:
					error += "MEDIA_ERROR_IO";
					break;
				case MediaPlayer.MEDIA_ERROR_MALFORMED:
					error += "MEDIA_ERROR_MALFORMED";
					break;
				case MediaPlayer.MEDIA_ERROR_SYSTEM:
					error += "MEDIA_ERROR_SYSTEM";
					break;
				case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
					error += "MEDIA_ERROR_TIMED_OUT";
					break;
				case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
					error += "MEDIA_ERROR_UNSUPPORTED";
					break;
				default:
					error += "MEDIA_ERROR_NOT_DOCUMENTED("+extra+")";
					break;
				}
				Log.e("IDMOBILE", "VideoView.onError: error="+error);
				// Returning false reports the error to MediaPlayer as unhandled; nothing here
				// retries playback.
				return false;
			}
		});
		try {
			getPlayer().setDataSource(path);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			Log.e("IDMOBILE", "VideoView.IllegalArgumentException setting datasource", e);
			Analytics.getInstance(getContext()).onEvent("IllegalArgumentException setting datasource", path);
			return;
		} catch (SecurityException e) {
			e.printStackTrace();
			Log.e("IDMOBILE", "VideoView.SecurityException setting datasource", e);
			Analytics.getInstance(getContext()).onEvent("SecurityException setting datasource", path);
			return;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			Log.e("IDMOBILE", "VideoView.IllegalStateException setting datasource", e);
			Analytics.getInstance(getContext()).onEvent("IllegalStateException setting datasource", path);
			return;
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("IDMOBILE", "VideoView.IOException setting datasource", e);
			Analytics.getInstance(getContext()).onEvent("IOException setting datasource", path);
			return;
		}
		
		// Preparation runs in the background. Playback starts in onPrepared() above, and failures
		// reach the error listener.
		getPlayer().prepareAsync();
	}

	/**
	 * resume() and pause() only attach or detach the surface as display; they do not start or
	 * pause playback.
	 */
	public void resume() {
		MediaPlayer player = getPlayer();
		if(player != null) {
			player.setDisplay(surfaceView.getHolder());
		}		
	}

	public void pause() {
		MediaPlayer player = getPlayer();
		if(player != null) {
			player.setDisplay(null);
		}
	}
}
