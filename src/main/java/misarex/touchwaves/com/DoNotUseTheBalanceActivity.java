/*
 * Shows the user's paged list of consume records from the server, with pull-down to reload and
 * scroll-to-bottom to append. listdata builds a JSON request with uid, token, page and type 5,
 * DES-encrypts it and Base64-encodes it into one "alldata" field, then decodes the reply the same
 * way. The first page replaces list_consumes and installs a new MyTaskAdapter. loadMoreListView
 * increments page and appends to that same list. Scroll loading is switched on only after a
 * successful response, so a load-more never runs before the first page has created adapter.
 */
package misarex.touchwaves.com;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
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

import misarex.touchwaves.com.base.Base;
import misarex.touchwaves.com.entity.IncomeEntity;
import misarex.touchwaves.com.ui.PullToRefreshBase;
import misarex.touchwaves.com.ui.PullToRefreshListView;
import misarex.touchwaves.com.utils.CommonDialog;

/**
 * 不可以使用余额
 */
public class DoNotUseTheBalanceActivity extends BaseActivity {
	/**
	 * Copied from MainActivity's static fields once in onCreate and sent with every request.
	 */
	private String uid,token;
	private Dialog progressDialog;

	private PullToRefreshListView pull_list;
	private ListView myListview;
	private MyTaskAdapter adapter;
	private ImageView iv_back;
	/**
	 * One-based page number. A pull-down resets it to 1, and each load-more raises it before its
	 * request is sent.
	 */
	private int page = 1;
	/**
	 * Replaced by a first-page response and appended to by load-more. MyTaskAdapter reads it
	 * directly, so it must be non-null before an adapter is set.
	 */
	private ArrayList<IncomeEntity> list_consumes;
	private IncomeEntity entity;
	private DoNotUseTheBalanceActivity activity;
	private JSONObject object;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_do_not_use_the_balance);
		// Adds this activity to the listActivity collection inherited from BaseActivity.
		listActivity.add(this);
		pull_list = (PullToRefreshListView) findViewById(R.id.pull_list);
		myListview = pull_list.getRefreshableView();

		myListview.setSelector(R.color.white);
		myListview.setVerticalScrollBarEnabled(false);
		myListview.setFastScrollEnabled(false);
		myListview.setDivider(getResources().getDrawable(R.color.gray));
		myListview.setDividerHeight(1);

		iv_back = (ImageView) findViewById(R.id.iv_back);

		uid = MainActivity.uid;
		token = MainActivity.token;
		activity = this;
		listdata();
		addListener();
	}

	/**
	 * 获取数据
	 */
	private void listdata() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
			jsonObj.put("page", page);
			jsonObj.put("type", 5);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		RequestParams params = new RequestParams();
		// Encoding chain: JSON text, then bytes in the default charset, then DES, then Base64,
		// sent as the single form field "alldata". Replies use the reverse chain.
		params.put("alldata",
				Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));

		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.shop.example/account/consume.html";
		client.post(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				// Blocking progress dialog shown for the first-page request. onFinish dismisses it
				// whether the request succeeds or fails.
				progressDialog = new CommonDialog(activity).build("");
				progressDialog.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// A reply without "alldata" is ignored. Any decoding or parsing exception is
					// caught and printed, leaving the current list and adapter as they were.
					if (response.has("alldata")) {
						String realContent = response.getString("alldata");
						byte[] de = Base64.decode(realContent);
						// 解码
						realContent = StringUtils.DES.decrypt(de);
						object = new JSONObject(realContent);
						Log.i("TAG", "object=" + object);

						int status = object.getInt("status");
						String msg = object.getString("msg");
						// Status 1 marks success. Any other status only toasts the server's msg.
						if (status == 1) {
							JSONObject jsonObject = object
									.getJSONObject("data");
							JSONArray array = jsonObject
									.getJSONArray("consumes");
							// A fresh list, so a pull-down refresh drops every page appended
							// earlier.
							list_consumes = new ArrayList<IncomeEntity>();
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								entity = new IncomeEntity();
								String title = obj.getString("title");
								String consume_type = obj
										.getString("consume_type");
								String flow_type = obj.getString("flow_type");
								String in_amount = obj.getString("in_amount");
								String ex_amount = obj.getString("ex_amount");
								String create_time = obj
										.getString("create_time");

								entity.setTitle(title);
								entity.setConsume_type(consume_type);
								entity.setFlow_type(flow_type);
								entity.setIn_amount(in_amount);
								entity.setEx_amount(ex_amount);
								entity.setCreate_time(create_time);
								list_consumes.add(entity);
							}

							// A full page is taken as a sign that more may follow. For example, 10
							// records enable scroll loading while 9 disable it. Pull-up loading
							// stays off in both cases.
							if (array.length() > 9) {
								pull_list.setPullLoadEnabled(false);
								pull_list.setScrollLoadEnabled(true);
							} else {
								pull_list.setPullLoadEnabled(false);
								pull_list.setScrollLoadEnabled(false);
							}

							// A new adapter is attached on every first-page load instead of
							// notifying the old one.
							adapter = new MyTaskAdapter();
							myListview.setAdapter(adapter);
						} else {
							Base.showToast(activity, msg, Toast.LENGTH_LONG);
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
				// Ends the pull-down indicator even when the request failed.
				pull_list.onPullDownRefreshComplete();
			}
		});

	}

	private void addListener() {
		pull_list
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Loading more is turned off while page 1 reloads, so a load-more cannot
						// advance page or append during the refresh. The success handler turns it
						// back on.
						pull_list.setPullLoadEnabled(false);
						pull_list.setScrollLoadEnabled(false);

						// 刷新时从第一页重新加载
						page = 1;
						listdata();
						setLastUpdateTime();

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Runs the append request for the next page.
						new loadMoreListView().execute();

						setLastUpdateTime();
					}
				});

		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				activity.finish();
			}
		});
	}

	/**
	 * 设置上次刷新时间
	 */
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		pull_list.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// Guards a zero timestamp by returning an empty label. Otherwise the output looks like
		// "03-07 14:05", with no year or seconds.
		if (0 == time) {
			return "";
		}

		return new SimpleDateFormat("MM-dd HH:mm").format(new Date(time));
	}

	/**
	 * 适配器
	 */
	class MyTaskAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list_consumes.size();
		}

		@Override
		public Object getItem(int position) {
			return list_consumes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call; convertView is not reused.
			View view = View.inflate(activity, R.layout.payment_detail_items, null);

			TextView tv_type = (TextView) view.findViewById(R.id.tv_type);
			TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
			TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
			TextView tv_amount = (TextView) view.findViewById(R.id.tv_amount);
			TextView tv_detail_type = (TextView) view.findViewById(R.id.tv_detail_type);
			TextView tv_all_money = (TextView) view.findViewById(R.id.tv_all_money);
			
			IncomeEntity entity = list_consumes.get(position);
			String flow_type = entity.getFlow_type();
			// flow_type is shown as given by the server, without mapping.
			tv_type.setText(flow_type);
			tv_title.setText(entity.getTitle());
			tv_time.setText(entity.getCreate_time());
			
			// The running-total field of the shared row layout is hidden in this list.
			tv_all_money.setVisibility(View.GONE);

			String in_amount = entity.getIn_amount();
			String ex_amount = entity.getEx_amount();
			// An exact string match on "0.00" treats the row as an expense. For example, in "0.00"
			// and ex "12.50" shows "—" and "12.50" in black, while in "30.00" shows "+" and
			// "30.00" in orange. "0" or "0.0" would fall into the income branch.
			if (in_amount.equals("0.00")) {
				tv_amount.setText(ex_amount);
				tv_detail_type.setText("—");
				tv_detail_type.setTextColor(getResources().getColor(R.color.black));
				tv_amount.setTextColor(getResources().getColor(R.color.black));
			} else {
				tv_amount.setText(in_amount);
				tv_detail_type.setText("+");
				tv_detail_type.setTextColor(getResources().getColor(R.color.orange));
				tv_amount.setTextColor(getResources().getColor(R.color.orange));
			}

			return view;
		}

	}

	/**
	 * 分页异步加载更多
	 */
	private class loadMoreListView extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {

			// All of the work is posted to the UI thread, so page, list_consumes and the views are
			// only touched on the main thread. The background step returns at once.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					// Both loading modes are disabled until the reply arrives, so a second scroll
					// cannot start an overlapping request.
					pull_list.setPullLoadEnabled(false);
					pull_list.setScrollLoadEnabled(false);

					page += 1;

					JSONObject jsonObj = new JSONObject();
					try {
						jsonObj.put("uid", uid);
						jsonObj.put("token", token);
						jsonObj.put("page", page);
						jsonObj.put("type", 5);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					RequestParams params = new RequestParams();
					params.put(
							"alldata",
							Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString()
									.getBytes())));

					AsyncHttpClient client = new AsyncHttpClient();
					String url = "http://api.shop.example/account/consume.html";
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
									String realContent = response
											.getString("alldata");
									byte[] de = Base64.decode(realContent);
									// 解码
									realContent = StringUtils.DES.decrypt(de);
									object = new JSONObject(realContent);
									Log.i("TAG", "object=" + object);

									int status = object.getInt("status");
									String msg = object.getString("msg");
									if (status == 1) {
										JSONObject jsonObject = object
												.getJSONObject("data");
										JSONArray array = jsonObject
												.getJSONArray("consumes");

										// 追加到已有列表
										if (list_consumes == null) {
											list_consumes = new ArrayList<IncomeEntity>();
										}

										// An empty page ends paging by disabling scroll loading.
										// Any non-empty page, even 3 records, re-enables it, so
										// the end is only detected by one extra empty request.
										if (array.length() > 0) {

											for (int i = 0; i < array.length(); i++) {
												JSONObject obj = array
														.getJSONObject(i);
												entity = new IncomeEntity();
												String title = obj
														.getString("title");
												String consume_type = obj
														.getString("consume_type");
												String flow_type = obj
														.getString("flow_type");
												String in_amount = obj
														.getString("in_amount");
												String ex_amount = obj
														.getString("ex_amount");
												String create_time = obj
														.getString("create_time");

												entity.setTitle(title);
												entity.setConsume_type(consume_type);
												entity.setFlow_type(flow_type);
												entity.setIn_amount(in_amount);
												entity.setEx_amount(ex_amount);
												entity.setCreate_time(create_time);
												list_consumes.add(entity);
											}

											// Relies on adapter from the first-page load. It wraps
											// the same list object, so appended items show after
											// this notify.
											adapter.notifyDataSetChanged();
											pull_list.setPullLoadEnabled(false);
											pull_list.setScrollLoadEnabled(true);
										} else {
											pull_list.setPullLoadEnabled(false);
											pull_list.setScrollLoadEnabled(false);
										}
									} else {
										Base.showToast(activity, msg, Toast.LENGTH_LONG);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFinish() {
							super.onFinish();
							// Ends the load-more footer whether or not records were added.
							pull_list.onPullUpRefreshComplete();

						}
					});

				}
			});

			return null;
		}

	}

}
