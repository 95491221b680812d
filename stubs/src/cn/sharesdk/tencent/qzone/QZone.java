/*
 * Stand-in for the QZone platform of ShareSDK (cn.sharesdk.tencent.qzone), the share service, which no registry here
 * serves. Written from its callers (TaskDetailActivity, WorkStandActivity): only its name, passed to
 * ShareSDK.getPlatform(..).
 */
package cn.sharesdk.tencent.qzone;

public class QZone {

	public static final String NAME = "QZone";
}
