/*
 * Stand-in for ScreenInfo of the "testtime" wheel date picker (liuyongxiang.robert.com.testtime.wheelview),
 * which no registry here serves. Written from its caller (DistributionOfProfitsActivity): the screen's size.
 */
package liuyongxiang.robert.com.testtime.wheelview;

import android.content.Context;

public class ScreenInfo {

	private final Context context;

	public ScreenInfo(Context context) {
		this.context = context;
	}

	/** The screen height in pixels. */
	public int getHeight() {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
