/*
 * Shows the user's real-name and scene verification states and sends each tap to the matching
 * verification screen. Every onResume calls listdata, which posts uid and token (copied from
 * MainActivity in onCreate) as one encoded "alldata" field. Its success handler decodes the reply,
 * stores four int flags in fields and calls setValues. setValues colours the two status labels and
 * builds the two intents that the click listener starts, so taps before the first successful reply
 * do nothing.
 */
package misarex.touchwaves.com;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TouchwavesDev.tianyuan.Encryption.Base64;
import com.TouchwavesDev.tianyuan.Encryption.StringUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class IdentityAuthenticationActivity extends BaseActivity{

	private ImageView iv_back;
	private IdentityAuthenticationActivity activity;
	private RelativeLayout rl_autonym;
	private RelativeLayout rl_scene;
	private TextView tv_authentication_status,tv_scene_status;
	/**
	 * A value of 0 means nothing has been submitted; any other value defers the label to
	 * real_name_verify_status. Only listdata's success handler sets this.
	 */
	private int is_real_name_verify;
	private int is_scene_verify;
	private String uid,token;
	private int real_name_verify_status;
	private int scene_verify_status;
	/**
	 * Stays null until setValues runs, which is why the click listener checks it before starting.
	 */
	private Intent intent_autonym;
	private Intent intent_scene;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_identity_authentication);
		listActivity.add(this);
		uid=MainActivity.uid;
		token=MainActivity.token;
		activity=this;
		setViews();
		addListener();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The status is fetched here rather than in onCreate, so returning from a verification
		// screen shows the latest state.
		listdata();
	}

	private void setViews(){
		iv_back=(ImageView)findViewById(R.id.iv_back);
		rl_autonym=(RelativeLayout)findViewById(R.id.rl_autonym);
		rl_scene=(RelativeLayout)findViewById(R.id.rl_scene);
		tv_authentication_status=(TextView)findViewById(R.id.tv_authentication_status);
		tv_scene_status=(TextView)findViewById(R.id.tv_scene_status);
	}

	private void addListener() {
		iv_back.setOnClickListener(click);
		rl_autonym.setOnClickListener(click);
		rl_scene.setOnClickListener(click);
	}

	View.OnClickListener click=new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_back:
				activity.finish();	
				break;
				
			case R.id.rl_autonym://实名认证
				if (intent_autonym != null) {
					startActivity(intent_autonym);
				}
				break;
				
			case R.id.rl_scene://场景认证
				if (intent_scene != null) {
					startActivity(intent_scene);
				}
				break;				
			}
		}
	};
	
	private void setValues(){
		// Example: is_real_name_verify 1 with real_name_verify_status 0 shows "审核中" in red and
		// opens AutonymAuthStatusActivity with extra 0. A status outside -1..1 leaves the label
		// text as it was but still builds the status intent.
		if(is_real_name_verify==0){//未实名认证
			intent_autonym=new Intent(activity,AutonymAuthenticationActivity.class);
			tv_authentication_status.setText("未认证");
			tv_authentication_status.setTextColor(getResources().getColor(R.color.red));
		}else{//已实名认证
			if(real_name_verify_status==-1){//未认证
				tv_authentication_status.setText("未认证");
				tv_authentication_status.setTextColor(getResources().getColor(R.color.red));
			}else if(real_name_verify_status==0){//审核中
				tv_authentication_status.setText("审核中");
				tv_authentication_status.setTextColor(getResources().getColor(R.color.red));
			}else if(real_name_verify_status==1){//已认证
				tv_authentication_status.setText("已认证");
				tv_authentication_status.setTextColor(getResources().getColor(R.color.green2));
			}	
			intent_autonym=new Intent(activity,AutonymAuthStatusActivity.class);
			intent_autonym.putExtra("real_name_verify_status", real_name_verify_status);
		}
		
		if(is_scene_verify==0){//未场景认证
			intent_scene=new Intent(activity,SceneAuthActivity.class);
			tv_scene_status.setText("未认证");
			tv_scene_status.setTextColor(getResources().getColor(R.color.red));
		}else{//已场景认证
			if(scene_verify_status==-1){//未认证
				tv_scene_status.setText("未认证");
				tv_scene_status.setTextColor(getResources().getColor(R.color.red));
			}else if(scene_verify_status==0){//审核中
				tv_scene_status.setText("审核中");
				tv_scene_status.setTextColor(getResources().getColor(R.color.red));
			}else if(scene_verify_status==1){//已认证
				tv_scene_status.setText("已认证");
				tv_scene_status.setTextColor(getResources().getColor(R.color.green2));
			}
			intent_scene=new Intent(activity,SceneAuthStatusActivity.class);
			intent_scene.putExtra("scene_verify_status", scene_verify_status);
		}
	}
		
	private void listdata() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		// The JSON {"uid","token"} is turned into bytes, passed through StringUtils.DES.encrypt,
		// then Base64-encoded and sent as the single form field "alldata".
		params.put("alldata", Base64.encodeBytes(StringUtils.DES
				.encrypt(jsonObj.toString().getBytes())));

		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.shop.example/account/verifystatus.html";
		client.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// A reply without "alldata", or with a status other than 1, leaves the fields
					// and labels unchanged. Any decode or parse exception is printed and
					// swallowed.
					if (response.has("alldata")) {
						String realContent = response.getString("alldata");
						byte[] de = Base64.decode(realContent);
						realContent = StringUtils.DES.decrypt(de);
						JSONObject object = new JSONObject(realContent);
						int status = object.getInt("status");
						// getString throws if "msg" is absent, which aborts the update through the
						// catch block.
						object.getString("msg");
						if (status == 1) {
							JSONObject obj = object.getJSONObject("data");
							is_real_name_verify = obj.getInt("is_real_name_verify");
							is_scene_verify = obj.getInt("is_scene_verify");
							real_name_verify_status = obj.getInt("real_name_verify_status");
							scene_verify_status = obj.getInt("scene_verify_status");
							setValues();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
