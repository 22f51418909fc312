/*
 * Control bar that drives a MediaPlayerControl from a play/pause button and a seek bar, and shows
 * its position, duration and buffer level on them. A background thread refreshes these every
 * second while the player plays, and label and icon changes are posted to the UI thread. The
 * thread field is both the running thread and its stop flag: clearing it ends the loop at its next
 * check. setMediaPlayer must be called before the button is tapped, since the click handler uses
 * the control without a null check.
 */
package com.ixdalio.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.MediaController.MediaPlayerControl;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixdalio.android.popup.OnActionListener;

public class MediaController extends RelativeLayout {
	
	private static final boolean LOG = false;
	private static final int UPDATE_INTERVAL = 1000;
	
	private MediaPlayerControl mediaPlayerControl;
	private ImageButton playPause;
	private TextView timeCurrent;
	private TextView timeTotal;
	private SeekBar seekBar;
	
	private Thread thread = null;

	private boolean isShowing = false;

	private OnActionListener listener;
	
	public MediaController(Context context) {
		super(context);
		init();
	}

	public MediaController(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(com.ixdalio.meteocommon.R.layout.mediacontroller, this, true);
		playPause = (ImageButton) findViewById(com.ixdalio.meteocommon.R.id.mediacontroller_play_pause);
		timeCurrent = (TextView) findViewById(com.ixdalio.meteocommon.R.id.mediacontroller_time_current);
		timeTotal = (TextView) findViewById(com.ixdalio.meteocommon.R.id.mediacontroller_time_total);
		seekBar = (SeekBar) findViewById(com.ixdalio.meteocommon.R.id.mediacontroller_seekbar);
		playPause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onAction();
				}
				// Pausing refreshes once so the icon switches to play; starting restarts the
				// update loop, which ended when playback stopped.
				if (mediaPlayerControl.isPlaying()) {
					mediaPlayerControl.pause();
					updateSeekBarAndTime();
				} else {
					mediaPlayerControl.start();
					startUpdateThread();
				}
			}
		});
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags seek, because setProgress calls from the update loop also reach
				// this listener.
				if (fromUser) {
					mediaPlayerControl.seekTo(progress);
				}
			}
			
		});
		// With no player set yet, the loop idles once a second until setMediaPlayer supplies one.
		startUpdateThread();
	}

	private void startUpdateThread() {
		if (thread == null) {
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					while (thread != null && (mediaPlayerControl == null || mediaPlayerControl.isPlaying())) {
						updateSeekBarAndTime();
						try {
							Thread.sleep(UPDATE_INTERVAL);
						} catch (InterruptedException e) {
							return;
						}
					}
					// Clearing the field lets a later startUpdateThread spawn a new thread; the
					// last refresh makes the button show play.
					thread = null;
					updateSeekBarAndTime();
				}
			});
			thread.start();
		}
	}

	private void updateSeekBarAndTime() {
		// Read once: setMediaPlayer(null) may clear the field before the posted refresh runs.
		final MediaPlayerControl mediaPlayerControl = this.mediaPlayerControl;
		if (mediaPlayerControl != null) {
			final int curPosition = mediaPlayerControl.getCurrentPosition();
			final int maxPosition = mediaPlayerControl.getDuration();
			final String totalTime = getAsTime(maxPosition);
			final String curTime = getAsTime(curPosition);
			// The seek bar's range is the duration itself, so its progress is in milliseconds and
			// user seeks pass straight to seekTo.
			seekBar.setMax(maxPosition);
			seekBar.setProgress(curPosition);
			seekBar.setSecondaryProgress(mediaPlayerControl.getBufferPercentage());
			post(new Runnable() {
				@Override
				public void run() {
					if (mediaPlayerControl.isPlaying()) {
						playPause.setBackgroundResource(com.ixdalio.meteocommon.R.drawable.mediacontroller_pause);
					} else {
						playPause.setBackgroundResource(com.ixdalio.meteocommon.R.drawable.mediacontroller_play);
					}
					timeTotal.setText(totalTime);
					timeCurrent.setText(curTime);
				}
			});
		}
	}

	/**
	 * Formats milliseconds as mm:ss without wrapping minutes into hours. Example: 125000 ms gives
	 * 125 s, which is "02:05"; 3700000 ms gives "61:40".
	 */
	private String getAsTime(int time) {
		int sec = time / 1000;
		int min = sec / 60;
		sec = sec % 60;
		return String.format("%02d", min) + ":" + String.format("%02d", sec);
	}

	public void setMediaPlayer(MediaPlayerControl mediaPlayerControl) {
		this.mediaPlayerControl = mediaPlayerControl;
		if (this.mediaPlayerControl == null) {
			thread = null;
		} else {
			startUpdateThread();
		}
	}
	
	/**
	 * Ignored while already showing, so a second call neither extends nor schedules a hide; a
	 * timeout of 0 or less stays visible until hide.
	 */
	public void show(int timeout) {
		if (!isShowing) {
			isShowing = true;
			setVisibility(View.VISIBLE);
			if (timeout > 0) {
				postDelayed(new Runnable() {
					@Override
					public void run() {
						hide();
					}					
				}, timeout);
			}
		}
	}
	
	/**
	 * The surface is not used; this only starts the update loop if none is running.
	 */
	public void setAnchorView(SurfaceView surfaceView) {
		startUpdateThread();
	}

	public boolean isShowing() {
		return isShowing;
	}
	
	public void hide() {
		if (isShowing) {
			isShowing = false;
			setVisibility(View.INVISIBLE);
		}
	}
	
	public void setOnActionListener(OnActionListener listener) {
		this.listener = listener;
	}
	
}
