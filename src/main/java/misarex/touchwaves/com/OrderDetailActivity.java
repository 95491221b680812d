/*
 * Shows the details of one order. onCreate takes order_id from the intent and uid/token from
 * MainActivity's static fields, then binds the views and click handlers. Every onResume calls
 * listdata, so returning from the checkout or refund screen reloads the order. listdata encrypts
 * the request JSON with StringUtils.DES, sends it as Base64 in an "alldata" field, and decodes the
 * reply the reverse way. It copies the reply's "data" into the string fields and list_goods, and
 * only then does setValues render them, with MyGoodsAdapter drawing list_goods.
 */
package misarex.touchwaves.com;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.TouchwavesDev.tianyuan.Encryption.Base64;
import com.TouchwavesDev.tianyuan.Encryption.StringUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import misarex.touchwaves.com.base.Base;
import misarex.touchwaves.com.ui.MyListview;
import misarex.touchwaves.com.utils.CommonDialog;

public class OrderDetailActivity extends BaseActivity {

	private ImageView iv_back;
	/**
	 * Filled by setValues from the response fields; several rows are hidden or shown there
	 * depending on order state.
	 */
	private TextView tv_store_name,tv_order_status,tv_refund_detail,tv_pay_way,tv_ticheng,tv_consignee_name,tv_contact_num,tv_delivery_adress,tv_remind
	,tv_time,tv_goods_total_money,tv_freight,tv_real_money,tv_id,tv_in_time,tv_shipments_time,tv_take_delivery_of_goods_time;
	private ImageView iv_pay_status;
	private RelativeLayout rl_remind,rl_title,rl_freight,rl_shipments_time,rl_take_delivery_of_goods_time;
	private Button btn_pay;
	private MyListview my_goods_list;
	/**
	 * Holds the last decrypted response and is replaced on each successful request.
	 */
	private JSONObject object;
	private Dialog progressDialog;
	/**
	 * Apart from order_id, these hold values of the response's "data" object and stay null until
	 * the first successful reply; setValues dereferences several of them, so it is called only
	 * from that success path.
	 */
	private String order_id,order_status,cancel_reason,pay_type,pay_amount,goods_amount,freight,linkman,phone,address,merchant_name,order_refund_id,percentage_msg
	,is_refund,ordernum,create_time,receive_down_time,delivery_time,receive_time;
	/**
	 * Copied once in onCreate, so later changes to MainActivity.uid or token are not seen by this
	 * screen's requests.
	 */
	private String uid,token;
	private ScrollView view;
	/**
	 * Reassigned to a new map on each pass of the item loop, so each entry of list_goods is a
	 * distinct map.
	 */
	private HashMap<String, String> map;
	private ArrayList<HashMap<String, String>> list_goods;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		// Adds this screen to BaseActivity's shared listActivity list.
		listActivity.add(this);
		// Sent to the server as "id" and passed on unchanged to CheckstandActivity.
		order_id = getIntent().getStringExtra("order_id");
		uid = MainActivity.uid;
		token = MainActivity.token;
		setViews();
		addListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Puts focus on the title bar before reloading, so it holds focus instead of a view inside
		// the scroll area.
		rl_title.setFocusable(true);  
		rl_title.setFocusableInTouchMode(true);  
		rl_title.requestFocus();
		// Runs on every resume, not just the first, so the status and buttons reflect any payment
		// or refund made on another screen.
		listdata();
	}
	
	private void setViews(){
		tv_store_name = (TextView) findViewById(R.id.tv_store_name);
		tv_order_status = (TextView) findViewById(R.id.tv_order_status);
		tv_refund_detail = (TextView) findViewById(R.id.tv_refund_detail);
		tv_pay_way = (TextView) findViewById(R.id.tv_pay_way);
		iv_pay_status = (ImageView) findViewById(R.id.iv_pay_status);
		tv_ticheng = (TextView) findViewById(R.id.tv_ticheng);
		tv_consignee_name = (TextView) findViewById(R.id.tv_consignee_name);
		tv_contact_num = (TextView) findViewById(R.id.tv_contact_num);
		tv_delivery_adress = (TextView) findViewById(R.id.tv_delivery_adress);
		tv_remind = (TextView) findViewById(R.id.tv_remind);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_goods_total_money = (TextView) findViewById(R.id.tv_goods_total_money);
		tv_freight = (TextView) findViewById(R.id.tv_freight);
		rl_freight = (RelativeLayout) findViewById(R.id.rl_freight);
		tv_real_money = (TextView) findViewById(R.id.tv_real_money);
		rl_remind = (RelativeLayout) findViewById(R.id.rl_remind);
		tv_id = (TextView) findViewById(R.id.tv_id);
		tv_in_time = (TextView) findViewById(R.id.tv_in_time);
		tv_shipments_time = (TextView) findViewById(R.id.tv_shipments_time);
		tv_take_delivery_of_goods_time = (TextView) findViewById(R.id.tv_take_delivery_of_goods_time);
		rl_shipments_time = (RelativeLayout) findViewById(R.id.rl_shipments_time);
		rl_take_delivery_of_goods_time = (RelativeLayout) findViewById(R.id.rl_take_delivery_of_goods_time);
		btn_pay = (Button) findViewById(R.id.btn_pay);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		rl_title = (RelativeLayout) findViewById(R.id.rl_title);
		my_goods_list = (MyListview) findViewById(R.id.my_goods_list);
		view = (ScrollView) findViewById(R.id.scrollview);
		view.setVerticalScrollBarEnabled(false);
		// A white selector means a tapped goods row shows no visible highlight.
		my_goods_list.setSelector(R.color.white);
	}
	
	private void addListener(){
		btn_pay.setOnClickListener(click);
		iv_back.setOnClickListener(click);
		tv_refund_detail.setOnClickListener(click);
	}
	
	/**
	 * One shared listener routes back, refund detail and pay taps by view id.
	 */
	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.tv_refund_detail:
				Intent intent2 = new Intent(OrderDetailActivity.this, RefundDetailActivity.class);
				// order_refund_id is whatever the latest response carried.
				intent2.putExtra("order_refund_id", order_refund_id);
				startActivity(intent2);
				break;
			case R.id.btn_pay:
				Intent intent = new Intent(OrderDetailActivity.this, CheckstandActivity.class);
				intent.putExtra("order_id", order_id);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Maps pay_type, order_status and is_refund to labels, colours, icon and row visibility.
	 * Example: pay_type "2" with order_status "0" gives the online-payment label, the icon_28_18
	 * icon, a visible pay button, a red "未支付" status and a hidden reminder row.
	 */
	private void setValues(){
		tv_store_name.setText(merchant_name);
		// pay_type "1" is the cash-on-delivery case, which hides the pay button, the pay-status
		// icon and the reminder row whatever the status.
		if (pay_type.equals("1")) {
			tv_pay_way.setText("货到付款");
			iv_pay_status.setVisibility(View.GONE);
			btn_pay.setVisibility(View.GONE);
			rl_remind.setVisibility(View.GONE);
		}else{
			tv_pay_way.setText("在线支付");
			// For online payment only status "0" shows the pay button; "1" to "3" hide it, and
			// "-1" leaves the icon and button as they were.
			if (order_status.equals("0")) {
				iv_pay_status.setBackgroundResource(R.drawable.icon_28_18);
				btn_pay.setVisibility(View.VISIBLE);
			} else if (order_status.equals("1") || order_status.equals("2")
					|| order_status.equals("3")) {
				iv_pay_status.setBackgroundResource(R.drawable.icon_28_16);
				btn_pay.setVisibility(View.GONE);
			}
		}
		//判断订单状态，-1是已关闭，0是未支付，1是待发货，2是待收货，3是交易成功
		if (is_refund.equals("0")) {
			tv_refund_detail.setVisibility(View.GONE);
		} else{
			tv_refund_detail.setVisibility(View.VISIBLE);
		}
		
		if (order_status.equals("-1")) {
			tv_order_status.setText("已关闭");
			tv_order_status.setTextColor(getResources().getColor(R.color.gray_deep));
			// A closed order shows its cancel reason in the reminder row with the time label
			// hidden, or hides the row when the reason is empty.
			if (TextUtils.isEmpty(cancel_reason)) {
				rl_remind.setVisibility(View.GONE);
			} else{
				rl_remind.setVisibility(View.VISIBLE);
				tv_remind.setText(cancel_reason);
				tv_time.setVisibility(View.GONE);
			}
		} else if (order_status.equals("0")) {
			if (pay_type.equals("1")) {
				tv_order_status.setText("货到付款");
				tv_order_status.setTextColor(getResources().getColor(R.color.red));
				rl_remind.setVisibility(View.GONE);
			} else{
				tv_order_status.setText("未支付");
				tv_order_status.setTextColor(getResources().getColor(R.color.red));
				rl_remind.setVisibility(View.GONE);
			}
		} else if (order_status.equals("1")) {
			if (pay_type.equals("1")) {
				tv_order_status.setText("货到付款");
				tv_order_status.setTextColor(getResources().getColor(R.color.red));
				rl_remind.setVisibility(View.GONE);
			} else{
				tv_order_status.setText("待发货");
				tv_order_status.setTextColor(getResources().getColor(R.color.red));
				rl_remind.setVisibility(View.GONE);
			}
		} else if (order_status.equals("2")) {
			tv_order_status.setText("待收货");
			tv_order_status.setTextColor(getResources().getColor(R.color.red));
			// With no refund, status "2" shows receive_down_time in the reminder row along with
			// tv_time; with a refund it shows the refund link and hides the reminder.
			if (is_refund.equals("0")) {
				//退款申请
				tv_refund_detail.setVisibility(View.GONE);
				//系统提醒
				rl_remind.setVisibility(View.VISIBLE);
				tv_remind.setText(receive_down_time);
				tv_time.setVisibility(View.VISIBLE);
			} else{
				tv_refund_detail.setVisibility(View.VISIBLE);
				rl_remind.setVisibility(View.GONE);
			}
		} else if (order_status.equals("3")) {
			tv_order_status.setText("交易成功");
			tv_order_status.setTextColor(getResources().getColor(R.color.green2));
			rl_remind.setVisibility(View.GONE);
		}
		tv_ticheng.setText(percentage_msg);
		//收货人信息
		tv_consignee_name.setText(linkman);
		tv_contact_num.setText(phone);
		tv_delivery_adress.setText(address);
		//商品信息
		my_goods_list.setAdapter(new MyGoodsAdapter());
		tv_goods_total_money.setText("￥"+goods_amount);
		// Freight is compared as text, so the row is hidden only when the server sends exactly
		// "0.00".
		if (freight.equals("0.00")) {
			rl_freight.setVisibility(View.GONE);
		} else{
			tv_freight.setText("￥"+freight);
		}
		tv_real_money.setText("￥"+pay_amount);
		tv_id.setText(ordernum);
		tv_in_time.setText(create_time);
		// An empty delivery_time or receive_time hides that row instead of showing a blank time.
		if (delivery_time.equals("")) {
			rl_shipments_time.setVisibility(View.GONE);
		} else{
			tv_shipments_time.setText(delivery_time);
		}
		if (receive_time.equals("")) {
			rl_take_delivery_of_goods_time.setVisibility(View.GONE);
		} else{
			tv_take_delivery_of_goods_time.setText(receive_time);
		}
	}
	
	/**
	 * Posts uid, token and order id, and on a status of 1 fills the fields and list_goods and
	 * calls setValues; any other status shows the server's msg as a toast.
	 */
	private void listdata() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
			jsonObj.put("id", order_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		// The whole request is one field: the JSON text's bytes encrypted with StringUtils.DES,
		// then Base64-encoded.
		params.put("alldata",
				Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj
						.toString().getBytes())));
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.shop.example/account/orderdetail.html";
		client.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				// A fresh progress dialog is built for each request and closed in onFinish.
				progressDialog = new CommonDialog(OrderDetailActivity.this).build("");
				progressDialog.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// 如果返回的response里包含alldata及数据
					// 则先用Base64解码，再用DES解码
					if (response.has("alldata")) {
						String realContent = response.getString("alldata");
						byte[] de = Base64.decode(realContent);
						realContent = StringUtils.DES
								.decrypt(de);
						object = new JSONObject(realContent);
						Log.i("TAG", "object="+object);
						int status = object.getInt("status");
						String msg = object.getString("msg");
						if (status == 1) {
							JSONObject obj = object.getJSONObject("data");
							// getString throws if a key is absent, which skips setValues and
							// leaves the screen showing its previous values.
							order_status = obj.getString("order_status");
							cancel_reason = obj.getString("cancel_reason");
							pay_type = obj.getString("pay_type");
							pay_amount = obj.getString("pay_amount");
							goods_amount = obj.getString("goods_amount");
							freight = obj.getString("freight");
							linkman = obj.getString("linkman");
							phone = obj.getString("phone");
							address = obj.getString("address");
							merchant_name = obj.getString("merchant_name");
							order_refund_id = obj.getString("order_refund_id");
							percentage_msg = obj.getString("percentage_msg");
							is_refund = obj.getString("is_refund");
							ordernum = obj.getString("ordernum");
							create_time = obj.getString("create_time");
							delivery_time = obj.getString("delivery_time");
							receive_time = obj.getString("receive_time");
							receive_down_time = obj.getString("receive_down_time");
							JSONArray array = obj.getJSONArray("order_items");
							// A new list is built per response, so reloading on resume replaces
							// the rows instead of appending to them.
							list_goods = new ArrayList<HashMap<String,String>>();
							for (int i = 0; i < array.length(); i++) {
								JSONObject jsob = array.getJSONObject(i);
								map = new HashMap<String, String>();
								String title = jsob.getString("title");
								String num = jsob.getString("num");
								String unit_price_rmb = jsob.getString("unit_price_rmb");
								String percentage = jsob.getString("percentage");
								map.put("title", title);
								map.put("num", num);
								map.put("unit_price_rmb", unit_price_rmb);
								map.put("percentage", percentage);
								list_goods.add(map);
							}
							// Called only after every field and list_goods are set, since
							// setValues reads them all.
							setValues();
						} else{
							Base.showToast(OrderDetailActivity.this, msg, Toast.LENGTH_LONG);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFinish() {
				super.onFinish();
				// onFinish follows both success and failure, so the dialog from onStart is always
				// dismissed.
				progressDialog.dismiss();
			}

		});

	}
	
	/**
	 * Reads list_goods directly and inflates a fresh activity_order_detail_item row for each
	 * position.
	 */
	class MyGoodsAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return list_goods.size();
		}

		@Override
		public Object getItem(int position) {
			return list_goods.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = View.inflate(OrderDetailActivity.this, R.layout.activity_order_detail_item, null);
			TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
			TextView tv_num = (TextView) view.findViewById(R.id.tv_num);
			TextView tv_percentage = (TextView) view.findViewById(R.id.tv_percentage);
			TextView tv_unit_price_rmb = (TextView) view.findViewById(R.id.tv_unit_price_rmb);
			HashMap<String, String> map = list_goods.get(position);
			tv_title.setText(map.get("title"));
			// The quantity is shown prefixed with "x" and the unit price with "￥", e.g. num "2"
			// becomes "x2".
			tv_num.setText("x"+map.get("num"));
			tv_unit_price_rmb.setText("￥"+map.get("unit_price_rmb"));
			tv_percentage.setText(map.get("percentage"));
			return view;
		}
		
	}
}
