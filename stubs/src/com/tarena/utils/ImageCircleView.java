/*
 * Stand-in for the ImageCircleView of the com.tarena.utils library, which no registry here serves.
 * Written from the app's callers (avatars in 12 screens and adapters, inflated from layouts and
 * filled by Picasso or the app's ImageLoader): an ImageView drawn as a circle, with the optional
 * borders of the "roundedimageview" attributes (res/values/attrs_stubs.xml):
 * border_thickness, border_inside_color, border_outside_color.
 */
package com.tarena.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

import misarex.touchwaves.com.R;

/**
 * Draws the picture (as the ImageView would, centre-cropped unless the layout gives a scaleType)
 * inside the largest circle the view holds. A border colour that is set draws a ring of
 * border_thickness: the outside colour at the edge, the inside colour within it; the picture fills
 * what is left.
 */
public class ImageCircleView extends ImageView {

	private final int borderThickness;
	private final int insideColor;
	private final int outsideColor;
	private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path outsideCircle = new Path();

	public ImageCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.roundedimageview);
		borderThickness = a.getDimensionPixelSize(R.styleable.roundedimageview_border_thickness, 0);
		insideColor = a.getColor(R.styleable.roundedimageview_border_inside_color, 0);
		outsideColor = a.getColor(R.styleable.roundedimageview_border_outside_color, 0);
		a.recycle();
		if (attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "scaleType") == null) {
			setScaleType(ScaleType.CENTER_CROP);
		}
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(borderThickness);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		float cx = width / 2f;
		float cy = height / 2f;
		float radius = Math.min(width, height) / 2f;
		float pictureRadius = radius;
		if (outsideColor != 0) {
			pictureRadius -= borderThickness;
		}
		if (insideColor != 0) {
			pictureRadius -= borderThickness;
		}

		// the picture, with everything outside its circle cleared
		int layer = canvas.saveLayer(0, 0, width, height, null);
		super.onDraw(canvas);
		outsideCircle.reset();
		outsideCircle.addCircle(cx, cy, pictureRadius, Path.Direction.CW);
		outsideCircle.setFillType(Path.FillType.INVERSE_WINDING);
		canvas.drawPath(outsideCircle, clearPaint);
		canvas.restoreToCount(layer);

		// the rings, outermost first
		float ringRadius = radius - borderThickness / 2f;
		if (outsideColor != 0) {
			borderPaint.setColor(outsideColor);
			canvas.drawCircle(cx, cy, ringRadius, borderPaint);
			ringRadius -= borderThickness;
		}
		if (insideColor != 0) {
			borderPaint.setColor(insideColor);
			canvas.drawCircle(cx, cy, ringRadius, borderPaint);
		}
	}
}
