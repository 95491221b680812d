/*
 * Signs a user in by one of three routes: phone and password posted to the server, QQ
 * authorization through the Tencent SDK, or a WeChat auth request whose progress reaches this
 * screen only as broadcasts. Both server calls send their JSON DES-encrypted and Base64-encoded
 * under the "alldata" parameter, and unwrap the reply the same way. A successful reply stores uid,
 * token, display name, avatar, user type and phone in the private "myfile" preferences, opens the
 * next screen and finishes this one. QQ login runs as a chain: loginListener applies the session,
 * updateUserInfo fetches the profile into fields, and regsocial registers that profile with the
 * server.
 */
package misarex.touchwaves.com;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.TouchwavesDev.tianyuan.Encryption.Base64;
import com.TouchwavesDev.tianyuan.Encryption.StringUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import misarex.touchwaves.com.Apprigster.MyApplication;
import misarex.touchwaves.com.base.Base;
import misarex.touchwaves.com.utils.CommonDialog;

public class LoginActivity extends BaseActivity {
	private Button btn_regist;
	private Button btn_login;
	private Button btn_forget_pwd;
	private EditText et_phone;
	private EditText et_pwd;
	private RadioGroup group;
	/**
	 * Holds the last decrypted server reply; both login and regsocial overwrite it.
	 */
	private JSONObject object;
	private ImageView iv_back;
	private SharedPreferences ud;
	private RadioButton rb_qq;
	/**
	 * Static handle set in onCreate so MyReceiver can finish the most recently created login
	 * screen.
	 */
	public static LoginActivity loginActivity;
	private RadioButton rb_weixin;
	/**
	 * Shown by loginListener when QQ authorization succeeds and dismissed by the regsocial
	 * response handler.
	 */
	private Dialog dialog;
	/**
	 * Built anew in each password request's onStart, so it exists before onSuccess and onFinish of
	 * that request use it.
	 */
	private Dialog progressDialog;
	/**
	 * Built once in onCreate and only shown or dismissed by MyReceiver.
	 */
	private Dialog wxDialog;
	private MyReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		loginActivity=this;
		listActivity.add(this);
		setViews();
		addListener();
		wxDialog=new CommonDialog(this).build("");
		receiver=new MyReceiver();
		IntentFilter filter=new IntentFilter();
		// Both actions reach the same receiver, which ignores the action name and branches only on
		// the "start" extra.
		filter.addAction("success");
		filter.addAction("finish");
		registerReceiver(receiver, filter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Logging out here ends the QQ session, so a later tap on the QQ button starts a fresh
		// login; that tap does nothing while a session is still valid.
		if (mTencent != null) 
			mTencent.logout(this);
		// Pairs with registerReceiver in onCreate, so the receiver lives exactly as long as this
		// activity.
		unregisterReceiver(receiver);
	}

	private void setViews() {
		btn_regist = (Button) findViewById(R.id.btn_regist);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_forget_pwd = (Button) findViewById(R.id.btn_forget_pwd);

		et_phone = (EditText) findViewById(R.id.et_tel_num);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		group = (RadioGroup) findViewById(R.id.radioGroup1);
		rb_qq = (RadioButton) findViewById(R.id.rb_qq);
		rb_weixin = (RadioButton) findViewById(R.id.rb_wexin);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		// Created here, so mTencent is non-null from setViews onward; scope "all" is the
		// permission set passed to every QQ login call.
		mTencent = Tencent.createInstance(APPID, this);
		scope = "all";
	}

	private void addListener() {
		btn_regist.setOnClickListener(click);
		btn_forget_pwd.setOnClickListener(click);
		btn_login.setOnClickListener(click);
		rb_qq.setOnClickListener(click);
		rb_weixin.setOnClickListener(click);
		iv_back.setOnClickListener(click);
	}

	/**
	 * One listener serves all clickable views and dispatches on the view id.
	 */
	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.btn_login:
				String phone = et_phone.getText().toString();
				String pwd = et_pwd.getText().toString();
				Log.i("TAG", "phone = " + phone);
				// Phone is checked before password, so with both fields empty only the phone toast
				// appears.
				if (TextUtils.isEmpty(phone)) {
					Base.showToast(LoginActivity.this, "用户名为空!", Toast.LENGTH_LONG);
				} else if (TextUtils.isEmpty(pwd)) {
					Base.showToast(LoginActivity.this, "密码为空!", Toast.LENGTH_LONG);
				} else {
					// login() reads both fields again itself instead of taking these values.
					login();
				}
				break;
			case R.id.btn_regist:
				Intent intent = new Intent(LoginActivity.this,
						RegistActivity.class);
				startActivity(intent);
				break; 
			case R.id.btn_forget_pwd:
				Intent intent2 = new Intent(LoginActivity.this,
						ForgetPwdActivity.class);
				startActivity(intent2);
				break; 
			case R.id.rb_wexin:
			    // send oauth request
			    final SendAuth.Req req = new SendAuth.Req();
			    req.scope = "snsapi_userinfo";
			    req.state = "wechat_sdk_demo_test";
			    MyApplication.api.sendReq(req);
			    break;
			case R.id.rb_qq:
				if (!mTencent.isSessionValid()) {
					mTencent.login(LoginActivity.this, scope, loginListener);
				}
				break;
			default:
				break;
			}

		}
	};

	private void login() {

		String tel_num = et_phone.getText().toString();
		String pwd = et_pwd.getText().toString();
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("phone", tel_num);
			jsonObj.put("password", pwd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// request body is sent DES-encrypted and Base64-encoded
		RequestParams params = new RequestParams();
		params.put("alldata",
				Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.app.example/sign/login.html";
		client.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				progressDialog = new CommonDialog(LoginActivity.this)
				   .build("正在登录...");
				progressDialog.show();	
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// A reply without "alldata" does nothing here; only onFinish runs and closes
					// the progress dialog.
					if (response.has("alldata")) {
						String realContent = response.getString("alldata");
						byte[] de = Base64.decode(realContent);
						realContent = StringUtils.DES.decrypt(de);

						object = new JSONObject(realContent);
						Log.i("TAG", "Login.object=" + object);
						JSONObject object1;
						String uid;
						String token;
						String display_name;
						String avatar;
						String user_type;
						String phone;
						// Status 1 means success; any other status shows the server's msg text and
						// keeps the user on this screen.
						int status = object.getInt("status");
						String msg = object.getString("msg");
						Log.i("TAG", "status=" + status);
						if (status == 1) {
							// A missing key in "data" throws JSONException, caught below, so
							// nothing is saved and no navigation happens.
							object1 = object.getJSONObject("data");
							uid = object1.getString("uid");
							token = object1.getString("token");
							display_name = object1.getString("display_name");
							avatar = object1.getString("avatar");
							user_type = object1.getString("user_type");
							phone = object1.getString("phone");
							Log.i("TAG", "phone=" + phone);

							ud = getSharedPreferences("myfile", MODE_PRIVATE);
							SharedPreferences.Editor editor = ud.edit();

							editor.putString("uid", uid);
							editor.putString("token", token);
							editor.putString("display_name", display_name);
							editor.putString("avatar", avatar);
							editor.putString("user_type", user_type);
							editor.putString("phone", phone);

							// commit writes synchronously, so MainActivity can read the saved
							// values as soon as it starts.
							editor.commit();
							Intent intent = new Intent(LoginActivity.this,
									MainActivity.class);
							startActivity(intent);
							// Finishing removes the login screen from the back stack once the user
							// is signed in.
							finish();
						} else {
							Log.i("TAG", "msg=" + msg);
							Base.showToast(LoginActivity.this, msg, Toast.LENGTH_LONG);
						}
						// Dismissing again in onFinish is harmless because dismissing a dialog
						// that is already closed has no effect.
						progressDialog.dismiss();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				progressDialog.dismiss();
			}
		});
	}

	
	private static final String APPID = "YOUR_QQ_APP_ID";
	private Tencent mTencent;

	IUiListener loginListener = new IUiListener() {
		@Override
		public void onError(UiError e) {
			
			Log.i("TAG", "UiError=" + e);
		}

		@Override
		public void onCancel() {
		}

		// The SDK result is cast to JSONObject; ret 0 is the only case that proceeds, and any cast
		// or key error is caught and printed.
		public void onComplete(Object value) {
			if (value != null) {
				try {
					JSONObject obj = (JSONObject) value;
					Log.i("TAG", "obj=" + obj);

					int ret = obj.getInt("ret");
					if (ret == 0) {
						dialog = new CommonDialog(LoginActivity.this)
								.build("");
						dialog.show();
						openID = obj.getString("openid");
						accessToken = obj.getString("access_token");
						expires = obj.getString("expires_in");
						Log.i("TAG", "openID=" + openID + ",expires=" + expires);
						// Token and openid are applied only when all three values are non-empty;
						// updateUserInfo then goes on only if the session is valid.
						if (!TextUtils.isEmpty(accessToken)
								&& !TextUtils.isEmpty(expires)
								&& !TextUtils.isEmpty(openID)) {
							mTencent.setAccessToken(accessToken, expires);
							mTencent.setOpenId(openID);
						}
						Log.i("TAG", "1111111111");
						updateUserInfo();
					
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		};

	};
	/**
	 * Filled by userInfoListener; regsocial sends only nickname, gender, province, city and
	 * figureurl_qq_2 from this profile.
	 */
	int ret;
	String msg;
	int is_lost;
	String nickname;
	String gender;
	String province;
	String city;
	String figureurl;
	String figureurl_1;
	String figureurl_2;
	String figureurl_qq_1;
	String figureurl_qq_2;
	private String expire;
	private String scope;
	private UserInfo userInfo;
	String openID;
	String accessToken;
	String expires;

	private void updateUserInfo() {
		// Depends on the token and openid set in loginListener; without a valid session no profile
		// request is made.
		if (mTencent != null && mTencent.isSessionValid()) {
			Log.i("TAG", "222222");
			// getQQToken carries the openid and access token set above into the profile request.
			userInfo = new UserInfo(LoginActivity.this, mTencent.getQQToken());
			userInfo.getUserInfo(userInfoListener);
		}
	}

	IUiListener userInfoListener = new IUiListener() {

		@Override
		public void onError(UiError e) {
		}

		@Override
		public void onComplete(Object response) {
			JSONObject obj = (JSONObject) response;
			Log.i("TAG", "response=" + obj);
			try {
				// Every key is read before ret is checked, so a profile missing any field throws
				// and regsocial never runs.
				ret = obj.getInt("ret");
				msg = obj.getString("msg");
				is_lost = obj.getInt("is_lost");
				nickname = obj.getString("nickname");
				gender = obj.getString("gender");
				province = obj.getString("province");
				city = obj.getString("city");
				figureurl = obj.getString("figureurl");
				figureurl_1 = obj.getString("figureurl_1");
				figureurl_2 = obj.getString("figureurl_2");
				figureurl_qq_1 = obj.getString("figureurl_qq_1");
				figureurl_qq_2 = obj.getString("figureurl_qq_2");
				if (ret == 0) {
					Log.i("TAG", "333333333333");
					regsocial();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onCancel() {
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes activity results to the Tencent SDK, which delivers QQ authorization outcomes to
		// loginListener's callbacks.
		if (requestCode == 11101
				|| resultCode == RESULT_OK) {
			Tencent.onActivityResultData(requestCode, resultCode, data,
					loginListener);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void regsocial() {
		JSONObject jsonObj = new JSONObject();
		Log.i("TAG", "444444444");
		try {
			// The server expects the profile under its own names: headimgurl comes from
			// figureurl_qq_2 and sex from gender.
			jsonObj.put("source", "qq");
			jsonObj.put("openid", openID);
			jsonObj.put("nickname", nickname);
			jsonObj.put("headimgurl", figureurl_qq_2);
			jsonObj.put("sex", gender);
			jsonObj.put("province", province);
			jsonObj.put("city", city);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.put("alldata",
				Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.app.example/sign/regsocial.html";
		client.post(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.has("alldata")) {
						String realContent = response.getString("alldata");
						byte[] de = Base64.decode(realContent);
						realContent = StringUtils.DES.decrypt(de);

						object = new JSONObject(realContent);
						Log.i("TAG", "qq.regsocial.object");
						JSONObject object1;
						String uid;
						String token;
						String display_name;
						String avatar;
						String user_type;
						String phone;
						int status = object.getInt("status");
						String msg = object.getString("msg");
						// "data" is read before status is checked, so a reply without it throws on
						// any status and the empty catch drops it silently.
						object1 = object.getJSONObject("data");
						// Only status 1 is handled; on any other status the shared dialog is
						// closed by onFinish and the user stays here.
						if (status == 1) {
							uid = object1.getString("uid");
							token = object1.getString("token");
							phone = object1.getString("phone");
							display_name = object1.getString("display_name");
							avatar = object1.getString("avatar");
							user_type = object1.getString("user_type");
							Log.i("TAG", "uid=" + uid);

							// Uses the same preference file and keys as password login, so later
							// screens read one session format whatever the route.
							ud = getSharedPreferences("myfile", MODE_PRIVATE);
							SharedPreferences.Editor editor = ud.edit();

							editor.putString("uid", uid);
							editor.putString("token", token);
							editor.putString("display_name", display_name);
							editor.putString("avatar", avatar);
							editor.putString("user_type", user_type);
							editor.putString("phone", phone);

							editor.commit();
							Log.i("TAG", "LoginActivity.login.phone=" + phone);
							// accounts without a bound phone go to the binding screen
							Intent intent;
							if(TextUtils.isEmpty(phone)) {
								intent = new Intent(LoginActivity.this,
										RelevanceActivity.class);
							}else{
								 intent = new Intent(LoginActivity.this,
										MainActivity.class);
							}
							startActivity(intent);
							// The QQ progress dialog is closed before finishing; onFinish
							// dismisses it again without effect.
							dialog.dismiss();
							finish();
						}

					}

				} catch (Exception e) {
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dialog.dismiss();
			}
		});
	}
	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Extra "start" selects the action: 1 shows wxDialog, 2 dismisses it and finishes the
			// login screen, and a missing extra gives -1, which is ignored.
			int start = intent.getIntExtra("start", -1);
			try {
				Log.i("TAG", "start=" + start);
				if (start == 1) {
					wxDialog.show();
				} else if (start == 2) {
					wxDialog.dismiss();
					// Finishes through the static handle, which points to the latest LoginActivity
					// set in onCreate.
					loginActivity.finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
