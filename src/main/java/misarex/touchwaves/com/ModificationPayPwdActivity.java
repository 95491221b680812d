/*
 * Lets the user reset a payment password by requesting a verification code for the stored phone
 * number and then submitting the new numeric password together with that code. onCreate reads the
 * phone from the "myfile" preferences and masks it for display, then setViews and addListener wire
 * up the widgets. getCode and submit both build a JSON payload, encrypt it with StringUtils.DES,
 * Base64-encode it into one "alldata" form field, and decode the server's "alldata" reply in
 * reverse. A successful code request starts a one-second countdown on btn_get, driven by the
 * shared timer, task and time fields, while a successful submit closes the screen.
 */
package misarex.touchwaves.com;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.TouchwavesDev.tianyuan.Encryption.Base64;
import com.TouchwavesDev.tianyuan.Encryption.StringUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import misarex.touchwaves.com.base.Base;
import misarex.touchwaves.com.utils.CommonDialog;

public class ModificationPayPwdActivity extends BaseActivity {
	// 修改支付密码界面
	private ModificationPayPwdActivity activity;
	/**
	 * Session values copied from MainActivity's static fields in onCreate and sent with every
	 * request.
	 */
	private String uid;
	private String token;

	private ImageView iv_back;
	private TextView tv_tel_num;
	private EditText et_verfication_code, et_new_pwd;

	private Button btn_get, btn_submit;
	private CheckBox ib_new_pwd;
	private String phone;
	private SharedPreferences sp;
	/**
	 * Holds the last decrypted server reply; getCode and submit both overwrite it.
	 */
	private JSONObject object;
	private String maskedPhone;
	/**
	 * Seconds left in the resend countdown; set to 60 when a code is sent and decremented on each
	 * tick of task.
	 */
	private int time;
	/**
	 * One Timer for the activity's lifetime; each successful code request schedules a new task on
	 * it.
	 */
	private Timer timer = new Timer();
	private TimerTask task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_pwd);
		// Registers this screen in listActivity, which is inherited from BaseActivity.
		listActivity.add(this);
		activity = ModificationPayPwdActivity.this;
		uid = MainActivity.uid;
		token = MainActivity.token;
		sp = getSharedPreferences("myfile", Context.MODE_PRIVATE);
		// Empty string when no phone was saved, which the mask below passes through unchanged.
		phone = sp.getString("phone", "");
		Log.i("TAG", "phone=" + phone);
		// Numbers shorter than 11 characters are shown as is. Otherwise characters 0-2 are kept,
		// 3-6 become "****" and 7-10 are kept, so "12345678901" becomes "123****8901" and anything
		// past the eleventh character is dropped.
		maskedPhone = phone.length() < 11 ? phone : (phone.substring(0,3)+"****"+phone.substring(7,11));
		Log.i("TAG", "maskedPhone=" + maskedPhone);
		setViews();
		addListener();
	}

	/** 给控件赋值 **/
	private void setViews() {
		tv_tel_num = (TextView) findViewById(R.id.tv_tel_num);
		et_verfication_code = (EditText) findViewById(R.id.et_verfication_code);
		et_new_pwd = (EditText) findViewById(R.id.et_new_pwd);
		btn_get = (Button) findViewById(R.id.btn_get);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		ib_new_pwd = (CheckBox) findViewById(R.id.ib_new_pwd);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_tel_num.setText(maskedPhone);
		
	}

	/** 给控件设置监听 **/
	private void addListener() {
		iv_back.setOnClickListener(click);
		btn_get.setOnClickListener(click);
		btn_submit.setOnClickListener(click);
		//点下这个按钮，切换输入密码的样式
		ib_new_pwd
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checked shows the digits as plain numeric input; unchecked switches to
						// the numeric password variation so they are masked.
						if (isChecked) {

							// 显示为普通字符
							et_new_pwd.setInputType(InputType.TYPE_CLASS_NUMBER);

							// Moves the cursor back to the end of the existing text after the
							// input type is replaced.
							Editable etable = et_new_pwd.getText();
							Selection.setSelection(etable, etable.length());

						} else {
							// 显示为密码
							et_new_pwd
									.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);

							Editable etable = et_new_pwd.getText();
							Selection.setSelection(etable, etable.length());
						}
					}
				});
		
	}

	/**
	 * A single listener serves the back arrow, the get-code button and the submit button,
	 * dispatching on view id.
	 */
	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_back:
				activity.finish();
				break;
			case R.id.btn_submit://提交
				submit();
				break;
			case R.id.btn_get://获取验证码
				getCode();
				break;
			}
		}
	};

	/**
	 * Sends uid, token, phone and the type "setpaypwd" to the phone-code endpoint; the countdown
	 * starts only when the server answers with status 1.
	 */
	private void getCode() {

		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
			jsonObj.put("phone", phone);
			jsonObj.put("type", "setpaypwd");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		RequestParams params = new RequestParams();
		// The whole JSON string is encrypted and Base64-encoded into one "alldata" field rather
		// than sent as separate parameters.
		params.put("alldata",
				Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));

		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.taskapp.example/comm/phonecode.html";
		client.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);

				try {
						// 先判断返回的值里面是否有alldata，有就解密，
						if (response.has("alldata")) {
							String realContent = response.getString("alldata");
							byte[] de = Base64.decode(realContent);
							realContent = StringUtils.DES.decrypt(de);

							object = new JSONObject(realContent);
							// 再获取里面的值，根据status的不同进行不同的显示
							int status = object.getInt("status");
							String msg = object.getString("msg");
							if (status==1) {
								Base.showToast(activity, msg, Toast.LENGTH_LONG);
								// Builds a fresh task for each successful request, because a
								// TimerTask can be scheduled only once.
								task = new TimerTask() {
									// 定时任务
									@Override
									public void run() {
										// Timer runs its tasks on a background thread, so the
										// button changes are posted to the UI thread.
										runOnUiThread(new Runnable() {
											@Override
											public void run() {

												// With time starting at 60, the label counts from 60
												// down to 0 over 61 ticks. On the next tick time is
												// -1, so the button is restored and the task is
												// cancelled.
												if (time < 0) {// 是否倒计时结束
													btn_get.setEnabled(true);
													btn_get.setText("获取");
													btn_get.setClickable(true);
													btn_get.setTextColor(Color
															.parseColor("#63c128"));
													task.cancel();
												} else {
													btn_get.setText(time
															+ "s" + "后重发验证码");
													btn_get.setClickable(false);
													btn_get.setTextColor(Color
															.parseColor("#9d9d9d"));
												}
												time--;
											}
										});
									}
								};
								// Set before scheduling so that the first tick, which runs
								// immediately, shows 60.
								time = 60;
								// Zero initial delay, then one tick every 1000 ms.
								timer.schedule(task, 0, 1000);//定时器

								
							} else {
								Base.showToast(activity, msg, Toast.LENGTH_LONG);
							}
						}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
	}

	/**
	 * Sends the new payment password and the entered verification code exactly as typed, with uid
	 * and token, to the reset endpoint.
	 */
	private void submit() {

		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
			jsonObj.put("pay_password", et_new_pwd.getText().toString());
			jsonObj.put("validation_code", et_verfication_code.getText()
					.toString());

		} catch (JSONException e) {
			e.printStackTrace();
		}

		RequestParams params = new RequestParams();
		params.put("alldata",
				Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));

		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.taskapp.example/account/resetpaypwd.html";
		client.post(url, params, new JsonHttpResponseHandler() {
			private Dialog dialog;

			@Override
			public void onStart() {
				super.onStart();
				// The progress dialog is created in onStart and dismissed in onFinish, which the
				// handler calls after either success or failure.
				dialog = new CommonDialog(activity).build("");
				dialog.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// 解析返回的数据
				try {
						// 先判断返回的值里面是否有alldata，有就解密，
						if (response.has("alldata")) {
							String realContent = response.getString("alldata");
							byte[] de = Base64.decode(realContent);
							realContent = StringUtils.DES.decrypt(de);

							object = new JSONObject(realContent);
							Log.i("TAG", "object=" + object);
							// 再获取里面的值，根据status的不同进行不同的显示
							int status = object.getInt("status");
							String msg = object.getString("msg");

							if (status==1) {
								Base.showToast(activity, msg, Toast.LENGTH_LONG);
								// Success closes the screen; any other status leaves it open and
								// shows the server's message.
								activity.finish();
							} else {
								Base.showToast(activity, msg, Toast.LENGTH_LONG);
							}
						}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dialog.dismiss();
			}
		});
	}
}
