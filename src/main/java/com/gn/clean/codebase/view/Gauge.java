/*
 * Draws an arc gauge: a rim arc, a progress arc over it, a large progress number with a unit
 * suffix, and a title and optional subtitle. XML attributes choose one of three layouts
 * (gaugePosition 0, 1 or 2), each setting the arc's start rotation and total sweep. onMeasure
 * derives all geometry, text sizes and text positions from the measured size, and onDraw only
 * paints those values. Text setters therefore need a new measure to reposition. setProgress clamps
 * the value and rebuilds the number text, and setProgressAnimation animates it through the
 * "progress" property.
 */
package com.gn.clean.codebase.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.gn.clean.codebase.R;

public class Gauge extends View {
	private final Paint barPaint;
	private final Paint rimPaint;
	private final Paint mainTitlePaint;
	private final Paint subTitlePaint;
	private final Paint progressTextPaint;
	private Context contextRef;
	private RectF arcBounds;
	private ObjectAnimator progressAnimator;

	private float startAngle;
	private float sweepAngle;
	private float progressSweep;
	private float progress;
	private float capAngle;

	private int barWidth;
	private int rimWidth;
	private int rimColor;
	private int barColor;
	private int padding;
	private int titleColor;
	private int subTitleColor;
	private int progressTitleColor;

	private int sweepLimit;
	private int startRotation;
	private boolean solidBar;
	private int gaugePosition;
	private String mainTitle;
	private String subTitle;
	private String progressTitle;
	private String unitTitle;

	private float unitTextX;
	private float mainTextX;
	private float mainTextY;
	private float subTextX;
	private float subTextY;
	private float subTitleWidth;
	private float progressTextX;
	private float progressTextY;
	private float mainTextSize;
	private float subTextSize;
	private float progressTextSize;
	private float unitTextSize;

	public void setSubTitle(String title) {
		subTitle = title;
		requestLayout();
		invalidate();
	}

	public void setRimColor(int colour) {
		rimColor = colour;
		rimPaint.setColor(rimColor);
		invalidate();
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setMainTitle(String title) {
		mainTitle = title;
		requestLayout();
		invalidate();
	}

	/**
	 * Returns the x that centres a width on the arc's centre. For layouts 0 and 2 the arc square
	 * is aligned to the right edge, so its centre is at w - h/2, which this expression equals
	 * minus half the width.
	 */
	private float textOffset(int w, int h, float textSize) {
		if (gaugePosition == 0 || gaugePosition == 2)
			return (h - textSize) / 2 - (h - w);
		return (h - textSize) / 2;
	}

	public Gauge(Context context, AttributeSet attrs) {
		super(context, attrs);
		barColor = 0xAA000000;
		rimColor = 0xAADDDDDD;
		titleColor = Color.BLACK;
		subTitleColor = Color.BLACK;
		progressTitleColor = Color.BLACK;

		mainTitlePaint = new Paint();
		subTitlePaint = new Paint();
		progressTextPaint = new Paint();
		arcBounds = new RectF();
		contextRef = context;
		// Attributes are read before the paints are built, because the paints take their widths,
		// colours and sizes from those fields.
		TypedArray styled = contextRef.obtainStyledAttributes(attrs,
				R.styleable.Gauge);
		readAttributes(styled);
		styled.recycle();
		barPaint = new Paint();
		barPaint.setColor(barColor);
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setAntiAlias(true);
		barPaint.setStrokeWidth(barWidth);
		barPaint.setStrokeCap(Paint.Cap.ROUND);
		rimPaint = new Paint();
		rimPaint.setColor(rimColor);
		rimPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setAntiAlias(true);
		rimPaint.setStrokeWidth(rimWidth);
		rimPaint.setStrokeCap(Paint.Cap.ROUND);
		Typeface light = Typeface.create("sans-serif", Typeface.NORMAL);
		Typeface lightCondensed = Typeface.create("sans-serif-condensed",
				Typeface.NORMAL);
		mainTitlePaint.setColor(titleColor);
		mainTitlePaint.setTextSize(mainTextSize);
		mainTitlePaint.setStyle(Paint.Style.FILL);
		mainTitlePaint.setAntiAlias(true);
		mainTitlePaint.setTypeface(lightCondensed);
		subTitlePaint.setColor(subTitleColor);
		subTitlePaint.setTextSize(subTextSize);
		subTitlePaint.setStyle(Paint.Style.FILL);
		subTitlePaint.setAntiAlias(true);
		subTitlePaint.setTypeface(light);
		progressTextPaint.setColor(progressTitleColor);
		progressTextPaint.setTextSize(progressTextSize);
		progressTextPaint.setStyle(Paint.Style.FILL);
		progressTextPaint.setAntiAlias(true);
		progressTextPaint.setTypeface(light);
		progressAnimator = new ObjectAnimator();
		progressAnimator.setTarget(this);
		// The animator calls setProgress(float) by name on each frame.
		progressAnimator.setPropertyName("progress");
		progressAnimator.setDuration(contextRef.getResources().getInteger(R.integer.gauge_duration));
		progressAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
	}

	private void readAttributes(TypedArray attrs) {
		// base value
		final int defaultSize = 20;
		final int defaultBarColor = 0xAAFF0000;

		// bar thickness
		padding = (int) attrs.getDimension(R.styleable.Gauge_padding, 0);
		barWidth = (int) attrs.getDimension(R.styleable.Gauge_barWidth,
				defaultSize);
		rimWidth = (int) attrs.getDimension(R.styleable.Gauge_rimWidth,
				defaultSize);

		// text
		mainTitle = attrs.getString(R.styleable.Gauge_mainTitle);
		subTitle = attrs.getString(R.styleable.Gauge_subTitle);

		// colors
		rimColor = attrs.getColor(R.styleable.Gauge_rimColor,
				Color.LTGRAY);
		barColor = attrs.getColor(R.styleable.Gauge_barColor,
				defaultBarColor);
		titleColor = attrs.getColor(R.styleable.Gauge_titleColor,
				0xffaaaaaa);
		subTitleColor = attrs.getColor(
				R.styleable.Gauge_subTitleColor, 0xffbbbbbb);
		progressTitleColor = attrs.getColor(
				R.styleable.Gauge_progressTitleColor, 0xff999999);

		solidBar = attrs.getBoolean(R.styleable.Gauge_solidBar,
				false);

		gaugePosition = attrs.getInt(R.styleable.Gauge_gaugePosition,
				0);
		// Any other gaugePosition leaves rotation and sweep at 0, so no arc is visible.
		switch (gaugePosition) {
		case 0:
			startRotation = 135;
			sweepLimit = 270;
			break;
		case 1:
			startRotation = 115;
			sweepLimit = 200;
			break;
		case 2:
			startRotation = 225;
			sweepLimit = 200;
			break;
		}
	}

	public void setProgressTextInverted(boolean invert) {
		progressTextPaint.setColor(invert ? Color.BLACK : (Color.WHITE));
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		clearAnimation();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
		// Rotates around the arc's centre, the same point the sweep gradient uses, so arc angle 0
		// lands at startRotation degrees.
		if (gaugePosition == 0 || gaugePosition == 2)
			canvas.rotate(startRotation, getWidth() - getHeight() / 2,
					getHeight() / 2);
		else
			canvas.rotate(startRotation, getHeight() / 2, getHeight() / 2);
		canvas.drawArc(arcBounds, startAngle, sweepAngle, false, rimPaint);
		// The progress arc is drawn over the full rim arc from the same start angle; restore then
		// unrotates the canvas so text is drawn upright.
		canvas.drawArc(arcBounds, startAngle, progressSweep, false, barPaint);
		canvas.restore();
		progressTextPaint.setTextSize(progressTextSize);
		if (progressTitle != null)
			canvas.drawText(progressTitle, progressTextX, progressTextY,
					progressTextPaint);
		// One paint serves both texts. The unit text is drawn at its smaller size right after the
		// number, offset by the number's measured width.
		progressTextPaint.setTextSize(unitTextSize);
		canvas.drawText(unitTitle, progressTextX + unitTextX, progressTextY,
				progressTextPaint);
		if (subTitle != null)
			canvas.drawText(subTitle, subTextX, subTextY, subTitlePaint);
		// mainTitle must be set: onMeasure calls mainTitle.length() and this draw uses it.
		canvas.drawText(mainTitle, mainTextX, mainTextY, mainTitlePaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measureWidth, measureHeight;
		int specModeW = MeasureSpec.getMode(widthMeasureSpec);
		int specWidth = MeasureSpec.getSize(widthMeasureSpec);
		int specModeH = MeasureSpec.getMode(heightMeasureSpec);
		int specHeight = MeasureSpec.getSize(heightMeasureSpec);

		// Layout 0 is a square of the smaller side. Layouts 1 and 2 keep the width and scale the
		// height, e.g. width 300 gives (int)(1200 / 3.414) = 351.
		if (gaugePosition == 0) {
			measureWidth = measureHeight = specWidth < specHeight ? specWidth
					: specHeight;
		} else if (gaugePosition == 1 || gaugePosition == 2) {
			measureWidth = specWidth;
			measureHeight = (int) (4.0f * specWidth / 3.414f);
		} else {
			measureWidth = measureHeight = 0;
		}

		// The arc square has side equal to the height, inset by padding plus half the rim stroke.
		// For layouts 0 and 2 it is shifted so its right side meets the view's right edge.
		if (gaugePosition != 0 && gaugePosition != 2)
			arcBounds = new RectF(padding + (rimWidth / 2), padding
					+ (rimWidth / 2), measureHeight - (rimWidth / 2) - padding,
					measureHeight - (rimWidth / 2) - padding);
		else
			arcBounds = new RectF(padding + (rimWidth / 2) - measureHeight
					+ measureWidth, padding + (rimWidth / 2), measureWidth
					- (rimWidth / 2) - padding, measureHeight - (rimWidth / 2)
					- padding);

		int radius = (measureHeight - rimWidth - (2 * padding)) / 2;
		// This is the angle in degrees covered by half the rim width at this radius. Trimming it
		// from both ends keeps the round caps inside sweepLimit. Example: height 300, rim 20,
		// padding 0 gives radius 140, about 4.09° per end, and a 261.8° sweep for layout 0.
		float barExtra = (90f * rimWidth) / (radius * (float) Math.PI);
		capAngle = barExtra;
		startAngle = barExtra;
		sweepAngle = sweepLimit - (2f * capAngle);
		progressSweep = (progress * sweepAngle) / 100;

		if (!solidBar) {
			// The gradient runs green, then yellow at 0.625 of a turn (225°), then red at about
			// 271°, with transparent stops after that. Because the canvas is rotated before
			// drawing, these angles count from the arc's rotated start.
			int gradColors[] = {
					getContext().getResources().getColor(R.color.gauge_green),
					getContext().getResources().getColor(R.color.gauge_yellow),
					getContext().getResources().getColor(R.color.gauge_red), 0, 0 };
			SweepGradient barUpGrad = new SweepGradient(
					gaugePosition == 2 ? measureWidth - measureHeight / 2 : measureHeight / 2,
					measureHeight / 2, gradColors, new float[] { 0, 0.625f,
							0.75277776f, 0.75277776f, 1f });
			barPaint.setShader(barUpGrad);
		}
		mainTextSize = (float) (radius * 0.24f);
		Rect bounds = new Rect();
		mainTitlePaint.setTextSize(mainTextSize);
		mainTitlePaint.getTextBounds(mainTitle, 0, mainTitle.length(), bounds);
		// Sizes scale with radius: with radius 140 the title is 33.6 px, the number 98 px, the
		// unit 39.2 px and the subtitle 28 px.
		mainTextX = textOffset(measureWidth, measureHeight, bounds.width());
		// The title sits below the arc centre by radius / 1.414 plus half its text height.
		mainTextY = padding + (rimWidth / 2) + radius + (radius / 1.414f)
				+ (bounds.height() / 2);
		progressTextSize = radius * 0.7f;
		unitTextSize = progressTextSize * 0.4f;
		progressTextPaint.setTextSize(progressTextSize);
		if (progressTitle != null) {
			progressTextPaint.getTextBounds(progressTitle, 0,
					progressTitle.length(), bounds);
			unitTextX = progressTextPaint.measureText(progressTitle, 0,
					progressTitle.length());
			progressTextX = textOffset(measureWidth, measureHeight, unitTextX);
			// The number is centred vertically, then lifted by a twentieth of the height. Its
			// position is only recomputed here when progressTitle is non-null.
			progressTextY = (measureHeight + bounds.height()) / 2
					- measureHeight / 20;
		}
		if (subTitle != null) {
			subTextSize = radius * 0.2f;
			subTitlePaint.setTextSize(subTextSize);
			subTitlePaint.getTextBounds(subTitle, 0, subTitle.length(), bounds);
			subTitleWidth = bounds.width();
			subTextX = textOffset(measureWidth, measureHeight, subTitleWidth);
			// The subtitle is placed 1.8 of its own text heights below the number's baseline,
			// using the last computed progressTextY.
			subTextY = progressTextY + (1.8f * bounds.height());
		}
		this.setMeasuredDimension(measureWidth, measureHeight);
	}

	public void setProgressTitle(String title) {
		// Neither title setter requests layout, so the new text is positioned at the next measure,
		// which setProgress triggers.
		progressTitle = title;
	}

	public void setUnitTitle(String title) {
		unitTitle = title;
	}

	/**
	 * Clamps the value to 0–99 (100 shows as 99) and scales the sweep by it. For example, 50 on a
	 * 261.8° sweep gives 130.9°.
	 */
	public void setProgress(float angle) {
		if (angle < 0f)
			angle = 0f;
		if (angle >= 100f)
			angle = 99f;
		progress = angle;
		progressSweep = (angle * sweepAngle) / 100;
		int ia = Math.round(angle);
		// The rounded value is padded to two digits, e.g. 3.6 becomes "04". requestLayout makes
		// onMeasure recentre the new text.
		progressTitle = ia < 10 ? ("0" + ia) : ("" + ia);
		requestLayout();
		invalidate();
	}

	public void setProgressAnimation(float angle) {
		// Starts from the last animated value, or 0 if the animator has never run, rather than
		// from the current progress field.
		float currangle = progressAnimator.getAnimatedValue() == null ? 0
				: (Float) progressAnimator.getAnimatedValue();
		progressAnimator.setFloatValues(currangle, angle);
		progressAnimator.start();
	}
}
