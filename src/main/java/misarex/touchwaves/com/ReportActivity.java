/*
 * Posts one piece of text to the server and closes on success; subclasses override layout, textId,
 * url and put to reuse the same flow. The request JSON holds uid and token from MainActivity plus
 * whatever put adds, DES-encrypted and Base64-encoded into alldata, and the reply's alldata is
 * decoded the reverse way. A progress dialog covers the request from onStart to onFinish.
 */
package misarex.touchwaves.com;

import android.app.Dialog;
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
import misarex.touchwaves.com.utils.CommonDialog;

/**
 * 投诉举报: a text posted to the server; CancleOrderActivity posts its reason the same way.
 */
public class ReportActivity extends BaseActivity {
	private ImageView iv_back;
	private EditText et_content;
	private Button btn_submit;
	/**
	 * Copied from MainActivity's statics in onCreate, so a later change to those statics does not
	 * reach a screen that is already open.
	 */
	private String uid, token;
	private ReportActivity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must contain iv_back, btn_submit and the view named by textId, because
		// setViews looks all three up by id.
		setContentView(layout());
		listActivity.add(this);

		uid = MainActivity.uid;
		token = MainActivity.token;
		activity = this;

		setViews();
		addListener();
	}

	private void setViews() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		// The subclass supplies the id; its text is read only when the user submits.
		et_content = (EditText) findViewById(textId());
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
	 * Hook for the content layout; CancleOrderActivity supplies its own.
	 */
	protected int layout() {
		return R.layout.activity_report;
	}

	protected int textId() {
		return R.id.et_content;
	}

	protected String url() {
		return "http://api.salesapp.example/task/report.html";
	}

	/** Puts what is posted besides uid and token: the task and the typed text. */
	protected void put(JSONObject jsonObj, String text) throws JSONException {
		// task_id comes from the launching intent; when it is absent, org.json drops the key.
		jsonObj.put("task_id", getIntent().getStringExtra("task_id"));
		jsonObj.put("content", text);
	}

	/**
	 * 提交投诉
	 */
	private void submit() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
			// put runs after uid and token are set, so an override can add keys but could also
			// overwrite those two.
			put(jsonObj, et_content.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		RequestParams params = new RequestParams();
		params.put("alldata",
				Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));

		AsyncHttpClient client = new AsyncHttpClient();
		String url = url();
		client.post(url, params, new JsonHttpResponseHandler() {
			// Built in onStart and dismissed in onFinish, which the library calls after both
			// success and failure.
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
					// A reply without alldata is ignored, with no toast.
					if (response.has("alldata")) {
						String realContent = response.getString("alldata");
						byte[] de = Base64.decode(realContent);
						// 解码
						realContent = StringUtils.DES.decrypt(de);

						JSONObject object = new JSONObject(realContent);
						int status = object.getInt("status");
						String msg = object.getString("msg");

						// On status 1 the screen closes; the msg toast is shown in either case.
						if (status == 1) {
							activity.finish();
						}
						Base.showToast(activity, msg, Toast.LENGTH_LONG);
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
