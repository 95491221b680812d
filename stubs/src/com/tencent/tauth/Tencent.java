/*
 * Stand-in for Tencent of the QQ sign-in SDK (com.tencent.tauth), the QQ sign-in service, which no
 * registry here serves and which is not rebuilt. Written from its caller (LoginActivity's QQ path).
 * By default nobody is signed in to QQ here: login reports onError. Only a test's own call to
 * setAccount(..) sets the QQ account that login (and then UserInfo.getUserInfo) returns.
 */
package com.tencent.tauth;

import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Replies are given to the listener at once, on the calling thread (no sign-in screen is shown).
 * The login reply holds ret = 0 and the account's openid, access_token and expires_in, which the app
 * then hands back with setAccessToken/setOpenId.
 */
public class Tencent {

	/** The error code of a call made while nobody is signed in to QQ. */
	public static final int ERROR_NOT_SIGNED_IN = -1;

	private static JSONObject account;

	/**
	 * Test-only: the QQ account that a sign-in returns, as JSON text, or null for nobody (the default).
	 * Keys (all strings) are those LoginActivity reads: openid, access_token, expires_in (seconds, e.g.
	 * "7776000") for the sign-in; nickname, gender, province, city, figureurl, figureurl_1, figureurl_2,
	 * figureurl_qq_1, figureurl_qq_2 for the user info.
	 */
	public static void setAccount(String accountJson) {
		try {
			account = accountJson == null ? null : new JSONObject(accountJson);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** The account a sign-in returns, or null when nobody is signed in (read by UserInfo). */
	public static JSONObject signedInAccount() {
		return account;
	}

	private final String appId;
	private QQToken token = new QQToken();

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	/** Signs in the set account: onComplete with ret, openid, access_token, expires_in; onError when nobody is set. */
	public void login(Context context, String scope, IUiListener listener) {
		// scope is ignored here, while the QQ SDK asks the user for those permissions.
		if (account == null) {
			listener.onError(new UiError(ERROR_NOT_SIGNED_IN, "not signed in", "no QQ app or account here (app id " + appId + ")"));
			return;
		}
		JSONObject reply = new JSONObject();
		try {
			// Only these four keys are sent; the QQ SDK's login reply also carries others, such as
			// pay_token and pf.
			reply.put("ret", 0);
			reply.put("openid", account.opt("openid"));
			reply.put("access_token", account.opt("access_token"));
			reply.put("expires_in", account.opt("expires_in"));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		listener.onComplete(reply);
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		token.setAccessToken(accessToken, expiresIn);
	}

	public void setOpenId(String openId) {
		token.setOpenId(openId);
	}

	public boolean isSessionValid() {
		return token.isSessionValid();
	}

	public QQToken getQQToken() {
		return token;
	}

	public void logout(Context context) {
		token = new QQToken();
	}

	/**
	 * Hands a result of the QQ sign-in screen to the listener. login here shows no screen and replies
	 * at once, so no result ever comes from one, and this does nothing.
	 */
	public static void onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
	}
}
