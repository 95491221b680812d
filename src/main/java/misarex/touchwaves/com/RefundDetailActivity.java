/*
 * Shows the details of one after-sales refund. onCreate binds the views, then listdata posts the
 * uid, token and refund id, DES-encrypted and Base64-encoded. The response callback decrypts the
 * reply, stores its scalar fields, builds three entity lists and attaches adapters to them.
 * setValues fills the header views only after all three arrays have parsed. The inner adapters
 * read the activity's lists directly, so each list is filled before its adapter is attached, and a
 * progress dialog covers the request from start to finish.
 */
package misarex.touchwaves.com;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import misarex.touchwaves.com.base.Base;
import misarex.touchwaves.com.entity.RefundDetailEntity;
import misarex.touchwaves.com.loader.ImageLoader;
import misarex.touchwaves.com.ui.MyGridview;
import misarex.touchwaves.com.ui.MyListview;
import misarex.touchwaves.com.utils.CommonDialog;

/**
 *  售后详情
 */
public class RefundDetailActivity extends BaseActivity{

	/**
	 * Holds this instance so the anonymous listener, the HTTP callback and the adapters can pass
	 * it as a Context.
	 */
	private RefundDetailActivity activity;
	private TextView tv_num;//订单编号
	private TextView tv_create_time;//下单时间
	private TextView tv_delivery_time;//发货时间
	private TextView tv_receive_time;//收货时间
	private TextView tv_refund_time;//申请退款时间
	private TextView tv_refund_status;//退款状态
	private TextView tv_refund_reason;//退款原因
	private TextView tv_refund_amount;//退款金额
	private ImageView iv_back;
	private String uid;
	private String token;
	/**
	 * Refund id read from the intent extra "order_refund_id" and sent as "id" in the request body.
	 */
	private String order_refund_id;
	/**
	 * The decrypted response body of the most recent request that carried "alldata".
	 */
	private JSONObject object;
	private String ordernum;
	private String create_time;
	private String delivery_time;
	private String receive_time;
	/**
	 * Scratch reference reused by every parsing loop; each loop assigns a new instance before
	 * adding it, so list entries never share one object.
	 */
	private RefundDetailEntity entity;
	/**
	 * The log, goods and attachment lists are filled in onSuccess and read by LogsAdapter,
	 * GoodsAdapter and AttrsAdapter; they stay null until a reply with status 1 parses.
	 */
	private ArrayList<RefundDetailEntity> list_logs;
	private ArrayList<RefundDetailEntity> list_goods;
	private String refund_type;
	private String refund_reason;
	private String refund_status;
	private String amount;
	private String refund_create_time;
	private ArrayList<RefundDetailEntity> list_attrs;
	private MyListview listview_logs;
	private MyListview my_goods_list;
	private ScrollView srollview;
	private RelativeLayout rl_title;
	private MyGridview my_attrs_list;
	/**
	 * Progress dialog created in the request's onStart and dismissed in its onFinish.
	 */
	private Dialog dialog;
	ImageLoader loader;
	private RelativeLayout rl_attrs;
	private RelativeLayout rl_receive;
	private RelativeLayout rl_delivery;
	private RelativeLayout rl_goods;

	/**
	 * setViews must run before listdata because the response callback writes into the views it
	 * looks up; the request is asynchronous, so its callbacks arrive only after onCreate returns.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refund_detaile);
		// Registers this activity in the listActivity collection inherited from BaseActivity.
		listActivity.add(this);
		activity=this;
		loader=new ImageLoader(activity);
		// Credentials are copied once from MainActivity's static fields, so later changes there do
		// not reach this screen.
		uid=MainActivity.uid;
		token=MainActivity.token;
		order_refund_id=getIntent().getStringExtra("order_refund_id");
		setViews();
		listdata();
		addListener();
	}
	
	
	private void setViews(){
		iv_back=(ImageView) findViewById(R.id.iv_back);
		tv_num=(TextView) findViewById(R.id.tv_num);
		tv_create_time=(TextView) findViewById(R.id.tv_create_time);
		tv_delivery_time=(TextView) findViewById(R.id.tv_delivery_time);
		tv_receive_time=(TextView) findViewById(R.id.tv_receive_time);
		tv_refund_time=(TextView) findViewById(R.id.tv_refund_time);
		tv_refund_status=(TextView) findViewById(R.id.tv_refund_status);
		tv_refund_reason=(TextView) findViewById(R.id.tv_refund_reason);
		tv_refund_amount=(TextView) findViewById(R.id.tv_refund_amount);
		listview_logs=(MyListview) findViewById(R.id.my_log_list);
		my_goods_list=(MyListview) findViewById(R.id.my_goods_list);
		srollview=(ScrollView) findViewById(R.id.scrollview);
		rl_title=(RelativeLayout) findViewById(R.id.rl_title);
		my_attrs_list=(MyGridview) findViewById(R.id.my_attrs_list);
		rl_attrs=(RelativeLayout) findViewById(R.id.rl_attrs);
		rl_receive=(RelativeLayout) findViewById(R.id.rl_receive);
		rl_delivery=(RelativeLayout) findViewById(R.id.rl_delivery);
		rl_goods=(RelativeLayout) findViewById(R.id.rl_goods);
		// A white selector replaces the default press highlight on the rows of all three lists.
		listview_logs.setSelector(R.color.white);
		my_goods_list.setSelector(R.color.white);
		my_attrs_list.setSelector(R.color.white);
		srollview.setVerticalScrollBarEnabled(false);
		// Giving the title bar focus keeps initial focus off the lists inside the scroll view.
		rl_title.setFocusable(true);
		rl_title.setFocusableInTouchMode(true);
		rl_title.requestFocus();
		
	}
	/**
	 * Called only from the success path, after every array has parsed, so all the header fields
	 * are set by then.
	 */
	private void setValues(){
		tv_num.setText(ordernum);
		tv_create_time.setText(create_time);
		tv_delivery_time.setText(delivery_time);
		tv_receive_time.setText(receive_time);
		tv_refund_time.setText(refund_create_time);
		// Maps refund status codes "0" to "8" to fixed labels; any other code leaves the text as
		// the layout set it. LogsAdapter.getView repeats the same table, so both must change
		// together.
		if (refund_status.equals("0")) {
			tv_refund_status.setText("买家申请退货并退款");
		}else if(refund_status.equals("1")){
			tv_refund_status.setText("买家申请退款");
		}else if(refund_status.equals("2")){
			tv_refund_status.setText("卖家拒绝退货");
		}else if(refund_status.equals("3")){
			tv_refund_status.setText("买家申请客服介入");
		}else if(refund_status.equals("4")){
			tv_refund_status.setText("卖家申请客服介入");
		}else if(refund_status.equals("5")){
			tv_refund_status.setText("卖家同意退货");
		}else if(refund_status.equals("6")){
			tv_refund_status.setText("买家已退货");
		}else if(refund_status.equals("7")){
			tv_refund_status.setText("卖家确认收货并退款");
		}else if(refund_status.equals("8")){
			tv_refund_status.setText("客服已介入");
		}
		tv_refund_reason.setText(refund_reason);
		// The amount string is shown exactly as received with a suffix, so "12.50" becomes
		// "12.50元"; no number formatting is applied.
		tv_refund_amount.setText(amount+"元");
	}
	
	
	private void addListener(){
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				activity.finish();
				
			}
		});
	}
	
	
	/**
	 * Sends the JSON {uid, token, id}, DES-encrypted and Base64-encoded, as the single form field
	 * "alldata"; the reply arrives in the same envelope and is unwrapped in reverse order.
	 */
	private void listdata() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
			jsonObj.put("id", order_refund_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.put("alldata", Base64.encodeBytes(
				StringUtils.DES.encrypt(jsonObj.toString().getBytes())));
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.shop.example/order/refund.html";
		// The handler calls onStart, then a success or failure callback, then onFinish; only
		// onSuccess is overridden, so a network failure just closes the dialog.
		client.post(url, params, new JsonHttpResponseHandler() {
			public void onStart() {
				super.onStart();
				// A CommonDialog with an empty message serves as the loading indicator; it is
				// stored in the field so that onFinish can dismiss it.
				dialog = new CommonDialog(activity).build("");
				dialog.show();
			};

			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// A reply without "alldata" is ignored silently: no fields are set and no
					// message is shown.
					if (response.has("alldata")) {
						String realContent = response.getString("alldata");
						byte[] decoded = Base64.decode(realContent);
						realContent = StringUtils.DES.decrypt(decoded);
						object = new JSONObject(realContent);
						Log.i("TAG", "object="+object);
						// Only status 1 counts as success; any other value shows the server's msg
						// as a long toast.
						int status = object.getInt("status");
						String msg = object.getString("msg");
						if (status == 1) {
							// getString and getJSONArray throw when a key is missing, so one
							// absent field jumps to the catch below and skips every later step,
							// including setValues.
							JSONObject jsObj = object.getJSONObject("data");
							ordernum = jsObj.getString("ordernum");
							create_time = jsObj.getString("create_time");
							delivery_time = jsObj.getString("delivery_time");
							receive_time = jsObj.getString("receive_time");
							refund_reason = jsObj.getString("refund_reason");
							refund_status = jsObj.getString("refund_status");
							refund_type = jsObj.getString("refund_type");
							amount = jsObj.getString("amount");
							refund_create_time = jsObj.getString("refund_create_time");
						
							list_goods=new ArrayList<RefundDetailEntity>();
							JSONArray array_goods = jsObj.getJSONArray("goods");
							for (int i = 0; i < array_goods.length(); i++) {
								JSONObject obj=array_goods.getJSONObject(i);
								entity=new RefundDetailEntity();
								String goods_name = obj.getString("goods_name");
								String unit_price = obj.getString("unit_price");
								String num= obj.getString("num");
								entity.setGoods_name(goods_name);
								entity.setUnit_price(unit_price);
								entity.setNum(num);
								list_goods.add(entity);
							}
							// An empty goods array hides the whole section and attaches no
							// adapter; one or more items show it.
							if (list_goods.size()>0) {
								rl_goods.setVisibility(View.VISIBLE);
								my_goods_list.setAdapter(new GoodsAdapter());
							}else{
								rl_goods.setVisibility(View.GONE);
							}
							
							list_logs=new ArrayList<RefundDetailEntity>();
							JSONArray array_logs = jsObj.getJSONArray("logs");
							for (int i = 0; i < array_logs.length(); i++) {
								JSONObject obj=array_logs.getJSONObject(i);
								entity=new RefundDetailEntity();
								// These locals shadow the create_time field, so the order creation
								// time parsed above is not overwritten by log entry times.
								String create_time = obj.getString("create_time");
								String status_logs = obj.getString("status");
								String cont= obj.getString("cont");
								entity.setCreate_time(create_time);
								entity.setStatus(status_logs);
								entity.setCont(cont);
								list_logs.add(entity);
							}
							 // The log list always gets an adapter, even when empty, and has no
							 // section to hide.
							 listview_logs.setAdapter(new LogsAdapter());
							 
							 list_attrs=new ArrayList<RefundDetailEntity>();
							JSONArray array_attrs = jsObj.getJSONArray("attrs");
							for (int i = 0; i < array_attrs.length(); i++) {
								JSONObject obj=array_attrs.getJSONObject(i);
								entity=new RefundDetailEntity();
								String order_refund_attr_id = obj.getString("order_refund_attr_id");
								// Shadows the order_refund_id field, so the id used for the
								// request stays unchanged.
								String order_refund_id = obj.getString("order_refund_id");
								String content = obj.getString("content");
								String create_time = obj.getString("create_time");
								String create_ymd = obj.getString("create_ymd");
								entity.setOrder_refund_attr_id(order_refund_attr_id);
								entity.setOrder_refund_id(order_refund_id);
								entity.setContent(content);
								entity.setCreate_time(create_time);
								entity.setCreate_ymd(create_ymd);
								list_attrs.add(entity);
							}
							// At this point array_attrs.length() equals list_attrs.size(), because
							// every element was added.
							if (array_attrs.length()>0) {
								rl_attrs.setVisibility(View.VISIBLE);
								Log.i("TAG", "list_attrs.size="+list_attrs.size());
								my_attrs_list.setAdapter(new AttrsAdapter());
							}else{
								rl_attrs.setVisibility(View.GONE);
							}
							 setValues();
						} else {
							Base.showToast(activity, msg, Toast.LENGTH_LONG);
						}
					}
				} catch (Exception e) {
					// Decryption and parsing failures are only printed; the screen keeps whatever
					// fields and adapters were set before the failure.
					e.printStackTrace();
				}

			}

			public void onFinish() {
				super.onFinish();
				// Relies on onStart having run first to create the dialog.
				dialog.dismiss();
			}
		});

	}
	
	
	
	
	
	
	
	/**
	 *    日志适配器
	 */
	class LogsAdapter extends BaseAdapter{

		/**
		 * Indexes straight into list_logs, which onSuccess fills completely before attaching this
		 * adapter.
		 */
		public int getCount() {
			return list_logs.size();
		}

		public Object getItem(int position) {
			return list_logs.get(position);
		}

		/**
		 * Item ids are plain positions, because the entries carry no id of their own here.
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A new row is inflated on every call; convertView is not reused.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowview = View.inflate(activity, R.layout.activity_refund_detail_items, null);
			ImageView iv_status=(ImageView) rowview.findViewById(R.id.iv_status);
			TextView tv_time=(TextView) rowview.findViewById(R.id.tv_time);
			TextView tv_content=(TextView) rowview.findViewById(R.id.tv_content);
			TextView tv_status=(TextView) rowview.findViewById(R.id.tv_status);
			RefundDetailEntity entity = list_logs.get(position);
			String status=entity.getStatus();
			String time=entity.getCreate_time();
			String content=entity.getCont();
			tv_time.setText(time);
			tv_content.setText(content);
			// Uses the same status code table as setValues; an unknown code leaves the layout's
			// default text.
			if (status.equals("0")) {
				tv_status.setText("买家申请退货并退款");
			}else if(status.equals("1")){
				tv_status.setText("买家申请退款");
			}else if(status.equals("2")){
				tv_status.setText("卖家拒绝退货");
			}else if(status.equals("3")){
				tv_status.setText("买家申请客服介入");
			}else if(status.equals("4")){
				tv_status.setText("卖家申请客服介入");
			}else if(status.equals("5")){
				tv_status.setText("卖家同意退货");
			}else if(status.equals("6")){
				tv_status.setText("买家已退货");
			}else if(status.equals("7")){
				tv_status.setText("卖家确认收货并退款");
			}else if(status.equals("8")){
				tv_status.setText("客服已介入");
			}
			
			return rowview;
		}
		
	}
	
	
	/**
	 *     图片适配器
	 *
	 */
	class AttrsAdapter extends BaseAdapter{

		public int getCount() {
			Log.i("TAG", "I="+list_attrs.size());
			return list_attrs.size();
		}

		public Object getItem(int position) {
			return list_attrs.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View rowview = View.inflate(activity, R.layout.refund_detail_attrs_items, null);
			ImageView iv_pic=(ImageView) rowview.findViewById(R.id.iv_pic1);
			Log.i("TAG", "position="+position);
			RefundDetailEntity entity = list_attrs.get(position);
			Log.i("TAG", "entity="+entity);
			// Hands the entry's content string to the activity's ImageLoader as the image source
			// for this grid cell.
			loader.DisplayImage(entity.getContent(), iv_pic);
			return rowview;
		}
		
	}
	
	
	
	
/**
 * Binds each refunded goods entry to a row showing its name, quantity and unit price.
 */
class GoodsAdapter extends BaseAdapter{

	public int getCount() {
		return list_goods.size();
	}

	public Object getItem(int position) {
		return list_goods.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View rowview = View.inflate(activity, R.layout.refund_detail_goods_items, null);
	    TextView tv_goods_name=(TextView) rowview.findViewById(R.id.tv_goods_name);
	    TextView tv_num=(TextView) rowview.findViewById(R.id.tv_num);
	    TextView tv_price=(TextView) rowview.findViewById(R.id.tv_price);
	    RefundDetailEntity entity = list_goods.get(position);
	    tv_goods_name.setText(entity.getGoods_name());
	    // Prefixes are added to the raw strings, so num "2" shows as "x2" and unit_price "9.90" as
	    // "￥9.90".
	    tv_num.setText("x"+entity.getNum());
	    tv_price.setText("￥"+entity.getUnit_price());
		return rowview;
	}
	
}
	
}
