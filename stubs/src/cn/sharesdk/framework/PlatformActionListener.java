/*
 * Stand-in for PlatformActionListener of ShareSDK (cn.sharesdk.framework), the share service, which no
 * registry here serves. Written from its callers (TaskDetailActivity, WorkStandActivity, InviteRegistActivity): how a platform
 * reports the end of a share.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

	void onComplete(Platform platform, int action, HashMap<String, Object> result);

	void onError(Platform platform, int action, Throwable error);

	void onCancel(Platform platform, int action);
}
