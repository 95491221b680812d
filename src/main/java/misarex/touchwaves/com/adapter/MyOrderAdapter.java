/*
 * Lists a seller's orders, one row per order, showing buyer, amount, commission, contact, status
 * and a nested list of that order's messages with a box for posting a new one. Two lists indexed
 * by row position feed it. lists_order_goods gives the order data, and the first entity in each
 * inner list carries the order-level fields. lists_order_msg gives the messages, which are handed
 * to a fresh OrderMsgAdapter. Posting a message encrypts a JSON body and sends it, and on success
 * clears the box and calls the host MyWorkProductActivity's listdata(); row clicks open the order
 * detail or courier tracking screen.
 */
package misarex.touchwaves.com.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.TouchwavesDev.tianyuan.Encryption.Base64;
import com.TouchwavesDev.tianyuan.Encryption.StringUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tarena.utils.ImageCircleView;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import misarex.touchwaves.com.CourierActivity;
import misarex.touchwaves.com.MainActivity;
import misarex.touchwaves.com.MyWorkProductActivity;
import misarex.touchwaves.com.OrderDetailActivity;
import misarex.touchwaves.com.R;
import misarex.touchwaves.com.base.Base;
import misarex.touchwaves.com.entity.OrderEntity;
import misarex.touchwaves.com.loader.ImageLoader;
import misarex.touchwaves.com.ui.MyListview;

public class MyOrderAdapter extends BaseAdapter {
	/**
	 * Message lists, one per order, at the same positions as lists_order_goods; it must hold at
	 * least as many entries as that list or getView throws on the lookup.
	 */
	private ArrayList<ArrayList<OrderEntity>> lists_order_msg;
	/**
	 * The outer size is the row count; every inner list must be non-empty because getView reads
	 * its element 0.
	 */
	private ArrayList<ArrayList<OrderEntity>> lists_order_goods;
	/**
	 * Scratch fields reassigned on every getView call for whichever row is being bound.
	 */
	private ArrayList<OrderEntity> list_order_goods;
	private ArrayList<OrderEntity> list_order_msg;
	private Context context;
	private OrderEntity entity_order_goods;
	private ImageLoader imageLoader;
	/**
	 * Holds the tracking intent built by the most recent logistics click; each click replaces it.
	 */
	private Intent intent;
	private MyWorkProductActivity activity;

	public MyOrderAdapter(Context context,
			ArrayList<ArrayList<OrderEntity>> lists_order_goods,
			ArrayList<ArrayList<OrderEntity>> lists_order_msg) {
		this.context = context;
		this.lists_order_goods = lists_order_goods;
		this.lists_order_msg = lists_order_msg;
		imageLoader = new ImageLoader(context);
		// The cast means the adapter can only be built from a MyWorkProductActivity, any other
		// Context throws ClassCastException here; the post callback relies on this reference.
		activity = (MyWorkProductActivity) context;
	}

	@Override
	public int getCount() {
		return lists_order_goods.size();
	}

	@Override
	public Object getItem(int position) {
		return lists_order_goods.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Child views are looked up only when a row is first inflated; recycled rows reuse the
		// ViewHolder stored as the view's tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.activity_my_order, null);
			viewHolder = new ViewHolder();
			viewHolder.ic_user_avatar = (ImageCircleView) convertView
					.findViewById(R.id.ic_user_avatar);
			viewHolder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.tv_id = (TextView) convertView.findViewById(R.id.tv_id);
			viewHolder.tv_sale_money = (TextView) convertView.findViewById(R.id.tv_sale_money);
			viewHolder.tv_royalty = (TextView) convertView.findViewById(R.id.tv_royalty);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tv_tel_num = (TextView) convertView.findViewById(R.id.tv_tel_num);
			viewHolder.tv_adress = (TextView) convertView.findViewById(R.id.tv_adress);
			viewHolder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
			viewHolder.tv_logistics_status = (TextView) convertView.findViewById(R.id.tv_logistics_status);
			viewHolder.tv_royalty = (TextView) convertView.findViewById(R.id.tv_royalty);
			viewHolder.tv_tip = (TextView) convertView.findViewById(R.id.tv_tip);
			viewHolder.ll_content = (LinearLayout) convertView
					.findViewById(R.id.ll_content);
			viewHolder.my_msg_listview = (MyListview) convertView
					.findViewById(R.id.my_msg_listview);
			viewHolder.btn_submit=(Button)convertView.findViewById(R.id.btn_submit);
			convertView.setTag(viewHolder);
		}
		
		viewHolder = (ViewHolder)convertView.getTag();
		
		list_order_goods = lists_order_goods.get(position);
		list_order_msg = lists_order_msg.get(position);

		// Element 0 holds the order-wide values (buyer, amounts, address, status, courier); the
		// rest of the inner list is not read here.
		entity_order_goods = list_order_goods.get(0);
		final String user_avatar = entity_order_goods.getUser_avatar();
		final String user_display_name = entity_order_goods
				.getUser_display_name();
		final String create_ymd = entity_order_goods.getCreate_ymd();
		final String ordernum = entity_order_goods.getOrdernum();
		final String total_amount_rmb = entity_order_goods
				.getTotal_amount_rmb();
		final String linkman = entity_order_goods.getLinkman();
		final String phone = entity_order_goods.getPhone();
		final String adress = entity_order_goods.getAddress();
		final String status = entity_order_goods.getStatus();
		final String courier_name = entity_order_goods.getCourier_name();
		final String percentage_amount = entity_order_goods
				.getPercentage_amount();
		final String order_id = entity_order_goods.getOrder_id();
		final String courier_type = entity_order_goods.getCourier_type();
		final String tip=entity_order_goods.getTip();

		imageLoader.DisplayImage(user_avatar, viewHolder.ic_user_avatar);
		viewHolder.tv_user_name.setText(user_display_name);
		viewHolder.tv_time.setText(create_ymd);
		viewHolder.tv_id.setText("编号:" + ordernum);
		viewHolder.tv_sale_money.setText(total_amount_rmb+"元");
		viewHolder.tv_name.setText(linkman);
		viewHolder.tv_tel_num.setText(phone);
		viewHolder.tv_adress.setText(adress);
		viewHolder.tv_royalty.setText("( 提成" + percentage_amount + "元 )");
		// A tip of exactly "0.00" hides the tip text; any other string is shown, e.g. "5.00"
		// becomes " 小费:5.00元   ".
		if(tip.equals("0.00")){
			
			viewHolder.tv_tip.setText("");
		}else{
			viewHolder.tv_tip.setText(" 小费:"+tip+"元"+"   ");
		}
		
		// Status codes map to labels: "0" (new order) and "1" (buyer paid) both show not shipped,
		// "2" (shipped) and "3" (received, complete) show courier info, and anything else blanks
		// both texts.
		if (status.equals("0")) {
			viewHolder.tv_status.setText("新订单");
			viewHolder.tv_logistics_status.setText("未发货");
		} else if (status.equals("1")) {
			viewHolder.tv_status.setText("买家已支付");
			viewHolder.tv_logistics_status.setText("未发货");
		} else if (status.equals("2")) {
			viewHolder.tv_status.setText("卖家已发货");
			// courier_type "0" shows nothing, "1" shows only the courier name, and any other value
			// appends the view-logistics prompt, the case the tracking click below acts on.
			if (courier_type.equals("0")) {
				viewHolder.tv_logistics_status.setText("");
			} else if (courier_type.equals("1")) {
				viewHolder.tv_logistics_status.setText(courier_name);
			} else {
				viewHolder.tv_logistics_status.setText(courier_name+"  "+"查看物流");
				
			}
		} else if (status.equals("3")) {
			viewHolder.tv_status.setText("买家已收货，订单完成");
			if (courier_type.equals("0")) {
				viewHolder.tv_logistics_status.setText("");
			} else if (courier_type.equals("1")) {
				viewHolder.tv_logistics_status.setText(courier_name);
			} else {
				viewHolder.tv_logistics_status.setText(courier_name+"  "+"查看物流");
				
			}
		} else {
			viewHolder.tv_status.setText("");
			viewHolder.tv_logistics_status.setText("");
		}

		viewHolder.my_msg_listview.setSelector(R.color.white);
		// A new message adapter is built on each bind because a recycled row may now show a
		// different order's messages.
		OrderMsgAdapter adapter = new OrderMsgAdapter(context,list_order_msg);
		viewHolder.my_msg_listview.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		// order_id is captured per bind, so the listener opens the detail for the order this row
		// currently shows.
		viewHolder.ll_content.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, OrderDetailActivity.class);
				intent.putExtra("order_id", order_id);
				context.startActivity(intent);
			}
		});
		// The message box is looked up on every bind rather than kept in the ViewHolder, and the
		// submit listener captures it together with this row's order_id.
		final EditText et_msg=(EditText)convertView.findViewById(R.id.et_order_msg);
		viewHolder.btn_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				postOrderMsg(et_msg, order_id);
			}
		});
		
		viewHolder.tv_logistics_status.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// courier_num is read at click time from the list by position rather than captured
				// during binding.
				String courier_num = lists_order_goods.get(position).get(0).getCourier_num();
				
				intent = new Intent(activity, CourierActivity.class);
				intent.putExtra("courier_num", courier_num);
				Log.i("TAG", "status="+status);
				// Tracking opens only for courier types other than "1" and only for status "2" or
				// "3"; other clicks still build and store the intent but start nothing.
				if(!courier_type.equals("1")){
					if(status.equals("2")){
						context.startActivity(intent);
					}else if(status.equals("3")){
						context.startActivity(intent);
						
					}
					
				}
			}
		});

		return convertView;
	}

	/**
	 * Sends the box's text as a type-3 message for order_id, using the static MainActivity.uid and
	 * token as credentials; the call returns at once and the result arrives on the handler.
	 */
	public void postOrderMsg(final EditText et_leave_message, String order_id) {
		JSONObject jsonObj = new JSONObject();
		// A JSONException is only printed, so the request still goes out with whatever keys were
		// put before it.
		try {
			jsonObj.put("uid", MainActivity.uid);
			jsonObj.put("token", MainActivity.token);
			jsonObj.put("type", 3);
			jsonObj.put("order_id", order_id);
			jsonObj.put("content", et_leave_message.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		RequestParams params = new RequestParams();
		// The JSON text's bytes pass through StringUtils.DES.encrypt and then Base64.encodeBytes;
		// the server receives the result as the single form field alldata.
		String str = Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString()
				.getBytes()));
		params.put("alldata", str);
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.appsite.example/task/msgpost.html";
		client.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// Responses without alldata are ignored; otherwise the value is decoded in
					// reverse order, Base64 then StringUtils.DES.decrypt, and parsed as JSON
					// carrying status and msg.
					if (response.has("alldata")) {
						String realContent = response.getString("alldata");
						byte[] de = Base64.decode(realContent);
						realContent = StringUtils.DES.decrypt(de);
						JSONObject object = new JSONObject(realContent);
						Log.i("TAG", "object="+object);
						int status = object.getInt("status");
						String msg = object.getString("msg");
						// Status 1 clears the box and asks the host activity to run listdata();
						// any other status shows msg as a long toast.
						if (status==1) {
							et_leave_message.setText("");
							activity.listdata();
						} else {
							Base.showToast(context, msg, Toast.LENGTH_LONG);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

	}

	/**
	 * Caches a row's child views so findViewById runs only once per inflated row.
	 */
	class ViewHolder {
		private LinearLayout ll_content;
		private TextView tv_tip;
		private ImageCircleView ic_user_avatar;
		private TextView tv_user_name;
		private TextView tv_time;
		private TextView tv_id;
		private TextView tv_sale_money;
		private TextView tv_name;
		private TextView tv_tel_num;
		private TextView tv_adress;
		private TextView tv_status;
		private TextView tv_logistics_status;
		private TextView tv_royalty;
		private MyListview my_msg_listview;
		private Button btn_submit;
	}
}
