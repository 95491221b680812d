/*
 * Stand-in for the Wechat platform of ShareSDK (cn.sharesdk.wechat.friends), the share service, which no registry here
 * serves. Written from its callers (TaskDetailActivity, WorkStandActivity): only its name, passed to
 * ShareSDK.getPlatform(..).
 */
package cn.sharesdk.wechat.friends;

public class Wechat {

	public static final String NAME = "Wechat";
}
