package misarex.touchwaves.com;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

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
 * 取消订单
 */
public class CancleOrderActivity extends BaseActivity {
	private ImageView iv_back;
	private EditText et_reason;
	private Button btn_submit;
	private String order_id, uid, token;
	private CancleOrderActivity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cancle_order);
		listActivity.add(this);

		uid = MainActivity.uid;
		token = MainActivity.token;
		activity = this;
		order_id = getIntent().getStringExtra("order_id");

		setViews();
		addListener();
	}

	private void setViews() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		et_reason = (EditText) findViewById(R.id.et_reason);
		btn_submit = (Button) findViewById(R.id.btn_submit);
	}

	private void addListener() {
		iv_back.setOnClickListener(click);
		btn_submit.setOnClickListener(click);
	}

	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.iv_back:
				activity.finish();
				break;
			case R.id.btn_submit:
				submit();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 提交取消原因
	 */
	private void submit() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
			jsonObj.put("id", order_id);
			jsonObj.put("reason", et_reason.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		RequestParams params = new RequestParams();
		params.put("alldata",
				Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));

		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.shop.example/order/cancel.html";
		client.post(url, params, new JsonHttpResponseHandler() {
			Dialog dialog;

			@Override
			public void onStart() {
				super.onStart();
				dialog = new CommonDialog(activity).build("");
				dialog.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.has("alldata")) {
						String realContent = response.getString("alldata");
						byte[] de = Base64.decode(realContent);
						// 解码
						realContent = StringUtils.DES.decrypt(de);

						JSONObject object = new JSONObject(realContent);
						int status = object.getInt("status");
						String msg = object.getString("msg");

						if (status == 1) {
							activity.finish();
						}
						Base.showToast(activity, msg, 1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dialog.dismiss();
			}
		});
	}

}
