/*
 * Plays a radar's frames as an animation between a background and a foreground layer, with a
 * play/pause button and a bold italic timestamp for the current frame. init inflates the layout
 * and wires the listeners, setRadar replaces the frame list, and the remaining public methods
 * forward to the video view. The play/pause button and video actions both call notifyAction on the
 * host, so the view's context must be a BaseActivity or the cast throws. Each frame change calls
 * getProgressText, which reads the radar given to setRadar, or loads the precipitation radar if
 * none has been set yet.
 */
package com.ixdalio.meteocommon.views;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdalio.android.FrameVideoView;
import com.ixdalio.android.popup.OnActionListener;
import com.ixdalio.meteocommon.BaseActivity;
import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.dao.RadarDao;
import com.ixdalio.meteocommon.model.Radar;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class RadarView extends RelativeLayout {
	
	private FrameVideoView videoView;
	
	private Radar radar;
	
	public RadarView(Context context) {
		super(context);
		init();
	}

	public RadarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with attachToRoot false so the parameters are this RelativeLayout's own type
		// and can take the centering rule before the view is added.
		View layout = inflater.inflate(R.layout.view_radarview, this, false);
		RelativeLayout.LayoutParams params = (LayoutParams) layout.getLayoutParams();
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		layout.setLayoutParams(params);
		final ImageView playPauseView = (ImageView) layout.findViewById(R.id.play_pause);
		playPauseView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((BaseActivity) getContext()).notifyAction();
				onClickOnPlayPause();
			}
		});
		// Must run before the findViewById calls below, which search this view's children and
		// would find nothing otherwise.
		addView(layout);
		
		videoView = (FrameVideoView) findViewById(R.id.video);
		videoView.setProgressBar((ProgressBar) findViewById(R.id.progressbar));
		
		final TextView progressText= (TextView)findViewById(R.id.progresstext);
		videoView.setOnFrameChangedListener(new FrameVideoView.OnFrameChangedListener() {
			@Override
			public void onFrameChanged(int frameIndex) {
				SpannableStringBuilder sb = new SpannableStringBuilder(getProgressText(frameIndex));
				StyleSpan italicSpan = new StyleSpan(android.graphics.Typeface.ITALIC);
				sb.setSpan(italicSpan, 0, sb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);
				sb.setSpan(boldSpan, 0, sb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				progressText.setText(sb);
			}
		});
		
		FrameVideoView.OnPlayPauseListener playListener = new FrameVideoView.OnPlayPauseListener() {
			@Override
			public void onPlay() {
				playPauseView.setBackgroundResource(R.drawable.bt_pause);
			}
			@Override
			public void onPause() {
				playPauseView.setBackgroundResource(R.drawable.bt_play);
			}
		};
		videoView.setOnPlayPauseListener(playListener);
		videoView.setOnActionListener(new OnActionListener() {
			@Override
			public void onAction() {
				((BaseActivity) getContext()).notifyAction();
			}
		});
	}
	
	public void setRadar(Radar radar) {
		this.radar = radar;
		videoView.pause();
		videoView.removeAllFrames();
		videoView.setBackgroundLayer(radar.getBackgroundDrawable());
		// Frames are added in index order, so video frame i is radar frame i and getProgressText
		// can map a frame index back to its timestamp.
		for (int i=0 ; i<radar.getFrameCount() ; i++) {
			videoView.addFrame(radar.getFrame(i).getFile());
		}
		videoView.setForegroundLayer(radar.getForegroundDrawable());
	}
	
	private void onClickOnPlayPause() {
		videoView.toggle();
	}
	
	private String getProgressText(int frameIndex) {
		// Covers a frame change that arrives before setRadar has been called.
		if (radar == null) {
			radar = new RadarDao(getContext()).getRadar(Radar.PRECIPITATION_RADAR);
		}
		// An index at or past the frame count, such as index 12 with 12 frames, throws with the
		// radar type, both counts and the address in the message.
		if (radar.getFrameCount() <= frameIndex) {
			throw new IllegalStateException("IndexOutOfBoundsException: radarType=" + radar.getRadarType() + " frameIndex=" + frameIndex + " frameCount=" + radar.getFrameCount() + " address=" + radar.getAddress());
		}
		Calendar calendar = radar.getFrame(frameIndex).getCalendar();
		String s;
		// A frame without a calendar shows an empty label; otherwise the time is formatted with
		// the pattern from R.string.video_time_format.
		if (calendar == null) {
			s = "";
		} else  {
			SimpleDateFormat sdf = new SimpleDateFormat(getContext().getString(R.string.video_time_format));
			s = sdf.format(calendar.getTime());
		}
		return s;
	}
	
	public void loop() {
		videoView.loop();
	}
	
	public void start() {
		videoView.start();
	}
	
	public void pause() {
		videoView.pause();
	}
	
	public boolean isPlaying() {
		return videoView.isPlaying();
	}
	
	public void stop() {
		videoView.stop();
	}
	
	public void resume() {
		videoView.resume();
	}
	
}
