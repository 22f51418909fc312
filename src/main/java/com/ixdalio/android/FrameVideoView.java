/*
 * Plays a sequence of still images as a one-shot or looping animation in three stacked image
 * layers, with the frames layer between a background and a foreground layer. Frames come in as
 * resource ids, file paths, byte arrays or bitmaps. Each one is decoded once to grow the largest
 * width and height, which onMeasure then uses to fix the view's aspect ratio, and only a resource
 * id or a file path is kept. A java.util.Timer ticks every interval milliseconds and hands each
 * tick to the UI thread, which shows frameIndex, updates the optional ProgressBar and listeners,
 * then advances the index. isPlaying is just whether that timer exists, so pause, resume, stop and
 * detaching all turn on it.
 */
package com.ixdalio.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ixdalio.android.popup.OnActionListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FrameVideoView extends FrameLayout {
	
	private static final boolean LOG = false;
	private static final String TAG = "IDMOBILE";
	
	private ImageView backgroundView;
	private ImageView framesView;
	private ImageView foregroundView;
	
	/**
	 * Holds Integer resource ids and String absolute paths in play order; setFrame chooses how to
	 * show each one by its runtime class.
	 */
	private List<Object> frames = new ArrayList<Object>();
	/**
	 * Bitmap decoded for the current path frame; it is recycled before the next path frame is
	 * decoded, so at most one is held at a time.
	 */
	private Bitmap displayedBitmap; 
	private int frameIndex = 0;
	/**
	 * Milliseconds between ticks, and also the delay before the first tick after resume.
	 */
	private int interval = 500;
	private Timer timer;
	private int maxProgress = 10000;
	/**
	 * Progress units per frame on the 0..maxProgress scale. With 5 frames it becomes 10000 / 4 =
	 * 2500, so frame 2 reports 5000. With 4 frames the integer division gives 3333, so the last
	 * frame reports 9999.
	 */
	private float step = maxProgress;
	private boolean isLooping = false;
	private ProgressBar progressBar;

	/**
	 * Largest width and largest height seen across added frames, tracked separately; while they
	 * are null, onMeasure passes the offered size through unchanged.
	 */
	private Integer biggestImageWidth;
	private Integer biggestImageHeight;
	private OnFrameChangedListener onFrameChangedListener;
	private OnPlayPauseListener onPlayPauseListener;
	private OnActionListener onActionListener;

	private Integer layoutWidth;
	private Integer layoutHeight;
	
	/**
	 * Setting the bar's max to maxProgress makes getProgress values map straight onto it, and the
	 * bar is synced to the current frame at once.
	 */
	public void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
		progressBar.setMax(maxProgress);
		progressBar.setProgress(getProgress());
	}

	public FrameVideoView(Context context) {
		super(context);
		init(context);
	}

	public FrameVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public FrameVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	/**
	 * Builds three full-size, aspect-preserving ImageViews; the addView order is the stacking
	 * order, with the last one on top. Only the frames layer has a click handler: a tap reports
	 * the action first, then toggles play and pause.
	 */
	private void init(Context context) {
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		backgroundView = new ImageView(context);
		backgroundView.setLayoutParams(layoutParams);
		backgroundView.setAdjustViewBounds(true);
		backgroundView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		
		framesView = new ImageView(context);
		framesView.setLayoutParams(layoutParams);
		framesView.setAdjustViewBounds(true);
		framesView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		framesView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onActionListener != null) {
					onActionListener.onAction();
				}
				toggle();
			}
		});
		foregroundView = new ImageView(context);
		foregroundView.setLayoutParams(layoutParams);
		foregroundView.setAdjustViewBounds(true);
		foregroundView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		
		addView(backgroundView);
		addView(framesView);
		addView(foregroundView);
	}
	
	/**
	 * Fits the largest frame's ratio inside the offered size and measures the children exactly at
	 * that size. Example: largest image 800x600 (ratio 1.33) in 1080x1920 (ratio 0.56); the image
	 * is wider, so the width stays 1080 and the height becomes round(1080 / 1.33) = 810.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Force the ratio of the biggest image to be kept
		if (biggestImageWidth != null && biggestImageHeight != null) {
			float imageRatio = (float) biggestImageWidth / (float) biggestImageHeight;
			int forcedWidth = MeasureSpec.getSize(widthMeasureSpec);
			int forcedHeight = MeasureSpec.getSize(heightMeasureSpec);
			float layoutRatio = (float) forcedWidth / (float) forcedHeight;
			if (imageRatio == layoutRatio) {
				layoutWidth = forcedWidth;
				layoutHeight = forcedHeight;
			} else if (imageRatio > layoutRatio) {
				layoutWidth = forcedWidth;
				layoutHeight = Math.round(forcedWidth / imageRatio);
			} else {
				layoutHeight = forcedHeight;
				layoutWidth = Math.round(imageRatio * forcedHeight);
			}
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(layoutWidth, MeasureSpec.EXACTLY);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(layoutHeight, MeasureSpec.EXACTLY);
		}
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	/**
	 * Stops the timer so no tick outlives the view, and rewinds to the first frame.
	 */
	@Override
	protected void onDetachedFromWindow() {
		stop();
		super.onDetachedFromWindow();
	}

	/**
	 * Width and height grow independently: frames of 800x600 and 600x900 give an 800x900 bound
	 * that neither frame has on its own.
	 */
	private void computeBiggestImageSize(int imageWidth, int imageHeight) {
		if (biggestImageWidth == null)
			biggestImageWidth = imageWidth;
		else
			biggestImageWidth = Math.max(imageWidth, biggestImageWidth);
		
		if (biggestImageHeight == null)
			biggestImageHeight = imageHeight;
		else
			biggestImageHeight = Math.max(imageHeight, biggestImageHeight);
	}

	private File saveBitmap(Bitmap bitmap) {
		// The name is indexed by this view and the current frame count. After removeAllFrames,
		// indexes restart at 0 and reuse earlier files.
		File f = new File(getContext().getCacheDir(), "frame_" + System.identityHashCode(this) + "_" + frames.size());
		// Writes a PNG into the app cache. On an IOException the trace is printed and the File is
		// still returned.
		try {
			FileOutputStream fos = new FileOutputStream(f);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return f;
	}
	
	/**
	 * Recomputes step for the new count. The very first frame is shown at once, so the view has an
	 * image before playback.
	 */
	private void addResource(int resource) {
		frames.add(resource);
		if (frames.size() > 1) {
			step = maxProgress / (frames.size()-1);
		} else {
			setFrame(0);
		}
	}

	/**
	 * Same bookkeeping as addResource, for a stored path.
	 */
	private void addPath(String path) {
		frames.add(path);
		if (frames.size() > 1) {
			step = maxProgress / (frames.size()-1);
		} else {
			setFrame(0);
		}
	}

	/**
	 * Decodes the image only to measure it and frees it at once; a resource that fails to decode
	 * is skipped without error.
	 */
	public void addFrame(int imageResourceID) {
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), imageResourceID);
		if (bitmap != null) {
			computeBiggestImageSize(bitmap.getWidth(), bitmap.getHeight());
			bitmap.recycle();
			addResource(imageResourceID);
		}
	}
	
	public void addFrame(String imagePath) {
		File imageFile = new File(imagePath);
		Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
		if (bitmap != null) {
			computeBiggestImageSize(bitmap.getWidth(), bitmap.getHeight());
			bitmap.recycle();
			addPath(imagePath);
		}
	}
	
	public void addFrame(File imageFile) {
		Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
		if (bitmap != null) {
			computeBiggestImageSize(bitmap.getWidth(), bitmap.getHeight());
			bitmap.recycle();
			addPath(imageFile.getAbsolutePath());
		}
	}
	
	/**
	 * The bytes are decoded and rewritten as a cache PNG, so the frame is kept as a path like the
	 * file overloads.
	 */
	public void addFrame(byte[] imageData) {
		Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
		if (bitmap != null) {
			computeBiggestImageSize(bitmap.getWidth(), bitmap.getHeight());
			File imageFile = saveBitmap(bitmap);
			bitmap.recycle();
			addPath(imageFile.getAbsolutePath());
		}
	}
	
	public void addFrame(Bitmap bitmap) {
		//TODO garde bitmap en mem pour eviter les save update in background?
		computeBiggestImageSize(bitmap.getWidth(), bitmap.getHeight());
		// The caller's bitmap is not recycled here, unlike in the decoding overloads; only its
		// cache copy is kept.
		File imageFile = saveBitmap(bitmap);
		addPath(imageFile.getAbsolutePath());
	}
	
	/**
	 * Out-of-range indexes are ignored. Path frames are decoded again each time they are shown and
	 * replace displayedBitmap. Resource frames are set as the layer's background, not its image.
	 */
	public void setFrame(int frameIndex) {	
		if (frameIndex >= 0 && frames.size() > frameIndex) {
			Object frame = frames.get(frameIndex);
			if (frame.getClass() == Bitmap.class) {
				framesView.setImageBitmap((Bitmap) frame);
			} else if (frame.getClass() == String.class) {
				File imageFile = new File((String) frame);
				if (displayedBitmap != null) {
					displayedBitmap.recycle();
				}
				displayedBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
				framesView.setImageBitmap(displayedBitmap);
			} else if (frame.getClass() == int.class) {
				framesView.setBackgroundResource((Integer) frame);
			} else if (frame.getClass() == Integer.class) {
				framesView.setBackgroundResource((Integer) frame);
			}
			framesView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Clears the list and rewinds, but leaves any running timer, the shown image and the
	 * largest-size bound as they are.
	 */
	public void removeAllFrames() {
		frames = new ArrayList<Object>();
		frameIndex = 0;
		step = maxProgress;
	}
	
	public int getFrameCount() {
		return frames.size();
	}
	
	public int getFrameIndex() {
		return frameIndex;
	}
	
	public int getProgress() {
		return Math.round(step * frameIndex);
	}
	
	public void setIsLooping(boolean isLooping) {
		this.isLooping = isLooping;
	}
	
	public void setBackgroundLayer(Drawable background) {
		backgroundView.setBackgroundDrawable(background);
	}
	
	public void setForegroundLayer(Drawable foreground) {
		foregroundView.setBackgroundDrawable(foreground);
	}
	
	public void setOnFrameChangedListener(OnFrameChangedListener onFrameChangedListener) {
		this.onFrameChangedListener = onFrameChangedListener;
	}
	
	public void setOnPlayPauseListener(OnPlayPauseListener onPlayPauseListener) {
		this.onPlayPauseListener = onPlayPauseListener;
	}
	
	public void setOnActionListener(OnActionListener onActionListener) {
		this.onActionListener = onActionListener;
	}
	
	public void toggle() {
		if (isPlaying()) {
			pause();
		} else {
			resume();
		}
	}
	
	/**
	 * Shows frame 0 without touching the timer.
	 */
	public void reset() {
		frameIndex = 0;
		setFrame(frameIndex);
	}
	
	/**
	 * Always rewinds before playing, whereas resume alone continues from frameIndex.
	 */
	public void start() {
		reset();
		resume();
	}
	
	/**
	 * Leaves isLooping set; only setIsLooping(false) clears it.
	 */
	public void loop() {
		isLooping = true;
		start();
	}

	public void stop() {
		pause();
		reset();
	}
	
	/**
	 * onPause fires only when a timer was running, so repeated calls notify once.
	 */
	public void pause() {
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
			if (onPlayPauseListener != null) {
				onPlayPauseListener.onPause();
			}
		}
	}
	
	public boolean isPlaying() {
		return (timer != null);
	}
	
	/**
	 * Does nothing while already playing or with no frames. getContext() must be an Activity,
	 * because ticks run on the Timer's own thread and reach the UI thread through it.
	 */
	public void resume() {
		if (timer == null && frames.size() > 0) {
			timer = new Timer();
			timer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					((Activity) getContext()).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Without looping, the tick that reaches the last frame cancels the
							// timer. That frame is still shown and the index wraps to 0, so a
							// later resume plays from the first frame.
							if (!isLooping && frameIndex == frames.size() - 1) {
								pause();
							}
							setFrame(frameIndex);
							if (progressBar != null) {
								progressBar.setProgress(getProgress());
							}
							if (onFrameChangedListener != null) {
								onFrameChangedListener.onFrameChanged(frameIndex);
							}
							// Advanced after the listeners, so onFrameChanged gets the frame just
							// shown. Wraps with modulo to 0; skipped when no frame is left.
							if (!frames.isEmpty()) {
								frameIndex = (frameIndex + 1) % frames.size();
							}
						}
					});
				}
			}, interval, interval);
			if (onPlayPauseListener != null) {
				onPlayPauseListener.onPlay();
			}
		}
	}
	
	public static interface OnFrameChangedListener {
		public void onFrameChanged(int frameIndex);
	}
	
	public static interface OnPlayPauseListener {
		public void onPlay();
		public void onPause();
	}
	
}
