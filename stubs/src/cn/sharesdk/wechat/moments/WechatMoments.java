/*
 * Stand-in for the WechatMoments platform of ShareSDK (cn.sharesdk.wechat.moments), the share service, which no registry here
 * serves. Written from its callers (TaskDetailActivity, WorkStandActivity): only its name, passed to
 * ShareSDK.getPlatform(..).
 */
package cn.sharesdk.wechat.moments;

public class WechatMoments {

	public static final String NAME = "WechatMoments";
}
