/*
 * Stand-in for ACache of the "ASimpleCache" library (org.afinal.simplecache), which no registry
 * here serves. Written from the app's callers (HomeActivity, TaskActivity, BigPicActivity): a small
 * file cache of strings and JSON arrays under the app's cache dir, kept for offline use.
 */
package org.afinal.simplecache;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Each key is one file in &lt;cache dir&gt;/ACache holding the value as UTF-8 text (a JSONArray as
 * its JSON text). Nothing expires. A value that cannot be read back is returned as null.
 */
public class ACache {

	private final File dir;

	private ACache(File dir) {
		this.dir = dir;
	}

	public static ACache get(Context context) {
		// A new ACache is made on each call, and no size limit or eviction applies, unlike
		// ASimpleCache.
		File dir = new File(context.getCacheDir(), "ACache");
		dir.mkdirs();
		return new ACache(dir);
	}

	public void put(String key, String value) {
		try {
			OutputStream out = new FileOutputStream(fileOf(key));
			try {
				out.write(value.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void put(String key, JSONArray value) {
		put(key, value.toString());
	}

	/** The string stored under key, or null if there is none. */
	public String getAsString(String key) {
		File file = fileOf(key);
		if (!file.exists()) {
			return null;
		}
		try {
			byte[] bytes = new byte[(int) file.length()];
			InputStream in = new FileInputStream(file);
			try {
				int read = 0;
				while (read < bytes.length) {
					int n = in.read(bytes, read, bytes.length - read);
					if (n < 0) {
						break;
					}
					read += n;
				}
				return new String(bytes, 0, read, "UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The JSON array stored under key, or null if there is none or it is not a JSON array. */
	public JSONArray getAsJSONArray(String key) {
		String text = getAsString(key);
		if (text == null) {
			return null;
		}
		try {
			return new JSONArray(text);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	private File fileOf(String key) {
		try {
			// Keys are URL-encoded into file names, while ASimpleCache names each file by the
			// key's hashCode.
			return new File(dir, URLEncoder.encode(key, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new AssertionError(e);
		}
	}
}
