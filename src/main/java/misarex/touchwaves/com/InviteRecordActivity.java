/*
 * Loads the current user's invite records one page at a time from a remote endpoint and shows them
 * in a pull-to-refresh list. Each request is a JSON object holding uid, token and page, which is
 * DES-encrypted, Base64-encoded and posted as the single "alldata" form field. The reply's
 * "alldata" is decoded the reverse way into JSON with status, msg and data.users. listdata resets
 * to page 1 and builds a new list and adapter, while loadMoreListView increments page and appends
 * to that same list. Loading more therefore relies on an earlier successful listdata, and
 * scroll-loading is switched on or off after each reply to control whether another page is
 * requested.
 */
package misarex.touchwaves.com;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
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

import misarex.touchwaves.com.adapter.InviteRecordAdapter;
import misarex.touchwaves.com.base.Base;
import misarex.touchwaves.com.entity.InviteRecordEntity;
import misarex.touchwaves.com.ui.PullToRefreshBase;
import misarex.touchwaves.com.ui.PullToRefreshListView;
import misarex.touchwaves.com.utils.CommonDialog;

/**
 * 推荐有奖交易记录页面
 * 
 */
public class InviteRecordActivity extends BaseActivity {
	private ListView myListview;
	private InviteRecordActivity activity;
	private ImageView iv_back;
	private String token, uid;
	private InviteRecordAdapter adapter;
	private InviteRecordEntity entity;
	private JSONObject object;
	private Dialog progressdialog;
	private PullToRefreshListView pull_list;
	private ArrayList<InviteRecordEntity> list;
	private int page;
	private TextView tv_no_data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_record);
		listActivity.add(InviteRecordActivity.this);
		// uid and token are copied once from static fields of MainActivity and are sent with every
		// page request.
		uid = MainActivity.uid;
		token = MainActivity.token;
		activity = this;
		pull_list = (PullToRefreshListView) findViewById(R.id.pull_list);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		myListview = pull_list.getRefreshableView();
		tv_no_data = (TextView) findViewById(R.id.tv_no_data);
		myListview.setVerticalScrollBarEnabled(false);
		myListview.setFastScrollEnabled(false);
		myListview.setSelector(R.color.white);
		addListener();
		listdata();
	}

	private void addListener() {
		iv_back.setOnClickListener(new View.OnClickListener() {// 返回
					@Override
					public void onClick(View v) {
						activity.finish();

					}
				});
		// Pulling down reloads from page 1, and pulling up fetches the next page; both then set
		// the header label to the current time. Pull-down turns loading off first, so no next-page
		// request starts while the reload is running.
		pull_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				pull_list.setPullLoadEnabled(false);
				pull_list.setScrollLoadEnabled(false);
				listdata();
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

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		pull_list.setLastUpdatedLabel(text);
	}

	/**
	 * Formats the time as month-day hour:minute, and returns an empty string for 0.
	 */
	private String formatDateTime(long time) {
		if (0 == time) {
			return "";
		}

		return new SimpleDateFormat("MM-dd HH:mm").format(new Date(time));
	}

	private void listdata() {
		JSONObject jsonObj = new JSONObject();
		// loadMoreListView increments this page counter, so after a refresh the next pull-up
		// requests page 2.
		page = 1;
		try {
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
			jsonObj.put("page", page);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		RequestParams params = new RequestParams();
		// The request body is the JSON text turned into bytes, DES-encrypted and then
		// Base64-encoded, all sent under the one "alldata" parameter.
		params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString()
				.getBytes())));
		AsyncHttpClient client = new AsyncHttpClient();

		String url = "http://api.invite-service.example/account/spreadlist.html";
		client.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				// The dialog is stored in a field that the load-more request also writes to;
				// onFinish dismisses whichever dialog the field holds at that moment.
				progressdialog = new CommonDialog(activity).build("");
				progressdialog.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// A reply without "alldata" leaves the screen unchanged. Any decode, decrypt
					// or JSON error is caught and only printed, but onFinish still closes the
					// dialog and ends the refresh.
					if (response.has("alldata")) {
						String alldata = response.getString("alldata");
						byte[] decoded = Base64.decode(alldata);
						String decrypted = StringUtils.DES.decrypt(decoded);
						object = new JSONObject(decrypted);
						int status = object.getInt("status");
						String msg = object.getString("msg");
						if (status == 1) {
							JSONObject jsonObject = object
									.getJSONObject("data");
							JSONArray jsonArray = jsonObject
									.getJSONArray("users");
							// A new list replaces the old one, so a pull-down refresh discards any
							// pages loaded before it.
							list = new ArrayList<InviteRecordEntity>();
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject user = jsonArray.getJSONObject(i);
								entity = new InviteRecordEntity();
								String display_name = user
										.getString("display_name");
								String user_id = user.getString("user_id");
								String sign_up_time = user
										.getString("sign_up_time");
								String sum_amount = user.getString("sum_amount");
								String end_time = user.getString("end_time");
								String phone = user.getString("phone");
								entity.setDisplay_name(display_name);
								entity.setUser_id(user_id);
								entity.setSign_up_time(sign_up_time);
								entity.setSum_amount(sum_amount);
								entity.setEnd_time(end_time);
								entity.setPhone(phone);
								list.add(entity);
							}
							// A reply with more than nine users, for example ten, is treated as a
							// full page and turns scroll-loading on. Nine or fewer is treated as
							// the last page, so loading stays off.
							if (jsonArray.length() > 9) {
								pull_list.setPullLoadEnabled(false);
								pull_list.setScrollLoadEnabled(true);

							} else {
								pull_list.setPullLoadEnabled(false);
								pull_list.setScrollLoadEnabled(false);
							}
							// An empty first page hides the list and shows tv_no_data. A non-1
							// status does the same and also shows the server's msg as a toast.
							if (list.size() > 0) {
								adapter = new InviteRecordAdapter(activity,
										list);
								myListview.setAdapter(adapter);
							} else {
								pull_list.setVisibility(View.GONE);
								tv_no_data.setVisibility(View.VISIBLE);

							}
						} else {
							pull_list.setVisibility(View.GONE);
							tv_no_data.setVisibility(View.VISIBLE);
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
				progressdialog.dismiss();
				// onFinish runs after both success and failure, so the dialog and the pull-down
				// indicator are cleared either way.
				pull_list.onPullDownRefreshComplete();
			}
		});
	}

	/**
	 * doInBackground only posts a Runnable to the UI thread, so the request is built and the list
	 * is updated on the main thread; the HTTP call itself runs asynchronously through
	 * AsyncHttpClient.
	 */
	private class loadMoreListView extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Loading is turned off before the request so repeated scroll events cannot
					// start a second page request; it is turned back on only when the page returns
					// users.
					pull_list.setPullLoadEnabled(false);
					pull_list.setScrollLoadEnabled(false);
					// page moves forward before the request is sent; for example, after listdata
					// set it to 1, this request asks for page 2.
					page = page + 1;
					JSONObject jsonObj = new JSONObject();
					try {
						jsonObj.put("uid", uid);
						jsonObj.put("token", token);
						jsonObj.put("page", page);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					RequestParams params = new RequestParams();
					params.put("alldata", Base64.encodeBytes(StringUtils.DES
							.encrypt(jsonObj.toString().getBytes())));
					AsyncHttpClient client = new AsyncHttpClient();
					String url = "http://api.invite-service.example/account/spreadlist.html";
					client.post(url, params, new JsonHttpResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();
							progressdialog = new CommonDialog(activity)
									.build("");
							progressdialog.show();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							try {
								if (response.has("alldata")) {
									String alldata = response.getString("alldata");
									byte[] decoded = Base64.decode(alldata);
									String decrypted = StringUtils.DES.decrypt(decoded);
									object = new JSONObject(decrypted);
									int status = object.getInt("status");
									String msg = object.getString("msg");
									if (status == 1) {
										JSONObject jsonObject = object
												.getJSONObject("data");
										JSONArray jsonArray = jsonObject
												.getJSONArray("users");
										// New users are appended to the list the existing adapter
										// holds, and notifyDataSetChanged then redraws it. An
										// empty page ends paging by leaving scroll-loading off.
										if (jsonArray.length() > 0) {
											for (int i = 0; i < jsonArray
													.length(); i++) {
												JSONObject user = jsonArray
														.getJSONObject(i);
												entity = new InviteRecordEntity();
												String display_name = user
														.getString("display_name");
												String user_id = user
														.getString("user_id");
												String sign_up_time = user
														.getString("sign_up_time");
												String sum_amount = user
														.getString("sum_amount");
												String end_time = user
														.getString("end_time");
												entity.setDisplay_name(display_name);
												entity.setUser_id(user_id);
												entity.setSign_up_time(sign_up_time);
												entity.setSum_amount(sum_amount);
												entity.setEnd_time(end_time);
												entity.setPhone(user.getString("phone"));
												list.add(entity);
											}
											adapter.notifyDataSetChanged();
											pull_list.setPullLoadEnabled(false);
											pull_list.setScrollLoadEnabled(true);
										} else {
											pull_list.setPullLoadEnabled(false);
											pull_list.setScrollLoadEnabled(false);
										}
									} else {
										// Unlike the first load, a non-success status here keeps
										// the rows already shown and only shows msg as a toast.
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
							progressdialog.dismiss();
							// Completes the pull-up indicator, the counterpart of the pull-down
							// completion in listdata.
							pull_list.onPullUpRefreshComplete();
						}
					});
				}
			});
			return null;
		}
	}
}
