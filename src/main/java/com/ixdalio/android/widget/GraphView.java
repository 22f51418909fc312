/*
 * Draws a self-measuring chart view: a header with a centered title, an optional icon and one
 * colored legend row per data set, then a plot area with a Y scale on its left and slanted X
 * labels beneath it. Measuring and sizing run through computeDesiredHeight, which sets
 * text-derived sizes on the inner header, scale and plot objects; onSizeChanged then splits the
 * view among them and passes each its size. Each onDraw recomputes the Y range and asks each part
 * to draw itself at an offset. Data sets are revealed one more point per frame by a main-thread
 * handler that keeps invalidating until the first set is fully drawn.
 */
package com.ixdalio.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;

public class GraphView extends View {

	/**
	 * Thrown by the text size setters and by setData when a size below zero is given.
	 */
	public static class NegativeValueException extends Exception {

		public NegativeValueException() {
			super("Invalid value, can't be negative");
		}

	}

	/**
	 * Thrown by the margin factor setters when a factor below 1 is given.
	 */
	public static class BelowOneValueException extends Exception {

		public BelowOneValueException() {
			super("Invalid value, can't be lower than 1f");
		}

	}

	/**
	 * One series of values plus the label, units and color used for both its legend row and its
	 * bars or line.
	 */
	public static class DataSet {
		private ArrayList<Float> points;
		private String label;
		private String units;
		private int color;

		/**
		 * Copies every value from the iterator into a new list, so the iterator is consumed and
		 * later changes to its source do not reach the graph.
		 */
		public DataSet(Iterator<Float> iteratorOnPoints, String label,
				String units, int color) {
			super();
			this.label = label;
			this.units = units;
			this.color = color;
			this.points = new ArrayList<Float>(0);
			while (iteratorOnPoints.hasNext()) {
				points.add(iteratorOnPoints.next());
			}
		}
	}

	/**
	 * Header band above the plot; its height is heightTitle plus one heightLabel per data set,
	 * both filled in by computeDesiredHeight.
	 */
	public class HeaderGraph {
		private Bitmap bitmap;
		private int width = 0;
		private int height = 0;
		private int heightTitle;
		private int heightLabel;
		private Rect textBoundsTitle;
		private Rect textBoundsLabels;
		private Paint paintTitle;
		private Paint paintLabels;

		public HeaderGraph() {
			super();
			textBoundsTitle = new Rect();
			textBoundsLabels = new Rect();
			paintTitle = new Paint();
			paintTitle.setStyle(Paint.Style.STROKE);
			// This size is provisional; computeDesiredHeight sets sizeTextTitle on this paint
			// before any measure or draw.
			paintTitle.setTextSize(20 * relativeDensity);
			paintTitle.setStrokeWidth(1f);
			paintTitle.setStyle(Style.FILL);
			paintTitle.setTextAlign(Align.CENTER);
			paintTitle.setFlags(Paint.ANTI_ALIAS_FLAG);
			// The label paint starts as a copy of the title paint and only changes its alignment,
			// so the legend text is drawn from its left edge.
			paintLabels = new Paint(paintTitle);
			paintLabels.setTextAlign(Align.LEFT);
			paintLabels.setFlags(Paint.ANTI_ALIAS_FLAG);
		}

		public void setWidthAndHeight(int width, int height) {
			this.width = width;
			this.height = height;

			// The header icon is loaded only here, and only below Lollipop with a positive
			// resource id, so on later API levels bitmap stays null and no icon is drawn.
			if (resourceIdImageTitle > 0 && android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				bitmap = getBitmap(resourceIdImageTitle);
			}

		}

		private Bitmap getBitmap(int resourceId) {
			// The cast requires the resource to resolve to a BitmapDrawable; any other drawable
			// type makes it fail with a ClassCastException.
			BitmapDrawable bmpDrawable = (BitmapDrawable) getContext()
					.getResources().getDrawable(resourceId);
			return bmpDrawable.getBitmap();
		}

		public void drawAtLocation(int offsetX, int offsetY, Canvas canvas) {
			// The baseline is chosen so the title's text bounds sit centered vertically in the
			// heightTitle band: the bottom of the band, minus the half of the spare margin below
			// the text, minus the part of the glyphs that hangs below the baseline.
			canvas.drawText(titleGraph, (width / 2) + offsetX, heightTitle
					+ offsetY - textBoundsTitle.bottom
					- ((heightTitle - textBoundsTitle.height()) / 2),
					paintTitle);

			if (bitmap != null) {// we draw the image in the header

				int iconHeight, iconWidth, left, right, top, bottom;

				iconHeight = textBoundsTitle.height();
				// Integer arithmetic, so with a 20 px tall title and a 64x32 bitmap the icon is 20
				// tall and 40 wide.
				iconWidth = iconHeight * bitmap.getWidth() / bitmap.getHeight(); // we
																				// keep
																				// the
																				// same
																				// ratio
																				// as
																				// the
																				// bitmap
				right = ((width / 2) + offsetX) - (textBoundsTitle.width() / 2)
						- (textBoundsTitle.height() / 4);
				// The icon ends a quarter of the title text height left of the title's left edge
				// and shares the bottom of the title's text bounds.
				left = right - iconWidth;
				bottom = heightTitle + offsetY
						- ((heightTitle - textBoundsTitle.height()) / 2);
				top = bottom - iconHeight;

				Rect boundIcon = new Rect(left, top, right, bottom);
				canvas.drawBitmap(bitmap, null, boundIcon, null);
			}

			if (dataSets != null) {// The header displays the color corresponding to each dataset
				for (int i = 0; i < dataSets.size(); i++) {
					// Legend rows are stacked up from the bottom of the header: row i is centered
					// at height minus (i + 0.5) rows, so data set 0 is the lowest row, just above
					// the plot.
					canvas.drawText(dataSets.get(i).label + " ["
							+ dataSets.get(i).units + "]",
							scaleY.width + offsetX + (2 * textBoundsLabels.height()), height
									+ offsetY - (i + 0.5f) * heightLabel
									- textBoundsLabels.bottom
									+ ((textBoundsLabels.height()/ 2f)), 
									paintLabels);
					paintColor.setColor(dataSets.get(i).color);

					// The color square is one label text height wide and ends half a text height
					// right of the Y scale edge, leaving half a text height before the label text
					// starts.
					int right = scaleY.width + offsetX + (int)((3f * textBoundsLabels.height()) / 2f) ;
					int left = right - (textBoundsLabels.height());
					int bottom = (int)(height + offsetY - (i + 0.5f) * heightLabel
							+ ((textBoundsLabels.height() / 2f)));
					int top = bottom - (textBoundsLabels.height());

					Rect boundSquare = new Rect(left, top, right, bottom);
					canvas.drawRect(boundSquare, paintColor);
				}
			}
		}
	}

	/**
	 * Draws the tick marks and slanted labels below the plot; the X axis maps indexes 0 to 23 onto
	 * the plot width, and the plot places its points with the same mapping.
	 */
	public class ScaleXUI {
		private int width = 0;
		public int height = 0;

		private int scaleOffsetStart;
		private int scaleOffsetEnd;
		private int maximalScaleValue = 23;
		private int mininmalScaleValue = 0;

		/**
		 * Each label i is placed at index 2 * i, so the twelve labels fall on the even indexes 0
		 * to 22.
		 */
		private final String[] labelsX = { "01:00", "03:00", "05:00", "07:00",
				"09:00", "11:00", "13:00", "15:00", "17:00", "19:00", "21:00",
				"23:00" };
		/**
		 * Slant of the label path in radians, measured downward from the horizontal; set through
		 * setAngleLabelsScaleX.
		 */
		private float angleLabels = (float) (Math.PI / 4);
		private float widthLabel;
		private float lengthLabel;
		private Rect boundLabels;
		private Paint paintLabels;
		private Paint paintLine;

		public ScaleXUI() {
			super();
			boundLabels = new Rect();
			paintLine = new Paint();
			paintLine.setStyle(Style.STROKE);
			paintLine.setColor(Color.GRAY);
			paintLine.setStrokeWidth(2 * relativeDensity);
			paintLine.setTextAlign(Paint.Align.LEFT);
			paintLine.setStrokeCap(Cap.BUTT);
			paintLabels = new Paint();
			paintLabels.setStyle(Style.FILL);
			paintLabels.setStrokeWidth(1 * relativeDensity);
			paintLabels.setColor(Color.BLACK);
			paintLabels.setTextAlign(Paint.Align.LEFT);
			paintLabels.setStrokeJoin(Join.ROUND);
			paintLabels.setStrokeCap(Cap.ROUND);
			paintLabels.setFlags(Paint.ANTI_ALIAS_FLAG);

		}

		public void setWidthAndHeight(int width, int height) {
			this.width = width;
			this.height = height;
			Rect bound = new Rect();
			paintLabels.getTextBounds(LENGTH_PATTERN_SCALE_X, 0,
					LENGTH_PATTERN_SCALE_X.length(), bound);
			lengthLabel = bound.width();
			// A margin of half of one thirteenth of the width is left at both ends; for a 260 px
			// wide plot that is 10 px each side, so index 0 lands at 10 and index 23 at 250.
			widthLabel = width / 13f;
			scaleOffsetStart = (int) widthLabel / 2;
			scaleOffsetEnd = (int) widthLabel / 2;
		}

		public void drawAtLocation(int offsetX, int offsetY, Canvas canvas) {
			for (int i = 0; i < labelsX.length; i++) {
				Path myPath = new Path();
				// Integer arithmetic: with width 260 and offsets of 10, label 3 sits at index 6,
				// so 10 + 240 * 6 / 23 = 10 + 62 = 72 px from offsetX.
				float beginX = scaleOffsetStart
						+ offsetX
						+ (width - scaleOffsetEnd - scaleOffsetStart)
						* (i * 2 - mininmalScaleValue) / (maximalScaleValue - mininmalScaleValue);
				// The path starts at a quarter of the scale height and runs along angleLabels for
				// 1.1 times the width of the sample label; at 45 degrees and a 40 px label it
				// moves about 31 px right and 31 px down, and the text is laid along it.
				myPath.moveTo(beginX, height / 4 + offsetY);
				myPath.lineTo(beginX + (float) (1.1f * lengthLabel * Math.cos(angleLabels)), (height / 4 + offsetY)
								+ (float)(1.1f * lengthLabel * Math.sin(angleLabels))  );

				// The vertical tick starts half a thin stroke below the plot bottom and ends where
				// the slanted label path begins.
				canvas.drawLine(beginX, offsetY + paintThinestGrey.getStrokeWidth()/2, beginX, height / 4 + offsetY, paintLine);
				canvas.drawPath(myPath, paintLine);
				canvas.drawTextOnPath(labelsX[i], myPath, 0, 0, paintLabels);
			}
		}

	}

	/**
	 * Y axis labels and the value range that the plot also uses for its grid lines and point
	 * heights.
	 */
	public class ScaleYUI {

		public int width = 0;
		private int height = 0;
		private int scaleOffsetEnd;
		private boolean dynamicalScale = true;
		private float minimalScaleValue = 0;
		private float maximalScaleValue = 1;
		private float maximalStaticValue;
		private float minimalStaticValue;
		private float stepScale = 1;
		private Rect boundsLabelsY;
		private Paint paintLabelsY;

		public ScaleYUI() {
			super();
			boundsLabelsY = new Rect();
			paintLabelsY = new Paint();
			paintLabelsY.setTextAlign(Align.RIGHT);
			paintLabelsY.setFlags(Paint.ANTI_ALIAS_FLAG);
		}

		/**
		 * Picks a step that starts at 5 and doubles until it is at least a tenth of the range,
		 * then widens the range outward to whole steps. With dynamic values 0 and 100 the step
		 * becomes 10 and the range 0 to 100; with 0 and 7 the step stays 5 and the range becomes 0
		 * to 5 * ceil(7 / 5) = 10.
		 */
		public void updateScale() {
			// In dynamic mode with no data sets the previous range and step are kept unchanged.
			if (dynamicalScale && dataSets != null) {
				float amplitude = maximalDynamicalValue
						- minimumDynamicalValue;
				float approxStep = amplitude / 10f;
				stepScale = 5;
				while (approxStep > stepScale) {
					stepScale *= 2;
				}
				minimalScaleValue = (float) (Math
						.floor(minimumDynamicalValue / stepScale)
						* stepScale);
				maximalScaleValue = (float) (Math
						.ceil(maximalDynamicalValue / stepScale)
						* stepScale);

			} else if (!dynamicalScale) {
				float amplitude = maximalStaticValue - minimalStaticValue;
				float approxStep = amplitude / 10f;
				stepScale = 5;
				while (approxStep > stepScale) {
					stepScale *= 2;
				}
				minimalScaleValue = (float) (Math
						.floor(minimalStaticValue / stepScale) * stepScale);
				maximalScaleValue = (float) (Math
						.ceil(maximalStaticValue / stepScale) * stepScale);
			}
		}

		public void setWidthAndHeight(int width, int height) {
			this.width = width;
			this.height = height;

			// updateScale also runs before each draw, so scale changes from setAbsoluteScale or
			// setDataSets reach the drawing without a size change.
			updateScale();

			// Half a label height is kept free at the top of the plot so the topmost label is not
			// cut off; boundsLabelsY is filled by computeDesiredHeight before this runs.
			scaleOffsetEnd = boundsLabelsY.height() / 2;
		}

		public void drawAtLocation(int offsetX, int offsetY, Canvas canvas) {
			// paintColor is only borrowed here to measure an underscore, which becomes the gap
			// between the right-aligned labels and the plot.
			paintColor.setColor(Color.GREEN);
			Rect boundsMargin = new Rect();
			paintColor.getTextBounds("_", 0, "_".length(), boundsMargin);
			// One label per step from the minimum up to the maximum, truncated to an int; each is
			// moved down by half a label height so its text is centered on the matching grid line.
			for (float f = minimalScaleValue; f <= maximalScaleValue; f += stepScale) {
				canvas.drawText(
						Integer.toString((int) f),
						width + offsetX - boundsMargin.width(),
						height
								+ offsetY
								+ (boundsLabelsY.height() / 2)
								- (height - scaleOffsetEnd)
								* (f - minimalScaleValue) / (maximalScaleValue - minimalScaleValue),
						paintLabelsY);
			}

		}
	}

	/**
	 * Draws the grid, axes and data as bars or as connected lines inside the area below the header
	 * and right of the Y scale.
	 */
	public class PlotGraph {
		private int width;
		private int height;
		private Paint paintGraph;
		private Paint paintGrid;
		private boolean plotBar;
		private float widthBetweenPoints;

		public PlotGraph() {
			width = 0;
			height = 0;
			plotBar = true;
			paintGraph = new Paint();
			paintGrid = new Paint();
			paintGrid.setStyle(Style.FILL);
			paintGrid.setStrokeWidth(1 * relativeDensity);
			paintGrid.setColor(Color.BLACK);
		}

		public void setWidthAndHeight(int width, int height) {
			this.width = width;
			this.height = height;
			// Space reserved for the bars at one X index: a twenty-fourth of the width (integer
			// division), minus 2 dp, shared by all data sets.
			widthBetweenPoints = (width / 24) - 2 * relativeDensity;
		}

		public void drawAtLocation(int offsetX, int offsetY, Canvas canvas) {
			// Same value to pixel mapping as the Y labels: value f is (height - scaleOffsetEnd) *
			// (f - min) / (max - min) px above the bottom. With height 200, offset 10 and a range
			// of 0 to 100, the value 50 lands 95 px up.
			for (float f = scaleY.minimalScaleValue; f <= scaleY.maximalScaleValue; f += scaleY.stepScale) {
				float valueF = (height + offsetY)
						- (height - scaleY.scaleOffsetEnd)
						* (f - scaleY.minimalScaleValue) / (scaleY.maximalScaleValue - scaleY.minimalScaleValue);
				// A fifth of one step in pixels; it spaces the four thin lines drawn between two
				// labelled grid lines.
				float stepDrawIntermediaryF = ((float) (height - scaleY.scaleOffsetEnd)
						* scaleY.stepScale / (scaleY.maximalScaleValue - scaleY.minimalScaleValue)) / 5f;
				// make grid
				canvas.drawLine(offsetX, valueF, width + offsetX, valueF,
						paintGrid);

				// The thin lines go below each labelled line (larger y means lower), so the lowest
				// grid line gets none since nothing of the range lies under it.
				if (f != scaleY.minimalScaleValue) {
					canvas.drawLine(offsetX, valueF + stepDrawIntermediaryF,
							width + offsetX, valueF + stepDrawIntermediaryF,
							paintThinestGrey);
					canvas.drawLine(offsetX, valueF + 2
							* stepDrawIntermediaryF, width + offsetX, valueF + 2
							* stepDrawIntermediaryF, paintThinestGrey);
					canvas.drawLine(offsetX, valueF + 3
							* stepDrawIntermediaryF, width + offsetX, valueF + 3
							* stepDrawIntermediaryF, paintThinestGrey);
					canvas.drawLine(offsetX, valueF + 4
							* stepDrawIntermediaryF, width + offsetX, valueF + 4
							* stepDrawIntermediaryF, paintThinestGrey);
				}
			}

			canvas.drawLine(width + offsetX, height + offsetY, width + offsetX,
					scaleY.scaleOffsetEnd + offsetY, paintGrid);

			if (dataSets != null && dataSets.size() > 0) {
				if (plotBar) {// we trace the bars
					// Each data set gets an equal slice of the per-index bar space, used as the
					// stroke width of its vertical line.
					float widthBetweenDataSets = (widthBetweenPoints /
							(dataSets.size()));
					paintGraph.setStrokeWidth(widthBetweenDataSets);
					paintGraph.setStrokeCap(Cap.BUTT);
					float pathLocation;
					for (int i = 0; i < dataSets.size(); i++) {
						paintGraph.setShader(getDynamicGradient(
								dataSets.get(i).color, height, offsetY));
						// Pixel height of the value 0; bars run from this level to their value, so
						// negative values are drawn downward from it.
						float zeroLevel = ((height - scaleY.scaleOffsetEnd)
								* (0 - scaleY.minimalScaleValue) / (scaleY.maximalScaleValue - scaleY.minimalScaleValue));
						// Only the first lastPointDrawn indexes are drawn, which gives the
						// point-by-point reveal; every data set is read at the same indexes, so
						// each set needs at least as many points as the first.
						for (int j = 0; j < lastPointDrawn; j++) {
							pathLocation = scaleX.scaleOffsetStart
									+ offsetX
									+ (width - scaleX.scaleOffsetEnd - scaleX.scaleOffsetStart)
									* (j - scaleX.mininmalScaleValue) / (scaleX.maximalScaleValue - scaleX.mininmalScaleValue);
							float maxHeightAllowed = (height - scaleY.scaleOffsetEnd);
							float heightPosition = (((float) dataSets.get(i).points
									.get(j) - scaleY.minimalScaleValue)
									* maxHeightAllowed / (scaleY.maximalScaleValue - scaleY.minimalScaleValue));
							// Centers the group of bars on the index position: with two sets and 4
							// px slices, set 0 is drawn 2 px left of it and set 1 is drawn 2 px
							// right of it.
							float startPositionX = (-dataSets.size()
									* widthBetweenDataSets / 2f) + ((i + 0.5f)
									* widthBetweenDataSets);
							canvas.drawLine(startPositionX + pathLocation,
									height + offsetY - zeroLevel,
									startPositionX + pathLocation,
									height + offsetY - heightPosition, paintGraph);
						}
					}
				} else {// we trace the line plot
					paintGraph.setStrokeWidth(5);
					paintGraph.setStrokeCap(Cap.ROUND);
					paintGraph.setFlags(Paint.ANTI_ALIAS_FLAG);
					// The shader is cleared because the bar mode leaves a gradient on this shared
					// paint, which would otherwise override the plain color.
					for (DataSet dataSet : dataSets) {
						paintGraph.setShader(null);
						paintGraph.setColor(dataSet.color);

						int firstPointX, firstPointY;
						int secondPointX, secondPointY;
						// Starting at 1 draws a segment from each point j - 1 to point j, so with
						// lastPointDrawn at 1 no line is drawn yet.
						for (int j = 1; j < lastPointDrawn; j++) {
							firstPointX = scaleX.scaleOffsetStart
									+ offsetX
									+ (width - scaleX.scaleOffsetEnd - scaleX.scaleOffsetStart)
									* (j - 1 - scaleX.mininmalScaleValue) / (scaleX.maximalScaleValue - scaleX.mininmalScaleValue);
							float maxHeightAllowed = (height - scaleY.scaleOffsetEnd);
							firstPointY = (int) (((float) dataSet.points
									.get(j - 1) - scaleY.minimalScaleValue)
									* maxHeightAllowed / (scaleY.maximalScaleValue - scaleY.minimalScaleValue));

							secondPointX = scaleX.scaleOffsetStart
									+ offsetX
									+ (width - scaleX.scaleOffsetEnd - scaleX.scaleOffsetStart)
									* (j - scaleX.mininmalScaleValue) / (scaleX.maximalScaleValue - scaleX.mininmalScaleValue);
							maxHeightAllowed = (height - scaleY.scaleOffsetEnd);
							secondPointY = (int) (((float) dataSet.points
									.get(j) - scaleY.minimalScaleValue)
									* maxHeightAllowed / (scaleY.maximalScaleValue - scaleY.minimalScaleValue));
							canvas.drawLine(firstPointX, height + offsetY
									- firstPointY, secondPointX, height
									+ offsetY - secondPointY, paintGraph);

						}
					}
				}

				// The first data set's size sets the animation length: each frame reveals one more
				// index and schedules the next redraw until every point of that set is shown.
				if (lastPointDrawn < dataSets.get(0).points.size()) {
					lastPointDrawn++;

					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// The delayed check is repeated because the data may have been cleared
							// or replaced before the runnable runs, in which case no further frame
							// is requested.
							if (dataSets != null && !dataSets.isEmpty()
									&& lastPointDrawn <= dataSets.get(0).points
									.size()) {
								invalidate();
							}
						}
					}, 41); // graph refresh max 24 per second
				}

			}
			// The bottom and left axes are drawn last so they lie over the bars and lines.
			canvas.drawLine(offsetX, height + offsetY, width + offsetX, height
					+ offsetY, paintGrid);
			canvas.drawLine(offsetX, height + offsetY, offsetX,
					scaleY.scaleOffsetEnd + offsetY, paintGrid);

		}

		/**
		 * Returns a gradient shader "fade" between a brighter color to a darker color.
		 *
		 * @param baseColor The color that should be the darker part of the shader.
		 * @param height	The height of the object being filled in with the shader.
		 * @param topOffset	The top offset of the object. Used to translate the whole gradient.
         * @return The shader
         */
		private Shader getDynamicGradient(int baseColor, 
				int height, int topOffset) {
			// Each channel is averaged with four parts white: (c + 1020) / 5 turns 0 into 204 and
			// keeps 255 at 255, while alpha is kept.
			int transparentColor = Color.argb(Color.alpha(baseColor),
					(Color.red(baseColor) + 1020) / 5, 
					(Color.green(baseColor) + 1020) / 5,
					(Color.blue(baseColor) + 1020) / 5);
			int opaqueColor = baseColor;
			// The gradient runs down the full plot height from the light color to the base color,
			// so bar color depends on pixel height rather than on the bar's own length.
			return new LinearGradient(0, topOffset, 0, topOffset
					+ height, transparentColor, opaqueColor,
					TileMode.MIRROR);
		}
	}

	/**
	 * Used as the width, in dp, when the parent gives no width constraint.
	 */
	private final float defaultWidthIfNotSpecifiedInDP = 300;
	/**
	 * Static, so every instance shares the density read by the most recently created view.
	 */
	private static float relativeDensity;
	private String titleGraph;
	private int resourceIdImageTitle;
	private ArrayList<DataSet> dataSets;
	/**
	 * Number of X indexes currently revealed; setDataSets resets it to 1 and each draw with data
	 * advances it.
	 */
	private int lastPointDrawn = 1;
	/**
	 * Set by the layout-affecting setters and cleared in onMeasure; a setter calls requestLayout
	 * only if the flag was already set when it ran.
	 */
	private boolean mustRedrawLayout = false;
	/**
	 * Same rule as mustRedrawLayout for invalidate, cleared in onDraw.
	 */
	private boolean mustRedrawView = false;
	private int sizeTextTitle = 30;// in px
	private int sizeTextLabels = 20;// in px
	private int sizeTextScale = 15;// in px
	private float marginTitleFactor = 2f;
	private float marginLabelsFactor = 1.5f;
	private float ratioWidthHeightPlot = 0.5f;
	/**
	 * Range of all points from the last setDataSets, which always includes 0 because both bounds
	 * start at 0.
	 */
	private float minimumDynamicalValue = 0;
	private float maximalDynamicalValue = 100;

	private ScaleYUI scaleY;
	private ScaleXUI scaleX;
	private PlotGraph plotGraph;
	private Paint paintColor;
	private Paint paintThinestGrey;
	private HeaderGraph headerGraph;
	private Handler handler;

	/**
	 * Its width sets the length of the slanted X label paths.
	 */
	private static final String LENGTH_PATTERN_SCALE_X = "00:00";
	/**
	 * Its width, with the padding underscores, becomes the height reserved for the X scale.
	 */
	private static final String PATTERN_SCALE_X = "_00:00_";
	/**
	 * Its width becomes the Y scale width and its height the label height used for vertical
	 * centering.
	 */
	private static final String PATTERN_SCALE_Y = "_000_";

	public GraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
		titleGraph = "Title";
		init();

	}
	public GraphView(Context context) {
		super(context);
		titleGraph = "Title";
		init();
	}
 
	/**
	 * The inner parts must be built after relativeDensity is read, since their constructors scale
	 * stroke widths and text sizes by it.
	 */
	private void init() {

		DisplayMetrics metrics = this.getResources().getDisplayMetrics();
		relativeDensity = metrics.density;
		handler = new Handler(Looper.getMainLooper());

		headerGraph = new HeaderGraph();
		scaleY = new ScaleYUI();
		scaleX = new ScaleXUI();
		plotGraph = new PlotGraph();
		paintColor = new Paint();
		paintColor.setStyle(Style.FILL);
		paintThinestGrey = new Paint();
		paintThinestGrey.setColor(Color.BLACK);
		paintThinestGrey.setStrokeWidth(1f);
	}

	/**
	 * Drops the data, blanks the title, removes the icon and returns to a dynamic scale in line
	 * mode, without requesting a layout or redraw.
	 */
	public void clear() {
		dataSets = null;
		titleGraph = " ";
		resourceIdImageTitle = 0;
		scaleY.dynamicalScale = true;
		plotGraph.plotBar = false;
	}

	/**
	 * Sets the data sets, the title, its text size and the header image.
	 * 
	 * @param iteratorDataSets
	 *            An iterator on the dataSets to display.
	 * @param title
	 *            The title to display at the top of this graph.
	 * @param sizeTitle
	 *            The size of the titles label.
	 * @param resourceIdImageTitle
	 *            An optional image resource id to put in the header, next to
	 *            title
	 * @throws NegativeValueException
	 */
	public void setData(Iterator<DataSet> iteratorDataSets, String title,
			int sizeTitle, int resourceIdImageTitle)
			throws NegativeValueException {

		// Steps run in this order, so a negative sizeTitle throws after the new data sets and
		// title are already applied and before the image changes.
		setDataSets(iteratorDataSets);
		setTitle(title);
		setSizeTextTitle(sizeTitle);
		setImageResource(resourceIdImageTitle);
	}

	public void setData(Iterator<DataSet> iteratorDataSets, int title,
			int sizeTitle, int resourceIdImageTitle)
			throws NegativeValueException {

		// Looks up the title as a string resource and then applies everything as the String
		// overload does.
		setData(iteratorDataSets, getResources().getString(title), sizeTitle,
				resourceIdImageTitle);
	}

	public void setData(Iterator<DataSet> iteratorDataSets, int title,
			int sizeTitle, int resourceIdImageTitle, boolean isBarPlot)
			throws NegativeValueException {

		// Bar mode is set before the data so it is in place for the first draw.
		setBarPlot(isBarPlot);
		setData(iteratorDataSets, getResources().getString(title), sizeTitle,
				resourceIdImageTitle);
	}

	public void setAngleLabelsScaleX(float angle) {
		scaleX.angleLabels = angle;
		if (mustRedrawView) {
			invalidate();
		}
		mustRedrawView = true;
	}

	/**
	 * The standard margin is 2.f.
	 * 
	 * @param factorMarginTitle
	 *            The factor used add space between the text of the title and
	 *            the edge of its drawing space. Must not be lower than 1.
	 * @throws BelowOneValueException
	 */
	public void setMarginFactorTitle(float factorMarginTitle)
			throws BelowOneValueException {
		if (factorMarginTitle < 1f) {
			throw new BelowOneValueException();
		} else {
			this.marginTitleFactor = factorMarginTitle;
			if (mustRedrawLayout) {
				requestLayout();
			}
			mustRedrawLayout = true;
		}
	}

	/**
	 * The standard margin is 1.5f.
	 * 
	 * @param factorMarginLabels
	 *            The factor used add space between the text labels and the edge
	 *            of their drawing space. Must not be lower than 1.
	 * @throws BelowOneValueException
	 */
	public void setMarginFactorLabels(float factorMarginLabels)
			throws BelowOneValueException {
		if (factorMarginLabels < 1f) {
			throw new BelowOneValueException();
		} else {
			this.marginLabelsFactor = factorMarginLabels;
			requestLayout();
			if (mustRedrawLayout) {
				requestLayout();
			}
			mustRedrawLayout = true;
		}
	}

	/**
	 * @param sizeInPixels
	 * @throws NegativeValueException
	 */
	public void setSizeTextTitle(int sizeInPixels)
			throws NegativeValueException {
		if (sizeInPixels < 0) {
			throw new NegativeValueException();
		} else {
			this.sizeTextTitle = sizeInPixels;
			if (mustRedrawLayout) {
				requestLayout();
			}
			mustRedrawLayout = true;
		}
	}

	/**
	 * @param sizeInPixels
	 * @throws NegativeValueException
	 */
	public void setSizeTextLabels(int sizeInPixels)
			throws NegativeValueException {
		if (sizeInPixels < 0) {
			throw new NegativeValueException();
		} else {
			this.sizeTextLabels = sizeInPixels;

			if (mustRedrawLayout) {
				requestLayout();
			}
			mustRedrawLayout = true;
		}
	}

	/**
	 * @param sizeInPixels
	 * @throws NegativeValueException
	 */
	public void setSizeTextScale(int sizeInPixels)
			throws NegativeValueException {
		if (sizeInPixels < 0) {
			throw new NegativeValueException();
		} else {
			this.sizeTextScale = sizeInPixels;

			if (mustRedrawLayout) {
				requestLayout();
			}
			mustRedrawLayout = true;
		}
	}

	/**
	 * @param newIteratorOnDataSets
	 *            the new iterator of dataSets. Can be null
	 */
	public void setDataSets(Iterator<GraphView.DataSet> newIteratorOnDataSets) {
		// After this method dataSets is never null: a null iterator leaves an empty list and the
		// previous dynamic range.
		dataSets = new ArrayList<GraphView.DataSet>(0);
		lastPointDrawn = 1;

		if (newIteratorOnDataSets != null) {
			dataSets = new ArrayList<GraphView.DataSet>(0);
			while (newIteratorOnDataSets.hasNext()) {
				dataSets.add(newIteratorOnDataSets.next());
			}
			// Both bounds restart at 0 rather than at the first point, so points 3 and 7 give a
			// range of 0 to 7.
			this.minimumDynamicalValue = 0;
			this.maximalDynamicalValue = 0;
			for (DataSet set : dataSets) {
				for (int i = 0; i < set.points.size(); i++) {
					float f = set.points.get(i);
					minimumDynamicalValue = (minimumDynamicalValue > f ? f
							: minimumDynamicalValue);
					maximalDynamicalValue = (maximalDynamicalValue < f ? f
							: maximalDynamicalValue);
				}
			}
		}

		if (mustRedrawLayout) {
			requestLayout();
		}
		mustRedrawLayout = true;
	}

	public void setTitle(String newTitle) {
		if (newTitle != null) {
			titleGraph = newTitle;
		} else {
			titleGraph = " ";
		}
		if (mustRedrawView) {
			invalidate();
		}
		mustRedrawView = true;

	}

	public void setImageResource(int resourceId) {
		resourceIdImageTitle = resourceId;
		if (mustRedrawView) {
			invalidate();
		}
		mustRedrawView = true;
	}

	/**
	 * Set the scale to dynamical, it should display the best range of the
	 * current values. It is the default choice.
	 */
	public void setDynamicalScale() {
		scaleY.dynamicalScale = true;

		if (mustRedrawView) {
			invalidate();
		}
		mustRedrawView = true;
	}

	/**
	 * @param minScaleValue
	 * @param maxScaleValue
	 *            Set the scale values to static. You must provide a range of
	 *            values. The graph will try to fill this range with points
	 */
	public void setAbsoluteScale(float minScaleValue, float maxScaleValue) {
		// Only the bounds are stored here; updateScale rounds them to whole steps on the next
		// draw.
		scaleY.dynamicalScale = false;
		scaleY.minimalStaticValue = minScaleValue;
		scaleY.maximalStaticValue = maxScaleValue;

		if (mustRedrawView) {
			invalidate();
		}
		mustRedrawView = true;
	}

	public void setBarPlot(boolean isBarPlot) {
		plotGraph.plotBar = isBarPlot;
		if (mustRedrawView) {
			invalidate();
		}
		mustRedrawView = true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		/*
		 * The factor mustRedrawLayout allow us to prevent useless layout if the
		 * mustRedrawLayout of the view has been called during this frame
		 */
		mustRedrawLayout = false;
		int futureWidth = 0;
		int futureWidthSpec;
		int widthMode, heightMode;
		int chosenHeight = 0;

		widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// EXACTLY and AT_MOST both take the given width in full; only an unspecified width falls
		// back to 300 dp plus padding.
		if (widthMode == MeasureSpec.EXACTLY) {

			futureWidth = MeasureSpec.getSize(widthMeasureSpec);

		} else if (widthMode == MeasureSpec.AT_MOST) {
			futureWidth = MeasureSpec.getSize(widthMeasureSpec);

		} else if (widthMode == MeasureSpec.UNSPECIFIED) {
			futureWidth = (int) (getPaddingLeft() + getPaddingRight() + defaultWidthIfNotSpecifiedInDP
					* relativeDensity);

		}

		futureWidthSpec = MeasureSpec.makeMeasureSpec(futureWidth, widthMode);

		int futureHeight = 0;
		int futureHeightSpec;

		heightMode = MeasureSpec.getMode(heightMeasureSpec);
		if (heightMode == MeasureSpec.EXACTLY) {

			futureHeight = MeasureSpec.getSize(heightMeasureSpec);

		} else if (heightMode == MeasureSpec.AT_MOST) {
			int desiredHeight;

			// The desired height depends on the width left after padding, since the plot height is
			// half of the plot width.
			desiredHeight = getPaddingTop() + getPaddingBottom()
					+ computeDesiredHeight(futureWidth - getPaddingLeft()
							- getPaddingRight());

			// Account for our desired height...
			chosenHeight = Math.min(MeasureSpec.getSize(heightMeasureSpec),
					desiredHeight);

			futureHeight = chosenHeight;

		} else if (heightMode == MeasureSpec.UNSPECIFIED) {
			futureHeight = getPaddingTop()
					+ getPaddingBottom()
					+ computeDesiredHeight(futureWidth - getPaddingLeft()
							- getPaddingRight());

		}
		futureHeightSpec = MeasureSpec.makeMeasureSpec(futureHeight, heightMode);

		setMeasuredDimension(futureWidthSpec, futureHeightSpec);

	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		// forecast the width and height of the axis
		int effectiveWidth = w - (getPaddingLeft() + getPaddingRight());
		int effectiveHeight = h - (getPaddingBottom() + getPaddingTop());
		// Called for its side effects: it refreshes the title, label and scale sizes that the
		// split below depends on.
		computeDesiredHeight(effectiveWidth);

		// The plot takes the width left of the Y scale and the height left after the header rows
		// and the X scale.
		plotGraph.width = effectiveWidth - scaleY.width;
		plotGraph.height = effectiveHeight - scaleX.height
				- (headerGraph.heightLabel) *
				(dataSets != null ? dataSets.size() : 0) - headerGraph.heightTitle;
		// we update and set them for the sub component :
		plotGraph.setWidthAndHeight(plotGraph.width, plotGraph.height);
		// The X scale must get the plot width so its ticks line up with the points the plot places
		// using the same index mapping.
		scaleX.setWidthAndHeight(plotGraph.width, scaleX.height);
		headerGraph.setWidthAndHeight(effectiveWidth, headerGraph.heightTitle
				+ (headerGraph.heightLabel) *
				(dataSets != null ? dataSets.size() : 0));
		// Called last so that updateScale and the top margin see the final plot height and the
		// measured label bounds.
		scaleY.setWidthAndHeight(scaleY.width, plotGraph.height);
	}

	/**
	 * Returns the header height plus one legend row per data set, plus the X scale, plus half of
	 * the plot width. With no data, a 40 px title band, a 50 px X scale, 600 px available and a 40
	 * px Y scale, that is 40 + 50 + 280 = 370.
	 */
	private int computeDesiredHeight(int availableWidth) {
		// we compute the space needed for each component and sum them:
		headerGraph.paintTitle.setTextSize(sizeTextTitle);
		headerGraph.paintTitle.getTextBounds(titleGraph, 0, titleGraph.length(),
				headerGraph.textBoundsTitle);
		headerGraph.heightTitle = (int) (headerGraph.textBoundsTitle.height() * marginTitleFactor);
		headerGraph.paintLabels.setTextSize(sizeTextLabels);
		// A sample string with both tall and descending letters gives a row height that fits any
		// label text.
		headerGraph.paintLabels.getTextBounds("ygjqféèU[]", 0,
				"ygjqféèU[]".length(), headerGraph.textBoundsLabels);
		headerGraph.heightLabel = (int) (headerGraph.textBoundsLabels.height() * marginLabelsFactor);

		scaleX.paintLabels.setTextSize(sizeTextScale);
		scaleX.paintLabels.getTextBounds(PATTERN_SCALE_X, 0,
				PATTERN_SCALE_X.length(), scaleX.boundLabels);
		// The X scale height is the pattern's text width, not its height, since the labels are
		// drawn slanted below the plot.
		scaleX.height = scaleX.boundLabels.width();

		scaleY.paintLabelsY.setTextSize(sizeTextScale);
		scaleY.paintLabelsY.getTextBounds(PATTERN_SCALE_Y, 0,
				PATTERN_SCALE_Y.length(), scaleY.boundsLabelsY);
		scaleY.width = scaleY.boundsLabelsY.width();

		return headerGraph.heightTitle
				+ (headerGraph.heightLabel)
				* (dataSets != null ? dataSets.size() : 0) + scaleX.height
				+ (int) ((availableWidth - scaleY.width) * ratioWidthHeightPlot);

	}

	@Override
	public void onDraw(Canvas canvas) {

		mustRedrawView = false;
		// The range is recomputed each frame, so getting data sets or a scale mode change takes
		// effect on the next draw.
		scaleY.updateScale();
		// The plot is drawn first, so the header, the X ticks and the Y labels drawn after it lie
		// on top where they overlap.
		plotGraph.drawAtLocation(getPaddingLeft() + scaleY.width,
				getPaddingTop() + headerGraph.height, canvas);
		headerGraph.drawAtLocation(getPaddingLeft(), getPaddingTop(), canvas);
		scaleX.drawAtLocation(getPaddingLeft() + scaleY.width, getPaddingTop()
				+ headerGraph.height + plotGraph.height, canvas);

		scaleY.drawAtLocation(getPaddingLeft(), getPaddingTop()
				+ headerGraph.height, canvas);

	}

}
