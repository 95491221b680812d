/*
 * Settles one order: it loads the order's items and total, lets the user pick a buyer in
 * MyClientActivity, and posts the buyer with the payment choice. listdata runs from onCreate with
 * order_id, while settle runs only after a buyer name has come back (request 1, result 1). Online
 * payment opens CheckstandActivity with the same order_id and no title; payment on delivery goes
 * straight to BillingSuccessActivity. uid and token come from the "myfile" preferences, every body
 * is DES-encrypted and Base64-encoded into alldata, and replies are decoded the same way.
 */
package misarex.touchwaves.com;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.TouchwavesDev.tianyuan.Encryption.Base64;
import com.TouchwavesDev.tianyuan.Encryption.StringUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import misarex.touchwaves.com.base.Base;
import misarex.touchwaves.com.entity.SettleAccountEntity;
import misarex.touchwaves.com.utils.CommonDialog;

/**
 * 结算：订单商品、买家、支付方式
 */
public class SettleAccountsActivity extends BaseActivity {
	private ImageView iv_back;
	private TextView tv_my_client, tv_name, tv_phone, tv_adress, tv_store_name, tv_total_money;
	private ListView my_goods_list;
	private RadioButton cb_online_payment;
	private Button btn_confirm;
	/**
	 * Shared by listdata and settle; each onStart builds a new dialog, and onFinish dismisses
	 * whatever the field then holds.
	 */
	private Dialog progressDialog;
	private String uid, token, order_id, task_id;
	/**
	 * Buyer fields, null until MyClientActivity returns; name alone decides whether settle may
	 * run.
	 */
	private String name, phone, adress, store_name;
	/**
	 * Order items from the last successful listdata; SettleAdapter reads this list, and the
	 * adapter is set only after the list is filled.
	 */
	private ArrayList<SettleAccountEntity> list;
	/**
	 * Static handle to the open screen, set in onCreate and cleared in onDestroy.
	 */
	public static SettleAccountsActivity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settle_accounts);
		activity = this;
		order_id = getIntent().getStringExtra("order_id");
		task_id = getIntent().getStringExtra("task_id");
		SharedPreferences ud = getSharedPreferences("myfile", MODE_PRIVATE);
		uid = ud.getString("uid", "");
		// Missing keys give empty strings, which are still sent.
		token = ud.getString("token", "");
		setViews();
		addListener();
		listdata();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		activity = null;
	}

	private void setViews() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_my_client = (TextView) findViewById(R.id.tv_my_client);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_adress = (TextView) findViewById(R.id.tv_adress);
		tv_store_name = (TextView) findViewById(R.id.tv_store_name);
		tv_total_money = (TextView) findViewById(R.id.tv_total_money);
		my_goods_list = (ListView) findViewById(R.id.my_goods_list);
		cb_online_payment = (RadioButton) findViewById(R.id.cb_online_payment);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
	}

	private void addListener() {
		iv_back.setOnClickListener(click);
		tv_my_client.setOnClickListener(click);
		btn_confirm.setOnClickListener(click);
	}

	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.tv_my_client:
				Intent intent = new Intent(SettleAccountsActivity.this, MyClientActivity.class);
				intent.putExtra("task_id", task_id);
				// Passes task_id to the buyer picker; the chosen buyer comes back through
				// onActivityResult.
				startActivityForResult(intent, 1);
				break;
			case R.id.btn_confirm:
				// Only the name is checked; phone, address and store name may still be null, and
				// org.json then drops those keys from the body.
				if (TextUtils.isEmpty(name)) {
					Base.showToast(SettleAccountsActivity.this, "请选择买家", Toast.LENGTH_LONG);
				} else {
					settle();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picker must finish with result code 1, not RESULT_OK (which is -1), for the buyer to
		// be taken.
		if (requestCode == 1 && resultCode == 1) {
			name = data.getStringExtra("name");
			phone = data.getStringExtra("phone");
			adress = data.getStringExtra("adress");
			store_name = data.getStringExtra("store_name");
			tv_name.setText(name);
			tv_phone.setText(phone);
			tv_adress.setText(adress);
			tv_store_name.setText(store_name);
		}
	}

	private void listdata() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
			// The detail request names the order as id, while settle sends it as order_id.
			jsonObj.put("id", order_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.shop.example/account/orderdetail.html";
		client.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				progressDialog = new CommonDialog(SettleAccountsActivity.this).build("");
				progressDialog.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// A reply without alldata is dropped with no message.
					if (response.has("alldata")) {
						String realContent = StringUtils.DES.decrypt(Base64.decode(response.getString("alldata")));
						JSONObject object = new JSONObject(realContent);
						int status = object.getInt("status");
						String msg = object.getString("msg");
						if (status == 1) {
							JSONObject obj = object.getJSONObject("data");
							JSONArray array = obj.getJSONArray("order_items");
							list = new ArrayList<SettleAccountEntity>();
							// Builds one entity per order item in the server's order, keeping
							// title, num and unit_price_rmb as strings.
							for (int i = 0; i < array.length(); i++) {
								JSONObject jsob = array.getJSONObject(i);
								list.add(new SettleAccountEntity(jsob.getString("title"),
										jsob.getString("num"), jsob.getString("unit_price_rmb")));
							}
							// A new adapter replaces any earlier one, so a repeated load shows the
							// fresh list.
							my_goods_list.setAdapter(new SettleAdapter());
							// The total is the server's pay_amount shown as sent, not summed from
							// the items; for example 25.00 becomes ￥25.00.
							tv_total_money.setText("￥" + obj.getString("pay_amount"));
						} else {
							Base.showToast(SettleAccountsActivity.this, msg, Toast.LENGTH_LONG);
						}
					}
				} catch (Exception e) {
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

	/**
	 * 提交买家和支付方式：在线支付进收银台，货到付款直接成功
	 */
	private void settle() {
		// The choice is read once at submit and captured, so the reply handler branches on the
		// choice that was sent, not on the radio button's current state.
		final boolean online = cb_online_payment.isChecked();
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
			jsonObj.put("order_id", order_id);
			jsonObj.put("linkman", name);
			jsonObj.put("phone", phone);
			jsonObj.put("address", adress);
			jsonObj.put("merchant_name", store_name);
			// pay_type "0" is online payment and "1" is payment on delivery, which matches the
			// success branch below.
			jsonObj.put("pay_type", online ? "0" : "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.shop.example/task/settleorder.html";
		client.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				progressDialog = new CommonDialog(SettleAccountsActivity.this).build("");
				progressDialog.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.has("alldata")) {
						String realContent = StringUtils.DES.decrypt(Base64.decode(response.getString("alldata")));
						JSONObject object = new JSONObject(realContent);
						int status = object.getInt("status");
						String msg = object.getString("msg");
						// This screen is not finished here, so it stays beneath whichever screen
						// opens next.
						if (status == 1) {
							Intent intent;
							if (online) {
								intent = new Intent(SettleAccountsActivity.this, CheckstandActivity.class);
								intent.putExtra("order_id", order_id);
							} else {
								intent = new Intent(SettleAccountsActivity.this, BillingSuccessActivity.class);
							}
							startActivity(intent);
						} else {
							Base.showToast(SettleAccountsActivity.this, msg, Toast.LENGTH_LONG);
						}
					}
				} catch (Exception e) {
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

	/**
	 * Inflates a new row on every call without reusing convertView; each row shows the title, "x"
	 * plus num, and "￥" plus the unit price, so num 3 shows as x3.
	 */
	class SettleAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// list is never null while the adapter is attached, because it is built just before
			// setAdapter.
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = View.inflate(SettleAccountsActivity.this, R.layout.activity_settle_accounts_item, null);
			TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
			TextView tv_num = (TextView) view.findViewById(R.id.tv_num);
			TextView tv_unit_price_rmb = (TextView) view.findViewById(R.id.tv_unit_price_rmb);
			SettleAccountEntity entity = list.get(position);
			tv_title.setText(entity.getTitle());
			tv_num.setText("x" + entity.getNum());
			tv_unit_price_rmb.setText("￥" + entity.getUnit_price_rmb());
			return view;
		}
	}
}
