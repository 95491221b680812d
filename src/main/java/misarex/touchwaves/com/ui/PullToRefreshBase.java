/*
 * Turns vertical drags into pull gestures. onInterceptTouchEvent watches moves until startPull
 * picks a direction; onTouchEvent then scrolls the whole container by half the finger's travel and
 * feeds the ratio to the header or footer, and a release either starts work or animates back. The
 * header's and footer's State is the shared state: REFRESHING in either one makes isBusy true,
 * which blocks new pulls, doPullRefreshing and scroll loads until the caller ends it with
 * onPullDownRefreshComplete or onPullUpRefreshComplete. Subclasses supply the inner view and
 * report when it sits at its top or its end.
 */
package misarex.touchwaves.com.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import misarex.touchwaves.com.ui.ILoadingLayout.State;

/**
 * A vertical container: header, the refreshable view, footer. Header and footer lie outside the visible
 * area (negative padding) and are shown by scrolling the container. Pulling down at the top refreshes,
 * pulling up at the end (pull load) or scrolling to the end (scroll load) loads more.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * Finger travel is divided by this, so a 120 px drag moves the layout 60 px.
	 */
	private static final float FRICTION = 2.0f;
	/**
	 * Length in milliseconds of every animated scroll, both back to 0 and out to the loading
	 * position.
	 */
	private static final int SCROLL_DURATION = 200;
	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	private final T mRefreshableView;
	private final LoadingLayout mHeaderLayout;
	private final LoadingLayout mFooterLayout;
	/**
	 * Posts delayed refresh starts to the main thread, where the views may be touched.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Smallest move, in pixels, that counts as a drag rather than a tap.
	 */
	private final int mTouchSlop;
	private OnRefreshListener<T> mRefreshListener;
	private boolean mPullRefreshEnabled = true;
	private boolean mPullLoadEnabled = false;
	private boolean mScrollLoadEnabled = false;
	/**
	 * Which pull is running; it goes back to PULL_NONE on every down event and after every release
	 * or cancel.
	 */
	private int mPullMode = PULL_NONE;
	/**
	 * First the y of the down event, then the y where the pull began; onTouchEvent measures the
	 * drag from this value.
	 */
	private float mLastY;
	/**
	 * The running smooth scroll, kept so that a new scroll can cancel it and two animations never
	 * drive scrollY at once.
	 */
	private ObjectAnimator mAnimator;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderLayout = new LoadingLayout(context, true);
		mFooterLayout = new LoadingLayout(context, false);
		// Called from this constructor, before the subclass's own constructor body has run, so
		// implementations must not rely on the subclass's fields.
		mRefreshableView = createRefreshableView(context);
		addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderLayout.getContentSize()));
		// Height 0 with weight 1 makes the inner view fill whatever the header and footer leave.
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		addView(mFooterLayout, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterLayout.getContentSize()));
		// Negative padding equal to the header and footer heights places both outside the visible
		// area while scrollY is 0; scrollY of minus the header height shows the header, and plus
		// the footer height shows the footer.
		setPadding(0, -mHeaderLayout.getContentSize(), 0, -mFooterLayout.getContentSize());
	}

	/**
	 * The view is made in code, not from the container's XML attributes, which (id, visibility, padding)
	 * belong to the container.
	 */
	protected abstract T createRefreshableView(Context context);

	/** The refreshable view shows its first row (or nothing). */
	protected abstract boolean isReadyForPullDown();

	/** The refreshable view shows its last row (or nothing). */
	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
		mRefreshListener = refreshListener;
	}

	public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
		mPullRefreshEnabled = pullRefreshEnabled;
	}

	public void setPullLoadEnabled(boolean pullLoadEnabled) {
		mPullLoadEnabled = pullLoadEnabled;
	}

	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		mScrollLoadEnabled = scrollLoadEnabled;
	}

	public void setLastUpdatedLabel(CharSequence label) {
		mHeaderLayout.setLastUpdatedLabel(label);
	}

	/** Starts a pull-down refresh after delayMillis, as if the user had pulled. */
	public void doPullRefreshing(final boolean smoothScroll, long delayMillis) {
		// isBusy is checked when the runnable fires, not when it is posted, so a refresh started
		// in the meantime is not started a second time.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!isBusy()) {
					startRefreshing(smoothScroll);
				}
			}
		}, delayMillis);
	}

	public void onPullDownRefreshComplete() {
		// Does nothing unless the header is refreshing, so a repeated or stray call cannot scroll
		// away a footer that is still loading.
		if (mHeaderLayout.getState() == State.REFRESHING) {
			mHeaderLayout.setState(State.RESET);
			scrollToY(0, true);
		}
	}

	public void onPullUpRefreshComplete() {
		if (mFooterLayout.getState() == State.REFRESHING) {
			mFooterLayout.setState(State.RESET);
			scrollToY(0, true);
		}
	}

	/** Called by the subclasses when the refreshable view has been scrolled to its end. */
	protected void onScrolledToEnd() {
		// The subclasses call this on every scroll event at the end, so isBusy is what keeps a
		// single load from being started over and over until onPullUpRefreshComplete.
		if (mScrollLoadEnabled && !isBusy()) {
			startLoading();
		}
	}

	private boolean isBusy() {
		return mHeaderLayout.getState() == State.REFRESHING || mFooterLayout.getState() == State.REFRESHING;
	}

	private void startRefreshing(boolean smoothScroll) {
		// The state is set before the listener runs, so a listener that finishes at once and calls
		// onPullDownRefreshComplete finds REFRESHING and can reset it.
		mHeaderLayout.setState(State.REFRESHING);
		scrollToY(-mHeaderLayout.getContentSize(), smoothScroll);
		if (mRefreshListener != null) {
			mRefreshListener.onPullDownToRefresh(this);
		}
	}

	private void startLoading() {
		mFooterLayout.setState(State.REFRESHING);
		// A positive scrollY reveals the footer, the mirror of the header's negative one.
		scrollToY(mFooterLayout.getContentSize(), true);
		if (mRefreshListener != null) {
			mRefreshListener.onPullUpToRefresh(this);
		}
	}

	private void scrollToY(int y, boolean smoothScroll) {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		if (smoothScroll) {
			// The animator drives the view's scrollY property from its current value to y.
			mAnimator = ObjectAnimator.ofInt(this, "scrollY", getScrollY(), y);
			mAnimator.setDuration(SCROLL_DURATION);
			mAnimator.start();
		} else {
			scrollTo(0, y);
		}
	}

	/** Decides on a move whether it starts a pull down or up. */
	private void startPull(float y) {
		float dy = y - mLastY;
		// A pull starts at most once per gesture, only after the finger has moved at least
		// mTouchSlop from the down point, and never while a refresh or load is running. Example:
		// with a slop of 16 and a down at y 100, a move to 110 is ignored and a move to 120 can
		// start a pull.
		if (mPullMode != PULL_NONE || Math.abs(dy) < mTouchSlop || isBusy()) {
			return;
		}
		// Pulling down starts only at the top of the inner view and pulling up only at its end;
		// any other move leaves PULL_NONE, and the next move is tried again.
		if (dy > 0 && mPullRefreshEnabled && isReadyForPullDown()) {
			mPullMode = PULL_DOWN;
		} else if (dy < 0 && mPullLoadEnabled && isReadyForPullUp()) {
			mPullMode = PULL_UP;
		}
		if (mPullMode != PULL_NONE) {
			// The drag is measured from here rather than from the down point, so the layout does
			// not jump by the slop distance; the jump to 0 also cancels a running animation.
			mLastY = y;
			scrollToY(0, false);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getY();
			mPullMode = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			startPull(ev.getY());
			break;
		}
		// Returning true once a pull has begun takes the rest of the gesture from the inner view,
		// which stops scrolling while the moves go to onTouchEvent.
		return mPullMode != PULL_NONE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getY();
			mPullMode = PULL_NONE;
			// Returning true on down keeps the following moves coming here when no child took the
			// touch.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mPullMode == PULL_NONE) {
				startPull(ev.getY());
				return true;
			}
			// Example: a finger 150 px past the start gives an offset of 75; with a 180 px header
			// the container scrolls to -75 and reports 75/180, about 0.42, which is still
			// pull-to-refresh.
			float offset = (ev.getY() - mLastY) / FRICTION;
			if (mPullMode == PULL_DOWN) {
				// Clamped at 0, so dragging back past the start never reveals the other end's
				// layout.
				int y = (int) Math.max(0, offset);
				scrollTo(0, -y);
				mHeaderLayout.onPull((float) y / mHeaderLayout.getContentSize());
			} else {
				int y = (int) Math.max(0, -offset);
				scrollTo(0, y);
				mFooterLayout.onPull((float) y / mFooterLayout.getContentSize());
			}
			return true;
		case MotionEvent.ACTION_UP:
		// A cancel is handled like a release, so an interrupted pull still ends in work or in a
		// scroll back.
		case MotionEvent.ACTION_CANCEL:
			if (mPullMode == PULL_DOWN) {
				if (mHeaderLayout.getState() == State.RELEASE_TO_REFRESH) {
					startRefreshing(true);
				} else {
					mHeaderLayout.setState(State.RESET);
					scrollToY(0, true);
				}
			} else if (mPullMode == PULL_UP) {
				if (mFooterLayout.getState() == State.RELEASE_TO_REFRESH) {
					startLoading();
				} else {
					mFooterLayout.setState(State.RESET);
					scrollToY(0, true);
				}
			}
			mPullMode = PULL_NONE;
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
