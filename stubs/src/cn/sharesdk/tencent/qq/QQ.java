/*
 * Stand-in for the QQ platform of ShareSDK (cn.sharesdk.tencent.qq), the share service, which no registry here
 * serves. Written from its callers (TaskDetailActivity, WorkStandActivity): only its name, passed to
 * ShareSDK.getPlatform(..).
 */
package cn.sharesdk.tencent.qq;

public class QQ {

	public static final String NAME = "QQ";
}
