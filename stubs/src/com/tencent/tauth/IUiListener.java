/*
 * Stand-in for IUiListener of the QQ sign-in SDK (com.tencent.tauth), which no registry here serves.
 * Written from its caller (LoginActivity): how the QQ sign-in and user-info calls report back.
 */
package com.tencent.tauth;

public interface IUiListener {

	/** The reply, a JSONObject. */
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
