/*
 * Stand-in for SendAuth of the WeChat SDK (com.tencent.mm.sdk.modelmsg), the WeChat sign-in service,
 * which no registry here serves and which is not rebuilt. Written from its caller (LoginActivity):
 * a sign-in request handed to IWXAPI.sendReq(..).
 */
package com.tencent.mm.sdk.modelmsg;

/**
 * Req here lacks the WeChat SDK's BaseReq parent.
 */
public class SendAuth {

	/** A sign-in request. */
	public static class Req {

		/** What the app asks for, e.g. "snsapi_userinfo". */
		public String scope;
		/** Given back unchanged with the reply. */
		public String state;
	}
}
