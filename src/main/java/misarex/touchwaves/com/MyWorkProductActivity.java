/*
 * Shows the work results, or for some task kinds the orders, submitted to one task, and lets the
 * employer pass, reject, tip, comment on and forward them. listdata posts a request for page 1 and
 * parses the reply into nested lists held in fields and statics. It then picks or refreshes an
 * adapter; loadMoreListView appends later pages to the same lists. The review, tip and comment
 * requests each call listdata again on success, and a broadcast receiver does the same when other
 * screens report success. Every request wraps a JSON object, encrypted by StringUtils.DES and then
 * Base64-encoded, in one "alldata" parameter, and every reply is unwrapped the same way before
 * "status" is read.
 */
package misarex.touchwaves.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.TouchwavesDev.tianyuan.Encryption.Base64;
import com.TouchwavesDev.tianyuan.Encryption.StringUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.tarena.utils.ImageCircleView;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import misarex.touchwaves.com.adapter.GvPicAdapter;
import misarex.touchwaves.com.adapter.MessageAdapter;
import misarex.touchwaves.com.adapter.MyOrderAdapter;
import misarex.touchwaves.com.base.Base;
import misarex.touchwaves.com.entity.OrderEntity;
import misarex.touchwaves.com.entity.WorkEntity;
import misarex.touchwaves.com.loader.ImageLoader;
import misarex.touchwaves.com.ui.MyGridview;
import misarex.touchwaves.com.ui.MyListview;
import misarex.touchwaves.com.ui.PullToRefreshBase;
import misarex.touchwaves.com.ui.PullToRefreshListView;
import misarex.touchwaves.com.utils.BitmapUtil;
import misarex.touchwaves.com.utils.CommonDialog;
import misarex.touchwaves.com.utils.Dialog;

// 工作成果
public class MyWorkProductActivity extends Activity {
	/**
	 * Popup menu content, inflated once in onCreate and reused; showPopu looks up its buttons
	 * inside this view each time the popup opens.
	 */
	private View view;
	private PopupWindow window;
	/**
	 * task_id is copied from TaskDetailActivity in onCreate. task_work_id and share_content are
	 * set when a row's message icon is tapped, then read later by the popup buttons and by
	 * commentDialog, so they always refer to the last tapped row.
	 */
	private String task_id,task_type,share_content, order_id, task_work_id;
	/**
	 * Copied from MainActivity in onCreate and sent in every request body; they must already be
	 * set there before this screen opens.
	 */
	private static String uid, token;
	private PullToRefreshListView pull_show;
	private JSONObject object;
	/**
	 * One inner list per work result. The inner list has a single entity when the work has no
	 * messages, otherwise one entity per message, each repeating the work's own fields. Index n
	 * here matches index n in attrs_lists.
	 */
	public static ArrayList<ArrayList<WorkEntity>> work_lists;
	/**
	 * Parallel per-order lists: goods always holds at least one entity per order, while the
	 * message list may be empty.
	 */
	private ArrayList<ArrayList<OrderEntity>> lists_order_goods, lists_order_msg;
	private JSONArray works, orders;
	private MyWorkProdectAdapter adapter;
	private MyOrderAdapter adapter_order;
	private WorkEntity entity_work, entity_attrs;
	private OrderEntity entity_order_goods, entity_order_msg;
    /**
     * view_type 2 asks for all results and 1 for pending ones, as set by the filter buttons.
     * setposition is the last row position drawn by getView. type, taken from WorkStandActivity,
     * equals 1 when employer controls are shown. gonewidth is the width of popup buttons hidden in
     * showPopu.
     */
    private int view_type=2,setposition,type,works_num,gonewidth =0;
	/**
	 * Scratch references reassigned both while parsing and in getView, so at any moment they point
	 * at whichever work was parsed or drawn last.
	 */
	public static ArrayList<WorkEntity> work_list;
	public static ArrayList<WorkEntity> attrs_list;
    public static ArrayList<ArrayList<WorkEntity>> attrs_lists;
	private ArrayList<OrderEntity> list_order_goods, list_order_msg;
	/**
	 * Filled in Task.onPostExecute with file URIs of downloaded images and read by shareImages.
	 */
	private ArrayList<Uri> imageUris;
	private ImageLoader imageLoader;
	/**
	 * Attachment contents of the last tapped work; its size decides whether forwarding downloads
	 * images first or shares text only.
	 */
	private ArrayList<String> imageStrings;
	private Bitmap bitmap;
	private android.app.Dialog dialog_transmit;
	public static MyWorkProductActivity activity;
	/**
	 * Assigned in showPopu to the popup's own buttons, not to the buttons inside list rows.
	 */
	private Button btn_transmit,btn_comment,btn_hege,btn_no_hege,btn_tip;
	private RelativeLayout rl_guzhu;
	private RadioButton tv_check_pending, tv_all;
	private ListView my_work_product_listview;
	/**
	 * Popup size measured once in onCreate for positioning, and the page number last requested.
	 */
	private int mShowMorePopupWindowWidth, mShowMorePopupWindowHeight,page;
	private WorkStandActivity standActivity;
	/**
	 * Stays non-null once created, which is what keeps onResume from registering a second
	 * receiver.
	 */
	private TipReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_my_work_product);
	    // Static handle to this screen; the forward action uses it to build its progress dialog.
	    activity = this;
	    // These values are read from other screens' static fields, so those screens must have set
	    // them before this one starts.
	    task_type=TaskDetailActivity.task_type;
	    type=WorkStandActivity.type;
	    uid = MainActivity.uid;
		token = MainActivity.token;
		task_id = TaskDetailActivity.task_id;
	    // Inflated with a null parent because the view belongs to the PopupWindow, not to the
	    // activity layout.
	    view=((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.msg_popupwind,null, false);
	    window = new PopupWindow(view,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		//测量的处理
		view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		// 获取宽/高
		mShowMorePopupWindowWidth = view.getMeasuredWidth();
		mShowMorePopupWindowHeight = view.getMeasuredHeight();
		Log.i("TAG", "mShowMorePopupWindowWidth="+mShowMorePopupWindowWidth+",mShowMorePopupWindowHeight="+mShowMorePopupWindowHeight);
	    standActivity=new WorkStandActivity();
	    Log.i("TAG", "task_type="+task_type);
		pull_show = (PullToRefreshListView) findViewById(R.id.my_work_product_listview);
		// The inner ListView of the pull-to-refresh wrapper; adapters are set on it, not on the
		// wrapper.
		my_work_product_listview = pull_show.getRefreshableView();
		imageLoader = new ImageLoader(this);
		rl_guzhu = (RelativeLayout) findViewById(R.id.rl_guzhu);
        tv_check_pending = (RadioButton) findViewById(R.id.tv_check_pending);
        tv_all = (RadioButton)findViewById(R.id.tv_all);
        my_work_product_listview.setVerticalScrollBarEnabled(false);
		my_work_product_listview.setFastScrollEnabled(false);
		my_work_product_listview.setSelector(R.color.white);
        // Normal transcript mode scrolls to the newest item after a data change only when the list
        // is already at its bottom.
        my_work_product_listview.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
        // The filter bar with the pending and all buttons is shown only for type 1.
        if (type==1) {
			rl_guzhu.setVisibility(View.VISIBLE);
		}else {
			rl_guzhu.setVisibility(View.GONE);
		}
		// Loads the first page before wiring listeners; the reply arrives asynchronously.
		listdata();
		addListener();
	}
	
	private void addListener() {
        tv_check_pending.setOnClickListener(click);
        tv_all.setOnClickListener(click);
		// Pull down turns both load-more modes off and reloads page 1; listdata turns scroll
		// loading back on only if the new page is full.
		pull_show.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {          
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pull_show.setPullLoadEnabled(false);
				pull_show.setScrollLoadEnabled(false);
				listdata();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull up fetches the next page and appends it.
				new loadMoreListView().execute();
			}
		});
	}
	@Override
	protected void onResume() {
		// Registers once for four actions sent by the payment, submission, billing and
		// recommendation screens; TipReceiver reloads the list when one reports success.
		super.onResume();
		if (receiver != null) {
			return;
		}
		receiver = new TipReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("misarex.touchwaves.com.CheckstandActivity");
		filter.addAction("misarex.touchwaves.com.SubmitWorkAchievementActivity");
		filter.addAction("misarex.touchwaves.com.BillingSuccessActivity");
		filter.addAction("misarex.touchwaves.com.RecommendClientActivity");
		registerReceiver(receiver, filter);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onResume.
		unregisterReceiver(receiver);
	}
	
	/**
	 * Reloads from page 1 with the current view_type, replacing every list; pull to refresh, the
	 * filter buttons, the receiver and successful review, reject and comment calls all go through
	 * here.
	 */
	public void listdata(){
		page = 1;
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
			jsonObj.put("id", task_id);
			jsonObj.put("page", page);
			// page_type is always 2 for this screen, both here and in loadMoreListView.
			jsonObj.put("page_type", 2);
			jsonObj.put("view_type", view_type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		// Body encoding: JSON text to bytes, encrypted with StringUtils.DES, then Base64 into
		// "alldata"; the reply is decoded in the reverse order.
		params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));
		AsyncHttpClient client = new AsyncHttpClient();
		String url ="http://api.taskdesk.example/task/desk.html";
		client.post(url, params, new JsonHttpResponseHandler(){
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// A reply without "alldata", or any parse failure caught below, leaves the
					// current lists and adapters untouched.
					if (response.has("alldata")) {
						String realContent = response.getString("alldata");
						byte[] de = Base64.decode(realContent);
						realContent = StringUtils.DES.decrypt(de);
						object = new JSONObject(realContent);
						int status = object.getInt("status");
						String msg = object.getString("msg");
					    // Only status 1 changes the screen; any other status is dropped without a
					    // message.
					    if (status == 1) {
							JSONObject obj=object.getJSONObject("data");
							works=obj.getJSONArray("works");
							works_num=obj.getInt("works_num");
							orders=obj.getJSONArray("orders");
							int works_all_nocheck_num=obj.getInt("works_all_nocheck_num");
							// The pending count goes into the filter label, so a count of 3 shows
							// as "待审核（3）".
							tv_check_pending.setText("待审核（"+works_all_nocheck_num+"）");
							// New list instances on every reload, so a reload replaces the old
							// data instead of appending to it.
							lists_order_goods = new ArrayList<ArrayList<OrderEntity>>();
							lists_order_msg = new ArrayList<ArrayList<OrderEntity>>();
							for (int i = 0; i < orders.length(); i++) {
								JSONObject order_obj = orders.getJSONObject(i);
								String order_id = order_obj.getString("order_id");
								String total_amount_rmb =order_obj.getString("total_amount_rmb");
								String buyer_user_id = order_obj.getString("buyer_user_id");
								String create_ymd =order_obj.getString("create_ymd");
								String ordernum = order_obj.getString("ordernum");
								String order_status = order_obj.getString("status");
								String linkman = order_obj.getString("linkman");
								String phone = order_obj.getString("phone");
								String address =order_obj.getString("address");
								String merchant_name =order_obj.getString("merchant_name");
								String courier_name =order_obj.getString("courier_name");
								String courier_num =order_obj.getString("courier_num");
								String user_avatar =order_obj.getString("user_avatar");
								String user_display_name =order_obj.getString("user_display_name");
								String percentage_amount =order_obj.getString("percentage_amount");
								String courier_type =order_obj.getString("courier_type");
								String tip =order_obj.getString("tip");
								Log.i("TAG", "courier_type="+courier_type);
								JSONArray msg_array = order_obj.getJSONArray("messages");
								JSONArray items_array = order_obj.getJSONArray("items");
								list_order_goods = new ArrayList<OrderEntity>();
								list_order_msg = new ArrayList<OrderEntity>();
								// An order with items becomes one entity per item, each carrying
								// the order's header fields; for example, two items give two
								// entities with the same order_id. An order without items still
								// gets one header-only entity, so no inner goods list is ever
								// empty.
								if (items_array.length()!=0) {
								for (int j = 0; j < items_array.length(); j++) {
								JSONObject items_obj = items_array.getJSONObject(j);
								entity_order_goods = new OrderEntity();
								String num = items_obj.getString("num");
								String unit_price_rmb =items_obj.getString("unit_price_rmb");
								String title = items_obj.getString("title");
								String percentage =items_obj.getString("percentage");
								entity_order_goods.setNum(num);
								entity_order_goods.setUnit_price_rmb(unit_price_rmb);
								entity_order_goods.setTitle(title);
								entity_order_goods.setPercentage(percentage);
								entity_order_goods.setOrder_id(order_id);
								entity_order_goods.setTotal_amount_rmb(total_amount_rmb);
								entity_order_goods.setBuyer_user_id(buyer_user_id);
								entity_order_goods.setCreate_ymd(create_ymd);
								entity_order_goods.setOrdernum(ordernum);
								entity_order_goods.setStatus(order_status);
								entity_order_goods.setLinkman(linkman);
								entity_order_goods.setPhone(phone);
								entity_order_goods.setAddress(address);
								entity_order_goods.setMerchant_name(merchant_name);
								entity_order_goods.setCourier_name(courier_name);
								entity_order_goods.setCourier_num(courier_num);
								entity_order_goods.setUser_avatar(user_avatar);
								entity_order_goods.setUser_display_name(user_display_name);
								entity_order_goods.setPercentage_amount(percentage_amount);
								entity_order_goods.setCourier_type(courier_type);
								entity_order_goods.setTip(tip);
								list_order_goods.add(entity_order_goods);
								}
								lists_order_goods.add(list_order_goods);
								} else {
								entity_order_goods = new OrderEntity();
								entity_order_goods.setOrder_id(order_id);
								entity_order_goods.setTotal_amount_rmb(total_amount_rmb);
								entity_order_goods.setBuyer_user_id(buyer_user_id);
								entity_order_goods.setCreate_ymd(create_ymd);
								entity_order_goods.setOrdernum(ordernum);
								entity_order_goods.setStatus(order_status);
								entity_order_goods.setLinkman(linkman);
								entity_order_goods.setPhone(phone);
								entity_order_goods.setAddress(address);
								entity_order_goods.setMerchant_name(merchant_name);
								entity_order_goods.setCourier_name(courier_name);
								entity_order_goods.setCourier_num(courier_num);
								entity_order_goods.setUser_avatar(user_avatar);
								entity_order_goods.setUser_display_name(user_display_name);
								entity_order_goods.setPercentage_amount(percentage_amount);
								entity_order_goods.setCourier_type(courier_type);
								entity_order_goods.setTip(tip);
								list_order_goods.add(entity_order_goods);
								lists_order_goods.add(list_order_goods);
								}
								// Messages go into a separate list per order; it may be empty, but
								// it is still added so its index matches the goods list.
								for (int z = 0; z < msg_array.length(); z++) {
								JSONObject msg_obj = msg_array.getJSONObject(z);
								entity_order_msg = new OrderEntity();
								String msg_content = msg_obj.getString("content");
								String msg_create_ymd = msg_obj.getString("create_ymd");
								String msg_user_id = msg_obj.getString("user_id");
								String msg_user_avatar =msg_obj.getString("user_avatar");
								String msg_user_display_name =msg_obj.getString("user_display_name");

								entity_order_msg.setMsg_content(msg_content);
								entity_order_msg.setMsg_create_ymd(msg_create_ymd);
								entity_order_msg.setMsg_user_id(msg_user_id);
								entity_order_msg.setMsg_user_avatar(msg_user_avatar);
								entity_order_msg.setMsg_user_display_name(msg_user_display_name);
								list_order_msg.add(entity_order_msg);
								}
							  lists_order_msg.add(list_order_msg);
						   }		
							
							// Replaces the static lists; MyWorkProdectAdapter reads these fields
							// on every call, so a later notifyDataSetChanged sees the new
							// instances.
							work_lists = new ArrayList<ArrayList<WorkEntity>>();
							attrs_lists = new ArrayList<ArrayList<WorkEntity>>();
							for (int n = 0; n < works.length(); n++) {
								JSONObject work_obj = works.getJSONObject(n);
								String task_work_id = work_obj.getString("task_work_id");
								String user_id = work_obj.getString("user_id");
								String create_ymd =work_obj.getString("create_ymd");
								String content = work_obj.getString("content");
								String status_work = work_obj.getString("status");
								String tip =work_obj.getString("tip");
								String is_read =work_obj.getString("is_read");
								String task_type =work_obj.getString("task_type");
								String user_avatar =work_obj.getString("user_avatar");
								String user_display_name =work_obj.getString("user_display_name");
								String workattrsurl =work_obj.getString("workattrsurl");
								JSONArray array=work_obj.getJSONArray("messages");
								JSONArray array_attrs=work_obj.getJSONArray("attrs");
								attrs_list = new ArrayList<WorkEntity>();
							    for (int i = 0; i < array_attrs.length(); i++) {
							      entity_attrs=new WorkEntity();
								  JSONObject attrs_obj = array_attrs.getJSONObject(i);
								  String filename = attrs_obj.getString("filename");
								  String content_attrs= attrs_obj.getString("content");
								  String content_cover = attrs_obj.getString("content_cover");
								  entity_attrs.setFilename(filename);
								  entity_attrs.setContent_attrs(content_attrs);
								  entity_attrs.setContent_cover(content_cover);
								  attrs_list.add(entity_attrs);
								   }
							    attrs_lists.add(attrs_list);
								work_list = new ArrayList<WorkEntity>();
								// Without messages, the single entity leaves the message fields
								// unset, and getView then finds getContent_msg null and hides the
								// message list. With three messages, three entities are built,
								// each holding the full work fields plus one message.
								if (array.length()==0) {
								entity_work = new WorkEntity();
								entity_work.setTask_work_id(task_work_id);
								entity_work.setUser_id(user_id);
								entity_work.setCreate_ymd(create_ymd);
								entity_work.setContent(content);
								entity_work.setStatus(status_work);
								entity_work.setTip(tip);
								entity_work.setIs_read(is_read);
								entity_work.setTask_type(task_type);
								entity_work.setUser_avatar(user_avatar);
								entity_work.setUser_display_name(user_display_name);
								entity_work.setWorkattrsurl(workattrsurl);
								work_list.add(entity_work);
								} else {
								for (int k = 0; k < array.length(); k++) {
								JSONObject msg_obj=array.getJSONObject(k);
								entity_work = new WorkEntity();
								String content_msg = msg_obj.getString("content");
								String create_ymd_msg =msg_obj.getString("create_ymd");
								String user_id_msg = msg_obj.getString("user_id");
								String user_avatar_msg =msg_obj.getString("user_avatar");
								String user_display_name_msg =msg_obj.getString("user_display_name");
								entity_work.setTask_work_id(task_work_id);
								entity_work.setUser_id(user_id);
								entity_work.setCreate_ymd(create_ymd);
								entity_work.setContent(content);
								entity_work.setStatus(status_work);
								entity_work.setTip(tip);
								entity_work.setIs_read(is_read);
								entity_work.setTask_type(task_type);
								entity_work.setUser_avatar(user_avatar);
								entity_work.setUser_display_name(user_display_name);
								entity_work.setWorkattrsurl(workattrsurl);
								entity_work.setContent_msg(content_msg);
								entity_work.setCreate_ymd_msg(create_ymd_msg);
								entity_work.setUser_id_msg(user_id_msg);
								entity_work.setUser_avatar_msg(user_avatar_msg);
								entity_work.setUser_display_name_msg(user_display_name_msg);
								work_list.add(entity_work);
								}
								}
								work_lists.add(work_list);
							   }
                            // More than 19 works or orders, that is at least 20, counts as a full
                            // page and turns scroll loading on; a shorter page means there is
                            // nothing more to fetch.
                            if ((works.length()>19)| (orders.length()>19)) {
                            	pull_show.setPullLoadEnabled(false);
        						pull_show.setScrollLoadEnabled(true);
							}else {
								pull_show.setPullLoadEnabled(false);
        						pull_show.setScrollLoadEnabled(false);
							}
					     // MyOrderAdapter receives its lists when it is constructed, so the order
					     // case builds a new adapter for the new lists. The work adapter reads the
					     // static fields and only needs a notify. On the first load task_type
					     // picks the adapter: "1" and "3" show works, "2" shows orders, and any
					     // other value sets no adapter.
					     if (adapter!=null&&adapter_order==null) {
					    	 Log.i("ATG", "刷新页面");
					    	 adapter.notifyDataSetChanged(); 
					    	}else if (adapter_order!=null&&adapter==null) {
					    		adapter_order = new MyOrderAdapter(MyWorkProductActivity.this,lists_order_goods,lists_order_msg);
							    my_work_product_listview.setAdapter(adapter_order);
					    	}else if (adapter!=null&&adapter_order!=null) {
					    		adapter.notifyDataSetChanged(); 
					    		adapter_order.notifyDataSetChanged();
					    	}else {
					    		if (task_type.equals("1")) {
					    			adapter = new MyWorkProdectAdapter();
									my_work_product_listview.setAdapter(adapter);
								}else if (task_type.equals("2")) {
									adapter_order = new MyOrderAdapter(MyWorkProductActivity.this,lists_order_goods,lists_order_msg);
									my_work_product_listview.setAdapter(adapter_order);
								}else if (task_type.equals("3")) {
									adapter = new MyWorkProdectAdapter();
									my_work_product_listview.setAdapter(adapter);
								}
					    	}
					     setValues();
						}
					}
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
			@Override
			public void onFinish() {
				super.onFinish();
				// Ends the pull-down indicator whether the request succeeded or failed.
				pull_show.onPullDownRefreshComplete();
			}
		});
	}
	private void setValues() {
		
	}
	/**
	 * Row adapter over the static work_lists and attrs_lists. Every getView inflates a fresh row
	 * instead of reusing convertView, so each row starts from the layout's default visibilities.
	 */
	class MyWorkProdectAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return work_lists.size();
		}
		@Override
		public Object getItem(int position) {
			return work_lists.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view=View.inflate(MyWorkProductActivity.this, R.layout.activity_my_work_product_item, null);
			ImageCircleView ic_user_avatar=(ImageCircleView) view.findViewById(R.id.ic_user_avatar);
			TextView tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
			TextView tv_tip = (TextView) view.findViewById(R.id.tv_tip);
			TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
			TextView tv_id = (TextView) view.findViewById(R.id.tv_id);
			TextView tv_scan_status = (TextView) view.findViewById(R.id.tv_scan_status);
			ImageView iv_status = (ImageView) view.findViewById(R.id.iv_status);
			TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
			MyListview my_msg_listview = (MyListview) view.findViewById(R.id.my_msg_listview);
			ImageView iv_msg = (ImageView) view.findViewById(R.id.iv_msg);
			ImageView iv_point_to=(ImageView) view.findViewById(R.id.iv_point_to);
			MyGridview gridview = (MyGridview) view.findViewById(R.id.gv_pic);
			Button btn_hege=(Button) view.findViewById(R.id.btn_hege);
			Button btn_no_hege=(Button) view.findViewById(R.id.btn_no_hege);
			Button btn_again_hege=(Button) view.findViewById(R.id.btn_again_hege);
			Button btn_tip=(Button) view.findViewById(R.id.btn_tip);
			// Side effects: the static scratch lists and setposition are pointed at this row, and
			// loadMoreListView later uses setposition to choose its selection. Entity 0 is enough
			// for the header because every entity in the inner list repeats the work fields.
			work_list = work_lists.get(position);
			attrs_list =attrs_lists.get(position);
			Log.i("TAG", "position="+position);
			setposition=position;
			entity_work=work_list.get(0);
			String user_id = entity_work.getUser_id();
			String create_ymd = entity_work.getCreate_ymd();
			String content = entity_work.getContent();
			final String status = entity_work.getStatus();
			String tip = entity_work.getTip();
			String is_read = entity_work.getIs_read();
			String task_type = entity_work.getTask_type();
			String user_avatar = entity_work.getUser_avatar();
			String user_display_name = entity_work.getUser_display_name();
			final String workattrsurl =entity_work.getWorkattrsurl();

			// For type 1, status "-1" shows re-pass and tip, "0" shows pass, fail and tip, and "1"
			// shows tip only; other statuses keep the layout defaults. Any other type hides all
			// four buttons.
			if (type==1) {
			   if (status.equals("-1")) {
				 btn_hege.setVisibility(View.GONE);
				 btn_no_hege.setVisibility(View.GONE);
				 btn_again_hege.setVisibility(View.VISIBLE);
				 btn_tip.setVisibility(View.VISIBLE);
			}else if (status.equals("0")) {
				btn_hege.setVisibility(View.VISIBLE);
				btn_no_hege.setVisibility(View.VISIBLE);
				btn_again_hege.setVisibility(View.GONE);
				btn_tip.setVisibility(View.VISIBLE);
			}else if (status.equals("1")) {
				btn_hege.setVisibility(View.GONE);
				btn_no_hege.setVisibility(View.GONE);
				btn_again_hege.setVisibility(View.GONE);
				btn_tip.setVisibility(View.VISIBLE);
			}
			}else {
				btn_hege.setVisibility(View.GONE);
				btn_no_hege.setVisibility(View.GONE);
				btn_again_hege.setVisibility(View.GONE);
				btn_tip.setVisibility(View.GONE);
			}
			tv_user_name.setText(user_display_name);
			if (!TextUtils.isEmpty(user_avatar)) {
				Picasso.with(MyWorkProductActivity.this).load(user_avatar).into(ic_user_avatar); 
			}
			// Only the exact string "0.00" blanks the tip; "5.00" shows as " 小费:5.00元   ".
			if (tip.equals("0.00")) {
				tv_tip.setText("");
			} else {
				tv_tip.setText(" 小费:" + tip + "元" + "   ");
			}
			tv_time.setText(create_ymd);
			Log.i("TAG", "task_work_id="+task_work_id);
			tv_id.setText("编号:  " + entity_work.getTask_work_id());
			// is_read "1" and "0" pick the text and colour; any other value keeps the layout's
			// text.
			if (is_read.equals("1")) {
				tv_scan_status.setText("雇主已浏览");
				tv_scan_status.setTextColor(getResources().getColor(R.color.red));
			}else if (is_read.equals("0")) {
				tv_scan_status.setText("雇主未浏览");
				tv_scan_status.setTextColor(getResources().getColor(R.color.gray_deep));
			}
			if (status.equals("-1")) {
				iv_status.setImageResource(R.drawable.icon_108_7_x);
			}else if (status.equals("0")) {
				iv_status.setImageResource(R.drawable.icon_108_6_x);
			}else if (status.equals("1")) {
				iv_status.setImageResource(R.drawable.icon_108_1_x);
			}
			tv_content.setText(content);
			my_msg_listview.setSelector(R.color.gF9);
			// content_msg is set only on entities built from messages, so null means the work has
			// none. MessageAdapter then gets the whole inner list, one entity per message.
			String content_msg=work_list.get(0).getContent_msg();
			Log.i("TAG", "content_msg="+content_msg);
			if (content_msg!=null) {
				Log.i("TAG", "aaaaaaaa");
			   my_msg_listview.setVisibility(View.VISIBLE);
			   iv_point_to.setVisibility(View.VISIBLE);
			   MessageAdapter msgAdapter=new MessageAdapter(work_list,MyWorkProductActivity.this);
			   my_msg_listview.setAdapter(msgAdapter);
			   msgAdapter.notifyDataSetChanged();
			}
			else {
			   my_msg_listview.setVisibility(View.GONE);
			   iv_point_to.setVisibility(View.GONE);
		    }
			Log.i("TAG", "attrs_list.size()="+attrs_list.size());
			gridview.setSelector(R.color.white);
			// Hiding the grid is enough when there are no attachments, because rows are never
			// reused and so never need it shown again.
			if (attrs_list.size()!=0) {
			  GvPicAdapter adapter =new GvPicAdapter(MyWorkProductActivity.this,attrs_list,workattrsurl,task_id);
			  gridview.setAdapter(adapter);
			}else {
				gridview.setVisibility(View.GONE);
			}
			
			iv_msg.setFocusable(true);
			// Reads the row's data from the shared lists by position at click time and stores the
			// id, the text and the attachment contents in fields for the popup's buttons. A second
			// tap on an open popup closes it instead of reopening it.
			iv_msg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.i("TAG", "111111");
					task_work_id = work_lists.get(position).get(0).getTask_work_id();
					share_content = work_lists.get(position).get(0).getContent();
					attrs_list =attrs_lists.get(position);
					String status = work_lists.get(position).get(0).getStatus();
					imageStrings = new ArrayList<String>();
						for (int attrIndex = 0; attrIndex < attrs_list.size(); attrIndex++) {
							String content_attrs = attrs_list.get(attrIndex).getContent_attrs();
							imageStrings.add(content_attrs);
						}
						  if (window == null) {
						   showPopu(v,status);
						  }
						 if (window.isShowing()) {
							window.dismiss();
							 } else {
						  showPopu(v,status);
						 }
				}
			});
			
			/**
			 * 符合雇主需求
			 */
			btn_hege.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				  dialog("您确定将工作成果设为合格？", 1,work_lists.get(position).get(0).getTask_work_id());
			 }
		   });
			
			/**
			 * 不符合雇主需求
			 */
			btn_no_hege.setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v) {
				 dialog("您确定将工作成果设为不合格？",2,work_lists.get(position).get(0).getTask_work_id());
			  }
		   });
			
			/**
			 * 重新选为合格
			 */
			btn_again_hege.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {	
					 dialog("您确定将工作成果重新选为合格？",3,work_lists.get(position).get(0).getTask_work_id());
				 }
			});
			
			
			/**
			 * 小费雇主
			 */
			
			btn_tip.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes this row's work id to the shared tip dialog utility.
					Dialog.tipDialog(MyWorkProductActivity.this, "请输入小费金额", work_lists.get(position).get(0).getTask_work_id());
				}
			});

			return view;
		}
	}
	
	/**
	 * Confirmation dialog used by both the row buttons and the popup. The "negative" view performs
	 * the action (kind 1 or 3 passes, 2 rejects) and "positive" only closes it; any other kind
	 * just closes. The content is set after show(), because AlertDialog installs its own content
	 * when it is shown.
	 */
	public void dialog(String title,final int type,final String task_work_id){
		final AlertDialog dialog=new AlertDialog.Builder(this).create();
		Window window =dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		dialog.show();
		//获取当前Activity所在的窗体
		WindowManager manager=getWindowManager();
		Display display=manager.getDefaultDisplay();//获取屏幕宽、高度
		WindowManager.LayoutParams lp=window.getAttributes();
		//宽度为屏幕宽度减100
		lp.width=display.getWidth()-100;
		window.setAttributes(lp);
		window.setContentView(R.layout.exit_dialog);
		TextView tv_title=(TextView) window.findViewById(R.id.tv_title);
		tv_title.setText(title);
		window.findViewById(R.id.positive).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		window.findViewById(R.id.negative).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (type==1) {
					setWorkpass(task_work_id);
				}else if (type==2) {
					setWorkreject(task_work_id);
				}else if (type==3) {
					setWorkpass(task_work_id);
				}
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * On status 1, an order_id of 0 in data means the pass is complete and the list reloads. A
	 * non-zero id opens CheckstandActivity to pay it, and that screen's success broadcast later
	 * triggers the reload through TipReceiver. Any other status shows the server message.
	 */
	private void setWorkpass(String task_work_id) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
			jsonObj.put("id", task_work_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.taskdesk.example/task/workpass";
		client.post(url, params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.has("alldata")) {
						String realContent = response.getString("alldata");
						byte[] de = Base64.decode(realContent);
						realContent = StringUtils.DES.decrypt(de);
						JSONObject object = new JSONObject(realContent);
						Log.i("TAG", "object="+object);
						int status = object.getInt("status");
						String msg = object.getString("msg");
					    if (status == 1) {
                          int order_id=object.getJSONObject("data").getInt("order_id");
                          if (order_id==0) {
							 listdata();
						  }else {
							 Intent intent = new Intent(MyWorkProductActivity.this, CheckstandActivity.class);
						     intent.putExtra("order_id", String.valueOf(order_id));
					         intent.putExtra("title", "支付赏金");
							 startActivity(intent);
						}
						}else {
							Base.showToast(MyWorkProductActivity.this, msg, Toast.LENGTH_LONG);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Rejects one work result; status 1 reloads the list and any other status shows the server
	 * message.
	 */
	private void setWorkreject(String task_work_id) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
			jsonObj.put("id", task_work_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.taskdesk.example/task/workreject";
		client.post(url, params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.has("alldata")) {
						String realContent = response.getString("alldata");
						byte[] de = Base64.decode(realContent);
						realContent = StringUtils.DES.decrypt(de);
						JSONObject object = new JSONObject(realContent);
						Log.i("TAG", "object="+object);
						int status = object.getInt("status");
						String msg = object.getString("msg");
					    if (status == 1) {
							 listdata();
						}else {
							Base.showToast(MyWorkProductActivity.this, msg, Toast.LENGTH_LONG);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 支付小费
	 */
	public void getPaytipId(String id, String money, int type) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
			jsonObj.put("wid", id);
			jsonObj.put("money", money);
			jsonObj.put("type", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.taskdesk.example/task/paytip";
		client.post(url, params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.has("alldata")) {
						String realContent = response.getString("alldata");
						byte[] de = Base64.decode(realContent);
						realContent = StringUtils.DES.decrypt(de);
						JSONObject object = new JSONObject(realContent);
						Log.i("TAG", "object="+object);
						int status = object.getInt("status");
						String msg = object.getString("msg");
					    if (status == 1) {
							JSONObject obj=object.getJSONObject("data");
							order_id=obj.getString("order_id");
							Intent intent = new Intent(MyWorkProductActivity.this, CheckstandActivity.class);
							intent.putExtra("order_id", order_id);
							intent.putExtra("title", "支付小费");
							startActivity(intent);
						}else {
							Base.showToast(MyWorkProductActivity.this, msg, Toast.LENGTH_LONG);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	class ViewHolder {
		MyListview my_msg_listview,my_attrs_listview;
		ImageCircleView ic_user_avatar;
		TextView tv_user_name, tv_tip, tv_time,tv_scan_status, tv_id,tv_content;
		ImageView iv_status,iv_msg,iv_point_to;
		Button btn_submit;
		MyGridview gridview;
		EditText et_msg;
	}
	
	/**
	 * doInBackground only posts the work to the UI thread and returns; the request itself runs
	 * asynchronously through AsyncHttpClient, and every view and list change happens on the UI
	 * thread.
	 */
	private class loadMoreListView extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... unused) {
			runOnUiThread(new Runnable() {
				public void run() {
					// Both load modes are switched off before the request, so another pull cannot
					// start a second page while this one is pending.
					pull_show.setPullLoadEnabled(false);
					pull_show.setScrollLoadEnabled(false);
					// The page number is advanced before sending, and the current view_type is
					// sent, so paging follows the active filter.
					page = page + 1;
					JSONObject jsonObj = new JSONObject();
					try {
						jsonObj.put("uid", uid);
						jsonObj.put("token", token);
						jsonObj.put("id", task_id);
						jsonObj.put("page", page);
						jsonObj.put("page_type", 2);
						jsonObj.put("view_type", view_type);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					RequestParams params = new RequestParams();
					params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));
					AsyncHttpClient client = new AsyncHttpClient();
					String url ="http://api.taskdesk.example/task/desk.html";
					client.post(url, params, new JsonHttpResponseHandler(){
						@Override
						public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							try {
								if (response.has("alldata")) {
									String realContent = response.getString("alldata");
									byte[] de = Base64.decode(realContent);
									realContent = StringUtils.DES.decrypt(de);
									object = new JSONObject(realContent);
									int status = object.getInt("status");
									String msg = object.getString("msg");
								    if (status == 1) {
										JSONObject obj=object.getJSONObject("data");
										// Later pages come under "list" instead of "works", and
										// only works are read; orders are not appended here.
										works=obj.getJSONArray("list");
										if (works.length()>0) {
										for (int n = 0; n < works.length(); n++) {
											    JSONObject work_obj = works.getJSONObject(n);
												String task_work_id = work_obj.getString("task_work_id");
												String user_id = work_obj.getString("user_id");
												String create_ymd =work_obj.getString("create_ymd");
												String content = work_obj.getString("content");
												String status_work = work_obj.getString("status");
												String tip =work_obj.getString("tip");
												String is_read =work_obj.getString("is_read");
												String task_type =work_obj.getString("task_type");
												String user_avatar =work_obj.getString("user_avatar");
												String user_display_name =work_obj.getString("user_display_name");
												String workattrsurl =work_obj.getString("workattrsurl");
												JSONArray array=work_obj.getJSONArray("messages");
												JSONArray array_attrs=work_obj.getJSONArray("attrs");
												attrs_list = new ArrayList<WorkEntity>();
											    for (int i = 0; i < array_attrs.length(); i++) {
											      entity_attrs=new WorkEntity();
												  JSONObject attrs_obj = array_attrs.getJSONObject(i);
												  String filename = attrs_obj.getString("filename");
												  String content_attrs= attrs_obj.getString("content");
												  String content_cover = attrs_obj.getString("content_cover");
												  entity_attrs.setFilename(filename);
												  entity_attrs.setContent_attrs(content_attrs);
												  entity_attrs.setContent_cover(content_cover);
												  attrs_list.add(entity_attrs);
												   }
											    // attrs_lists is appended before work_lists for each
											    // work, which keeps the two lists index-aligned with
											    // rows already shown.
											    attrs_lists.add(attrs_list);
												work_list = new ArrayList<WorkEntity>();
												if (array.length()==0) {
												entity_work = new WorkEntity();
												entity_work.setTask_work_id(task_work_id);
												entity_work.setUser_id(user_id);
												entity_work.setCreate_ymd(create_ymd);
												entity_work.setContent(content);
												entity_work.setStatus(status_work);
												entity_work.setTip(tip);
												entity_work.setIs_read(is_read);
												entity_work.setTask_type(task_type);
												entity_work.setUser_avatar(user_avatar);
												entity_work.setUser_display_name(user_display_name);
												entity_work.setWorkattrsurl(workattrsurl);
												work_list.add(entity_work);
												} else {
												for (int k = 0; k < array.length(); k++) {
												JSONObject msg_obj=array.getJSONObject(k);
												entity_work = new WorkEntity();
												String content_msg = msg_obj.getString("content");
												String create_ymd_msg =msg_obj.getString("create_ymd");
												String user_id_msg = msg_obj.getString("user_id");
												String user_avatar_msg =msg_obj.getString("user_avatar");
												String user_display_name_msg =msg_obj.getString("user_display_name");
												entity_work.setTask_work_id(task_work_id);
												entity_work.setUser_id(user_id);
												entity_work.setCreate_ymd(create_ymd);
												entity_work.setContent(content);
												entity_work.setStatus(status_work);
												entity_work.setTip(tip);
												entity_work.setIs_read(is_read);
												entity_work.setTask_type(task_type);
												entity_work.setUser_avatar(user_avatar);
												entity_work.setUser_display_name(user_display_name);
												entity_work.setWorkattrsurl(workattrsurl);
												entity_work.setContent_msg(content_msg);
												entity_work.setCreate_ymd_msg(create_ymd_msg);
												entity_work.setUser_id_msg(user_id_msg);
												entity_work.setUser_avatar_msg(user_avatar_msg);
												entity_work.setUser_display_name_msg(user_display_name_msg);
												work_list.add(entity_work);
												}
												}
												work_lists.add(work_list);
											   }													
										if (adapter!=null) {
											adapter.notifyDataSetChanged();
										}
										// Moves the selection to the row after the last one drawn,
										// which was usually near the bottom of the old list.
										my_work_product_listview.setSelection(setposition+1);
									    my_work_product_listview.setSelected(true);
										pull_show.setPullLoadEnabled(true);
		        						pull_show.setScrollLoadEnabled(false);
									}else {
							        // An empty page ends paging by switching off both load modes.
							        pull_show.setPullLoadEnabled(false);
		        					pull_show.setScrollLoadEnabled(false);
						            }
								}
					    }
							} catch (Exception e) {
								e.printStackTrace();
							}
				}
					@Override
					public void onFinish() {
						super.onFinish();
						// Ends the pull-up indicator whether the request succeeded or failed.
						pull_show.onPullUpRefreshComplete();
					}
				});
				}
			});
			return null;
		}

	}
	
	/**
	 * 发留言
	 */
	private void msgPost(final EditText et_leave_message,String task_work_id) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
			jsonObj.put("type", 1);
			jsonObj.put("task_work_id", task_work_id);
			jsonObj.put("content", et_leave_message.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.taskdesk.example/task/msgpost.html";
		client.post(url, params, new JsonHttpResponseHandler(){
			private android.app.Dialog progressdialog;
			@Override
			public void onStart() {
				super.onStart();
				progressdialog = new CommonDialog(MyWorkProductActivity.this).build("");
				progressdialog.show();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.has("alldata")) {
						String realContent = response.getString("alldata");
						byte[] de = Base64.decode(realContent);
						realContent = StringUtils.DES.decrypt(de);
						object = new JSONObject(realContent);
						Log.i("TAG", "object="+object);
						int status = object.getInt("status");
						String msg = object.getString("msg");
					    if (status == 1) {
						    et_leave_message.setText("");
						    listdata();
						}else {
							Base.showToast(MyWorkProductActivity.this, msg, Toast.LENGTH_LONG);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFinish() {
				super.onFinish();
				progressdialog.dismiss();
			}
		});
	}
	
	private int mCurrentTouchedIndex = -1;
	private String mCurrentTouchedString = "";
	/**
	 * Positions the shared popup next to the tapped icon and shows only the actions allowed by
	 * type and status. The offsets depend on the size measured in onCreate and on the width of the
	 * buttons hidden here.
	 */
	private void showPopu(View moreBtnView,String status) {
	  window.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
	  window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	  window.setFocusable(true);
	  window.setOutsideTouchable(true);
	  // A background drawable is set so that outside touches and the back key dismiss the popup.
	  window.setBackgroundDrawable(new BitmapDrawable());
	  int[] location = new int[2];
	  moreBtnView.getLocationOnScreen(location);
	  int heightMoreBtnView =moreBtnView.getHeight();
	  Log.i("TAG", "heightMoreBtnView="+heightMoreBtnView);
	  Log.i("TAG", "location[0]="+location[0]+",location[1]="+location[1]);
	  // Buttons are looked up again and bound to the shared click listener on every open; they
	  // replace the button fields.
	  btn_transmit =(Button) view.findViewById(R.id.btn_transmit);
	  btn_comment=(Button) view.findViewById(R.id.btn_comment);
	  btn_hege=(Button) view.findViewById(R.id.btn_hege);
	  btn_no_hege=(Button) view.findViewById(R.id.btn_no_hege);
	  btn_tip=(Button) view.findViewById(R.id.btn_tip);
	  btn_transmit.setOnClickListener(click);
	  btn_comment.setOnClickListener(click);
	  btn_hege.setOnClickListener(click);
	  btn_no_hege.setOnClickListener(click);
	  btn_tip.setOnClickListener(click);
	  Log.i("TAG", "type="+type);
	  Log.i("TAG", "status="+status);
	  // The widths are measured before visibilities change, so hidden buttons still report their
	  // natural width for gonewidth.
	  btn_hege.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
	  btn_no_hege.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
	  btn_tip.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
	  int hege_width=btn_hege.getMeasuredWidth();
	  int no_hege_width=btn_no_hege.getMeasuredWidth();
	  int tip_width=btn_tip.getMeasuredWidth();
	  if (type==1) {
		btn_hege.setVisibility(View.VISIBLE);
		btn_no_hege.setVisibility(View.VISIBLE);
		btn_tip.setVisibility(View.VISIBLE);
		// Status "-1" hides the fail button, "0" hides none, and "1" hides pass and fail. For a
		// status outside these three, gonewidth keeps the value from the previous opening.
		if (status.equals("-1")) {
			btn_hege.setVisibility(View.VISIBLE);
			btn_no_hege.setVisibility(View.GONE);
			btn_tip.setVisibility(View.VISIBLE);
			gonewidth=no_hege_width;
			
		} else if (status.equals("0")) {
			btn_hege.setVisibility(View.VISIBLE);
			btn_no_hege.setVisibility(View.VISIBLE);
			btn_tip.setVisibility(View.VISIBLE);
			gonewidth=0;
		} else if (status.equals("1")){
			btn_hege.setVisibility(View.GONE);
			btn_no_hege.setVisibility(View.GONE);
			btn_tip.setVisibility(View.VISIBLE);
			gonewidth=hege_width+no_hege_width;
		}
	  } else {
		 btn_hege.setVisibility(View.GONE);
		 btn_no_hege.setVisibility(View.GONE);
		 btn_tip.setVisibility(View.GONE);
		 gonewidth=hege_width+no_hege_width+tip_width;
	}
	  // showAsDropDown anchors at the icon's bottom-left corner. With a popup 600 wide and 300
	  // hidden, x is -300, so the visible part ends at the icon's left edge. With a popup 100 tall
	  // and an icon 60 tall, y is -80, which centres the popup vertically on the icon.
	  window.showAsDropDown(moreBtnView,-(mShowMorePopupWindowWidth -gonewidth), -(mShowMorePopupWindowHeight +heightMoreBtnView)/2);
}  
	
	/**
	 * Comment dialog: the title feature is removed before show(), since it must be requested
	 * before the window gets content. "negative" sends the text through msgPost for the last
	 * tapped work and "positive" only cancels.
	 */
	private void commentDialog(){
			final android.app.Dialog dialog=new android.app.Dialog(this);
			Window window =dialog.getWindow();
			window.setGravity(Gravity.CENTER);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);   
			dialog.show();
			//获取当前Activity所在的窗体
			WindowManager manager=getWindowManager();
			Display display=manager.getDefaultDisplay();//获取屏幕宽、高度
			WindowManager.LayoutParams lp=window.getAttributes();
			//宽度为屏幕宽度减100
			lp.width=display.getWidth()-100;
			window.setAttributes(lp);
			window.setContentView(R.layout.comment_dialog);
			final EditText et_msg=(EditText) window.findViewById(R.id.et_comment);
			final TextView negative=(TextView) window.findViewById(R.id.negative);
			final TextView positive=(TextView) window.findViewById(R.id.positive);
			et_msg.setFocusable(true);
			et_msg.setFocusableInTouchMode(true);
			et_msg.requestFocus();
			negative.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					msgPost(et_msg,task_work_id);
					dialog.dismiss();
				}
			});
			positive.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			
		}
	/**
	 * Shared listener for the filter buttons and the popup actions. The filters set view_type (1
	 * for pending, 2 for all) and reload. The popup actions use task_work_id from the last tapped
	 * row and close the popup after starting their dialog.
	 */
	View.OnClickListener click=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
			case R.id.tv_check_pending:
				tv_check_pending.setChecked(true);
				tv_all.setChecked(false);
				view_type=1;
				listdata();
				break;
				
			case R.id.tv_all:
				tv_check_pending.setChecked(false);
				tv_all.setChecked(true);
				view_type=2;
				listdata();
				break;
				
			case R.id.btn_hege:
				dialog("您确定将工作成果设为合格？",1,task_work_id);
			    window.dismiss();
				break;
			case R.id.btn_no_hege:
				dialog("您确定将工作成果设为不合格？",2,task_work_id);
			    window.dismiss();
				break;
			case R.id.btn_tip:
				Dialog.tipDialog(MyWorkProductActivity.this, "请输入小费金额", task_work_id);
				window.dismiss();
				break;
			case R.id.btn_comment:
				commentDialog();
				window.dismiss();
				break;
			case R.id.btn_transmit:
				// imageUris is reset on every forward. With attachments, Task downloads them first
				// and then calls shareImages; without them, text is shared at once.
				imageUris = new ArrayList<Uri>();
				if (imageStrings.size() > 0) {
					dialog_transmit = new CommonDialog(activity).build("");
					dialog_transmit.show();
					Task task = new Task();
					task.execute();
				} else {
					shareImages();
				}
				 window.dismiss();
				break;
			}
		}
	};
	
	/**
	 * 第三方分享至微信
	 */
	public void shareImages() {
		Intent shareIntent = new Intent();
		ComponentName mComponentName = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
		shareIntent.setComponent(mComponentName);
		shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Log.i("TAG", "imageUris=" + imageUris);
		// With images, the text is copied to the clipboard and also passed in a custom
		// "Kdescription" extra next to the image stream, since the multi-image send carries no
		// EXTRA_TEXT here. Without images, it falls back to a plain-text send.
		if (imageUris.size() > 0) {// 有图片
			// sdk已废弃
			ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);  
			cm.setText(share_content);  
			Toast.makeText(this, "文字内容已复制到剪贴板", Toast.LENGTH_LONG).show();
		    shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
		    shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
		    shareIntent.setType("image/*");
		    shareIntent.putExtra("Kdescription", share_content);
		} else {// 分享文字
			Log.i("TAG", "分享文字");
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_TEXT, share_content);
		}
		startActivity(Intent.createChooser(shareIntent, "分享图片"));
	}
	
	/**
	 * Downloads each attachment in the background and saves it as "time" plus its index; the names
	 * depend only on the index, so each forward overwrites the files from the previous one.
	 */
	class Task extends AsyncTask<String, Integer, Void> {
		@Override
		protected Void doInBackground(String... params) {
			Log.i("TAG", "imageStrings.size()=" + imageStrings.size());
			for (int imageIndex = 0; imageIndex < imageStrings.size(); imageIndex++) {
				bitmap = BitmapUtil.GetImageInputStream(imageStrings.get(imageIndex));
				BitmapUtil.SavaImage(bitmap, "time" + imageIndex);
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			for (int i = 0; i < imageStrings.size(); i++) {
				// This path must match where BitmapUtil.SavaImage writes, because the URI is built
				// from the name alone without checking that the file exists; three images give
				// time0.png to time2.png.
				String url = Environment.getExternalStorageDirectory().getAbsolutePath() + "/misarex/" + "time" + i + ".png";
				Log.i("TAG", "url=" + url);
				File file = new File(url);
				imageUris.add(Uri.fromFile(file));
			}
				// Shares only after every URI has been added, then closes the progress dialog
				// opened by the forward action.
				shareImages();
				dialog_transmit.dismiss();
		}
	}
	/**
	 * Each action uses its own extra key: "success" for payment and recommendation,
	 * "submit_success" for submission, and "type" for billing. Only a value of 1 reloads the list,
	 * and a missing extra reads as -1 and is ignored.
	 */
	class TipReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("misarex.touchwaves.com.CheckstandActivity")) {
				int success=intent.getIntExtra("success", -1);
				if (success==1) {
				    listdata();
				}
			}
			if (intent.getAction().equals("misarex.touchwaves.com.SubmitWorkAchievementActivity")) {
				int success=intent.getIntExtra("submit_success", -1);
				if (success==1) {
				    listdata();
				}
			}
			if (intent.getAction().equals("misarex.touchwaves.com.BillingSuccessActivity")) {
				int success=intent.getIntExtra("type", -1);
				if (success==1) {
				    listdata();
				}
			}
			if (intent.getAction().equals("misarex.touchwaves.com.RecommendClientActivity")) {
				int success=intent.getIntExtra("success", -1);
				if (success==1) {
				    listdata();
				}
			}
			
		}		
	}
}
