/*
 * Builds a vertical layout of two text views in code and keeps its own State. PullToRefreshBase
 * drives it through onPull while the user drags and through setState for refreshing and reset, and
 * it reads getState to decide what a release does. The hint text depends only on the state and on
 * whether this is the header or the footer.
 */
package misarex.touchwaves.com.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Header or footer of a PullToRefreshBase: a hint line that follows the state, and (header only) the
 * last-updated label under it.
 */
public class LoadingLayout extends LinearLayout implements ILoadingLayout {
	private final boolean mHeader;
	private final int mContentSize;
	private final TextView mHintView;
	private final TextView mLabelView;
	private State mState = State.NONE;

	public LoadingLayout(Context context, boolean header) {
		super(context);
		mHeader = header;
		// 60dp converted to pixels. The container sizes this layout to this value and hides it
		// with a negative padding of the same amount, so the value must stay fixed after
		// construction.
		mContentSize = (int) (60 * context.getResources().getDisplayMetrics().density);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		mHintView = new TextView(context);
		addView(mHintView);
		mLabelView = new TextView(context);
		mLabelView.setVisibility(GONE);
		addView(mLabelView);
		// setState skips a state equal to the current one, so mState starts at NONE and this
		// switch to RESET is what sets the first hint.
		setState(State.RESET);
	}

	public void setLastUpdatedLabel(CharSequence label) {
		mLabelView.setText(label);
		mLabelView.setVisibility(TextUtils.isEmpty(label) ? GONE : VISIBLE);
	}

	@Override
	public int getContentSize() {
		return mContentSize;
	}

	@Override
	public State getState() {
		return mState;
	}

	/** scale: how far the layout is pulled out, 1 = its whole height. */
	@Override
	public void onPull(float scale) {
		// Example: a 180 px layout pulled 90 px gives a scale of 0.5 and the pull hint; at 180 px
		// or more the hint switches to the release text.
		setState(scale >= 1 ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
	}

	@Override
	public void setState(State state) {
		if (state == mState) {
			return;
		}
		mState = state;
		switch (state) {
		case RELEASE_TO_REFRESH:
			mHintView.setText(mHeader ? "松开刷新" : "松开加载更多");
			break;
		case REFRESHING:
			mHintView.setText(mHeader ? "正在刷新..." : "正在加载...");
			break;
		// RESET, NONE and PULL_TO_REFRESH all show the pull hint.
		default:
			mHintView.setText(mHeader ? "下拉刷新" : "上拉加载更多");
			break;
		}
	}
}
