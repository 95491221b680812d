/*
 * Stand-in for IWXAPI of the WeChat SDK (com.tencent.mm.sdk.openapi), the WeChat sign-in service,
 * which no registry here serves and which is not rebuilt. Written from its caller (LoginActivity,
 * through MyApplication.api): sends requests to WeChat. Made by WXAPIFactory.createWXAPI(..).
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendAuth;

/**
 * Holds only sendReq, unlike the WeChat SDK's IWXAPI.
 */
public interface IWXAPI {

	/** Sends the request to WeChat; false when it could not be sent (no WeChat app). */
	boolean sendReq(SendAuth.Req req);
}
