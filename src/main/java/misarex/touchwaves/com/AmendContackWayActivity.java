/*
 * Lets the user edit contact details (phone, address, QQ and WeChat) and save them to the account
 * profile. The back icon closes the screen, and the save button calls profile(). profile() sends
 * all four fields with the session uid and token taken from MainActivity's static fields, wrapped
 * in the encrypted "alldata" envelope. A status of 1 shows the server's message and closes the
 * screen, while any other status only shows the message.
 */
package misarex.touchwaves.com;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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

public class AmendContackWayActivity extends BaseActivity{
	private ImageView iv_back;
	private EditText et_qq,et_weixin,et_contack_num,et_detail_adress;
	private Button btn_save;
	private String token,uid;
	/**
	 * Holds the last decrypted response and is read only inside the save callback.
	 */
	private JSONObject object;
	View.OnClickListener click =new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.btn_save:
				profile();
				break;
			}
		}
	};
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_amend_contack_way);
		listActivity.add(this);
		uid=MainActivity.uid;
		token=MainActivity.token;
		setViews();
		addListener();
	}
	private void setViews() {
		iv_back=(ImageView) findViewById(R.id.iv_back);
		et_qq=(EditText) findViewById(R.id.et_qq);
		et_weixin=(EditText) findViewById(R.id.et_weixin);
		et_contack_num=(EditText) findViewById(R.id.et_contack_num);
		et_detail_adress=(EditText) findViewById(R.id.et_detail_adress);
		btn_save=(Button) findViewById(R.id.btn_save);
	}
	private void addListener() {
		iv_back.setOnClickListener(click);
		btn_save.setOnClickListener(click);
	}
	/**
	 * Every box is sent on each save, including empty ones, so a blank box goes out as an empty
	 * string rather than being left out.
	 */
	private void profile() {
		JSONObject jsonObj=new JSONObject();
		try {
			jsonObj.put("uid",uid);
			jsonObj.put("token",token);
			jsonObj.put("phone",et_contack_num.getText().toString());
			jsonObj.put("address",et_detail_adress.getText().toString());
			jsonObj.put("qq",et_qq.getText().toString());
			jsonObj.put("weixin",et_weixin.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		// The JSON is DES-encrypted, Base64-encoded and sent as "alldata", and the reply is
		// unwrapped in the reverse order.
		params.put("alldata",Base64.encodeBytes(StringUtils.DES.encrypt((jsonObj.toString()).getBytes())));
		AsyncHttpClient client = new AsyncHttpClient();
		String url="http://api.sales-service.example/account/profile.html";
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
						object=new JSONObject(realContent);
						int status=object.getInt("status");
						String msg=object.getString("msg");
						// Both branches show the server's msg. Only status 1 closes the screen, so
						// a failed save keeps the typed values for a retry.
						if(status==1){
							Base.showToast(AmendContackWayActivity.this, msg, Toast.LENGTH_LONG);
							finish();
						}else{
							Base.showToast(AmendContackWayActivity.this, msg, Toast.LENGTH_LONG);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
