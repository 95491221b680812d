/*
 * Shows the status of the user's scene verification: on creation it posts an encrypted type-3
 * query and reads the region names, the reject reason and verify_status from the decrypted "data"
 * object. setValues() then shows the region and chooses the icon, text and colour for the status.
 * It also shows the reason and the resubmit button when the request was rejected, and relabels the
 * button when it succeeded. The button opens SceneAuthActivity without an "n" extra, so a submit
 * there finishes only that screen. The data is loaded once per creation and is not refreshed when
 * the user returns.
 */
package misarex.touchwaves.com;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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

public class SceneAuthStatusActivity extends BaseActivity {

	private SceneAuthStatusActivity activity;
	private TextView tv_reason, tv_adress, tv_status;
	private Button btn_again_authentication;
	private ImageView iv_back, iv_status;
	private int verify_status;
	/**
	 * Filled only by a successful verifydetail response, just before setValues() reads them.
	 */
	private String uid, token, province_name, city_name, county_name,
			reject_reason;
	private JSONObject object;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scene_auth_status);
		listActivity.add(this);
		activity = this;
		uid = MainActivity.uid;
		token = MainActivity.token;

		setViews();
		listdata();
		addListener();
	}

	private void setViews() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_status = (ImageView) findViewById(R.id.iv_status);
		tv_status = (TextView) findViewById(R.id.tv_status);
		tv_reason = (TextView) findViewById(R.id.tv_reason);
		tv_adress = (TextView) findViewById(R.id.tv_adress);
		btn_again_authentication = (Button) findViewById(R.id.btn_again_authentication);
	}

	private void addListener() {
		iv_back.setOnClickListener(click);
		btn_again_authentication.setOnClickListener(click);
	}

	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_back:
				activity.finish();

				break;
			case R.id.btn_again_authentication:
				// No "n" extra is passed, so SceneAuthActivity reads -1 and does not close
				// ApplyJoinActivity on success.
				startActivity(new Intent(activity,SceneAuthActivity.class));
				break;
			}

		}
	};

	private void setValues() {
		tv_adress.setText(province_name + " " + city_name + " " + county_name);
		// -1 means rejected: red icon and text, the server's reject reason, and the resubmit
		// button shown.
		if (verify_status == -1) {
			iv_status.setBackgroundResource(R.drawable.icon_128_1_red);
			tv_status.setText("审核无效");
			tv_status.setTextColor(getResources().getColor(R.color.red));
			tv_reason.setVisibility(View.VISIBLE);
			tv_reason.setText(reject_reason);
			btn_again_authentication.setVisibility(View.VISIBLE);
		} else if (verify_status == 0) {
			iv_status.setBackgroundResource(R.drawable.icon_128_3_o);
			tv_status.setText("审核中");
			tv_status.setTextColor(getResources().getColor(R.color.black_light));
		} else if (verify_status == 1) {
			iv_status.setBackgroundResource(R.drawable.icon_128_2);
			tv_status.setText("审核成功");
			tv_status.setTextColor(getResources().getColor(R.color.green2));
			btn_again_authentication.setVisibility(View.VISIBLE);
			btn_again_authentication.setText("修改工作区域，重新认证");
		}
	}

	private void listdata() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
			// Type 3 matches the type that SceneAuthActivity submits, so this query returns that
			// verification.
			jsonObj.put("type", 3);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}

		RequestParams params = new RequestParams();
		params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString()
				.getBytes())));
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.sample-service.example/account/verifydetail.html";
		client.post(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// The body is Base64-decoded and then DES-decrypted, the reverse of how the
					// request was built. Parse errors, or any missing key among the five read
					// below, are only printed, and the screen is left unchanged.
					if (response.has("alldata")) {
						String realContent = response.getString("alldata");
						byte[] de = Base64.decode(realContent);
						realContent = StringUtils.DES.decrypt(de);
						JSONObject object = new JSONObject(realContent);
						int status = object.getInt("status");
						String msg = object.getString("msg");
						if (status == 1) {
							JSONObject obj = object.getJSONObject("data");
							province_name = obj.getString("province_name");
							city_name = obj.getString("city_name");
							county_name = obj.getString("county_name");
							reject_reason = obj.getString("reject_reason");
							verify_status = obj.getInt("verify_status");

							// Runs only after every field has parsed, so the views are never
							// filled with a partial result.
							setValues();
						} else {
							Base.showToast(activity, msg, Toast.LENGTH_LONG);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}
}
