/*
 * Shows a deposit-return application for one task bid in one of four states chosen by the status
 * extra: an application form, pending, approved or rejected. Every input arrives through the
 * launching Intent, together with uid and token read from MainActivity's static fields. Submitting
 * posts the bid id, message and amount as a DES-encrypted, Base64-encoded alldata field. The
 * screen closes when the decrypted reply has status 1. The retry button on the rejected view only
 * switches back to the form and does not contact the server.
 */
package misarex.touchwaves.com;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

/**
 * 申请退回保证金
 * 
 */
public class ReturnMarginActivity extends Activity {

	private RelativeLayout rl_shenqing;
	private LinearLayout ll_wait;// 待处理
	private LinearLayout ll_success;// 处理成功
	private LinearLayout ll_refuse;// 处理失败
	private TextView tv_refuse_reason;
	private TextView tv_explain;
	private TextView tv_condition;
	private TextView tv_num_money;
	private TextView tv_num_money1;
	private TextView tv_leave_msg;
	private RelativeLayout rl_bail;
	private EditText et_mach_money;
	private EditText et_leave_message;
	private Button btn_again_apply;
	private Button btn_submit;
	private ImageView iv_back;
	private String status = "";// 申请状态 -1拒绝1 成功 0 ，待处理
	private String reject_reason = "";
	private String content = "";
	private String bail = "";
	private JSONObject object;
	private String uid;
	private String token;
	/**
	 * Taken from the task_bid_id extra; it is -1 when the caller did not supply one, and it is
	 * sent to the server as it is.
	 */
	private int task_bid_id;
	/**
	 * bail_type 2 is the only value that shows the editable amount row on the form; the value is
	 * -1 when the extra is absent.
	 */
	private int bail_type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_return_margin);
		setViews();
		initdata();
		addListener();
	}

	private void setViews() {
		rl_shenqing = (RelativeLayout) findViewById(R.id.rl_shenqing);
		ll_wait = (LinearLayout) findViewById(R.id.ll_wait);
		ll_success = (LinearLayout) findViewById(R.id.ll_success);
		ll_refuse = (LinearLayout) findViewById(R.id.ll_refuse);
		tv_refuse_reason = (TextView) findViewById(R.id.tv_refuse_reason);
		tv_explain = (TextView) findViewById(R.id.tv_explain);
		tv_condition = (TextView) findViewById(R.id.tv_condition);
		tv_num_money = (TextView) findViewById(R.id.tv_num_money);
		tv_leave_msg = (TextView) findViewById(R.id.tv_leave_msg);
		tv_num_money1 = (TextView) findViewById(R.id.tv_num_money1);
		rl_bail = (RelativeLayout) findViewById(R.id.rl_bail);
		et_mach_money = (EditText) findViewById(R.id.et_mach_money);
		et_leave_message = (EditText) findViewById(R.id.et_leave_message);
		btn_again_apply = (Button) findViewById(R.id.btn_again_apply);
		btn_submit = (Button) findViewById(R.id.btn_apply);
		iv_back = (ImageView) findViewById(R.id.iv_back);
	}

	private void initdata() {
		uid = MainActivity.uid;;
		token = MainActivity.token;
		Intent intent = getIntent();
		task_bid_id = intent.getIntExtra("task_bid_id", -1);
		bail_type = intent.getIntExtra("bail_type", -1);
		// status is compared with equals directly below, so the launching code must always put a
		// status extra; an empty string selects the form.
		status = intent.getStringExtra("status");
		reject_reason = intent.getStringExtra("reject_reason");
		content = intent.getStringExtra("content");
		bail = intent.getStringExtra("bail");
		Log.i("TAG", "bail_type1=" + bail_type);
		// The amount field is prefilled with the bail extra in every state, so a retry from the
		// rejected view starts with the same amount.
		et_mach_money.setText(bail);
		// Any status other than empty, 0, 1 or -1 leaves all four panels at their layout
		// visibility.
		if (status.equals("")) {
			if (bail_type == 2) {
				rl_bail.setVisibility(View.VISIBLE);
			} else {
				rl_bail.setVisibility(View.GONE);
			}
			rl_shenqing.setVisibility(View.VISIBLE);
			ll_wait.setVisibility(View.GONE);
			ll_success.setVisibility(View.GONE);
			ll_refuse.setVisibility(View.GONE);
		} else if (status.equals("0")) {
			rl_shenqing.setVisibility(View.GONE);
			ll_wait.setVisibility(View.VISIBLE);
			ll_success.setVisibility(View.GONE);
			ll_refuse.setVisibility(View.GONE);
			tv_leave_msg.setText(content);
			tv_num_money.setText(bail);
		} else if (status.equals("1")) {
			rl_shenqing.setVisibility(View.GONE);
			ll_wait.setVisibility(View.GONE);
			ll_success.setVisibility(View.VISIBLE);
			ll_refuse.setVisibility(View.GONE);
			tv_num_money1.setText(bail);
		} else if (status.equals("-1")) {
			rl_shenqing.setVisibility(View.GONE);
			ll_wait.setVisibility(View.GONE);
			ll_success.setVisibility(View.GONE);
			ll_refuse.setVisibility(View.VISIBLE);
			// reject_reason is dereferenced only in the -1 branch, so it must be non-null for that
			// status; an empty reason hides the line instead of showing a bare label.
			if(!reject_reason.equals("")){
				tv_refuse_reason.setText("拒绝原因:" + reject_reason);
			}else{
				tv_refuse_reason.setVisibility(View.GONE);
			}
		}
	}

	private void addListener() {
		btn_submit.setOnClickListener(click);
		btn_again_apply.setOnClickListener(click);
		iv_back.setOnClickListener(click);
	}

	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			// btn_submit is bound to the R.id.btn_apply view, which is why this case calls the
			// submit method.
			case R.id.btn_apply:
				applyReturnMargin();
				break;
			case R.id.btn_again_apply:// 重新申请
			     // Retry only swaps the visible panels on this device; nothing is sent until the
			     // form is submitted again.
			     rl_shenqing.setVisibility(View.VISIBLE);
			     ll_wait.setVisibility(View.GONE);
			     ll_success.setVisibility(View.GONE);
			     ll_refuse.setVisibility(View.GONE);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 申请退回保证金
	 */

	private void applyReturnMargin() {
		JSONObject jsonObj = new JSONObject();
		try {
			// uid and token were copied in initdata from MainActivity's static fields at creation;
			// they are not re-read here.
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
			jsonObj.put("task_bid_id", task_bid_id);
			jsonObj.put("content", et_leave_message.getText().toString());
			// The amount is whatever the user left in the prefilled field, sent as text with no
			// local check.
			jsonObj.put("bail", et_mach_money.getText().toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.app.example/task/applybackbail.html";
		client.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// Replies without alldata, and any decode, decrypt or parse failure caught
					// below, end silently with the form still open.
					if (response.has("alldata")) {
						String realContent = response.getString("alldata");
						byte[] de = Base64.decode(realContent);
						realContent = StringUtils.DES.decrypt(de);
						object = new JSONObject(realContent);
						Log.i("TAG", "object=" + object);
						int status = object.getInt("status");
						String msg = object.getString("msg");
						// The server msg is shown before the status is checked; status 1 then
						// closes the screen.
						Base.showToast(ReturnMarginActivity.this, msg, Toast.LENGTH_LONG);
						if (status == 1) {// 申请退回保证金成功
							 finish();
						}else{
							Base.showToast(ReturnMarginActivity.this, msg, Toast.LENGTH_LONG);
						}
					}
				} catch (Exception e) {
				}
			}
		});

	}
}
