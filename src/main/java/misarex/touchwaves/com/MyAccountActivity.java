/*
 * Shows the account's usable and unusable balances and links to the recharge, withdrawal,
 * payment-detail, record, task-margin and bank-card screens. onResume calls listdata every time
 * the screen comes back into view. listdata posts the encrypted uid and token, decodes the
 * "alldata" reply, and passes the balances from its "data" object to setValues. Withdrawal depends
 * on the real_name_verify_status extra passed in by the caller, while the click listener opens
 * every other screen directly.
 */
package misarex.touchwaves.com;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
 * 我的账户界面
 * 
 */
public class MyAccountActivity extends BaseActivity {
	/**
	 * Context for the click listener's Intents and toasts; it is assigned in onResume and
	 * listdata, both of which run before the screen can take clicks.
	 */
	private MyAccountActivity activity;
	private String uid;
	private String token;

	private ImageView iv_back;
	private TextView tv_can_use_money, tv_can_not_use_money;
	private Button btn_mingxi;
	private RelativeLayout rl_recharge, rl_withdraw_deposit, rl_payment_detail,
			rl_prepaid_phone_records, rl_withdrawal_record, rl_task_margin,
			rl_bind_gathering_account;
	private JSONObject object;
	/**
	 * Read once from the launching Intent in onCreate, so onResume does not refresh it; it is -1
	 * when the extra is absent.
	 */
	private int real_name_verify_status;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_account);
		listActivity.add(this);
		uid = MainActivity.uid;
		token = MainActivity.token;
		real_name_verify_status = getIntent().getIntExtra(
				"real_name_verify_status", -1);
		setViews();
		addListener();

	}

	@Override
	protected void onResume() {
		// Reloading here rather than in onCreate refreshes the balances each time the user
		// returns, such as after a recharge or withdrawal screen closes.
		super.onResume();
		listdata();
		this.activity = MyAccountActivity.this;
	}

	private void setViews() {
		tv_can_use_money = (TextView) findViewById(R.id.tv_can_use_money);
		tv_can_not_use_money = (TextView) findViewById(R.id.tv_can_not_use_money);
		btn_mingxi = (Button) findViewById(R.id.btn_mingxi);
		rl_recharge = (RelativeLayout) findViewById(R.id.rl_recharge);
		rl_withdraw_deposit = (RelativeLayout) findViewById(R.id.rl_withdraw_deposit);
		rl_payment_detail = (RelativeLayout) findViewById(R.id.rl_payment_detail);
		rl_prepaid_phone_records = (RelativeLayout) findViewById(R.id.rl_prepaid_phone_records);
		rl_withdrawal_record = (RelativeLayout) findViewById(R.id.rl_withdrawal_record);
		rl_task_margin = (RelativeLayout) findViewById(R.id.rl_task_margin);
		rl_bind_gathering_account = (RelativeLayout) findViewById(R.id.rl_bind_gathering_account);
		iv_back = (ImageView) findViewById(R.id.iv_back);
	}

	private void addListener() {
		btn_mingxi.setOnClickListener(click);
		rl_recharge.setOnClickListener(click);
		rl_withdraw_deposit.setOnClickListener(click);
		rl_payment_detail.setOnClickListener(click);
		rl_prepaid_phone_records.setOnClickListener(click);
		rl_withdrawal_record.setOnClickListener(click);
		rl_task_margin.setOnClickListener(click);
		rl_bind_gathering_account.setOnClickListener(click);
		iv_back.setOnClickListener(click);
	}

	/**
	 * One listener serves the back arrow, the details button and every row, dispatching on view
	 * id.
	 */
	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_back:
				MyAccountActivity.this.finish();
				break;
			case R.id.btn_mingxi:// 未用余额明细
				startActivity(new Intent(MyAccountActivity.this.activity,
						DoNotUseTheBalanceActivity.class));
				break;
			case R.id.rl_recharge:// 充值
				startActivity(new Intent(MyAccountActivity.this.activity,
						RechargeActivity.class));
				break;
			case R.id.rl_withdraw_deposit:// 提现
				// Any value other than 1, including the -1 default, blocks withdrawal and shows
				// the verification prompt instead.
				if (real_name_verify_status == 1) {// 判断是否进行实名认证
					startActivity(new Intent(MyAccountActivity.this.activity,
							ApplyWithdrawActivity.class));
				} else {
					Base.showToast(MyAccountActivity.this.activity, "请先完成实名认证",
							Toast.LENGTH_LONG);
				}
				break;
			case R.id.rl_payment_detail:// 支出明细
				startActivity(new Intent(MyAccountActivity.this.activity,
						PaymentDetailActivity.class));
				break;
			case R.id.rl_prepaid_phone_records:// 充值记录
				// 获取充值记录
				startActivity(new Intent(MyAccountActivity.this.activity,
						RechargeRecordActivity.class));
				break;
			case R.id.rl_withdrawal_record:// 提现记录
				startActivity(new Intent(MyAccountActivity.this.activity,
						WithedrawRecordActivity.class));
				break;
			case R.id.rl_task_margin:// 任务保证金
				startActivity(new Intent(MyAccountActivity.this.activity,
						TaskMarginActivity.class));
				break;

			case R.id.rl_bind_gathering_account:// 绑定我的银行卡
				startActivity(new Intent(MyAccountActivity.this.activity,
						MyBankCardActivity.class));
				break;
			}
		}
	};

	/**
	 * Public, so it can be called again to refresh. Unlike the password screens it shows no
	 * progress dialog, and on status 1 it reads disable_rmb and usable_rmb as strings from the
	 * "data" object.
	 */
	public void listdata() {
		JSONObject jsonObj = new JSONObject();
		this.activity = MyAccountActivity.this;
		try {
			// Reads MainActivity's static fields at call time rather than the uid and token copied
			// in onCreate.
			jsonObj.put("uid", MainActivity.uid);
			jsonObj.put("token", MainActivity.token);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.put("alldata",
				Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.taskapp.example/account/finance.html";
		client.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// 先判断返回的值里面是否有alldata，有就解密，
					if (response.has("alldata")) {
						String realContent = response.getString("alldata");
						byte[] de = Base64.decode(realContent);
						realContent = StringUtils.DES.decrypt(de);

						object = new JSONObject(realContent);
						Log.i("TAG", "object=" + object);
						// 再获取里面的值，根据status的不同进行不同的显示，成功时从data里取余额
						int status = object.getInt("status");
						String msg = object.getString("msg");
						if (status==1) {
							// A missing "data" object or balance key throws JSONException, which
							// is caught below, so setValues is never called with partial values.
							JSONObject obj = object.getJSONObject("data");
							String disable_rmb = obj.getString("disable_rmb");
							String usable_rmb = obj.getString("usable_rmb");
							setValues(usable_rmb, disable_rmb);
						}else{
							Base.showToast(MyAccountActivity.this, msg, Toast.LENGTH_LONG);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}

	/**
	 * The usable balance is shown exactly as the server sent it, while the unusable one gets a
	 * label and a yuan suffix, so "12.50" becomes "不可用余额: 12.50元".
	 */
	private void setValues(String usable_rmb, String disable_rmb) {

		Log.i("TAG", "usable_rmb=" + usable_rmb);
		tv_can_use_money.setText(usable_rmb);
		tv_can_not_use_money.setText("不可用余额: " + disable_rmb + "元");

	}

}
