/*
 * Shows a searchable, paged list of contacts for the task_id passed in the launching intent, and
 * returns the one the user picks to the caller. listdata loads page 1 with the current search text
 * and replaces list and adapter. loadMoreListView increments page and appends the next page to the
 * same list through the existing adapter, so listdata must have finished successfully before any
 * load-more. Both share page, list, adapter, progressDialog and object, and both enable or disable
 * scroll loading based on how many rows came back. Tapping a row puts the contact's fields in a
 * result intent with code 1 and finishes.
 */
package misarex.touchwaves.com;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import misarex.touchwaves.com.entity.MyClientEntity;
import misarex.touchwaves.com.ui.PullToRefreshBase;
import misarex.touchwaves.com.ui.PullToRefreshListView;
import misarex.touchwaves.com.utils.ClearEditText;
import misarex.touchwaves.com.utils.CommonDialog;

/**
 * 我的客户
 * 
 */
public class MyClientActivity extends BaseActivity {

	private RelativeLayout rl_title;
	private ClearEditText et_search;
	private ImageView iv_back;
	private Button btn_search;
	private Dialog progressDialog;
	private ListView myListview;
	private TextView tv_no_data;
	private PullToRefreshListView pull_list;
	private MyClientAdapter adapter;
	private String uid, token, task_id;
	private int page;
	private ArrayList<MyClientEntity> list;
	private MyClientEntity entity;
	private MyClientActivity activity;
	private JSONObject object;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_client);
		listActivity.add(this);
		activity = this;
		uid = MainActivity.uid;
		token = MainActivity.token;
		// The task_id sent with every list request comes only from this intent extra and is never
		// changed afterwards.
		task_id = this.getIntent().getStringExtra("task_id");
		Log.i("TAG", "task_id=" + task_id);
		setViews();
		// The first load runs before the listeners are attached, and it reads et_search, which
		// setViews must already have found.
		listdata();
		addListener();
	}

	private void setViews() {
		pull_list = (PullToRefreshListView) findViewById(R.id.pull_list);
		myListview = pull_list.getRefreshableView();
		iv_back = (ImageView) findViewById(R.id.iv_back);
		et_search = (ClearEditText) findViewById(R.id.filter_edit);
		btn_search = (Button) findViewById(R.id.btn_search);
		tv_no_data = (TextView) findViewById(R.id.tv_no_data);
		rl_title = (RelativeLayout) findViewById(R.id.rl_title);

		myListview.setSelector(R.color.white);
		myListview.setVerticalScrollBarEnabled(false);
		myListview.setFastScrollEnabled(false);

		// Making the title layout focusable and requesting focus on it takes the initial focus
		// away from the search field.
		rl_title.setFocusable(true);
		rl_title.setFocusableInTouchMode(true);
		rl_title.requestFocus();

	}

	private void addListener() {
		iv_back.setOnClickListener(click);
		btn_search.setOnClickListener(click);
		pull_list
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Loading more is switched off until the page-1 response decides again
						// whether scroll loading is allowed.
						pull_list.setPullLoadEnabled(false);
						pull_list.setScrollLoadEnabled(false);
						listdata();
						setLastUpdateTime();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-up fetches the next page through loadMoreListView, which appends to
						// the current list instead of replacing it.
						new loadMoreListView().execute();
						setLastUpdateTime();
					}

				});
		
		myListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked position indexes list directly, so the row order must match list
				// order.
				String name = list.get(position).getLinkman();
				String phone = list.get(position).getPhone();
				String adress = list.get(position).getAddress();
				String store_name = list.get(position).getMerchant_name();
				Intent intent = new Intent(activity,SettleAccountsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("name", name);
				bundle.putString("phone", phone);
				bundle.putString("adress", adress);
				bundle.putString("store_name", store_name);
				intent.putExtras(bundle);
				// The caller receives result code 1 with the extras name, phone, adress and
				// store_name, spelled exactly as written here.
				setResult(1, intent);
				activity.finish();
			}
			
		});
	}

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		pull_list.setLastUpdatedLabel(text);
	}

	/**
	 * A time of 0 gives an empty label. Any other time is formatted as month-day and 24-hour
	 * hour:minute in the default locale.
	 */
	private String formatDateTime(long time) {
		if (0 == time) {
			return "";
		}
		return new SimpleDateFormat("MM-dd HH:mm").format(new Date(time));
	}

	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_back:
				activity.finish();
				break;

			case R.id.btn_search:
				// Searching reruns the page-1 load with the current text, which resets paging and
				// replaces the list.
				listdata();
				break;

			default:
				break;
			}
		}
	};

	private void listdata() {
		JSONObject jsonObj = new JSONObject();
		// Resetting to 1 here makes the next load-more request page 2.
		page = 1;
		try {
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
			jsonObj.put("page", page);
			// The search text is sent as key, and it is an empty string when nothing has been
			// typed.
			jsonObj.put("key", et_search.getText().toString());
			jsonObj.put("task_id", task_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.put("alldata",
				Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.shop.example/account/mylinkman.html";
		client.post(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				progressDialog = new CommonDialog(activity).build("");
				progressDialog.show();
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
						// The decrypted response is stored in the shared object field, and the
						// load-more handler overwrites the same field.
						object = new JSONObject(realContent);
						Log.i("TAG", "object=" + object);
						int status = object.getInt("status");
						String msg = object.getString("msg");

						if (status == 1) {
							JSONObject data = object.getJSONObject("data");
							JSONArray array = data.getJSONArray("linkmans");
							list = new ArrayList<MyClientEntity>();
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);

								entity = new MyClientEntity();
								String phone = obj.getString("phone");
								String linkman = obj.getString("linkman");
								String merchant_name = obj
										.getString("merchant_name");
								String address = obj.getString("address");
								String is_assigned = obj
										.getString("is_assigned");

								entity.setPhone(phone);
								entity.setLinkman(linkman);
								entity.setMerchant_name(merchant_name);
								entity.setAddress(address);
								entity.setIs_assigned(is_assigned);

								list.add(entity);
							}

							// Ten or more rows enable scroll loading. For example, 10 rows allow
							// loading more, while 7 rows switch it off because the list is taken
							// to be complete.
							if (array.length() > 9) {
								pull_list.setPullLoadEnabled(false);
								pull_list.setScrollLoadEnabled(true);
							} else {
								pull_list.setPullLoadEnabled(false);
								pull_list.setScrollLoadEnabled(false);
							}
							
							// An empty result hides the list and shows tv_no_data instead of an
							// empty adapter.
							if (list.size() > 0) {
								pull_list.setVisibility(View.VISIBLE);
								tv_no_data.setVisibility(View.GONE);
								// adapter is recreated only here, and loadMoreListView relies on
								// this instance to show appended rows.
								adapter = new MyClientAdapter();
								myListview.setAdapter(adapter);
							} else {
								pull_list.setVisibility(View.GONE);
								tv_no_data.setVisibility(View.VISIBLE);
							}
						} else {
							Base.showToast(activity, msg, Toast.LENGTH_LONG);
						}

						progressDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				progressDialog.dismiss();
				// The pull-down indicator is completed on every finish, including loads started by
				// the search button or by onCreate.
				pull_list.onPullDownRefreshComplete();
			}

		});
	}

	/**
	 * Reads the activity's list on every call, so rows appended by loadMoreListView appear after
	 * notifyDataSetChanged.
	 */
	class MyClientAdapter extends BaseAdapter {

		@Override
		public int getCount() {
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
			// A new row view is inflated each time and convertView is ignored.
			View view = View.inflate(activity,
					R.layout.activity_my_client_items, null);
			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			TextView tv_phone = (TextView) view.findViewById(R.id.tv_phone);
			TextView tv_adress = (TextView) view.findViewById(R.id.tv_adress);
			TextView tv_merchant_name = (TextView) view
					.findViewById(R.id.tv_merchant_name);
			ImageView iv_pei = (ImageView) view.findViewById(R.id.iv_pei);

			MyClientEntity entity = list.get(position);

			String phone = entity.getPhone();
			String adress = entity.getAddress();
			String is_assigned = entity.getIs_assigned();

			tv_name.setText(entity.getLinkman());
			// An empty phone gives a blank label. Otherwise a trailing comma separates the phone
			// from the address shown after it.
			if (TextUtils.isEmpty(phone)) {
				tv_phone.setText("");
			} else {
				tv_phone.setText(phone + ",");
			}
			tv_adress.setText(adress);
			// The merchant name is always wrapped in parentheses, even when it is empty.
			tv_merchant_name.setText("(" + entity.getMerchant_name() + ")");

			/**
			 * is_assigned 为"0"时不显示标记
			 */
			if (is_assigned.equals("0")) {
				// Any is_assigned value other than "0" shows the iv_pei marker.
				iv_pei.setVisibility(View.GONE);
			} else {
				iv_pei.setVisibility(View.VISIBLE);
			}
			return view;
		}

	}

	/**
	 * 刷新加载数据
	 * 
	 * 
	 */
	private class loadMoreListView extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The page is advanced before the request is sent. For example, right after
					// listdata page is 1, so this requests page 2.
					page = page + 1;
					JSONObject jsonObj = new JSONObject();
					try {
						jsonObj.put("uid", uid);
						jsonObj.put("token", token);
						jsonObj.put("page", page);
						jsonObj.put("key", et_search.getText().toString());
						jsonObj.put("task_id", task_id);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					RequestParams params = new RequestParams();
					params.put(
							"alldata",
							Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString()
									.getBytes())));
					AsyncHttpClient client = new AsyncHttpClient();
					String url = "http://api.shop.example/account/mylinkman.html";
					client.post(url, params, new JsonHttpResponseHandler() {

						@Override
						public void onStart() {
							super.onStart();
							progressDialog = new CommonDialog(activity).build("");
							progressDialog.show();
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
									if(status == 1){
										JSONObject data = object.getJSONObject("data");
										JSONArray array = data.getJSONArray("linkmans");
										
										// A non-empty page is appended and scroll loading stays
										// enabled. An empty page switches scroll loading off,
										// which ends paging until the next page-1 load.
										if (array.length() > 0) {
											for (int i = 0; i < array.length(); i++) {
												JSONObject obj = array.getJSONObject(i);

												entity = new MyClientEntity();
												String phone = obj.getString("phone");
												String linkman = obj.getString("linkman");
												String merchant_name = obj.getString("merchant_name");
												String address = obj.getString("address");
												String is_assigned = obj.getString("is_assigned");
												
												entity.setPhone(phone);
												entity.setLinkman(linkman);
												entity.setMerchant_name(merchant_name);
												entity.setAddress(address);
												entity.setIs_assigned(is_assigned);
												
												list.add(entity);
											}

											// This uses the adapter created by listdata, so it
											// assumes page 1 loaded successfully.
											adapter.notifyDataSetChanged();
											pull_list.setPullLoadEnabled(false);
											pull_list.setScrollLoadEnabled(true);
										} else {
											pull_list.setPullLoadEnabled(false);
											pull_list.setScrollLoadEnabled(false);
										}
									}else {
										Base.showToast(activity, msg, Toast.LENGTH_LONG);
									}
									
									progressDialog.dismiss();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}	
						}
						
						@Override
						public void onFinish() {
							super.onFinish();
							progressDialog.dismiss();
							// Ends the pull-up indicator whether the request succeeded or failed.
							pull_list.onPullUpRefreshComplete();
						}
					});
				}
			});
			return null;

		}

	}

}
