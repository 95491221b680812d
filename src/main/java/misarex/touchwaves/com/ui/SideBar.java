/*
 * Draws the entries of LETTERS in equal rows over the view's full height and maps a touch's y to a
 * row in the same way, so drawing and touching stay aligned. mChoose holds the highlighted row; it
 * changes only as the finger moves and is cleared on release.
 */
package misarex.touchwaves.com.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The index bar of the city list: the section names of CityAdapter (当前, 热门, 其他, A-Z, #) from top to
 * bottom. Touching or sliding over a name reports it.
 */
public class SideBar extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private static final String[] LETTERS = { "当前", "热门", "其他", "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnTouchingLetterChangedListener mListener;
	/**
	 * Index of the highlighted entry, or -1 when no finger is down.
	 */
	private int mChoose = -1;

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 11sp converted to pixels, so the text follows the user's font-size setting.
		mPaint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float singleHeight = (float) getHeight() / LETTERS.length;
		// ascent is negative, so subtracting the mean of ascent and descent moves the baseline
		// down until the text is centred in its row.
		float textOffset = (mPaint.ascent() + mPaint.descent()) / 2;
		for (int i = 0; i < LETTERS.length; i++) {
			mPaint.setColor(i == mChoose ? Color.parseColor("#3399FF") : Color.GRAY);
			canvas.drawText(LETTERS[i], getWidth() / 2f, singleHeight * i + singleHeight / 2 - textOffset, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Example: a 600 px bar has 30 rows of 20 px, so y = 250 gives 12.5, which truncates to
		// 12, the letter J.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mChoose = -1;
			invalidate();
			break;
		default:
			// The listener is called only when the row changes, so sliding within one row reports
			// it once; an index outside LETTERS, from a finger dragged past the bar, is ignored.
			if (index != mChoose && index >= 0 && index < LETTERS.length) {
				mChoose = index;
				if (mListener != null) {
					mListener.onTouchingLetterChanged(LETTERS[index]);
				}
				invalidate();
			}
			break;
		}
		// True for every event, so the moves and the release keep arriving here.
		return true;
	}
}
