/*
 * Stand-in for the SinaWeibo platform of ShareSDK (cn.sharesdk.sina.weibo), the share service, which no registry here
 * serves. Written from its callers (TaskDetailActivity, WorkStandActivity): only its name, passed to
 * ShareSDK.getPlatform(..).
 */
package cn.sharesdk.sina.weibo;

public class SinaWeibo {

	public static final String NAME = "SinaWeibo";
}
