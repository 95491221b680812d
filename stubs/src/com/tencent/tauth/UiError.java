/*
 * Stand-in for UiError of the QQ sign-in SDK (com.tencent.tauth), which no registry here serves.
 * Written from its caller (LoginActivity, which only logs it): why a QQ call failed.
 */
package com.tencent.tauth;

public class UiError {

	public final int errorCode;
	public final String errorMessage;
	public final String errorDetail;

	public UiError(int errorCode, String errorMessage, String errorDetail) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.errorDetail = errorDetail;
	}

	@Override
	public String toString() {
		return "UiError(" + errorCode + ", " + errorMessage + ", " + errorDetail + ")";
	}
}
