/*
 * Stand-in for UserInfo of the QQ sign-in SDK (com.tencent.connect), the QQ sign-in service, which no
 * registry here serves and which is not rebuilt. Written from its caller (LoginActivity's QQ path):
 * fetches the profile of the signed-in QQ user.
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

	private static final String[] PROFILE_KEYS = { "nickname", "gender", "province", "city", "figureurl",
			"figureurl_1", "figureurl_2", "figureurl_qq_1", "figureurl_qq_2" };

	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	/**
	 * Replies at once, on the calling thread. When the token is valid and belongs to the account set
	 * with Tencent.setAccount(..): onComplete with ret = 0, msg = "", is_lost = 0 and the account's
	 * profile keys; otherwise onError.
	 */
	public void getUserInfo(IUiListener listener) {
		// The profile comes from Tencent's static account with no network call, whereas the QQ
		// SDK's getUserInfo asks the QQ server and replies later.
		JSONObject account = Tencent.signedInAccount();
		if (account == null || !token.isSessionValid() || !token.getOpenId().equals(account.optString("openid"))) {
			listener.onError(new UiError(Tencent.ERROR_NOT_SIGNED_IN, "not signed in", "no valid QQ session"));
			return;
		}
		JSONObject reply = new JSONObject();
		try {
			reply.put("ret", 0);
			reply.put("msg", "");
			reply.put("is_lost", 0);
			for (String key : PROFILE_KEYS) {
				reply.put(key, account.opt(key));
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		listener.onComplete(reply);
	}
}
