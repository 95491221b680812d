/*
 * Holds static, stateless helpers that screens call directly: a toast shortcut, a two-decimal
 * money formatter and a jump to LoginActivity.
 */
package misarex.touchwaves.com.base;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import java.math.BigDecimal;
import java.math.RoundingMode;

import misarex.touchwaves.com.LoginActivity;

/**
 * Helpers every screen uses: the toast, the money format and the way back to the login screen.
 */
public class Base {

	/**
	 * Shows text as a toast. duration is a Toast duration (Toast.LENGTH_SHORT = 0,
	 * Toast.LENGTH_LONG = 1).
	 */
	public static void showToast(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}

	/**
	 * Formats an amount with two decimals, rounded half up and without a currency sign, e.g.
	 * 100.0 gives "100.00" and 1.005 gives "1.01". Callers parse it back with Double.valueOf.
	 */
	public static String price(double amount) {
		// BigDecimal.valueOf goes through Double.toString, so 1.005 is taken as the decimal 1.005;
		// new BigDecimal(1.005) would hold the binary value just below it and round to 1.00.
		return BigDecimal.valueOf(amount).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/**
	 * Opens the login screen; used when the server answers that the user is not logged in.
	 */
	public static void login(Context context) {
		// No intent flags are set, so context must be an Activity; a non-Activity context would
		// need FLAG_ACTIVITY_NEW_TASK. The login screen opens on top and the caller stays on the
		// back stack.
		Intent intent = new Intent(context, LoginActivity.class);
		context.startActivity(intent);
	}
}
