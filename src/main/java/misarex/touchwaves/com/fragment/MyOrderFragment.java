/*
 * Shows the user's orders for one of five status tabs inside a pull-to-refresh scroll view, and
 * lets each row open its detail, cancel, or delete. Every request puts uid, token, status and page
 * into a JSON object, DES-encrypts it with StringUtils.DES, Base64-encodes it into an alldata form
 * field, and decodes the reply's alldata field the reverse way. listdata() resets to page 1,
 * rebuilds list_order and a new adapter, and decides whether pull-up loading is allowed.
 * loadMoreListView then increments page and appends to that same list, so it depends on listdata()
 * having created list_order and adapter first. The status and page fields are shared by the tab
 * clicks, both loaders and the row buttons.
 */
package misarex.touchwaves.com.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.TouchwavesDev.tianyuan.Encryption.Base64;
import com.TouchwavesDev.tianyuan.Encryption.StringUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import misarex.touchwaves.com.CancleOrderActivity;
import misarex.touchwaves.com.MainActivity;
import misarex.touchwaves.com.OrderDetailActivity;
import misarex.touchwaves.com.R;
import misarex.touchwaves.com.base.Base;
import misarex.touchwaves.com.entity.MyOrderEntity;
import misarex.touchwaves.com.ui.MyListview;
import misarex.touchwaves.com.ui.PullToRefreshBase;
import misarex.touchwaves.com.ui.PullToRefreshScrollView;
import misarex.touchwaves.com.utils.CommonDialog;

/**
 * 我的订单
 */
public class MyOrderFragment extends Fragment {

	private PullToRefreshScrollView pull_list;
	private RadioButton rb_0;
	private RadioButton rb_1;
	private RadioButton rb_2;
	private RadioButton rb_3;
	private RadioButton rb_4;
	
	private MyListview myListView;
	private String uid;
	private String token;
	/**
	 * Holds the most recent decrypted reply; both the first-page and pull-up handlers overwrite
	 * it.
	 */
	private JSONObject object;
	/**
	 * Progress dialog for the latest first-page request; each listdata() call creates a new one in
	 * onStart.
	 */
	private Dialog dialog;
	private MyOrderEntity entity_order;
	/**
	 * Backs MyOrderAdapter. A first-page load replaces it with a new list, while pull-up loading
	 * appends to it in place.
	 */
	private ArrayList<MyOrderEntity> list_order;
	private MyOrderAdapter adapter;
	private TextView tv_no_data;
	/**
	 * Page number sent with the next request. listdata() resets it to 1 and each pull-up
	 * increments it before building its request.
	 */
	private int page=1;
	private LinearLayout layout;
	/**
	 * Tab filter sent as "status", set to 1-5 by rb_0..rb_4. The adapter also reads it: when it is
	 * 5, each row's button turns into a delete button.
	 */
	private int status=1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view= inflater.inflate(R.layout.my_order_fragment, null);
		pull_list = (PullToRefreshScrollView) view.findViewById(R.id.my_order_scrollview);
		// The order_scroll layout becomes the content inside the refreshable ScrollView, and
		// pull_list adds the pull gestures around it.
		layout=(LinearLayout) LayoutInflater.from(getActivity()).inflate(
				R.layout.order_scroll, null);
		pull_list.getRefreshableView().addView(layout); 
		pull_list.setFocusable(true);
		pull_list.setFocusableInTouchMode(true);
		pull_list.requestFocus();
		pull_list.setVerticalScrollBarEnabled(false);
		
		rb_0 = (RadioButton) view.findViewById(R.id.rb_0);
		rb_1 = (RadioButton) view.findViewById(R.id.rb_1);
		rb_2 = (RadioButton) view.findViewById(R.id.rb_2);
		rb_3 = (RadioButton) view.findViewById(R.id.rb_3);
		rb_4 = (RadioButton) view.findViewById(R.id.rb_4);
		myListView = (MyListview) view.findViewById(R.id.my_order_listview);
		tv_no_data = (TextView) view.findViewById(R.id.tv_no_data);
		myListView.setVerticalScrollBarEnabled(false);
		myListView.setFastScrollEnabled(false);
		myListView.setSelector(R.color.white);
		// Rows are separated by a 30-pixel gap drawn in the gray_french colour.
		myListView.setDivider(getResources().getDrawable(R.color.gray_french));
		myListView.setDividerHeight(30);
		// Credentials are copied once when the view is created; listdata() and the pull-up loader
		// use these copies, while deleteOrder() reads MainActivity's fields at call time.
		uid = MainActivity.uid; 
		token = MainActivity.token;
		
		addListener();
		
		return view;
	}


	@Override
	public void onResume() {
		super.onResume();
		// Reloads page 1 every time the fragment resumes, so returning from the detail or cancel
		// screens shows the current server state for the selected tab.
		listdata();
	}


	private void addListener() {
		rb_0.setOnClickListener(click);
		rb_1.setOnClickListener(click);
		rb_2.setOnClickListener(click);
		rb_3.setOnClickListener(click);
		rb_4.setOnClickListener(click);
		
		
		pull_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// 禁用上拉加载,下拉刷新前可以选择不用禁用上拉
				pull_list.setPullLoadEnabled(false);
				pull_list.setScrollLoadEnabled(false);
				
				// 定义网络请求
				listdata();
				setLastUpdateTime();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// 异步定义网络请求
				new loadMoreListView().execute();
				setLastUpdateTime();
				
			}
		});
		
		
		
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The position indexes list_order directly, so it matches the rows the current
				// adapter shows.
				MyOrderEntity entity = list_order.get(position);
				String order_id = entity.getOrder_id();
				
				Intent intent = new Intent(getActivity(),OrderDetailActivity.class);
				intent.putExtra("order_id", order_id);
				startActivity(intent);
			}
		});
	}
	
	
	/**
	 * 更新上拉下拉
	 */
	private void setLastUpdateTime() {
		// The label shows when the last pull gesture was started, not when its response arrived.
		String text = formatDateTime(System.currentTimeMillis());
		pull_list.setLastUpdatedLabel(text);
	}

	/**
	 * A time of 0 yields an empty label. Any other value is formatted as month-day hour:minute in
	 * the device's default time zone.
	 */
	private String formatDateTime(long time) {
		if (0 == time) {
			return "";
		}
		return new SimpleDateFormat("MM-dd HH:mm").format(new Date(time));
	}
	
	
	/**
	 * Maps rb_0..rb_4 to status 1..5. Each click starts a fresh page-1 load for the new filter,
	 * which also resets page.
	 */
	View.OnClickListener click = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rb_0:
				status=1;
				listdata();
				break;
			case R.id.rb_1:
				status=2;
				listdata();
				break;
			case R.id.rb_2:
				status=3;
				listdata();
				break;
			case R.id.rb_3:
				status=4;
				listdata();
				break;
			case R.id.rb_4:
				status=5;
				listdata();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 显示订单列表
	 */
	private void listdata() {
		JSONObject jsonObj = new JSONObject();
		// Loading more is switched off while page is reset, so a pull-up cannot ask for page 2 of
		// the old list during the reload.
		pull_list.setPullLoadEnabled(false);
		pull_list.setScrollLoadEnabled(false);
		page=1;
		try {
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
			jsonObj.put("status", status);
			jsonObj.put("page", page);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj
				.toString().getBytes())));

		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.shop.example/account/order.html";

		client.post(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();

				// This dialog is dismissed in onFinish, which the handler runs after either
				// success or failure.
				dialog = new CommonDialog(getActivity()).build("");
				dialog.show();

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);

				try {
					// A reply without an alldata field changes nothing; the previous list stays on
					// screen.
					if (response.has("alldata")) {
						String realContent = response.getString("alldata");
						byte[] de = Base64.decode(realContent);

						realContent = StringUtils.DES.decrypt(de);
						object = new JSONObject(realContent);

						// This local status is the server's result code and shadows the tab-filter
						// field of the same name.
						int status = object.getInt("status");
						String msg = object.getString("msg");
						if (status == 1) {
							JSONObject json = object.getJSONObject("data");
							JSONArray array = json.getJSONArray("orders");
							// A brand-new list is built, so a new adapter is attached below
							// instead of notifying the old one.
							list_order = new ArrayList<MyOrderEntity>();
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								entity_order = new MyOrderEntity();
								String order_id = obj
										.getString("order_id");

								String pay_type = obj.getString("pay_type");
								String status_orders = obj.getString("status");
								String create_ymd = obj
										.getString("create_ymd");
								String title = obj.getString("title");
								String total_amount_rmb = obj
										.getString("total_amount_rmb");
								String percentage_amount = obj
										.getString("percentage_amount");
								String status_name = obj
										.getString("status_name");
								
								entity_order.setOrder_id(order_id);
								entity_order.setPay_type(pay_type);
								entity_order.setStatus(status_orders);
								entity_order.setCreate_ymd(create_ymd);
								entity_order.setTitle(title);
								entity_order.setTotal_amount_rmb(total_amount_rmb);
								entity_order.setPercentage_amount(percentage_amount);
								entity_order.setStatus_name(status_name);
								list_order.add(entity_order);
							}
							
							// A first page with more than 9 orders enables pull-up loading. For
							// example, 10 orders enables it, while 9 leaves it off and treats the
							// page as the last.
							if(array.length()>9){
								pull_list.setPullLoadEnabled(true);
								pull_list.setScrollLoadEnabled(false);
							}else{
								pull_list.setPullLoadEnabled(false);
								pull_list.setScrollLoadEnabled(false);
							}
							
							if (list_order.size()>0) {
								myListView.setVisibility(View.VISIBLE);
								tv_no_data.setVisibility(View.GONE);
								
								adapter = new MyOrderAdapter();
								myListView.setAdapter(adapter);
							}else {
								myListView.setVisibility(View.GONE);
								tv_no_data.setVisibility(View.VISIBLE);
							}
						}else if(status==-1){
							myListView.setVisibility(View.GONE);
							tv_no_data.setVisibility(View.VISIBLE);
							// Result code -1 empties the existing list and shows the no-data text
							// instead.
							list_order.clear();
							adapter.notifyDataSetChanged();
						}else {
							
							// Any other result code hides the list and shows the server's msg as a
							// toast.
							myListView.setVisibility(View.GONE);
							tv_no_data.setVisibility(View.VISIBLE);
							
							Base.showToast(getActivity(),msg,
									Toast.LENGTH_LONG);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();

				dialog.dismiss();
				// Both indicators are reset because the load may have been started by a tab click,
				// a resume, or either pull gesture.
				pull_list.onPullDownRefreshComplete();
				pull_list.onPullUpRefreshComplete();
			}
		});
	}

	
	
	/**
	 * Binds list_order rows. getCount() reads the list live, so entries appended by pull-up
	 * loading appear after notifyDataSetChanged().
	 */
	class MyOrderAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return list_order.size();
		}

		@Override
		public Object getItem(int position) {
			return list_order.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the ViewHolder stored in the tag, so findViewById runs only for
			// newly inflated rows.
			if(view==null){
				holder=new ViewHolder();
				view=View.inflate(getActivity(), R.layout.fragment_my_order_item,null);
				
				holder.iv_pay_type=(ImageView) view.findViewById(R.id.iv_pay_type);
				holder.tv_time=(TextView) view.findViewById(R.id.tv_time);
				holder.tv_title=(TextView) view.findViewById(R.id.tv_title);
				holder.tv_status=(TextView) view.findViewById(R.id.tv_status);
				holder.tv_total_amount_rmb=(TextView) view.findViewById(R.id.tv_total_amount_rmb);
				holder.tv_percentage_amount=(TextView) view.findViewById(R.id.tv_percentage_amount);
				holder.btn_cancle_order=(Button) view.findViewById(R.id.btn_cancle_order);
				view.setTag(holder);
			}
			holder=(ViewHolder) view.getTag();
			MyOrderEntity entity = list_order.get(position);
			String pay_type = entity.getPay_type();
			String order_status = entity.getStatus();
			String create_ymd = entity.getCreate_ymd();
			String title = entity.getTitle();
			String status_name = entity.getStatus_name();
			String total_amount_rmb = entity.getTotal_amount_rmb();
			String percentage_amount = entity.getPercentage_amount();
			
			
			holder.tv_time.setText(create_ymd);
			holder.tv_title.setText(title);
			// Two literal status labels get red and green text; the label itself is always shown
			// as sent by the server.
			if (status_name.equals("已关闭")) {
				holder.tv_status.setTextColor(getResources().getColor(R.color.red));
			}else if(status_name.equals("交易成功")) {
				holder.tv_status.setTextColor(getResources().getColor(R.color.green2));
			}
			holder.tv_status.setText(status_name);
			holder.tv_total_amount_rmb.setText("￥"+total_amount_rmb);
			holder.tv_percentage_amount.setText(percentage_amount);
			
			// For pay_type "1", the cancel button is hidden when the order status is "-1" or "3"
			// and shown otherwise. Other pay types show it for "0" and hide it for "1", "2", "3"
			// and "-1".
			if (pay_type.equals("1")) {
				holder.iv_pay_type.setBackgroundResource(R.drawable.icon_28_17);
				if (order_status.equals("-1")) {
					holder.btn_cancle_order.setVisibility(View.GONE);
				}else if (order_status.equals("3")) {
					holder.btn_cancle_order.setVisibility(View.GONE);
				}else {
					holder.btn_cancle_order.setVisibility(View.VISIBLE);
				}
				
			}else {
				holder.iv_pay_type.setBackgroundResource(R.drawable.icon_28_29);
				if (order_status.equals("0")) {
					holder.btn_cancle_order.setVisibility(View.VISIBLE);
				}else if(order_status.equals("1")){
					holder.btn_cancle_order.setVisibility(View.GONE);
				}else if (order_status.equals("2")) {
					holder.btn_cancle_order.setVisibility(View.GONE);
				}else if (order_status.equals("3")) {
					holder.btn_cancle_order.setVisibility(View.GONE);
				}else if (order_status.equals("-1")) {
					holder.btn_cancle_order.setVisibility(View.GONE);
				}
			}
			// This check runs after the pay_type rules and overrides them: on tab 5 the button is
			// always visible and labelled for deletion.
			if (status==5) {
				holder.btn_cancle_order.setText("删除订单");
				holder.btn_cancle_order.setVisibility(View.VISIBLE);
			}else {
				holder.btn_cancle_order.setText("取消订单");
			}
			
			
			// A new listener is attached on every bind. It captures the final position and reads
			// list_order when clicked. On tab 5 it asks for confirmation before deleting;
			// otherwise it opens CancleOrderActivity with the order_id.
			holder.btn_cancle_order.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MyOrderEntity entity = list_order.get(position);
					String order_id = entity.getOrder_id();
					if (status==5) {
						confirm(order_id);
					}else {
						Intent intent = new Intent(getActivity(),
								CancleOrderActivity.class);
						intent.putExtra("order_id", order_id);
						getActivity().startActivity(intent);
					}
					
				}
			});

			// The whole row opens OrderDetailActivity with its order_id, the same target as the
			// list's item click listener.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.i("TAG", "order_id="+list_order.get(position)
							.getOrder_id());
					MyOrderEntity entity = list_order.get(position);
					String order_id = entity.getOrder_id();
					
					Intent intent = new Intent(getActivity(),
							OrderDetailActivity.class);
					intent.putExtra("order_id", order_id);
					startActivity(intent);
				}
			});
			return view;
		}
		
		
		class ViewHolder{
			ImageView iv_pay_type;
			TextView tv_time;
			TextView tv_title;
			TextView tv_status;
			TextView tv_total_amount_rmb;
			TextView tv_percentage_amount;
			Button btn_cancle_order;
		}
		
	}
	
	
	/**
	 * Shows a custom yes/no dialog. tv_y deletes the order and then closes the dialog; tv_n only
	 * closes it.
	 */
	private void confirm(final String order_id) {
		final Dialog choice_dialog = new AlertDialog.Builder(getActivity()).create();
		
		final Window window = choice_dialog.getWindow();
		// The window's size and content are changed only after show(), because an AlertDialog sets
		// up its own content when it is first shown and would replace a layout set earlier.
		choice_dialog.show();
		WindowManager manager = getActivity().getWindowManager();
        Display display = manager.getDefaultDisplay();  //为获取屏幕宽、高
        WindowManager.LayoutParams lp = window.getAttributes();

        // The dialog is 300 pixels narrower than the screen; for example, a 1080-pixel-wide
        // display gives a 780-pixel dialog.
        lp.width= display.getWidth()-300;
        window.setAttributes(lp);
		window.setContentView(R.layout.bound_num_dialog);
		window.findViewById(R.id.tv_n).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						choice_dialog.dismiss();
					}
				});
		window.findViewById(R.id.tv_y).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						deleteOrder(order_id);
						choice_dialog.dismiss();
					}
				});
	}

	/**
	 * Sends uid, token and the order id as "id", encrypted and encoded the same way as the list
	 * request.
	 */
	private void deleteOrder(String order_id) {
		JSONObject jsonObj = new JSONObject();
		Log.i("TAG", "order_id="+order_id);
		try {
			jsonObj.put("uid", MainActivity.uid);
			jsonObj.put("token",MainActivity.token);
			jsonObj.put("id", order_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		RequestParams params = new RequestParams();
		params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj
				.toString().getBytes())));

		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.shop.example/order/del.html";

		client.post(url, params, new JsonHttpResponseHandler() {
			// The dialog is stored in the handler instance so that onFinish dismisses exactly the
			// one this request showed.
			Dialog delete_dialog;
			@Override
			public void onStart() {
				super.onStart();

				delete_dialog = new CommonDialog(getActivity()).build("正在删除");
				delete_dialog.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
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
						// A successful delete reloads page 1 for the current tab. The server's msg
						// is toasted whether or not the delete succeeded.
						if (status == 1) {
							
							listdata();
						}
						Base.showToast(getActivity(),
								msg, Toast.LENGTH_LONG);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();

				delete_dialog.dismiss();
			}
		});
	}
	
	
	/**
	 * Appends the next page for the current tab. doInBackground only posts the work to the UI
	 * thread, and the HTTP client delivers its callbacks asynchronously.
	 */
	private class loadMoreListView extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {

					pull_list.setPullLoadEnabled(false);
					pull_list.setScrollLoadEnabled(false);
					
					// Incremented before the request, so the first pull-up after listdata() asks
					// for page 2, the next for page 3, and so on.
					page++;
					
					JSONObject jsonObj = new JSONObject();
					try {
						jsonObj.put("uid", uid);
						jsonObj.put("token", token);
						jsonObj.put("status",status);
						jsonObj.put("page", page);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					RequestParams params = new RequestParams();
					params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj
							.toString().getBytes())));

					AsyncHttpClient client = new AsyncHttpClient();
					String url = "http://api.shop.example/account/order.html";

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
								if (response.has("alldata")) {
									String realContent = response.getString("alldata");
									byte[] de = Base64.decode(realContent);

									realContent = StringUtils.DES.decrypt(de);
									object = new JSONObject(realContent);

									int status = object.getInt("status");
									String msg = object.getString("msg");
									if (status == 1) {
										JSONObject json = object.getJSONObject("data");
										JSONArray array = json.getJSONArray("orders");
										// An empty page leaves pull-up loading off, which marks
										// the end of the list. A non-empty page is appended and
										// pull-up is re-enabled for the next page.
										if (array.length() > 0) {
											for (int i = 0; i < array.length(); i++) {
												JSONObject obj = array.getJSONObject(i);
												entity_order = new MyOrderEntity();
												String order_id = obj
														.getString("order_id");

												String pay_type = obj.getString("pay_type");
												String status_orders = obj.getString("status");
												String create_ymd = obj
														.getString("create_ymd");
												String title = obj.getString("title");
												String total_amount_rmb = obj
														.getString("total_amount_rmb");
												String percentage_amount = obj
														.getString("percentage_amount");
												String status_name = obj
														.getString("status_name");
												
												entity_order.setOrder_id(order_id);
												entity_order.setPay_type(pay_type);
												entity_order.setStatus(status_orders);
												entity_order.setCreate_ymd(create_ymd);
												entity_order.setTitle(title);
												entity_order.setTotal_amount_rmb(total_amount_rmb);
												entity_order.setPercentage_amount(percentage_amount);
												entity_order.setStatus_name(status_name);
												list_order.add(entity_order);
											}
											
											// The list was extended in place, so notifying the
											// existing adapter is enough to show the new rows.
											adapter.notifyDataSetChanged();
											
											pull_list.setPullLoadEnabled(true);
											pull_list.setScrollLoadEnabled(false);
											
										}else {
											pull_list.setPullLoadEnabled(false);
											pull_list.setScrollLoadEnabled(false);
										}
										
									}else {							
										// Result codes other than 1 only show the server's msg;
										// the rows already loaded stay unchanged.
										Base.showToast(getActivity(),msg,
												Toast.LENGTH_LONG);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFinish() {
							super.onFinish();
							
							// No progress dialog is used for pull-up loading, so finishing only
							// resets the pull indicators.
							pull_list.onPullDownRefreshComplete();
							pull_list.onPullUpRefreshComplete();
						}
					});
					
				}
			});
			return null;
		}
		
		
	}
	
}
