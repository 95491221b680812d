/*
 * Draws a fixed-count PIN box on top of an EditText. The constructor reads border and dot styling
 * from XML attributes and falls back to density-scaled defaults. onDraw then paints a rounded
 * outline, vertical cell separators and one filled dot per entered character. onDraw never calls
 * super, so nothing of the EditText's own rendering is painted.
 */
package misarex.touchwaves.com.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.EditText;

import misarex.touchwaves.com.R;

/**
 * The pay-password box: a rounded border split into pivPasswordLength cells, with one dot per character
 * of the text. The text itself is never drawn.
 */
public class PasswordInputView extends EditText {
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPasswordPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	/**
	 * These three are read once in the constructor, so changing the attributes later has no effect
	 * on an existing view.
	 */
	private final float mBorderRadius;
	private final float mPasswordRadius;
	private final int mPasswordLength;

	public PasswordInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Defaults are in dp and are multiplied by density to get pixels. On a density-2 screen
		// the border is 2px wide, the corner and dot radii are 6px, and the dot stroke is 4px.
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PasswordInputView);
		mBorderPaint.setColor(a.getColor(R.styleable.PasswordInputView_pivBorderColor, Color.LTGRAY));
		mBorderPaint.setStrokeWidth(a.getDimension(R.styleable.PasswordInputView_pivBorderWidth, density));
		mBorderRadius = a.getDimension(R.styleable.PasswordInputView_pivBorderRadius, 3 * density);
		mPasswordPaint.setColor(a.getColor(R.styleable.PasswordInputView_pivPasswordColor, Color.BLACK));
		mPasswordPaint.setStrokeWidth(a.getDimension(R.styleable.PasswordInputView_pivPasswordWidth, 2 * density));
		mPasswordRadius = a.getDimension(R.styleable.PasswordInputView_pivPasswordRadius, 3 * density);
		mPasswordLength = a.getInt(R.styleable.PasswordInputView_pivPasswordLength, 6);
		// The TypedArray is released only after every attribute has been read; it must not be
		// touched after recycle().
		a.recycle();
		// The paint styles are fixed here and are not taken from attributes. The border is only
		// outlined, while the dots are filled and also stroked with pivPasswordWidth, which makes
		// each dot slightly larger than mPasswordRadius.
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mPasswordPaint.setStyle(Paint.Style.FILL_AND_STROKE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A stroke is centred on its path, so the rectangle is inset by half the stroke width to
		// keep the outer half from being clipped. With a 2px stroke on a 300×60 view, the rect
		// runs from 1,1 to 299,59.
		float half = mBorderPaint.getStrokeWidth() / 2;
		mRect.set(half, half, getWidth() - half, getHeight() - half);
		canvas.drawRoundRect(mRect, mBorderRadius, mBorderRadius, mBorderPaint);
		// Cells divide the full view width, not the inset rectangle. For example, 300px with 6
		// cells gives 50px per cell.
		float cellWidth = (float) getWidth() / mPasswordLength;
		// The loop starts at 1, so only the pivPasswordLength-1 inner separators are drawn; the
		// outer edges come from the rounded rect.
		for (int i = 1; i < mPasswordLength; i++) {
			canvas.drawLine(cellWidth * i, 0, cellWidth * i, getHeight(), mBorderPaint);
		}
		// Text longer than the cell count still draws at most one dot per cell. Empty text draws
		// no dots.
		int count = Math.min(length(), mPasswordLength);
		for (int i = 0; i < count; i++) {
			// Each dot sits at the centre of its cell. With 50px cells, dot 2 is at x = 100 + 25 =
			// 125 and at half the view height.
			canvas.drawCircle(cellWidth * i + cellWidth / 2, getHeight() / 2f, mPasswordRadius, mPasswordPaint);
		}
	}
}
