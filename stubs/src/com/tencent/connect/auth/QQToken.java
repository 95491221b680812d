/*
 * Stand-in for QQToken of the QQ sign-in SDK (com.tencent.connect.auth), which no registry here serves.
 * Written from its caller (LoginActivity, through Tencent.getQQToken() and new UserInfo(..)): the
 * signed-in QQ user's open id and access token.
 */
package com.tencent.connect.auth;

public class QQToken {

	private String openId;
	private String accessToken;
	/** When the access token expires, in System.currentTimeMillis() time; 0 without a token. */
	private long expiresAt;

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	/** Sets the access token and its lifetime in seconds (as a decimal string). */
	public void setAccessToken(String accessToken, String expiresIn) {
		this.accessToken = accessToken;
		this.expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
	}

	/** Whether there is an open id and an access token that has not expired. */
	public boolean isSessionValid() {
		return openId != null && accessToken != null && System.currentTimeMillis() < expiresAt;
	}
}
