/*
 * Links the current account to an existing phone account, using the uid and token stored in the
 * "myfile" preferences. Before sending, it checks that the phone entry is 11 characters and the
 * password is not empty. On a status 1 reply it overwrites the stored session values with the ones
 * the server returns, then moves to MainActivity. A checkbox toggles password visibility, and a
 * link opens the forgot-password screen.
 */
package misarex.touchwaves.com;

import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.TextView;
import android.widget.Toast;

import com.TouchwavesDev.tianyuan.Encryption.Base64;
import com.TouchwavesDev.tianyuan.Encryption.StringUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import misarex.touchwaves.com.base.Base;

public class BoundAlreadPhoneActivity extends BaseActivity {
	private EditText et_phone;	//手机号码
	private EditText et_pwd;	//验证密码
	private TextView tv_forget_pwd;	//忘记密码
	private Button btn_bound;	//确定按钮
	private CheckBox ib_look;	//小眼睛
	private ImageView iv_back;	//返回按钮
	private JSONObject object;
	private SharedPreferences ud;
	private String uid;
	private String token;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bound_alread_phone);
		listActivity.add(this);
		// Missing uid or token default to an empty string and are sent as they are.
		ud = getSharedPreferences("myfile", MODE_PRIVATE);
		uid = ud.getString("uid", "");
		token = ud.getString("token", "");
		Log.i("TAG", "uid=" + uid);
		setViews();
		addListener();
	}

	/**
	 * 实例化组件
	 */ 
	private void setViews() {
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		btn_bound = (Button) findViewById(R.id.btn_bound);
		ib_look = (CheckBox) findViewById(R.id.ib_look);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_forget_pwd = (TextView) findViewById(R.id.tv_forget_pwd);
	}
	
	/**
	 * 给组件添加事件监听
	 */ 
	private void addListener() {
		ib_look.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {    //小眼睛点击事件
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// The checked state uses the visible-password variation. The unchecked state
					// restores text class plus password. Changing the input type can move the
					// cursor, so it is placed back at the end each time.
					et_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					Editable etable = et_pwd.getText();
					Selection.setSelection(etable, etable.length());
				} else {
					et_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
					Editable etable = et_pwd.getText();
					Selection.setSelection(etable, etable.length());
				}
			}
		});
		tv_forget_pwd.setOnClickListener(new View.OnClickListener() {	//忘记密码点击事件
			@Override
			public void onClick(View v) {
				startActivity(new Intent(BoundAlreadPhoneActivity.this, ForgetPwdActivity.class));
			}
		});
		iv_back.setOnClickListener(new View.OnClickListener() {		//返回按钮点击事件
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_bound.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the length is checked, so any 11-character entry passes this test.
				if (et_phone.getText().toString().length() != 11) {
					Base.showToast(BoundAlreadPhoneActivity.this, "请输入正确的手机号", Toast.LENGTH_LONG);
				} else if (TextUtils.isEmpty(et_pwd.getText().toString())) {
					Base.showToast(BoundAlreadPhoneActivity.this, "请输入密码", Toast.LENGTH_LONG);
				} else {
					bound();
				}
			}
		});
	}
	
	/**
	 * Sends uid, token, phone and password in the same encrypted "alldata" form used elsewhere,
	 * with no progress dialog.
	 */
	private void bound() {
		JSONObject jsonObj = new JSONObject();
		Log.i("TAG", "uid=" + uid + ",phone=" + et_phone.getText().toString());
		try {
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
			jsonObj.put("phone", et_phone.getText().toString());
			jsonObj.put("password", et_pwd.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));
		
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.shop.example/sign/relatedhad.html";
		
		client.post(url, params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// A reply without "alldata", or a decryption or parse failure, is only logged,
					// and the user sees nothing.
					if (response.has("alldata")) {
				    	String realContent = response.getString("alldata");
				    	byte[] de = Base64.decode(realContent);
				    	realContent = StringUtils.DES.decrypt(de);
					    object = new JSONObject(realContent);
						int status = object.getInt("status");
						String msg = object.getString("msg");
						// On success the server's msg is shown and its data object supplies the
						// new session values.
						if (status == 1) {
							Base.showToast(BoundAlreadPhoneActivity.this, msg, Toast.LENGTH_LONG);
							JSONObject obj = object.getJSONObject("data");
							// These locals shadow the uid and token fields, which keep their old
							// values until the screen closes.
							String uid = obj.getString("uid");
							String token = obj.getString("token");
							String phone = obj.getString("phone");
							String display_name = obj.getString("display_name");
							String avatar = obj.getString("avatar");
							String user_type = obj.getString("user_type");
							ud = getSharedPreferences("myfile", MODE_PRIVATE);
							SharedPreferences.Editor editor = ud.edit();
							editor.putString("uid", uid);
							editor.putString("token", token);
							editor.putString("phone", phone);
							editor.putString("display_name", display_name);
							editor.putString("avatar", avatar);
							editor.putString("user_type", user_type);
							// commit() writes synchronously, so the new values are stored before
							// MainActivity starts and reads them.
							editor.commit();
							startActivity(new Intent(BoundAlreadPhoneActivity.this, MainActivity.class));
							finish();
						} else {
							Base.showToast(BoundAlreadPhoneActivity.this, msg, Toast.LENGTH_LONG);
						}
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}

		});
	}
}
