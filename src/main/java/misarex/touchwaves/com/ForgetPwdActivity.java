/*
 * Resets a forgotten password in two server calls. The get button requires at least 11 characters
 * in the phone field, then requests a verification code with type "findpass". On success, a shared
 * Timer counts down from 60 seconds on the button and re-enables it at the end. Submit requires a
 * non-empty code and a password of at least 6 characters, posts phone, code and new password, and
 * closes the screen on success. Both calls send a JSON body that is DES-encrypted and
 * Base64-encoded into an "alldata" field, and decode the reply the same way.
 */
package misarex.touchwaves.com;

import android.app.Dialog;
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

public class ForgetPwdActivity extends BaseActivity {
	private EditText et_telnum,et_verification_code,et_new_pwd;
	private Button btn_get,btn_submit;
	private CheckBox ib_new_pwd;
	private Dialog progressDialog;
	private JSONObject object;
	private ImageView iv_back;
	/**
	 * Holds the current countdown task; the task cancels itself when the count runs out.
	 */
	private TimerTask task;
	/**
	 * Seconds left on the countdown. It is set to 60 before scheduling and lowered once per tick
	 * on the UI thread.
	 */
	private int time;
	/**
	 * One Timer serves the whole activity; each successful code request schedules a new task on
	 * it.
	 */
	private Timer timer = new Timer();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget);
		listActivity.add(this);
		setViews();
		addListener();
	}
	private void setViews() {
		et_telnum = (EditText) findViewById(R.id.et_telnum);
		et_verification_code = (EditText) findViewById(R.id.et_verification_code);
		et_new_pwd = (EditText) findViewById(R.id.et_new_pwd);
		btn_get = (Button) findViewById(R.id.btn_get);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		ib_new_pwd = (CheckBox) findViewById(R.id.ib_new_pwd);
		iv_back = (ImageView) findViewById(R.id.iv_back);
	}

	private void addListener() {
		btn_get.setOnClickListener(click);
		btn_submit.setOnClickListener(click);
		iv_back.setOnClickListener(click);
		ib_new_pwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Changing the input type can move the cursor, so both branches put the selection
				// back at the end of the text.
				if(isChecked){
					et_new_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					Editable etable = et_new_pwd.getText();
					Selection.setSelection(etable, etable.length());
				}else{
					et_new_pwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
					Editable etable = et_new_pwd.getText();
					Selection.setSelection(etable, etable.length());
				}
				
			}
		});
	}
	View.OnClickListener click = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_back:
				ForgetPwdActivity.this.finish();
				break;
			case R.id.btn_submit:
				if(et_verification_code.getText().toString().length() == 0){
					Base.showToast(ForgetPwdActivity.this, "请输入验证码", Toast.LENGTH_LONG);
				}else if(et_new_pwd.getText().toString().length()<6){
					Base.showToast(ForgetPwdActivity.this, "密码长度太短", Toast.LENGTH_LONG);
				}else{
					submit();
				}
				break;
			case R.id.btn_get:
				// Only the length is checked. For example, "12345" is rejected, while any text of
				// 11 or more characters passes.
				if(et_telnum.getText().toString().length()<11){
					Base.showToast(ForgetPwdActivity.this, "号码长度为11位", Toast.LENGTH_LONG);
				}else{
					getCode();
				}
				
				break;
			default:
				break;
			}
		}
	};
	private void getCode(){
		JSONObject jsonObj = new JSONObject(); 
			try {
				jsonObj.put("phone", et_telnum.getText().toString());
				jsonObj.put("type", "findpass");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			RequestParams params = new RequestParams();
			params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));
			AsyncHttpClient client = new AsyncHttpClient();
			String url = "http://api.service.example/comm/phonecode.html";
			client.post(url,params,new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						if(response.has("alldata")){
							String realContent = response.getString("alldata");
							byte[] de = Base64.decode(realContent);
			        		realContent = StringUtils.DES.decrypt(de);
			        		object = new JSONObject(realContent);
			        		Log.i("TAG", "getCode.object=" + object);
			        		int status = object.getInt("status");
			        		String msg = object.getString("msg");
			        		if(status==1){
			        			// 60秒倒计时后才可重新获取验证码
			        			task = new TimerTask() {
									
									@Override
									public void run() {
										// The TimerTask runs on the Timer's background thread, so
										// the button is updated only through runOnUiThread.
										runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												// Trace: the first tick shows 60 and each tick shows
												// one less. The tick that shows 0 leaves time at -1,
												// and the next tick re-enables the button and
												// cancels the task, about 61 seconds after the
												// start.
												if(time<0){
													btn_get.setEnabled(true);
													btn_get.setText("获取");
													btn_get.setClickable(true);
													btn_get.setTextColor(Color.parseColor("#63c128"));
													task.cancel();												
												}else{
													btn_get.setText(time+"s" + "后重发验证码");
													btn_get.setClickable(false);
													btn_get.setTextColor(Color.parseColor("#9d9d9d"));
												}
												// This also runs after the cancel; the next
												// successful request sets the value back to 60.
												time--;
											}
										});
										}
									};
								// Setting time before scheduling with no delay makes the first
								// tick show 60 at once.
								time = 60;
								timer.schedule(task, 0, 1000);
			        		}else {
								Base.showToast(ForgetPwdActivity.this, msg, Toast.LENGTH_LONG);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
	}

	private void submit(){
		JSONObject jsonObj = new JSONObject(); 
			try {
				jsonObj.put("phone", et_telnum.getText().toString());
				jsonObj.put("code", et_verification_code.getText().toString());
				jsonObj.put("password", et_new_pwd.getText().toString());
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			RequestParams params = new RequestParams();
			params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));
			AsyncHttpClient client = new AsyncHttpClient();
			String url = "http://api.service.example/sign/findpassword.html";
			client.post(url,params,new JsonHttpResponseHandler(){
				@Override
				public void onStart() {
					super.onStart();
					// Only submit shows a progress dialog; getCode runs without one.
					progressDialog = new CommonDialog(ForgetPwdActivity.this).build("");
					progressDialog.show();
				}
				
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						if(response.has("alldata")){
							String realContent = response.getString("alldata");
							byte[] de = Base64.decode(realContent);
			        		realContent = StringUtils.DES.decrypt(de);
			        		object = new JSONObject(realContent);
			        		Log.i("TAG", "submit.object=" + object);
			        		int status = object.getInt("status");
			        		String msg = object.getString("msg");
			        		if(status==1){
			        			Base.showToast(ForgetPwdActivity.this, msg, Toast.LENGTH_LONG);
			        			// The screen closes only when the server reports status 1; any
			        			// other status leaves the form open with the server's message.
			        			ForgetPwdActivity.this.finish();
			        		}else {
								Base.showToast(ForgetPwdActivity.this, msg, Toast.LENGTH_LONG);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFinish() {
					super.onFinish();
					// Dismissed after both success and failure, so the dialog never stays open
					// after the request ends.
					progressDialog.dismiss();
				}
			});
			
	}
}
