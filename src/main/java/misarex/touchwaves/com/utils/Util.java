/*
 * Static helpers: getMD5 hashes text, equalRatioScale and saveFile resize and write a photo
 * through BitmapUtil, and version runs the update check in the background. version builds an
 * encrypted request, decrypts the answer in the response callback and calls newVersionDialog only
 * when both status and need_update are 1. The request and the reply are wrapped the same way: JSON
 * text, encrypted with StringUtils.DES, Base64-encoded and carried in the field alldata.
 */
package misarex.touchwaves.com.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.TouchwavesDev.tianyuan.Encryption.Base64;
import com.TouchwavesDev.tianyuan.Encryption.StringUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import misarex.touchwaves.com.R;

/**
 * The MD5 of a string, scaling and saving of picked photos, and the update check on start.
 */
public class Util {

	/**
	 * The MD5 of the UTF-8 bytes of text as 32 lowercase hex digits.
	 */
	public static String getMD5(String text) throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("MD5");
		byte[] digest = md.digest(text.getBytes(Charset.forName("UTF-8")));
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			// b & 0xff turns the signed byte into 0-255, and %02x pads it to two digits, so a byte
			// of 10 gives 0a and the 16-byte digest always gives 32 characters.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/**
	 * Reads the image file at path scaled down, keeping its ratio, so that it fits into
	 * width x height (a smaller image is returned at its own size). Returns null if the file
	 * cannot be decoded.
	 */
	public static Bitmap equalRatioScale(String path, int width, int height) {
		// The decode already shrinks by a power of two but stays at least width x height; the
		// scaling below does the rest.
		Bitmap bitmap = BitmapUtil.decodeBitmap(path, width, height);
		if (bitmap == null) {
			return null;
		}
		// The smaller ratio makes both sides fit. Example: 1000x750 into 480x800 gives min(0.48,
		// 1.07) = 0.48, so the result is 480x360.
		float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		// An image that already fits is returned as decoded and is never enlarged.
		if (scale >= 1) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
				Math.round(bitmap.getHeight() * scale), true);
	}

	/**
	 * Writes bitmap as a JPEG (quality 90) to path, replacing the file there. A null bitmap (the
	 * photo could not be read) writes nothing, so the caller can then tell the user.
	 */
	public static void saveFile(Bitmap bitmap, String path) {
		if (bitmap == null) {
			return;
		}
		BitmapUtil.write(bitmap, new File(path), Bitmap.CompressFormat.JPEG, 90);
	}

	/**
	 * The update check made when the app starts: posts the version of the app to
	 * help/chkupdate.html and, when the server says a new version is out, shows the new-version
	 * dialog whose "download" button hands the url to DownloadFileService (as
	 * SettingActivity.version() does). Nothing is shown when the app is up to date or the call
	 * fails.
	 */
	public static void version(final Context context) {
		// The stored uid and token go with the request; both default to an empty string when
		// missing.
		SharedPreferences sp = context.getSharedPreferences(Const.FILENAME, Context.MODE_PRIVATE);
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", sp.getString(Const.UID, ""));
			jsonObj.put("token", sp.getString(Const.TOKEN, ""));
			jsonObj.put("ostype", "android");
			jsonObj.put("version", PackageUtils.getAppVersionName(context));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		// The JSON text is encrypted and its bytes Base64-encoded, the reverse of how the reply's
		// alldata is decoded below.
		params.put("alldata",
				Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Const.URL + "help/chkupdate.html";
		// The client runs the request in the background and calls the handler back later, so
		// version returns at once.
		client.post(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// A reply without alldata, or any error while decoding, parsing or reading its
					// fields, is caught and only printed, so the user sees nothing.
					if (response.has("alldata")) {
						String realContent = response.getString("alldata");
						byte[] de = Base64.decode(realContent);
						realContent = StringUtils.DES.decrypt(de);
						JSONObject object = new JSONObject(realContent);
						Log.i("TAG", "object=" + object);
						int status = object.getInt("status");
						if (status == 1) {
							JSONObject obj = object.getJSONObject("data");
							String downurl = obj.getString("url");
							int need_update = obj.getInt("need_update");
							if (need_update == 1) {
								// The context given to version must still be able to show a dialog
								// when the reply arrives.
								newVersionDialog(context, object.getString("msg"), downurl);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private static void newVersionDialog(final Context context, String msg, final String downurl) {
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		// Shown before the window's content is replaced, because the AlertDialog installs its own
		// layout when it is first shown and would cover a layout set earlier.
		dialog.show();
		dialog.getWindow().setContentView(R.layout.newversion_dialog);
		TextView textView = (TextView) dialog.getWindow().findViewById(R.id.content_text);
		textView.setText(msg);
		dialog.getWindow().findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.getWindow().findViewById(R.id.download).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The file name is the part after the last slash, so .../app.apk gives app.apk; a
				// url with no slash gives the whole url.
				String fileName = downurl.substring(downurl.lastIndexOf("/") + 1);
				Intent intent = new Intent(context, DownloadFileService.class);
				intent.putExtra(DownloadFileService.FILE_Name, fileName);
				intent.putExtra(DownloadFileService.FILE_URL, downurl);
				intent.putExtra(DownloadFileService.TITLE, "正在下载文件:" + fileName);
				// The download runs in DownloadFileService; the dialog closes right after the
				// service is started.
				context.startService(intent);
				dialog.dismiss();
			}
		});
	}
}
