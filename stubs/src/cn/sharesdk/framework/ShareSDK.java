/*
 * Stand-in for ShareSDK (cn.sharesdk.framework), the share service, which no registry here serves and
 * which is not rebuilt. Written from its callers (TaskDetailActivity, WorkStandActivity, InviteRegistActivity): hands out the
 * platforms to share to; see Platform for what sharing reports.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	/** Nothing to set up: there is no share service here. */
	public static void initSDK(Context context) {
	}

	/** The platform of the given name (Wechat.NAME, WechatMoments.NAME, SinaWeibo.NAME, QQ.NAME, QZone.NAME). */
	public static Platform getPlatform(Context context, String name) {
		return new Platform(name);
	}
}
