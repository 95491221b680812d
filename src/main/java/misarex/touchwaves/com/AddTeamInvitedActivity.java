/*
 * Shows a team invitation and lets the user accept or refuse it. onCreate reads the session uid
 * and token from MainActivity's static fields and the invite id from the intent. It then calls
 * listdata(), which asks the server for the invitation details and fills the text view. Both
 * buttons set status_invite and call initeStatus(), which posts that choice. Every request and
 * response travels as one "alldata" field holding JSON that is DES-encrypted and then
 * Base64-encoded, and it is unwrapped in the reverse order.
 */
package misarex.touchwaves.com;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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

public class AddTeamInvitedActivity extends BaseActivity{
	private String uid,token;
	private String team_id,invite_id,display_name,team_name;
	/**
	 * This is the code sent to the server, 2 for accept and -3 for refuse. The callback reads it
	 * again to choose the next screen.
	 */
	private int status_invite;
	private TextView tv_invited;
	private Button btn_accept,btn_refuse;
	View.OnClickListener click =new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.btn_refuse:
				status_invite=-3;
				initeStatus();
				break;
			case R.id.btn_accept:
				status_invite=2;
				initeStatus();
				break;
			}
		}
	};
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invited);
		listActivity.add(this);
		uid=MainActivity.uid;
		token=MainActivity.token;
		team_id=getIntent().getStringExtra("team_id");
		invite_id=getIntent().getStringExtra("invite_id");
		setViews();
		listdata();
		addListener();
	}
	private void setViews() {
		tv_invited=(TextView) findViewById(R.id.tv_invited);
		btn_accept=(Button) findViewById(R.id.btn_accept);
		btn_refuse=(Button) findViewById(R.id.btn_refuse);
	}
	private void addListener() {
		btn_accept.setOnClickListener(click);
		btn_refuse.setOnClickListener(click);
	}
	/**
	 * Must run only after status_invite is set, because the same value goes into the request and
	 * later steers the success branch.
	 */
	private void initeStatus(){
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
			jsonObj.put("status", status_invite);
			jsonObj.put("invite_id", invite_id);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		// The JSON text is turned into bytes, DES-encrypted and Base64-encoded, then sent as the
		// single form field "alldata".
		params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt((jsonObj.toString()).getBytes())));
		AsyncHttpClient client = new AsyncHttpClient();

		String url = "http://api.sales-service.example/team/AcceptInvite.html";
		client.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				String realContent;
				try {
					// A response without "alldata" is ignored silently, and no toast appears.
					if(response.has("alldata")){
						realContent = response.getString("alldata");
						// Unwrapping mirrors the request: Base64 to bytes, DES decrypt to text,
						// then JSON carrying "status" and "msg".
						byte[] de = Base64.decode(realContent);
						realContent = StringUtils.DES.decrypt(de);
						JSONObject object = new JSONObject(realContent);
						int status = object.getInt("status");
						String msg = object.getString("msg");
						
						// Status 1 means the choice was recorded: accepting (2) opens
						// MyTeamInvitedActivity and refusing opens MyTeamActivity. Any other
						// status shows the server's msg and keeps this screen open for another
						// try.
						if (status == 1) {
							if(status_invite==2){
								Intent intent =new Intent(AddTeamInvitedActivity.this, MyTeamInvitedActivity.class);
								startActivity(intent);
							}else{
								Intent intent =new Intent(AddTeamInvitedActivity.this, MyTeamActivity.class);
								startActivity(intent);
							}
							finish();
							// Removing itself from the shared listActivity stops that list from
							// keeping this finished screen.
							listActivity.remove(AddTeamInvitedActivity.this);
						} else {
							Base.showToast(AddTeamInvitedActivity.this, msg, Toast.LENGTH_LONG);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		});
	}
	private void setValues() {
		// display_name holds the "phone" value from the invitation response.
		tv_invited.setText("用户"+display_name+"邀请你加入团队("+team_name+")");
	}
	private void listdata(){
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
			jsonObj.put("invite_id", invite_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt((jsonObj.toString()).getBytes())));
		AsyncHttpClient client = new AsyncHttpClient();

		String url = "http://api.sales-service.example/team/IsInvite.html";
		client.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				String realContent;

				try {
					if(response.has("alldata")){
					realContent = response.getString("alldata");
					byte[] de = Base64.decode(realContent);
					realContent = StringUtils.DES.decrypt(de);
					JSONObject object = new JSONObject(realContent);
					
					int status = object.getInt("status");
					String msg = object.getString("msg");
					// On status 1 the fields set here feed setValues(). team_id taken from the
					// intent is replaced by the server's value.
					if (status == 1) {
						JSONObject obj = object.getJSONObject("data");
						display_name = obj.getString("phone");
						team_name = obj.getString("team_name");
						team_id = obj.getString("team_id");
						obj.getInt("invite_id");
						setValues();
					} else {
						Base.showToast(AddTeamInvitedActivity.this, msg, Toast.LENGTH_LONG);
					}
			}
		}catch (Exception e) {
					e.printStackTrace();
		}
	}
		});
}
}
