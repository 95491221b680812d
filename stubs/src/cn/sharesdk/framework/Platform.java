/*
 * Stand-in for Platform of ShareSDK (cn.sharesdk.framework), the share service, which no registry here
 * serves and which is not rebuilt. Written from its callers (TaskDetailActivity, WorkStandActivity, InviteRegistActivity).
 * Sharing reports to the listener, on the calling thread, as the service would. There is no sharing
 * app here, so by default the client is not valid and every share reports onError; only a test's own
 * call to setShareOutcome(..) makes shares report onComplete or onCancel.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {

	/** Share type of a web page link. */
	public static final int SHARE_WEBPAGE = 4;
	/** The action reported to the listener for a share. */
	public static final int ACTION_SHARE = 9;

	/** Test-only outcomes for setShareOutcome(..). */
	public static final int OUTCOME_ERROR = -1;
	public static final int OUTCOME_CANCEL = 0;
	public static final int OUTCOME_COMPLETE = 1;

	private static int shareOutcome = OUTCOME_ERROR;

	/** Test-only: what every share reports from now on (OUTCOME_ERROR, the default, OUTCOME_CANCEL or OUTCOME_COMPLETE). */
	public static void setShareOutcome(int outcome) {
		shareOutcome = outcome;
	}

	private final String name;
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	/** Whether the platform's app is on the device: only when a test has made shares succeed or cancel. */
	public boolean isClientValid() {
		return shareOutcome != OUTCOME_ERROR;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams params) {
		// With no listener set, the share is dropped here, while ShareSDK still runs the share and
		// only reports its end to no one.
		if (listener == null) {
			return;
		}
		if (shareOutcome == OUTCOME_COMPLETE) {
			listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
		} else if (shareOutcome == OUTCOME_CANCEL) {
			listener.onCancel(this, ACTION_SHARE);
		} else {
			listener.onError(this, ACTION_SHARE, new IllegalStateException(name + ": no sharing app here"));
		}
	}

	/** What to share. */
	public static class ShareParams {

		private final HashMap<String, Object> params = new HashMap<String, Object>();

		public void setTitle(String title) {
			params.put("title", title);
		}

		public void setTitleUrl(String titleUrl) {
			params.put("titleUrl", titleUrl);
		}

		public void setText(String text) {
			params.put("text", text);
		}

		public void setImageUrl(String imageUrl) {
			params.put("imageUrl", imageUrl);
		}

		public void setUrl(String url) {
			params.put("url", url);
		}

		public void setSite(String site) {
			params.put("site", site);
		}

		public void setSiteUrl(String siteUrl) {
			params.put("siteUrl", siteUrl);
		}

		public void setShareType(int shareType) {
			params.put("shareType", shareType);
		}
	}
}
