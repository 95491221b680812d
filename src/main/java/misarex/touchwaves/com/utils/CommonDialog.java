/*
 * Inflates the progressbar_item layout into a plain Dialog with no title bar, puts the message in
 * its id_tv_loadingmsg view and returns the dialog without showing it. The caller owns showing and
 * dismissing it.
 */
package misarex.touchwaves.com.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import misarex.touchwaves.com.R;

/**
 * The progress dialog shown while a server call runs: a spinner and a message
 * (layout progressbar_item). Callers show() it when the call starts and dismiss() it when it ends.
 */
public class CommonDialog {
	/**
	 * The context every dialog is built with; it must be able to host a window, such as an
	 * Activity.
	 */
	private Context context;

	public CommonDialog(Context context) {
		this.context = context;
	}

	/**
	 * Builds the dialog with text as its message ("" shows the spinner alone). It is not shown
	 * yet, and a touch outside it does not close it.
	 */
	public Dialog build(String text) {
		Dialog dialog = new Dialog(context);
		// requestWindowFeature must come before setContentView, or the dialog throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = View.inflate(context, R.layout.progressbar_item, null);
		TextView tv_loadingmsg = (TextView) view.findViewById(R.id.id_tv_loadingmsg);
		tv_loadingmsg.setText(text);
		dialog.setContentView(view);
		// Only cancelling by a touch outside is turned off; the back key still cancels the dialog.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
