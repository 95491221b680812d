/*
 * Registers a new account from a phone number, an SMS verification code, a login password, a
 * numeric payment password and an optional inviter phone. Each request body is a JSON object that
 * is DES-encrypted through StringUtils, Base64-encoded and posted as the single form field
 * alldata. Each reply is unwrapped the same way in reverse before its status and msg are read.
 * Requesting a code starts a once-per-second countdown on the shared timer that locks the resend
 * button. A successful registration writes the returned user data into the myfile preferences,
 * opens MainActivity and closes both this screen and the login screen.
 */
package misarex.touchwaves.com;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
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

/**
 * 注册页面
 * 
 */
public class RegistActivity extends BaseActivity {
	private EditText et_phone;
	private EditText et_verification_code;
	private EditText et_pwd;
	private EditText et_pay_pwd;
	private TextView tv_go_login;
	private Button btn_get_verification_code;
	private Button btn_regist;
	private EditText et_invite_phone;
	private TimerTask task;
	/**
	 * Seconds left in the resend countdown; set to 60 just before the task is scheduled, then
	 * decremented on the UI thread once per tick.
	 */
	private int time;
	/**
	 * Created once with the activity and reused: each successful code request schedules a fresh
	 * TimerTask on it.
	 */
	private Timer timer = new Timer();
	/**
	 * Holds the most recently decrypted server reply; both request callbacks write it, so it is
	 * overwritten by whichever reply arrives last.
	 */
	private JSONObject object;
	private Dialog progressDialog;
	String type = "";
	private CheckBox ib_look;
	private CheckBox ib_pay_look;
	private SharedPreferences ud;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		// Adds this screen to the listActivity collection inherited from BaseActivity.
		listActivity.add(this);
		// Views must be looked up before addListener attaches handlers to them, otherwise the
		// listener calls would hit null fields.
		setViews();
		addListener();
	}

	private void setViews() {
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_verification_code = (EditText) findViewById(R.id.et_verification_code);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		et_pay_pwd = (EditText) findViewById(R.id.et_pay_pwd);
		et_invite_phone = (EditText) findViewById(R.id.et_invite_phone);
		tv_go_login = (TextView) findViewById(R.id.tv_go_login);
		btn_get_verification_code = (Button) findViewById(R.id.btn_get_verification_code);
		btn_regist = (Button) findViewById(R.id.btn_regist);
		ib_look = (CheckBox) findViewById(R.id.ib_look);
		ib_pay_look = (CheckBox) findViewById(R.id.ib_pay_look);
	}

	private void addListener() {
		btn_get_verification_code.setOnClickListener(click);
		btn_regist.setOnClickListener(click);
		tv_go_login.setOnClickListener(click);
		ib_look.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked shows the login password in clear text and unchecked masks it again.
				// Either way the cursor is then moved to the end of the text, so typing continues
				// after the last character.
				if(isChecked){
				    et_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				    Editable etable = et_pwd.getText();  
				    Selection.setSelection(etable, etable.length());
				}else{
					 et_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					 Editable etable = et_pwd.getText();  
					 Selection.setSelection(etable, etable.length());
				}
			}
		});
		ib_pay_look.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same toggle for the payment password, which stays a numeric field in both
                // states: plain digits when checked, masked digits when not.
                if(isChecked){
                	et_pay_pwd.setInputType(InputType.TYPE_CLASS_NUMBER);
				    Editable etable = et_pay_pwd.getText();  
				    Selection.setSelection(etable, etable.length());
				}else{
					et_pay_pwd.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
					 Editable etable = et_pay_pwd.getText();  
					 Selection.setSelection(etable, etable.length());
				}
				
			}
		});
	}

	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_regist:// 注册
				// Checks run in a fixed order and only the first failure is reported: code,
				// payment password present, payment password at least 6 characters, login password
				// present, login password 6 to 15 characters. For example, a 5-character login
				// password with everything else valid reaches the last branch and shows the length
				// message. The phone and inviter fields are not checked here.
				if (TextUtils.isEmpty(et_verification_code.getText().toString())) {
					Base.showToast(RegistActivity.this, "验证码为空", Toast.LENGTH_LONG);
				} else if (TextUtils.isEmpty(et_pay_pwd.getText().toString())) {
					Base.showToast(RegistActivity.this, "请输入支付密码", Toast.LENGTH_LONG);
				} else if (et_pay_pwd.getText().toString().length() < 6) {
					Base.showToast(RegistActivity.this, "密码长度6位", Toast.LENGTH_LONG);
				} else if (TextUtils.isEmpty(et_pwd.getText().toString())) {
					Base.showToast(RegistActivity.this, "请输入密码", Toast.LENGTH_LONG);
				} else if (!(et_pwd.getText().toString().length() >= 6 && et_pwd.getText().toString().length() <= 15)) {
					Base.showToast(RegistActivity.this, "密码长度为6-15位", Toast.LENGTH_LONG);
				}else{
					regist();
				}
				break;
			case R.id.btn_get_verification_code:// 获取验证码
				// Only emptiness of the phone field is checked before requesting a code; any
				// non-empty text is sent as it is.
				if (TextUtils.isEmpty(et_phone.getText().toString())) {
					Base.showToast(RegistActivity.this, "请输入正确的电话号码", Toast.LENGTH_LONG);
				}else{
					type = "findpass";
					getVerficationCode();
				}
				break;
			case R.id.tv_go_login:// 去登录
				Intent intent = new Intent(RegistActivity.this, LoginActivity.class);
				startActivity(intent);
				break;
			}
		}
	};

	/**
	 * 获取验证码
	 */
	private void getVerficationCode() {
		JSONObject jsonObj = new JSONObject();
		String phone = et_phone.getText().toString();
		try {
			jsonObj.put("phone", phone);
			jsonObj.put("type", "sign_up");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		// Serialize to JSON, turn into bytes, DES-encrypt, then Base64-encode, so the ciphertext
		// can travel as a text form field.
		params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.app.example/comm/phonecode.html";
		client.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// Replies without an alldata field are ignored with no feedback to the user.
					if (response.has("alldata")) {
						String realContent = response.getString("alldata");
						byte[] de = Base64.decode(realContent);
						realContent = StringUtils.DES.decrypt(de);
						object = new JSONObject(realContent);
						Log.i("TAG", "getCode.object=" + object);
						int status = object.getInt("status");
						String msg = object.getString("msg");
						if (status == 1) {
							// 验证码获取成功
							Base.showToast(RegistActivity.this, msg, Toast.LENGTH_LONG);
							// 开始倒计时
							task = new TimerTask() {
								public void run() {
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											// Trace with time = 60: the first tick shows 60s, the
											// next 59s, and so on down to 0s. On the following
											// tick time is -1, so the button gets its initial
											// label and colour back and the task cancels itself.
											// Because time drops after each tick, the button stays
											// locked for about 61 seconds.
											if (time < 0) {
												btn_get_verification_code.setEnabled(true);
												btn_get_verification_code.setText("获取");
												btn_get_verification_code.setClickable(true);
												btn_get_verification_code.setTextColor(Color.parseColor("#63c128"));
												task.cancel();
											} else {
												btn_get_verification_code.setText(time + "s" + "后重发验证码");
												// During the countdown only clickability is switched
												// off; the reset branch restores both enabled and
												// clickable.
												btn_get_verification_code.setClickable(false);
												btn_get_verification_code.setTextColor(Color.parseColor("#9d9d9d"));
											}
											time--;
										}
									});
								}
							};
							// time must be set before scheduling, because the first tick runs with
							// zero delay and reads it right away; later ticks follow every 1000
							// ms.
							time = 60;
							timer.schedule(task, 0, 1000);
						} else {
							// 验证码获取失败
							Base.showToast(RegistActivity.this, msg, Toast.LENGTH_LONG);

						}
					}

				} catch (Exception e) {
					// Any failure while decoding, decrypting or parsing the reply is only printed,
					// and the button keeps its current state.
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 注册
	 */
	private void regist() {
		// The phone is read at click time and captured by the response callback, which stores it
		// in preferences alongside the server data.
		String phone = et_phone.getText().toString();
		String code = et_verification_code.getText().toString();
		String pwd = et_pwd.getText().toString();
		String pay_pwd = et_pay_pwd.getText().toString();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("phone", phone);
			jsonObject.put("code", code);
			jsonObject.put("password", pwd);
			jsonObject.put("pay_password", pay_pwd);
			// The inviter phone is optional and is sent as an empty string when left blank.
			jsonObject.put("spread_phone", et_invite_phone.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt(jsonObject.toString().getBytes())));
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.app.example/sign/reg.html";
		client.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				// The progress dialog is created when the request starts and kept in the field so
				// onFinish can dismiss it.
				progressDialog = new CommonDialog(RegistActivity.this).build("");
				progressDialog.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.has("alldata")) {
						String realContent = response.getString("alldata");
						byte[] de = Base64.decode(realContent);
						realContent = StringUtils.DES.decrypt(de);
						object = new JSONObject(realContent);
						// 响应含有登录凭证，只记录状态
						Log.i("TAG", "regist.status=" + object.optInt("status"));
						int status = object.getInt("status");
						String msg = object.getString("msg");
						// On status 1 the data object must contain uid, token, display_name,
						// avatar and user_type. getString throws if any of them is missing, which
						// lands in the catch and skips saving and navigation.
						if (status == 1) {
							// 注册成功
							Base.showToast(RegistActivity.this, msg, Toast.LENGTH_LONG);
							// 解析注册的个人信息
							 JSONObject object2 = object.getJSONObject("data");
							 String uid = object2.getString("uid");
							 String  token= object2.getString("token");
							 String display_name = object2.getString("display_name");
							 String avatar = object2.getString("avatar");
							 String  user_type = object2.getString("user_type");
							ud =getSharedPreferences("myfile", MODE_PRIVATE);
							SharedPreferences.Editor edit=ud.edit();
							edit.putString("uid", uid);
							edit.putString("token", token);
						    edit.putString("display_name",display_name);
							edit.putString("avatar", avatar);
							edit.putString("user_type", user_type);
							edit.putString("phone", phone);
							// commit writes the preferences synchronously, so they are persisted
							// before the screen change below.
							edit.commit();
							//跳转到主页
							 Intent intent = new Intent(RegistActivity.this,MainActivity.class);  
							 startActivity(intent); 
							 finish();
							 // Besides this screen, the login screen held in LoginActivity's
							 // static loginActivity field is also finished, leaving MainActivity
							 // on top.
							 LoginActivity.loginActivity.finish();
						} else {
							// 注册失败
							Base.showToast(RegistActivity.this, msg, Toast.LENGTH_LONG);

						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// onFinish runs after both success and failure, so the dialog opened in onStart is
				// always dismissed.
				progressDialog.dismiss();
			}
		});

	}

}
