/*
 * Reads the app's own PackageInfo through the PackageManager, with flags 0 because only the
 * version name is needed.
 */
package misarex.touchwaves.com.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Facts about the installed app.
 */
public class PackageUtils {

	/**
	 * The versionName of the app (e.g. "1.0"), sent to the server by the update check. Returns ""
	 * if the package cannot be read.
	 */
	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// The empty string is passed on as the version instead of failing the caller.
			return "";
		}
	}
}
