/*
 * Lets a signed-in user change the login password by entering the old and new passwords.
 * addListener checks that both fields are non-empty before submit builds a JSON payload with uid,
 * token, org_password and password. That payload is DES-encrypted and Base64-encoded into the
 * "alldata" field, and the reply's "alldata" is decoded in reverse. Status 1 shows the message and
 * closes the screen, other statuses only show the message, and progressDialog covers the request
 * from onStart to onFinish.
 */
package misarex.touchwaves.com;

import android.app.Dialog;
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

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import misarex.touchwaves.com.base.Base;
import misarex.touchwaves.com.utils.CommonDialog;

/**
 * 修改密码
 * 
 */
public class ModificationPwdActivity extends BaseActivity {
	private String uid;
	private String token;

	private ImageView iv_back;
	private EditText et_old_pwd, et_new_pwd;
	private Button btn_submit;
	private CheckBox ib_new_pwd;

	private JSONObject object;
	/**
	 * Shown while the password request is running; set in the handler's onStart and dismissed in
	 * its onFinish.
	 */
	private Dialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modification_pwd);
		listActivity.add(this);
		// Session values are read once here, so a later change in MainActivity is not picked up by
		// this screen.
		uid = MainActivity.uid;
		token = MainActivity.token;
		Log.i("TAG", "uid=" + uid);
		setViews();
		addListener();
	}

	/** 给控件赋值 **/
	private void setViews() {
		et_old_pwd = (EditText) findViewById(R.id.et_old_pwd);
		et_new_pwd = (EditText) findViewById(R.id.et_new_pwd);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		ib_new_pwd = (CheckBox) findViewById(R.id.ib_new_pwd);
		iv_back = (ImageView) findViewById(R.id.iv_back);

		ib_new_pwd
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checked switches the new-password field to visible text; unchecked
						// switches it back to the masked text password variation.
						if (isChecked) {
							
							// 显示为普通字符
							et_new_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
							// Puts the cursor back at the end of the text after the input type
							// changes.
							Editable etable = et_new_pwd.getText();
							Selection.setSelection(etable, etable.length());

						} else {
							// 显示为密码
							et_new_pwd
									.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
							// 文本类型（设置为密码）
							Editable etable = et_new_pwd.getText();
							Selection.setSelection(etable, etable.length());
						}
					}
				});
	}

	/** 给控件设置监听 **/
	private void addListener() {
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// An empty old password is reported first, and the new password is checked only
				// once the old one is filled. Whitespace-only input passes, since
				// TextUtils.isEmpty tests only for null or zero length.
				if (TextUtils.isEmpty(et_old_pwd.getText().toString())) {
					Base.showToast(ModificationPwdActivity.this, "请输入原密码", Toast.LENGTH_LONG);
				} else if (TextUtils.isEmpty(et_new_pwd.getText().toString())) {
					Base.showToast(ModificationPwdActivity.this, "请输入新密码", Toast.LENGTH_LONG);
				} else {
					submit();
				}

			}
		});
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ModificationPwdActivity.this.finish();
			}
		});

	}

	private void submit() {

		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
			jsonObj.put("org_password", et_old_pwd.getText().toString());
			jsonObj.put("password", et_new_pwd.getText().toString());

		} catch (JSONException e) {
			e.printStackTrace();
		}

		RequestParams params = new RequestParams();
		// Encrypts the JSON text with StringUtils.DES and Base64-encodes the result, so the server
		// receives a single "alldata" parameter.
		params.put("alldata",
				Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));

		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.taskapp.example/account/resetpassword.html";
		client.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				progressDialog = new CommonDialog(ModificationPwdActivity.this)
						.build("");
				progressDialog.show();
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
							Log.i("TAG", "submit.object=" + object);
							// 再获取里面的值，根据status的不同进行不同的显示
							int status = object.getInt("status");
							String msg = object.getString("msg");
							
							// Status 1 closes the screen after the toast; any other status keeps
							// the entered passwords so the user can try again.
							if (status==1) {
								Base.showToast(ModificationPwdActivity.this, msg, Toast.LENGTH_LONG);
								ModificationPwdActivity.this.finish();
							} else {
								Base.showToast(ModificationPwdActivity.this, msg, Toast.LENGTH_LONG);
							}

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
}
