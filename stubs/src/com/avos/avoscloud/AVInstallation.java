/*
 * Stand-in for AVInstallation of the LeanCloud SDK (com.avos.avoscloud), the push service, which no
 * registry here serves and which is not rebuilt. Written from its caller (SettingActivity's push
 * switch): this device's record at the push service. Pushes reach the device only while it is saved
 * (see PushService.deliver).
 */
package com.avos.avoscloud;

import java.util.HashMap;

/** Saving and deleting happen at once, on the calling thread. */
public class AVInstallation {

	private static final AVInstallation current = new AVInstallation();

	private final HashMap<String, String> fields = new HashMap<String, String>();
	private boolean saved;

	private AVInstallation() {
	}

	/** This device's installation. */
	public static AVInstallation getCurrentInstallation() {
		return current;
	}

	/**
	 * Only String values are taken here, while LeanCloud's put takes any Object.
	 */
	public void put(String key, String value) {
		fields.put(key, value);
	}

	/** Test-facing: a field as put, or null. */
	public String get(String key) {
		return fields.get(key);
	}

	public void saveInBackground() {
		saved = true;
	}

	/** Removes the record from the push service: it is no longer saved and its fields are gone. */
	public void deleteInBackground() {
		saved = false;
		fields.clear();
	}

	/** Test-facing: whether the installation is saved (so that pushes reach the device). */
	public boolean isSaved() {
		return saved;
	}
}
