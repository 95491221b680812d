/*
 * Lets a user create a team, or sends them to real-name verification first. onCreate reads two
 * verification flags from the intent, and setViews shows either the create form (status 1) or the
 * verification prompt (status 0). The shared click listener handles the back, verify and create
 * buttons. createTeam posts the uid, token and entered name as encrypted JSON and decodes the
 * reply; on status 1 it opens MyTeamAlreadyActivity and closes both this screen and the
 * MyTeamActivity screen.
 */
package misarex.touchwaves.com;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class CreateTeamActivity extends BaseActivity {
	private ImageView iv_back;
	private EditText et_creat;
	private Button btn_creat, btn_auth;
	private LinearLayout ll_auth, ll_creat;
	private Dialog progressDialog;
	private int real_name_verify_status;//真实姓名验证状态
	private int is_real_name_verify;//是否进行了实名认证
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_creat_team);
		listActivity.add(this);
		// The defaults -1 and -2 match none of the values checked later, so a missing extra leaves
		// both layouts at their layout-file visibility.
		real_name_verify_status = getIntent().getIntExtra("real_name_verify_status", -1);
		is_real_name_verify = getIntent().getIntExtra("is_real_name_verify", -2);
		Log.i("TAG", "is_real_name_verify=" + is_real_name_verify + ",real_name_verify_status=" + real_name_verify_status);
		setViews();
		addListener();
	}

	private void setViews() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		et_creat = (EditText) findViewById(R.id.et_creat);
		btn_creat = (Button) findViewById(R.id.btn_creat);
		ll_auth = (LinearLayout) findViewById(R.id.ll_auth);
		ll_creat = (LinearLayout) findViewById(R.id.ll_creat);
		btn_auth = (Button) findViewById(R.id.btn_auth);
		if(real_name_verify_status == 0){
			ll_creat.setVisibility(View.GONE);
			ll_auth.setVisibility(View.VISIBLE);
		}else if (real_name_verify_status ==1) {
			ll_creat.setVisibility(View.VISIBLE);
			ll_auth.setVisibility(View.GONE);
		}
	}

	private void addListener() {
		iv_back.setOnClickListener(click);
		btn_auth.setOnClickListener(click);
		btn_creat.setOnClickListener(click);
	}

	private View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_back://返回
				finish();
				break;
			case R.id.btn_auth://做实名认证
				Intent intent = null;
				// A value of 0 opens the verification form and 1 opens the auth-status screen;
				// this screen finishes in either case.
				if (is_real_name_verify == 0) {//没有做认证
					intent = new Intent(CreateTeamActivity.this,AutonymAuthenticationActivity.class);
				}else if (is_real_name_verify == 1) {
					intent = new Intent(CreateTeamActivity.this,AutonymAuthStatusActivity.class);
				}
				startActivity(intent);
				finish();
				break;
			case R.id.btn_creat://创建团队
				createTeam();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 创建团队
	 */
	private void createTeam() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", MainActivity.uid);
			jsonObj.put("token", MainActivity.token);
			jsonObj.put("name", et_creat.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		// The whole request is a single alldata parameter: the JSON text, encrypted with
		// StringUtils.DES, then Base64-encoded. onSuccess unwraps the reply in the reverse order.
		params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.taskapp.example/team/create.html";
		client.post(url, params, new JsonHttpResponseHandler(){
			@Override
			public void onStart() {
				super.onStart();
				// A new progress dialog is built for each request and kept in the field so that
				// both onSuccess and onFinish can dismiss it.
				progressDialog = new CommonDialog(CreateTeamActivity.this).build("");
				progressDialog.show();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// A reply without alldata shows nothing to the user; only onFinish closes the
					// dialog.
					if (response.has("alldata")) {
						String realContent = response.getString("alldata");
						byte[] de = Base64.decode(realContent);
						realContent = StringUtils.DES.decrypt(de);
						JSONObject object = new JSONObject(realContent);
						int status = object.getInt("status");
						String msg = object.getString("msg");
						if (status == 1) {
							startActivity(new Intent(CreateTeamActivity.this, MyTeamAlreadyActivity.class));
							finish();
							// MyTeamActivity.activity is a static reference to that screen;
							// finishing it too keeps it from reappearing behind the new team page.
							MyTeamActivity.activity.finish();
						}
						// The server's message is shown for every status, both success and
						// failure.
						Base.showToast(CreateTeamActivity.this, msg, Toast.LENGTH_LONG);
						progressDialog.dismiss();
					}
				} catch (Exception e) {
					// Decoding or JSON errors are only logged, so the user gets no message.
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
