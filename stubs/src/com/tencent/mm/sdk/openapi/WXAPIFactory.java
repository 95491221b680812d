/*
 * Stand-in for WXAPIFactory of the WeChat SDK (com.tencent.mm.sdk.openapi), the WeChat sign-in
 * service, which no registry here serves and which is not rebuilt. Written from the app's WeChat
 * sign-in (LoginActivity's rb_wexin, MyApplication.api, and the app's wxapi.WXEntryActivity).
 * By default nobody is signed in to WeChat here (as if there were no WeChat app): sendReq returns
 * false and does nothing. Only a test's own call to setAccount(..) sets the WeChat account that a
 * sign-in returns.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {

	private static String account;

	/**
	 * Test-only: the signed-in WeChat account, as JSON text, or null for nobody (the default).
	 * Its keys are those the app's wxapi.WXEntryActivity reads and sends on to sign/regsocial.html, all
	 * strings: openid, nickname, headimgurl, sex, province, city (its other field, "source", names the
	 * service and is not part of the account).
	 */
	public static void setAccount(String accountJson) {
		account = accountJson;
	}

	/**
	 * The IWXAPI of the app. Its sendReq, when an account is set, answers as WeChat does: it starts
	 * the app's activity &lt;package&gt;.wxapi.WXEntryActivity (FLAG_ACTIVITY_NEW_TASK) with the String
	 * extras "account" (the account JSON) and "state" (req.state), and returns true.
	 */
	public static IWXAPI createWXAPI(final Context context, String appId) {
		// appId is ignored here, while the WeChat SDK uses it to identify the app; WeChat is never
		// contacted, and WXEntryActivity is started directly.
		return new IWXAPI() {
			@Override
			public boolean sendReq(SendAuth.Req req) {
				if (account == null) {
					return false;
				}
				Intent intent = new Intent();
				intent.setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("account", account);
				intent.putExtra("state", req.state);
				context.startActivity(intent);
				return true;
			}
		};
	}
}
