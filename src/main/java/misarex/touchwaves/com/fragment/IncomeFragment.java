/*
 * Shows a paginated list of the current user's income records fetched from the account consume
 * endpoint. Each request packs uid, token, page and type into JSON, encrypts it with
 * StringUtils.DES, Base64-encodes it as the "alldata" form field, and reverses the same steps on
 * the response's "alldata" to get status, msg and data.consumes. listdata loads page 1 and
 * replaces list_consumes with a fresh adapter, while loadMoreListView increments page and appends
 * to that same list. Pull-down starts listdata and scroll-to-bottom starts loadMoreListView, and
 * each response decides whether scroll loading stays enabled. MyTaskAdapter reads list_consumes
 * directly, so every change to that list must be followed by a new adapter or
 * notifyDataSetChanged.
 */
package misarex.touchwaves.com.fragment;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

import misarex.touchwaves.com.MainActivity;
import misarex.touchwaves.com.R;
import misarex.touchwaves.com.base.Base;
import misarex.touchwaves.com.entity.IncomeEntity;
import misarex.touchwaves.com.ui.PullToRefreshBase;
import misarex.touchwaves.com.ui.PullToRefreshListView;
import misarex.touchwaves.com.utils.CommonDialog;

public class IncomeFragment extends Fragment {
	private PullToRefreshListView pull_list;
	private ListView myListview;
	/**
	 * Holds the most recently decrypted response and is overwritten by both the refresh and the
	 * load-more handlers.
	 */
	private JSONObject object;
	private IncomeEntity entity;
	private String uid;
	private String token;
	private MyTaskAdapter adapter;
	/**
	 * Created anew by each successful first-page load and appended to by load-more, so a refresh
	 * drops all previously appended pages.
	 */
	private ArrayList<IncomeEntity> list_consumes;
	/**
	 * The 1-based page last requested: listdata resets it to 1 and load-more increments it before
	 * sending, so the first scroll load asks for page 2.
	 */
	private int page = 1;
	private TextView tv_no_data;
	/**
	 * Only used for first-page loads; it is built in onStart and dismissed in onFinish of the same
	 * request.
	 */
	private Dialog progressDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.inconme_fragment, null);
		pull_list = (PullToRefreshListView) view
				.findViewById(R.id.incom_listview);
		myListview = pull_list.getRefreshableView();
		myListview.setSelector(R.color.white);// 设置选中颜色为白色
		myListview.setVerticalScrollBarEnabled(false);// 去掉垂直滚动条
		myListview.setFastScrollEnabled(false);
		myListview.setDivider(getResources().getDrawable(R.color.gray));
		myListview.setDividerHeight(1);
		tv_no_data=(TextView)view.findViewById(R.id.tv_no_data);
	// 获取用户 uid 与 token
		uid = MainActivity.uid;
		token = MainActivity.token;
		// The first page is requested before the refresh listener is attached, so it loads without
		// any pull gesture.
		listdata();
		addListener();
		return view;
	}


	/**
	 * Fetches page 1 and rebuilds the whole list; it is called on view creation and on every
	 * pull-down.
	 */
	private void listdata() {
		JSONObject jsonObj = new JSONObject();
		page = 1;
		try {
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
			jsonObj.put("page", page);
			jsonObj.put("type", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		// The JSON is turned into bytes, encrypted, then Base64-encoded so it travels as a single
		// form field.
		params.put("alldata",
				Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString()
						.getBytes())));
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.incomeapp.example/account/consume.html";
		client.post(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				progressDialog = new CommonDialog(getActivity()).build("");
				progressDialog.show();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// A response without "alldata" changes nothing; only onFinish runs.
					if (response.has("alldata")) {
						String realContent = response.getString("alldata");
						byte[] de = Base64.decode(realContent);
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
								String usable_rmb = obj
										.getString("usable_rmb");
								entity.setTitle(title);
								entity.setConsume_type(consume_type);
								entity.setFlow_type(flow_type);
								entity.setIn_amount(in_amount);
								entity.setEx_amount(ex_amount);
								entity.setCreate_time(create_time);
								entity.setUsable_rmb(usable_rmb);
								list_consumes.add(entity);
							}
							// A first page with 10 or more entries enables scroll-to-bottom
							// loading, and 9 or fewer disables it; pull-up loading stays off in
							// both cases.
							if (array.length() > 9) {
								pull_list.setPullLoadEnabled(false);
								pull_list.setScrollLoadEnabled(true);
							} else {
								pull_list.setPullLoadEnabled(false);
								pull_list.setScrollLoadEnabled(false);
							}
							// 设置ListView的数据
							if (list_consumes.size() > 0) {
								tv_no_data.setVisibility(View.GONE);
							    pull_list.setVisibility(View.VISIBLE);
								// A new adapter is set because list_consumes was just replaced by
								// a new list.
								adapter = new MyTaskAdapter();
								myListview.setAdapter(adapter);
							} else {
								tv_no_data.setText("暂无收入记录");
							    tv_no_data.setVisibility(View.VISIBLE);
							    pull_list.setVisibility(View.GONE);
							}
						} else {
							// Any status other than 1 shows the server's msg and leaves the
							// current list in place.
							Base.showToast(getActivity(), msg, Toast.LENGTH_LONG);
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Runs after success or failure, so the dialog and the pull-down indicator are
				// always reset.
				progressDialog.dismiss();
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
						// Scroll loading is switched off while the refresh is in flight and the
						// new first page decides whether to turn it back on.
						pull_list.setPullLoadEnabled(false);
						pull_list
								.setScrollLoadEnabled(false);
						listdata();
						// The label gets the time the pull started, not the time the data arrived.
						setLastUpdateTime();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						new loadMoreListView().execute();
						setLastUpdateTime();
					}
				});
	}

	// 底部刷新的异步加载的数据集合

	private class loadMoreListView extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Loading is disabled so that scrolling during this request cannot start
					// another page load.
					pull_list.setPullLoadEnabled(false);
					pull_list.setScrollLoadEnabled(false);
					// The increment comes before the request, so the JSON carries the next page
					// number.
					page = page + 1;
					JSONObject jsonObj = new JSONObject();
					try {
						jsonObj.put("uid", uid);
						jsonObj.put("token", token);
						jsonObj.put("page", page);
						jsonObj.put("type", 1);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					RequestParams params = new RequestParams();
					params.put("alldata",
							Base64.encodeBytes(StringUtils.DES
									.encrypt(jsonObj.toString().getBytes())));
					AsyncHttpClient client = new AsyncHttpClient();
					String url = "http://api.incomeapp.example/account/consume.html";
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
									realContent = StringUtils.DES.decrypt(de);
									object = new JSONObject(realContent);
									Log.i("TAG", "object1=" + object);
									int status = object.getInt("status");
									String msg = object.getString("msg");
									if (status == 1) {
										JSONObject jsonObject = object
												.getJSONObject("data");
										JSONArray array = jsonObject
												.getJSONArray("consumes");
										// A non-empty page is appended and scroll loading is
										// re-enabled, while an empty page turns scroll loading off
										// and ends pagination.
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
												String usable_rmb = obj
														.getString("usable_rmb");
												entity.setTitle(title);
												entity.setConsume_type(consume_type);
												entity.setFlow_type(flow_type);
												entity.setIn_amount(in_amount);
												entity.setEx_amount(ex_amount);
												entity.setCreate_time(create_time);
												entity.setUsable_rmb(usable_rmb);
												// Appends to the list built by listdata, which the
												// existing adapter is already showing.
												list_consumes.add(entity);
											}
											// Needed because the adapter reads list_consumes
											// directly and must redraw after the append.
											adapter.notifyDataSetChanged();
											pull_list.setPullLoadEnabled(false);
											pull_list
													.setScrollLoadEnabled(true);
										} else {
											pull_list.setPullLoadEnabled(false);
											pull_list
													.setScrollLoadEnabled(false);
										}
									} else {
										Base.showToast(getActivity(), msg, Toast.LENGTH_LONG);
									}

								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFinish() {
							super.onFinish();
							// Always ends the pull-up indicator, whether the request succeeded or
							// failed.
							pull_list.onPullUpRefreshComplete();
						}
					});
				}
			});
			return null;
		}
	}

	// 内部数据适配器，用于数据与适配器之间的实现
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
			// The list position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row layout is inflated for every position.
			View v = View.inflate(getActivity(),
					R.layout.payment_detail_items, null);
			TextView tv_type = (TextView) v.findViewById(R.id.tv_type);
			TextView tv_title = (TextView) v.findViewById(R.id.tv_title);
			TextView tv_time = (TextView) v.findViewById(R.id.tv_time);
			TextView tv_amount = (TextView) v.findViewById(R.id.tv_amount);
			TextView tv_all_money = (TextView) v
					.findViewById(R.id.tv_all_money);
			IncomeEntity entity = list_consumes.get(position);
			String flow_type = entity.getFlow_type();
			tv_type.setText(flow_type);
			tv_title.setText(entity.getTitle());
			tv_time.setText(entity.getCreate_time());
			// Only in_amount is shown as the amount for the row.
			tv_amount.setText(entity.getIn_amount());
			tv_all_money.setText(entity.getUsable_rmb());
			return v;
		}
	}

	/**
	 * 刷新时间显示
	 */
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		pull_list.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A time of 0 yields an empty label.
		if (0 == time) {
			return "";
		}
		// Uses the MM-dd HH:mm pattern with no year, formatted in the device's default locale and
		// time zone.
		return new SimpleDateFormat("MM-dd HH:mm").format(new Date(time));
	}
}
