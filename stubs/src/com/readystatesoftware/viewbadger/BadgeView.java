/*
 * Stand-in for the BadgeView of the "viewbadger" library (com.readystatesoftware.viewbadger),
 * which no registry here serves. Written from the app's callers (HomeActivity, MessageActivity):
 * a small count badge shown over the top right corner of a target view.
 */
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A badge (a TextView) placed over a target view. The target is moved into a FrameLayout that
 * takes its place, and its layout params, in the target's parent; the badge sits in that frame
 * over the target. The badge is hidden until {@link #show()}.
 */
public class BadgeView extends TextView {

	/** Badge over the top right corner of the target. */
	public static final int POSITION_TOP_RIGHT = 1;

	public BadgeView(Context context, View target) {
		super(context);
		float density = getResources().getDisplayMetrics().density;
		int padX = (int) (5 * density);
		int padY = (int) (1 * density);
		setPadding(padX, padY, padX, padY);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		setGravity(Gravity.CENTER);
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.RED);
		background.setCornerRadius(9 * density);
		setBackground(background);
		setVisibility(View.GONE);
		attach(target);
	}

	private void attach(View target) {
		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams params = target.getLayoutParams();
		parent.removeViewAt(index);
		FrameLayout frame = new FrameLayout(getContext());
		frame.addView(target, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		frame.addView(this, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		parent.addView(frame, index, params);
	}

	/** Places the badge in the given corner of the target; the top right one is the only one offered. */
	public void setBadgePosition(int position) {
		// Any other position leaves the gravity as it was here, while viewbadger also places
		// badges at the other corners and the centre.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
		if (position == POSITION_TOP_RIGHT) {
			params.gravity = Gravity.TOP | Gravity.RIGHT;
		}
		setLayoutParams(params);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}
}
