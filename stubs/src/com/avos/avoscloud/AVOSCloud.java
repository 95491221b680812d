/*
 * Stand-in for AVOSCloud of the LeanCloud SDK (com.avos.avoscloud), the push service, which no
 * registry here serves and which is not rebuilt. Written from its callers (MyApplication, which
 * initialises it, and Apprigster/MyCustomReceiver, which starts screens from its context).
 */
package com.avos.avoscloud;

import android.content.Context;

public class AVOSCloud {

	/** The context given to initialize(..). */
	public static Context applicationContext;

	/**
	 * LeanCloud's initialize also takes the app id and key, but this one only keeps the context.
	 */
	public static void initialize(Context context) {
		applicationContext = context;
	}
}
