/*
 * Settings screen that switches push notifications on or off and checks for app updates. The push
 * flag is kept in the "myfile" preferences under "push" (1 on, 2 off). onCreate reads the flag,
 * sets the checkbox, then calls setPush so the cloud installation matches the stored choice. Each
 * later toggle saves the flag and applies it again. Tapping the update row posts DES-encrypted,
 * Base64-encoded device data, decrypts the reply and, when an update is needed, shows a dialog
 * that hands the download URL to DownloadFileService. The other rows open the feedback screen
 * (passing contact_way) or the about screen.
 */
package misarex.touchwaves.com;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.TouchwavesDev.tianyuan.Encryption.Base64;
import com.TouchwavesDev.tianyuan.Encryption.StringUtils;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.PushService;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import misarex.touchwaves.com.base.Base;
import misarex.touchwaves.com.utils.CommonDialog;
import misarex.touchwaves.com.utils.DownloadFileService;
import misarex.touchwaves.com.utils.PackageUtils;

public class SettingActivity extends BaseActivity {
	/**
	 * Push choice: 1 enables push and 2 disables it. setPush and the checkbox treat any value
	 * other than 1 as disabled.
	 */
	private int push = 1;
	private ImageView iv_back;
	private RelativeLayout rl_update, rl_feedback, rl_about;
	private CheckBox btn_silde;
	private Dialog progressDialog;
	private SettingActivity activity;
	/**
	 * Holds the last decrypted update reply so the response callback can read its msg.
	 */
	private JSONObject object;
	private AlertDialog updateDialog;
	private String contact_way;
	/**
	 * Read from the intent with a default of 1. The update callback declares its own local status,
	 * so that callback never changes this field.
	 */
	private int status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		// Registers this activity in the inherited listActivity collection.
		listActivity.add(this);
		this.activity = this;
		status = getIntent().getIntExtra("status", 1);
		contact_way = getIntent().getStringExtra("contact_way");
		// The default of 1 means push is on for a fresh install that has no saved value.
		push = getSharedPreferences("myfile", MODE_PRIVATE).getInt("push", 1);
		setViews();
		addListener();
		setPush();
	}

	private void setViews() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		rl_update = (RelativeLayout) findViewById(R.id.rl_update);
		rl_feedback = (RelativeLayout) findViewById(R.id.rl_feedback);
		rl_about = (RelativeLayout) findViewById(R.id.rl_about);
		btn_silde = (CheckBox) findViewById(R.id.btn_silde);
		// The checked state is set here, before addListener attaches the change listener, so it
		// does not trigger setPush. onCreate calls setPush once afterwards.
		btn_silde.setChecked(push == 1);
	}

	private void addListener() {
		iv_back.setOnClickListener(click);
		rl_feedback.setOnClickListener(click);
		rl_about.setOnClickListener(click);
		rl_update.setOnClickListener(click);
		btn_silde.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					push = 1;
					setPush();
				} else {
					push = 2;
					setPush();
				}
			}
		});
	}

	/**
	 * 推送设置
	 */
	private void setPush() {
		// The default callback and the "public" channel subscription are applied on every call,
		// whether push is being turned on or off.
		PushService.setDefaultPushCallback(this, MainActivity.class);
		PushService.subscribe(this, "public", MainActivity.class);
		SharedPreferences sp = getSharedPreferences("myfile", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("push", push);
		// commit writes synchronously, so the flag is stored before the installation is saved or
		// deleted.
		editor.commit();
		if (push == 1) {
			String userid = sp.getString("uid", "");
			// With no stored uid the installation is saved as it is. Otherwise the uid is attached
			// under "kuserid" before saving.
			if (userid.isEmpty() || userid.equals("")) {
				AVInstallation.getCurrentInstallation().saveInBackground();
			} else {
				AVInstallation pushObject = AVInstallation
						.getCurrentInstallation();
				pushObject.put("kuserid", userid);
				pushObject.saveInBackground();
			}
		} else {
			Log.i("TAG", "i=" + push);
			// Turning push off deletes the current installation record in the background; it does
			// not unsubscribe from the channel.
			AVInstallation.getCurrentInstallation().deleteInBackground();
		}
	}

	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.rl_update:
				version();
				break;
			case R.id.rl_feedback:
				Intent intent = new Intent(SettingActivity.this,
						FeedbackActivity.class);
				intent.putExtra("contact_way", contact_way);
				startActivity(intent);
				break;
			case R.id.rl_about:
				startActivity(new Intent(SettingActivity.this,
						AboutOurActivity.class));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 版本更新
	 */
	private void version() {
		// The payload carries uid and token from MainActivity's static fields, the platform and
		// the app version name. A JSONException is only printed, and the partly filled object is
		// still sent.
		JSONObject jsonObj = new JSONObject();
		Log.i("TAG",
				"versionCode="
						+ PackageUtils.getAppVersionName(getApplicationContext()));
		try {
			jsonObj.put("uid", MainActivity.uid);
			jsonObj.put("token", MainActivity.token);
			jsonObj.put("ostype", "android");
			jsonObj.put("version",
					PackageUtils.getAppVersionName(getApplicationContext()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 将json数据转换为string并且加密（使用字段来接收）
		RequestParams params = new RequestParams();
		// 加密数据
		params.put(
				"alldata",
				Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString()
						.getBytes())));
		// The whole JSON string is DES-encrypted and Base64-encoded into the single "alldata" form
		// field. The reply is read from the same field and reversed with Base64 decoding, then DES
		// decryption.
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.app.example/help/chkupdate.html";
		client.post(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				// The progress dialog is created here and dismissed in onFinish, which runs after
				// both success and failure.
				progressDialog = new CommonDialog(SettingActivity.this)
						.build("检验版本中...");
				progressDialog.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// A reply without "alldata" shows nothing beyond closing the progress dialog.
					// Any decode, decrypt or JSON exception is only printed.
					if (response.has("alldata")) {
						String realContent = response.getString("alldata");
						byte[] de = Base64.decode(realContent);
						realContent = StringUtils.DES.decrypt(de);
						object = new JSONObject(realContent);
						Log.i("TAG", "object=" + object);
						int status = object.getInt("status");
						String msg = object.getString("msg");
						// Status 1 with need_update 1 shows the update dialog. Status 1 with any
						// other need_update, or any other status, shows the server's msg as a long
						// toast.
						if (status == 1) {
							JSONObject obj = object.getJSONObject("data");
							final String downurl = obj.getString("url");
							int need_update = obj.getInt("need_update");
							if (need_update == 1) {
								updateDialog = new AlertDialog.Builder(
										SettingActivity.this).create();
								// show() comes before setContentView because AlertDialog builds
								// its own content when it is shown. Replacing the window content
								// afterwards keeps newversion_dialog in place.
								updateDialog.show();
								updateDialog.getWindow().setContentView(
										R.layout.newversion_dialog);
								TextView textView = (TextView) updateDialog
										.getWindow().findViewById(
												R.id.content_text);
								textView.setText(object.getString("msg"));
								updateDialog.getWindow().findViewById(R.id.cancel)
										.setOnClickListener(
												new View.OnClickListener() {
													@Override
													public void onClick(View arg0) {
														updateDialog.dismiss();
													}
												});
								updateDialog.getWindow().findViewById(R.id.download)
										.setOnClickListener(
												new View.OnClickListener() {
													@Override
													public void onClick(
															View arg0) {
														Intent intent = new Intent(
																activity,
																DownloadFileService.class);
														// The file name is the text after the last "/", so
														// ".../files/app-2.apk" gives "app-2.apk". If there
														// is no "/", lastIndexOf returns -1, the substring
														// starts at 0 and the whole URL is used.
														intent.putExtra(
																"cn_com_misarex_download_file_name",
																downurl
																		.substring(downurl
																				.lastIndexOf("/") + 1));
														intent.putExtra(
																"cn_com_misarex_download_file_url",
																downurl);
														intent.putExtra(
																"cn_com_misarex_download_file_title",
																"正在下载文件:"
																		+ downurl
																				.substring(downurl
																						.lastIndexOf("/") + 1));
														startService(intent);
														updateDialog.dismiss();
													}
												});
							} else {
								Base.showToast(SettingActivity.this, msg, Toast.LENGTH_LONG);
							}
						} else {
							Base.showToast(SettingActivity.this, msg, Toast.LENGTH_LONG);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Dismisses the dialog that onStart assigned to progressDialog.
				progressDialog.dismiss();
			}
		});
	}
}
