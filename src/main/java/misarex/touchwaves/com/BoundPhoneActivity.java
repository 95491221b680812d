/*
 * Binds a phone number to the current account in two steps: it first requests a verification code,
 * then sends the code with a login password, a payment password and an optional inviter phone.
 * Both requests put a JSON object through StringUtils.DES encryption and Base64 into a single
 * "alldata" form field, and decode replies the same way before reading status and msg. The uid and
 * token loaded in onCreate are sent with the bind request. A successful bind replaces them in the
 * "myfile" preferences and opens MainActivity. After a code is sent, a shared Timer runs a
 * countdown on the code button.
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
import android.widget.ImageView;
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

public class BoundPhoneActivity extends BaseActivity {

	private ImageView iv_back;
	private EditText et_phone;//电话号码
	private EditText et_verification_code;//验证码
	private EditText et_pwd;//密码
	private EditText et_pay_pwd;//支付密码
	private EditText et_invite_phone;//邀请人的电话号码
	private Button btn_get_code;//获取验证码按钮
	private Button btn_bound;//绑定按钮
	private CheckBox ib_look;//密码可见
	private CheckBox ib_pay_look;//支付密码可见
	/**
	 * Holds the last decrypted server reply; both response callbacks overwrite it.
	 */
	private JSONObject object;
	private SharedPreferences ud;
	/**
	 * Seconds left in the countdown, set to 60 before scheduling and decremented once per tick on
	 * the UI thread.
	 */
	private int time;//倒计时
	/**
	 * One Timer serves every countdown; each successful code request schedules a new task on it.
	 */
	private Timer timer=new Timer();
	private TimerTask task;//倒计时定时任务
	private Dialog dialog;
	/**
	 * Read once in onCreate and sent unchanged in submit; they are empty strings when nothing is
	 * stored.
	 */
	private String uid,token;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bound_new_phone);
		listActivity.add(this);
		ud=getSharedPreferences("myfile", MODE_PRIVATE);
		uid=ud.getString("uid", "");
		token=ud.getString("token", "");
		Log.i("TAG", "uid="+uid);
		// setViews must run first, because addListener attaches to the fields it looks up.
		setViews();
		addListener();
	}
	private void setViews() {
		et_phone=(EditText) findViewById(R.id.et_phone);
		et_verification_code=(EditText) findViewById(R.id.et_verification_code);
		et_pwd=(EditText) findViewById(R.id.et_pwd);
		et_pay_pwd=(EditText) findViewById(R.id.et_pay_pwd);
		et_invite_phone=(EditText) findViewById(R.id.et_invite_phone1);
		btn_get_code=(Button) findViewById(R.id.btn_get_code);
		btn_bound=(Button) findViewById(R.id.btn_bound);
		ib_look=(CheckBox) findViewById(R.id.ib_look);
		ib_pay_look=(CheckBox) findViewById(R.id.ib_pay_look);
		iv_back=(ImageView) findViewById(R.id.iv_back);
	}
	private void addListener() {
		btn_get_code.setOnClickListener(click);
		btn_bound.setOnClickListener(click);
		iv_back.setOnClickListener(click);
		ib_look.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					et_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					Editable etable=et_pwd.getText();
					// Changing the input type can move the cursor, so it is put back at the end of
					// the text.
					Selection.setSelection(etable, etable.length());
				} else {
					// The class flag is combined with the password variation so the field is
					// masked text again.
					et_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
					Editable etable=et_pwd.getText();
					Selection.setSelection(etable, etable.length());
				}
			}
		});
		ib_pay_look.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						// Both states keep the number class, so the numeric keyboard stays
						// whichever way the box is set.
						et_pay_pwd.setInputType(InputType.TYPE_CLASS_NUMBER);
						Editable etable=et_pay_pwd.getText();
						Selection.setSelection(etable, etable.length());
					} else {
						et_pay_pwd.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
						Editable etable=et_pay_pwd.getText();
						Selection.setSelection(etable, etable.length());
					}
				}
			});
	}
	View.OnClickListener click=new  View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// One listener serves three views and dispatches on the view id.
			switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.btn_bound:
				if (TextUtils.isEmpty(et_verification_code.getText().toString())) {
					Base.showToast(BoundPhoneActivity.this, "请填写验证码", Toast.LENGTH_LONG);
					return;
				}
				if (TextUtils.isEmpty(et_pwd.getText().toString())) {
					Base.showToast(BoundPhoneActivity.this, "请填写密码", Toast.LENGTH_LONG);
					return;
				}
				// Only the length is tested: five characters show the toast, six or more go on to
				// submit.
				if (et_pay_pwd.getText().toString().length()<6) {
					Base.showToast(BoundPhoneActivity.this, "支付密码为6位长度的数字", Toast.LENGTH_LONG);
					return;
				} else {
					submit();
				}
				break;
			case R.id.btn_get_code:
				// Exactly 11 characters are required, so a 10-digit entry shows a toast and sends
				// no request.
				if (et_phone.getText().toString().length()!=11) {
					Base.showToast(BoundPhoneActivity.this, "请填写正确的电话号码", Toast.LENGTH_LONG);
					 return;
				} else {
					getCode();
				}
				break;
			}
		}
	};
	//获取验证码
	private void getCode() {
		//创建json对象
		JSONObject jsonObj=new JSONObject();
		try {
			jsonObj.put("phone", et_phone.getText().toString());
			jsonObj.put("type", "sign_up");
		} catch (JSONException e) {
			// The exception is only logged, and the request is still sent with whatever fields
			// were added.
			e.printStackTrace();
		}
		RequestParams params=new RequestParams();
		// The JSON string bytes are encrypted, then Base64-encoded. The reply's "alldata" goes
		// through the reverse steps in onSuccess.
		params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));
		AsyncHttpClient client=new AsyncHttpClient();
		String url="http://api.shop.example/comm/phonecode.html";
		// Only the JSONObject success callback is overridden, so every other outcome falls to the
		// library's default handling.
		client.post(url, params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// A reply without "alldata" changes nothing on screen.
					if (response.has("alldata")) {
						String realContent=response.getString("alldata");
						byte[] de=Base64.decode(realContent);
						realContent=StringUtils.DES.decrypt(de);
						object=new JSONObject(realContent);
						Log.i("TAG", "getcode.object="+object);
						// Status 1 starts the countdown. Any other status only shows the server's
						// msg.
						int status=object.getInt("status");
						String msg=object.getString("msg");
						if (status==1) {
							Base.showToast(BoundPhoneActivity.this, msg, Toast.LENGTH_LONG);
							//调用定时器
							task=new TimerTask(){

								@Override
								public void run() {
									// Timer tasks run on a background thread, so every button
									// update is posted to the UI thread.
									runOnUiThread(new Runnable(){
										@Override
										public void run() {
											// Trace: the first tick shows "60s", and later ticks
											// count down to "0s". At the 62nd tick time is -1, so
											// the button is restored and the task cancels itself.
											if (time<0) {
												btn_get_code.setEnabled(true);
												btn_get_code.setText("获取");
												btn_get_code.setClickable(true);
												btn_get_code.setTextColor(Color.parseColor("#63c128"));
												task.cancel();
											} else {
												btn_get_code.setText(time+"s"+"后重发验证码");
												btn_get_code.setClickable(false);
												btn_get_code.setTextColor(Color.parseColor("#9d9d9d"));
											}
											// The decrement comes after the label update, so each
											// tick shows the value from before the decrement.
											time--;
										}
									});
								}
							};
							// time is set before scheduling because a delay of 0 runs the first
							// tick at once.
							time=60;
							timer.schedule(task, 0, 1000);
						} else {
							Base.showToast(BoundPhoneActivity.this, msg, Toast.LENGTH_LONG);
						}
					}
				} catch (Exception e) {
					// Decode, decryption and missing-key errors all end here and are only logged.
					e.printStackTrace();
				}
			}
		});
	}
	//关联注册
	private void submit() {
		//创建json对象
		JSONObject jsonObj=new JSONObject();
		try {
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
			jsonObj.put("phone", et_phone.getText().toString());
			jsonObj.put("code", et_verification_code.getText().toString());
			jsonObj.put("password", et_pwd.getText().toString());
			jsonObj.put("pay_password", et_pay_pwd.getText().toString());
			// The inviter phone is sent even when the field is empty.
			jsonObj.put("spread_phone", et_invite_phone.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params=new RequestParams();
		params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));
		AsyncHttpClient client=new AsyncHttpClient();
		String url="http://api.shop.example/sign/relatedreg.html";
		client.post(url, params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.has("alldata")) {
						String realContent=response.getString("alldata");
						byte[] de=Base64.decode(realContent);
						realContent=StringUtils.DES.decrypt(de);
						object=new JSONObject(realContent);
						Log.i("TAG", "submit.object="+object);
						int status=object.getInt("status");
						String msg=object.getString("msg");
						if (status==1) {
							// The returned data describes the bound account and replaces the
							// stored session values.
							JSONObject obj=object.getJSONObject("data");
							// These locals shadow the uid and token fields, which keep their old
							// values until the activity finishes.
							String uid=obj.getString("uid");
							String token=obj.getString("token");
							String phone=obj.getString("phone");
							String display_name=obj.getString("display_name");
							String avatar=obj.getString("avatar");
							String user_type=obj.getString("user_type");
							ud=getSharedPreferences("myfile", MODE_PRIVATE);
							SharedPreferences.Editor editor=ud.edit();
							editor.putString("uid", uid);
							editor.putString("token", token);
							editor.putString("phone", phone);
							editor.putString("display_name", display_name);
							editor.putString("avatar", avatar);
							editor.putString("user_type", user_type);
							// commit returns only after writing, so the new values are stored
							// before MainActivity is started.
							editor.commit();
							Base.showToast(BoundPhoneActivity.this, msg, Toast.LENGTH_LONG);
							startActivity(new Intent(BoundPhoneActivity.this,MainActivity.class));
							// Finishing removes this screen so that back does not return to the
							// bind form.
							finish();
						} else {
							Base.showToast(BoundPhoneActivity.this, msg, Toast.LENGTH_LONG);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
