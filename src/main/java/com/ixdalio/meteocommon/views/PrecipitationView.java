/*
 * Draws falling rain or snow as two layers of tiles that scroll down in endless loops. Each layer
 * is a pair of children, one sliding from its place down by its own height and the other from one
 * height above into place, so the tile appears continuous; the second layer loops more slowly.
 * type and intensity choose the drawables. Drawing goes through an offscreen bitmap faded by a
 * vertical alpha gradient, from opaque at the top to clear at the bottom. A startAnimations call
 * made before the view has a height is kept pending until onSizeChanged can compute durations.
 */
package com.ixdalio.meteocommon.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixdalio.meteocommon.R;

/**
 * Animates precipitation layers scrolling down at two speeds, faded out with a vertical alpha gradient
 */
public class PrecipitationView extends FrameLayout {
	
	/*
	 * constants
	 */
	private static final float SPEED = 400.0f; // in dps
	
	/*
	 * Fields
	 */
	private boolean isAnimated = false;
	/**
	 * Set when startAnimations ran before the durations were known. onSizeChanged then starts the
	 * animations once it has computed them.
	 */
	private boolean hasToStart = false;
	private int longDuration, shortDuration;
	/**
	 * Durations are recomputed only when the height changes.
	 */
	private int lastHeight = 0;
	
	private static final Bitmap.Config CONFIG = Bitmap.Config.ARGB_4444;
	private Paint alphaGradientPaint;
	private Bitmap bitmap;
	
	private String type = null, intensity = null;
	private int imageId1 = 0, imageId2 = 0;
	
	/**
	 * Extra milliseconds added to the slow layer's base before scaling; 1000 for snow types.
	 */
	private float slowDown;
		
	/*
	 * Constructors
	 */
	public PrecipitationView(Context context) {
		super(context);
		init(null);
	}

	public PrecipitationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public PrecipitationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}
	
	public PrecipitationView(Context context, String type, String intensity) {
		super(context);
		this.type = type;
		this.intensity = intensity;
		init(null);
	}
	
	/*
	 * Callback
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		// Compute animation duration
		if (h > 0) {
			if (lastHeight != h) {
				lastHeight = h;
				// Durations scale with height at SPEED dp per unit. For example, h = 800 px at
				// density 2 gives 800 / 800 = 1.0, a short loop of 2000 ms and a long one of 2500
				// ms, or 3500 ms for snow.
				float timeFactor = h / (SPEED * getResources().getDisplayMetrics().density);
				shortDuration = (int)(2000 * timeFactor);
				longDuration = (int)((2500f + slowDown) * timeFactor);
				if (isAnimated && hasToStart) {
					// The pending start is posted so it runs after the current layout pass.
					post(new Runnable() {
						
						@Override
						public void run() {
							startAnimations();							
						}
					});
				}
			}
		}
		
		// Prepare gradient
		alphaGradientPaint.setShader(new LinearGradient(0, 0, 0, h, 0xFF000000, 0x00000000, Shader.TileMode.CLAMP));
		
		// Prepare offscreen bitmap
		if (bitmap != null) {
			// The bitmap must match the new size, so the old one is released first.
			bitmap.recycle();
			bitmap = null;
		}
		// For a zero width or height no bitmap exists, and dispatchDraw draws the children
		// directly without the fade.
		if (w > 0 && h > 0) {
			bitmap = Bitmap.createBitmap(w, h, CONFIG);
		}
		
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// onDetachedFromWindow drops the paint, so a reattached view needs a new one.
		if (alphaGradientPaint == null) {
			alphaGradientPaint = new Paint();
			alphaGradientPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			alphaGradientPaint.setAntiAlias(false);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Detaching stops the loops and frees the offscreen bitmap.
		stopAnimations();
		alphaGradientPaint = null;
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (bitmap == null) {
			super.dispatchDraw(canvas);
		} 
		else {
			
			// render children onto offscreen bitmap, clear the background for transparency
			
			int width = canvas.getWidth();
			int height = canvas.getHeight();
			
			Canvas subCanvas = new Canvas(bitmap);
			
			// The bitmap is reused for every frame, so last frame's pixels are cleared first.
			subCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			
			// The children are drawn into the bitmap instead of onto the screen.
			super.dispatchDraw(subCanvas);
			
			// Apply the gradient to the bitmap using DST_IN (destination image alpha will be the resulting alpha)
			subCanvas.drawRect(0, 0, width, height, alphaGradientPaint);
			// Render the bitmap onto the view
			canvas.drawBitmap(bitmap, 0, 0, null);
		
		}
	}
	
	/*
	 * Init
	 */
	private void parseAttibutes(AttributeSet attrs) {
		// The values are read as raw strings from this namespace; missing attributes keep their
		// current values.
		CharSequence s = attrs.getAttributeValue("http://schemas.android.com/apk/lib/com.ixdalio.meteolib", "type");
		if (s != null) {
			type = s.toString();
		}
		s = attrs.getAttributeValue("http://schemas.android.com/apk/lib/com.ixdalio.meteolib", "intensity");
		if (s != null) {
			intensity = s.toString();
		}
	}
	
	private void updateProperties() {
		// Intensity "light" or "hard" picks those sets, and any other value, null included, picks
		// medium. Type "snow" or "snowrain" picks those drawables, and anything else picks rain.
		if ("light".equals(intensity)) {
			if ("snow".equals(type)) {
				imageId1 = R.drawable.snow_light1_a;
				imageId2 = R.drawable.snow_light1_b;
			} 
			else if ("snowrain".equals(type)) {
				imageId1 = R.drawable.snow_rain_light1_a;
				imageId2 = R.drawable.snow_rain_light1_b;			
			} 
			else {
				imageId1 = R.drawable.rain_light1_a;
				imageId2 = R.drawable.rain_light1_b;			
			}
		}
		else if ("hard".equals(intensity)) {
			if ("snow".equals(type)) {
				imageId1 = R.drawable.snow_hard1_a;
				imageId2 = R.drawable.snow_hard1_b;
			} 
			else if ("snowrain".equals(type)) {
				imageId1 = R.drawable.snow_rain_hard1_a;
				imageId2 = R.drawable.snow_rain_hard1_b;			
			} 
			else {
				imageId1 = R.drawable.rain_hard1_a;
				imageId2 = R.drawable.rain_hard1_b;			
			}
		}
		else {
			if ("snow".equals(type)) {
				imageId1 = R.drawable.snow_medium1_a;
				imageId2 = R.drawable.snow_medium1_b;
			} 
			else if ("snowrain".equals(type)) {
				imageId1 = R.drawable.snow_rain_medium1_a;
				imageId2 = R.drawable.snow_rain_medium1_b;			
			} 
			else {
				imageId1 = R.drawable.rain_medium1_a;
				imageId2 = R.drawable.rain_medium1_b;			
			}
		}
		boolean isSnow = false;
		if (type != null) {
			// Both "snow" and "snowrain" start with "snow", so both get the slower long loop.
			isSnow = type.startsWith("snow");
		}
		slowDown = isSnow ? 1000f : 0f;
		
		setBackgroundResources();
	}
	
	private void setBackgroundResources() {
		// Children 0 and 1 form the first pair with image 1, and children 2 and 3 the second pair
		// with image 2. All four must already exist.
		getChildAt(0).setBackgroundResource(imageId1);
		getChildAt(1).setBackgroundResource(imageId1);
		getChildAt(2).setBackgroundResource(imageId2);
		getChildAt(3).setBackgroundResource(imageId2);
	}
	
	private void init(AttributeSet attrs) {
		
		if (attrs != null) {
			parseAttibutes(attrs);
		}
		
		// One params object is shared by all four children; it centers each tile horizontally at
		// its natural size.
		FrameLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		
		ImageView imageView = new ImageView(getContext());
		imageView.setLayoutParams(params);
		imageView.setScaleType(ImageView.ScaleType.CENTER);
		
		addView(imageView);
		
		imageView = new ImageView(getContext());
		imageView.setLayoutParams(params);
		imageView.setScaleType(ImageView.ScaleType.CENTER);
		// The second child of each pair stays hidden until startAnimations shows it.
		imageView.setVisibility(GONE);
		
		addView(imageView);
		
		imageView = new ImageView(getContext());
		imageView.setLayoutParams(params);
		imageView.setScaleType(ImageView.ScaleType.CENTER);
		
		addView(imageView);
		
		imageView = new ImageView(getContext());
		imageView.setLayoutParams(params);
		imageView.setScaleType(ImageView.ScaleType.CENTER);
		imageView.setVisibility(GONE);
		
		addView(imageView);
		
		// Runs after the four children are added, because setBackgroundResources reaches them by
		// index.
		updateProperties();
		
		// Paint used to apply the gradient
		alphaGradientPaint = new Paint();
		alphaGradientPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		alphaGradientPaint.setAntiAlias(false);
	}
	
	/*
	 * Animation management
	 */
	public boolean isAnimated() {
		return isAnimated;
	}
	
	public void startAnimations() {
		// Runs when not yet animating, or when a start is pending from before the view was
		// measured.
		if (!isAnimated || hasToStart) {
			isAnimated = true;
			
			// Durations are known only once the view has been measured
			if (shortDuration == 0 || longDuration == 0) {
				hasToStart = true;
				return;
			}
			else {
				hasToStart = false;
			}
			
			Interpolator interpolator = new LinearInterpolator();
		
			// ta1 moves a child from its place down by its own height, and ta2 moves its partner
			// from one height above into place. The same duration keeps the pair touching.
			TranslateAnimation ta1 = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, 0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0f,
					TranslateAnimation.RELATIVE_TO_SELF, 1f);
			ta1.setDuration(shortDuration);
			ta1.setRepeatMode(Animation.RESTART);
			ta1.setRepeatCount(Animation.INFINITE);
			ta1.setInterpolator(interpolator);
			
			TranslateAnimation ta2 = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, 0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0f,
					TranslateAnimation.RELATIVE_TO_SELF, -1f,
					TranslateAnimation.RELATIVE_TO_SELF, 0f);
			ta2.setDuration(shortDuration);
			ta2.setRepeatMode(Animation.RESTART);
			ta2.setRepeatCount(Animation.INFINITE);
			ta2.setInterpolator(interpolator);
			
			// ta3 and ta4 repeat the pair motion on the long duration for the slower layer.
			TranslateAnimation ta3 = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, 0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0f,
					TranslateAnimation.RELATIVE_TO_SELF, 1f);
			ta3.setDuration(longDuration);
			ta3.setRepeatMode(Animation.RESTART);
			ta3.setRepeatCount(Animation.INFINITE);
			ta3.setInterpolator(interpolator);
			
			TranslateAnimation ta4 = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, 0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0f,
					TranslateAnimation.RELATIVE_TO_SELF, -1f,
					TranslateAnimation.RELATIVE_TO_SELF, 0f);
			ta4.setDuration(longDuration);
			ta4.setRepeatMode(Animation.RESTART);
			ta4.setRepeatCount(Animation.INFINITE);
			ta4.setInterpolator(interpolator);
			
			View  child;
			child = getChildAt(0);
			if (child != null) {
				child.startAnimation(ta1);
			}
			child = getChildAt(1);
			if (child != null) {
				child.startAnimation(ta2);
				// The partner children become visible only while the loops run.
				getChildAt(1).setVisibility(View.VISIBLE);
			}
			child = getChildAt(2);
			if (child != null) {
				child.startAnimation(ta3);
			}
			child = getChildAt(3);
			if (child != null) {
				child.startAnimation(ta4);
				getChildAt(3).setVisibility(View.VISIBLE);
			}
			
		}
	}
	
	@Override
	public void clearAnimation() {
		// Clearing this view's animation also stops the children's loops.
		stopAnimations();
		super.clearAnimation();
	}
	
	public void stopAnimations() {
		// This check also drops a pending start, so a view never measured will not start later.
		if (isAnimated || hasToStart) {
			hasToStart = false;
			if (isAnimated) {
				isAnimated = false;
				View child;
				child = getChildAt(0);
				if (child != null) {
					cancelChildAnimation(0);
					getChildAt(0).clearAnimation();
				}
				child = getChildAt(1);
				if (child != null) {
					cancelChildAnimation(1);
					getChildAt(1).clearAnimation();
					// The partner children are hidden again, as they are after init.
					getChildAt(1).setVisibility(View.GONE);
				}
				child = getChildAt(2);
				if (child != null) {
					cancelChildAnimation(2);
					getChildAt(2).clearAnimation();
				}
				child = getChildAt(3);
				if (child != null) {
					cancelChildAnimation(3);
					getChildAt(3).clearAnimation();
					getChildAt(3).setVisibility(View.GONE);
				}
			}
		}
	}

	@SuppressLint("NewApi")
	private void cancelChildAnimation(int i) {
		// The running animation is cancelled before clearAnimation detaches it.
		if (getChildAt(i).getAnimation() != null) {
			getChildAt(i).getAnimation().cancel();
		}
	}

}
