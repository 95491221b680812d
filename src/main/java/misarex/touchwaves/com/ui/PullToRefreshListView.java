/*
 * Wraps a ListView built in code. Its scroll listener asks for a load whenever the last row is
 * fully shown, and the two checks compare the first and last child views with the list's edges to
 * tell the base class when a pull may begin.
 */
package misarex.touchwaves.com.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		ListView listView = new ListView(context);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// totalItemCount > 0 keeps an empty list, which also counts as being at its end,
				// from asking for a load.
				if (totalItemCount > 0 && isReadyForPullUp()) {
					onScrolledToEnd();
				}
			}
		});
		return listView;
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListView listView = getRefreshableView();
		View first = listView.getChildAt(0);
		// first.getTop() >= 0 means the first row is not partly scrolled off; a list with no
		// children counts as being at the top.
		return listView.getFirstVisiblePosition() == 0 && (first == null || first.getTop() >= 0);
	}

	@Override
	protected boolean isReadyForPullUp() {
		ListView listView = getRefreshableView();
		// For an empty list, getCount() is 0 and getLastVisiblePosition() is -1, so the list
		// counts as being at its end.
		View last = listView.getChildAt(listView.getChildCount() - 1);
		return listView.getLastVisiblePosition() == listView.getCount() - 1
				&& (last == null || last.getBottom() <= listView.getHeight());
	}
}
