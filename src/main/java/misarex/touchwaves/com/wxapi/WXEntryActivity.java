/*
 * Completes a weixin sign-in. It broadcasts "success", builds a registration JSON from the account
 * JSON in the launching intent, then DES-encrypts it, Base64-encodes it and posts it as the single
 * "alldata" field. The asynchronous reply is decoded in the reverse order. On status 1 the
 * returned session is committed to the "myfile" preferences and a "finish" broadcast is sent. The
 * user then goes to RelevanceActivity when no phone is bound, or to MainActivity otherwise. Any
 * reply that carries alldata and decodes ends this activity; other status values only show the
 * server's message.
 */
package misarex.touchwaves.com.wxapi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.TouchwavesDev.tianyuan.Encryption.Base64;
import com.TouchwavesDev.tianyuan.Encryption.StringUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import misarex.touchwaves.com.BaseActivity;
import misarex.touchwaves.com.MainActivity;
import misarex.touchwaves.com.R;
import misarex.touchwaves.com.RelevanceActivity;
import misarex.touchwaves.com.base.Base;

/**
 * 微信登录回调：用微信账号注册/登录
 */
public class WXEntryActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wxentry);
		// This broadcast goes out before any network work, whatever the later outcome of the
		// request.
		Intent intent = new Intent("success");
		intent.putExtra("start", 1);
		sendBroadcast(intent);
		// The "account" extra must be a JSON object with the six keys copied below.
		regsocial(getIntent().getStringExtra("account"));
	}

	private void regsocial(String account) {
		JSONObject jsonObj = new JSONObject();
		try {
			// Each getString throws JSONException when its key is missing. Any fields put before
			// that point stay in jsonObj, and execution continues to the post below.
			JSONObject obj = new JSONObject(account);
			jsonObj.put("source", "weixin");
			jsonObj.put("openid", obj.getString("openid"));
			jsonObj.put("nickname", obj.getString("nickname"));
			jsonObj.put("headimgurl", obj.getString("headimgurl"));
			jsonObj.put("sex", obj.getString("sex"));
			jsonObj.put("province", obj.getString("province"));
			jsonObj.put("city", obj.getString("city"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		// Encoding order on the way out is JSON text → bytes → DES.encrypt → Base64 string. The
		// reply's alldata at 122 is undone in exactly the opposite order.
		params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.app.example/sign/regsocial.html";
		client.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// A reply without alldata is passed over entirely: no toast is shown and the
					// activity stays open.
					if (response.has("alldata")) {
						String realContent = StringUtils.DES.decrypt(Base64.decode(response.getString("alldata")));
						JSONObject object = new JSONObject(realContent);
						int status = object.getInt("status");
						String msg = object.getString("msg");
						// Only status 1 counts as success. Any other value shows the server's msg
						// as a long toast.
						if (status == 1) {
							JSONObject data = object.getJSONObject("data");
							// phone is read before anything is stored because it decides which
							// screen comes next. A missing key throws here, before any preference
							// is written.
							String phone = data.getString("phone");
							SharedPreferences.Editor editor = getSharedPreferences("myfile", MODE_PRIVATE).edit();
							editor.putString("uid", data.getString("uid"));
							editor.putString("token", data.getString("token"));
							editor.putString("display_name", data.getString("display_name"));
							editor.putString("avatar", data.getString("avatar"));
							editor.putString("user_type", data.getString("user_type"));
							editor.putString("phone", phone);
							// commit() writes synchronously, so the stored session is already on
							// disk when the next screen starts.
							editor.commit();
							Intent finish = new Intent("finish");
							finish.putExtra("start", 2);
							sendBroadcast(finish);
							// 没有绑定手机的账号先去绑定
							Intent intent;
							// TextUtils.isEmpty treats both null and "" as unbound, and in that
							// case the user is sent to RelevanceActivity.
							if (TextUtils.isEmpty(phone)) {
								intent = new Intent(WXEntryActivity.this, RelevanceActivity.class);
							} else {
								intent = new Intent(WXEntryActivity.this, MainActivity.class);
							}
							startActivity(intent);
						} else {
							Base.showToast(WXEntryActivity.this, msg, Toast.LENGTH_LONG);
						}
						// The activity finishes after both the success and the failure branch,
						// once alldata has been decoded and parsed.
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
