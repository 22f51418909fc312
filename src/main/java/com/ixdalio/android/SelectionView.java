/*
 * Draws a horizontal row of filled dots and highlights the one at activeIndex, for use as a page
 * indicator. The dot count and active index come from XML attributes in the SCHEMA namespace or
 * from the setters. Geometry is recomputed in onSizeChanged and in every invalidate override, so
 * each setter's postInvalidate both relays out and redraws.
 */
package com.ixdalio.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class SelectionView extends View {
	
	public static final String SCHEMA = "http://schemas.ixdalio.com/apk/lib/idmobile";
	
	private int dotCount;
	private int activeIndex;
	private int activeColor = Color.WHITE;
	private int inactiveColor = Color.GRAY;
	private Paint paint;
	
	private float radius;
	private float space;
	private float y;
	private float start;
	/**
	 * -1 means no cap on the width that the dots spread over.
	 */
	private int maxWidth = -1;
	private int verticalMargin;
	private int horizontalMargin;
	
	public SelectionView(Context context) {
		super(context);
		init(null);
	}

	public SelectionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public SelectionView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(attrs);
	}
	
	private void init(AttributeSet attrs) {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		if (attrs != null) {
			// Attribute values must be plain integers, or Integer.parseInt throws.
			CharSequence value = attrs.getAttributeValue(SCHEMA, "count");
			if (value != null) {
				dotCount = Integer.parseInt(value.toString());
			}
			value = attrs.getAttributeValue(SCHEMA, "active");
			if (value != null) {
				activeIndex = Integer.parseInt(value.toString());
			}
		}
	}
	
	public void setMaxWidth(int maxWidth) {
		this.maxWidth = maxWidth;
	}
	
	public void setDotCount(int dotCount) {
		this.dotCount = dotCount;
		postInvalidate();
	}
	
	public void setActiveDot(int activeIndex) {
		this.activeIndex = activeIndex;
		postInvalidate();
	}
	
	public void setActiveColor(int activeColor) {
		this.activeColor = activeColor;
		postInvalidate();
	}
	
	public void setInactiveColor(int inactiveColor) {
		this.inactiveColor = inactiveColor;
		postInvalidate();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		computeLayout(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float dx = start + this.radius + horizontalMargin;
		for (int i=0; i<dotCount; i++) {
			// An activeIndex outside 0..dotCount-1 leaves every dot inactive.
			if (i == activeIndex) {
				paint.setColor(activeColor);
			} else {
				paint.setColor(inactiveColor);
			}
			canvas.drawCircle(dx, y, radius, paint);
			dx += this.space + 2 * this.radius;
		}
	}

	/**
	 * Dots fill the height minus the vertical margins and spread edge to edge. Example: w=300,
	 * h=20, 5 dots, no margins gives radius 10 and space (300 − 100) / 4 = 50, so the centers are
	 * 10, 80, 150, 220 and 290. With maxWidth 300 and w=500, start becomes 100 to center that
	 * band.
	 */
	private void computeLayout(int w, int h) {
		int width;
		if (maxWidth >= 0 && w > maxWidth) {
			start = (w - maxWidth) / 2f;
			width = maxWidth;
		} else {
			start = 0;
			width = w;
		}

		radius = (h - 2f * this.verticalMargin) / 2;
		// With one dot the divisor is 0, so float division gives infinity or NaN instead of
		// throwing; space goes unused because only one dot is drawn.
		space = (width - 2f * dotCount * radius - 2f * horizontalMargin) / (dotCount - 1);
		
		y = h / 2f;
	}
	
	public void setMargins(int horizontalMargin, int verticalMargin) {
		this.horizontalMargin = horizontalMargin;
		this.verticalMargin = verticalMargin;
		postInvalidate();
	}
	
	@Override
	public void invalidate() {
		computeLayout(getWidth(), getHeight());
		super.invalidate();
	}

	@Override
	public void invalidate(int l, int t, int r, int b) {
		computeLayout(getWidth(), getHeight());
		super.invalidate(l, t, r, b);
	}
	
	@Override
	public void invalidate(Rect dirty) {
		computeLayout(getWidth(), getHeight());
		super.invalidate(dirty);
	}
	
	@Override
	public void invalidateDrawable(Drawable drawable) {
		computeLayout(getWidth(), getHeight());
		super.invalidateDrawable(drawable);
	}

}
