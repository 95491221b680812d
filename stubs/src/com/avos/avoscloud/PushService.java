/*
 * Stand-in for PushService of the LeanCloud SDK (com.avos.avoscloud), the push service, which no
 * registry here serves and which is not rebuilt. Written from its callers (MyApplication's start, SettingActivity's push
 * switch, and Apprigster/MyCustomReceiver, which receives the pushes): it keeps the channel
 * subscriptions and the default callback, and delivers a push when a test asks it to (deliver(..)).
 */
package com.avos.avoscloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PushService {

	/** The intent extra holding a push's data (JSON text). */
	public static final String DATA_EXTRA = "com.avos.avoscloud.Data";

	private static final HashMap<String, Class<? extends Activity>> subscriptions = new HashMap<String, Class<? extends Activity>>();
	private static Class<? extends Activity> defaultPushCallback;

	public static void setDefaultPushCallback(Context context, Class<? extends Activity> callback) {
		defaultPushCallback = callback;
	}

	/**
	 * Only records the channel and activity here, while LeanCloud's subscribe also adds the
	 * channel to the installation saved at the service.
	 */
	public static void subscribe(Context context, String channel, Class<? extends Activity> callback) {
		subscriptions.put(channel, callback);
	}

	/** Test-facing: the activity set with setDefaultPushCallback(..), or null. */
	public static Class<? extends Activity> getDefaultPushCallback() {
		return defaultPushCallback;
	}

	/** Test-facing: the subscribed channels, each with the activity given when subscribing. */
	public static Map<String, Class<? extends Activity>> getSubscriptions() {
		return Collections.unmodifiableMap(subscriptions);
	}

	/**
	 * Test-only: the push service sends a push with the given data (JSON text, e.g. {"taskid":"12"})
	 * to channel. It reaches this device only when the channel is subscribed and the current
	 * AVInstallation is saved; it is then broadcast, within the app's package, with the app's custom
	 * push action (the package name) and the data in the extra DATA_EXTRA. Returns whether it was sent.
	 */
	public static boolean deliver(Context context, String channel, String dataJson) {
		if (!subscriptions.containsKey(channel) || !AVInstallation.getCurrentInstallation().isSaved()) {
			return false;
		}
		Intent intent = new Intent(context.getPackageName());
		intent.setPackage(context.getPackageName());
		intent.putExtra(DATA_EXTRA, dataJson);
		context.sendBroadcast(intent);
		return true;
	}
}
