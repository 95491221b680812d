/*
 * Builds all items at once into one horizontal LinearLayout. initDatas asks the adapter for every
 * view and wires each view's click to the item listener with its position. onScrollChanged finds
 * the first child whose right edge lies past the scroll offset and reports it when it differs from
 * mCurrentIndex.
 */
package misarex.touchwaves.com.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A horizontal strip of the views of a HorizontalScrollViewAdapter. It reports clicks on an item and,
 * while scrolling, which item has become the first visible one.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

	public interface OnItemClickListener {
		void onClick(View view, int pos);
	}

	public interface CurrentImageChangeListener {
		void onCurrentImgChanger(int position, View viewIndicator);
	}

	/**
	 * The single child a HorizontalScrollView allows; every item view goes inside it.
	 */
	private final LinearLayout mContainer;
	private OnItemClickListener mOnItemClickListener;
	private CurrentImageChangeListener mCurrentImageChangeListener;
	/**
	 * Index of the item last reported as first visible; initDatas sets it back to 0 without
	 * calling the listener.
	 */
	private int mCurrentIndex;

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContainer = new LinearLayout(context);
		mContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(mContainer);
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		mOnItemClickListener = onItemClickListener;
	}

	public void setCurrentImageChangeListener(CurrentImageChangeListener currentImageChangeListener) {
		mCurrentImageChangeListener = currentImageChangeListener;
	}

	/** Replaces the items by the adapter's views. */
	public void initDatas(HorizontalScrollViewAdapter adapter) {
		mContainer.removeAllViews();
		mCurrentIndex = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Copied into a final local so each click listener reports the position its view was
			// made for.
			final int position = i;
			// No view is passed in for reuse, because every item stays in the layout; a long
			// adapter builds all its views here.
			View view = adapter.getView(i, null, mContainer);
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mOnItemClickListener != null) {
						mOnItemClickListener.onClick(v, position);
					}
				}
			});
			mContainer.addView(view);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		for (int i = 0; i < mContainer.getChildCount(); i++) {
			View child = mContainer.getChildAt(i);
			// Example: with items 200 px wide scrolled to l = 450, item 0 ends at 200 and item 1
			// at 400, but item 2 ends at 600, past 450, so item 2 becomes current.
			if (child.getRight() > l) {
				if (i != mCurrentIndex) {
					mCurrentIndex = i;
					if (mCurrentImageChangeListener != null) {
						mCurrentImageChangeListener.onCurrentImgChanger(i, child);
					}
				}
				// Stops at the first match, so only the leftmost visible item is reported.
				break;
			}
		}
	}
}
