/*
 * Shows the user's trade-reminder messages in a pull-to-refresh list and lets the user mark all of
 * them as read or delete selected ones. Every request goes the same way: a JSON body with uid and
 * token is passed through StringUtils.DES.encrypt and Base64.encodeBytes and posted as alldata,
 * and the response's alldata is decoded and decrypted back into JSON with status and msg fields.
 * listdata loads page 1 and builds the adapter, and loadMoreListView appends later pages to the
 * same list. Two broadcast receivers share state with the adapter: one switches the list mode, the
 * other reports the selected message ids that delete sends.
 */
package misarex.touchwaves.com.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import misarex.touchwaves.com.adapter.TradeRemindAdapter;
import misarex.touchwaves.com.base.Base;
import misarex.touchwaves.com.entity.TradeRemindEntity;
import misarex.touchwaves.com.ui.PullToRefreshBase;
import misarex.touchwaves.com.ui.PullToRefreshListView;
import misarex.touchwaves.com.utils.CommonDialog;

/**
 * 交易提醒
 */
public class TradeRemindFragment extends Fragment {

	/**
	 * Replaced by a new list on each successful listdata call and appended to by load-more, so it
	 * must exist before load-more runs.
	 */
	private ArrayList<TradeRemindEntity> list;
	private TradeRemindEntity entity;

	/**
	 * List mode: 1 hides the bottom action bar ll, and any other value shows it; it is also passed
	 * into every new adapter.
	 */
	private int mode = 1;
	/**
	 * Count of checked rows, as reported by the adapter broadcast; reset to 0 after a delete or a
	 * mark-all-read succeeds.
	 */
	private int checkedCount = 0;
	/**
	 * Incremented for every entry whose is_read is "0" each time listdata parses a non-empty page.
	 */
	private int unreadCount = 0;
	private TradeRemindAdapter adapter;

	private Button btn_all_is_read;
	private Button btn_delete;

	private PullToRefreshListView pull_list;
	private ListView myListView;
	private LinearLayout ll;
	/**
	 * Holds the most recently decrypted response; every handler in this class overwrites it.
	 */
	private JSONObject object;
	private String uid;
	private String token;

	private Dialog progressDialog;
	private SystemReceiver receiver;
	private SystemAdapterReceiver receiver_adapter;

	/**
	 * Ends up holding the is_read value of the last entry parsed, and that value alone decides the
	 * label of the mark-all-read button.
	 */
	private String is_read;

	/**
	 * Page number for the message request: listdata sets it to 1, and load-more increments it
	 * before each request.
	 */
	private int page;
	/**
	 * Ids of the messages selected for deletion; the adapter broadcast replaces the whole list,
	 * and the mode broadcast resets it to empty.
	 */
	private ArrayList<String> list_msg_id;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_trade_remind, null);
		pull_list = (PullToRefreshListView) v
				.findViewById(R.id.my_trade_remind_listview);
		myListView = pull_list.getRefreshableView();
		myListView.setVerticalScrollBarEnabled(false);
		myListView.setFastScrollEnabled(false);
		myListView.setSelector(R.color.white);
		ll = (LinearLayout) v.findViewById(R.id.ll);

		btn_all_is_read = (Button) v.findViewById(R.id.btn_all_is_read);
		btn_delete = (Button) v.findViewById(R.id.btn_delete);
		uid = MainActivity.uid;
		token = MainActivity.token;
		list_msg_id = new ArrayList<String>();

		// Both receivers are registered on the host activity here and unregistered in onDestroy,
		// so the two places must stay paired.
		receiver = new SystemReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("status");
		getActivity().registerReceiver(receiver, filter);

		receiver_adapter = new SystemAdapterReceiver();
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction("trade_remind_adapter.n");
		getActivity().registerReceiver(receiver_adapter, filter2);

		// mode starts at 1, so the action bar is hidden on first display until a "status"
		// broadcast says otherwise.
		if (mode == 1) {
			ll.setVisibility(View.GONE);
		} else {
			ll.setVisibility(View.VISIBLE);
		}

		listdata();
		addListener();
		return v;

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering a receiver that was never registered throws, so this relies on
		// onCreateView having run.
		getActivity().unregisterReceiver(receiver);
		getActivity().unregisterReceiver(receiver_adapter);
	}

	private void addListener() {

		pull_list
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Paging is switched off during a refresh; listdata turns scroll loading
						// back on only when page 1 comes back full.
						pull_list.setPullLoadEnabled(false);
						pull_list.setScrollLoadEnabled(false);
						listdata();
						setLastUpdateTime();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Starts the next-page load; its completion callback ends the pull-up
						// indicator.
						new loadMoreListView().execute();
						setLastUpdateTime();

					}
				});

		btn_all_is_read.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				alreadyRead();
			}
		});

		btn_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				delete();

			}
		});
	}

	/**
	 * The background method only posts the work to the UI thread, because AsyncHttpClient already
	 * runs the request asynchronously and its callbacks touch views.
	 */
	private class loadMoreListView extends
			AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {

			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {

					// Paging is disabled while a page is in flight, so a second scroll cannot fire
					// a duplicate request for the same page.
					pull_list.setPullLoadEnabled(false);
					pull_list.setScrollLoadEnabled(false);

					// After listdata set page to 1, the first load-more requests page 2, the next
					// one page 3, and so on.
					page = page + 1;
					JSONObject jsonObj = new JSONObject();
					try {
						jsonObj.put("uid", uid);
						jsonObj.put("token", token);
						jsonObj.put("type", 1);
						jsonObj.put("page", page);

					} catch (JSONException e) {
						e.printStackTrace();
					}
					RequestParams params = new RequestParams();
					params.put("alldata", Base64.encodeBytes(StringUtils.DES
							.encrypt(jsonObj.toString().getBytes())));

					AsyncHttpClient client = new AsyncHttpClient();
					String url = "http://api.tradeapp.example/account/message.html";
					client.post(url, params, new JsonHttpResponseHandler() {

						// 任务开始
						@Override
						public void onStart() {
							super.onStart();
						}

						// 请求成功
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							String realContent = null;
							byte[] data = null;

							try {
								// A response without alldata is ignored without any message;
								// onFinish still stops the loading indicator.
								if (response.has("alldata")) {
									realContent = response
											.getString("alldata");
									data = Base64.decode(realContent);
									realContent = StringUtils.DES.decrypt(data);
									object = new JSONObject(realContent);
									int status = object.getInt("status");
									String msg = object.getString("msg");
									if (status == 1) {
										JSONObject object2 = object
												.getJSONObject("data");
										JSONArray array = object2
												.getJSONArray("messages");

										// An empty page turns scroll loading off, which ends
										// paging until the next pull-down refresh.
										if (array.length() > 0) {

											for (int i = 0; i < array.length(); i++) {
												JSONObject obj = array
														.getJSONObject(i);
												entity = new TradeRemindEntity();
												String message_id = obj
														.getString("message_id");
												String other_user_id = obj
														.getString("other_user_id");
												String title = obj
														.getString("title");
												String content = obj
														.getString("content");
												String create_ymd = obj
														.getString("create_ymd");
												is_read = obj
														.getString("is_read");
												entity.setMessage_id(message_id);
												entity.setOther_user_id(other_user_id);
												entity.setTitle(title);
												entity.setContent(content);
												entity.setCreate_ymd(create_ymd);
												entity.setIs_read(is_read);
												// Entries are appended to the same list that
												// listdata handed to the adapter, so the notify call
												// below shows them without building a new adapter.
												list.add(entity);
											}

											// Only the last entry of this page decides the button
											// label.
											if (is_read.equals("0")) {
												btn_all_is_read
														.setText("全部标记为已读");
											} else {
												btn_all_is_read.setText("已读");
											}
											adapter.notifyDataSetChanged();
											pull_list.setPullLoadEnabled(false);
											// A non-empty page re-enables scroll loading, even
											// when it holds fewer than a full page of entries.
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
							// Runs after both success and failure, so the pull-up indicator never
							// stays on.
							pull_list.onPullUpRefreshComplete();
						}
					});
				}
			});

			return null;
		}

	}

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		pull_list.setLastUpdatedLabel(text);
	}

	/**
	 * A time of 0 gives an empty label; any other time is formatted as month-day hour:minute in
	 * the default locale.
	 */
	private String formatDateTime(long time) {
		if (0 == time) {
			return "";
		}
		SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
		return mDateFormat.format(new Date(time));
	}

	// 获取最新交易通知数据
	private void listdata() {
		JSONObject jsonObj = new JSONObject();
		// Resetting the page here makes later load-more calls continue from page 2.
		page = 1;
		try {
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
			jsonObj.put("type", 1);
			jsonObj.put("page", page);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj
				.toString().getBytes())));

		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.tradeapp.example/account/message.html";
		client.post(url, params, new JsonHttpResponseHandler() {

			// 任务开始

			@Override
			public void onStart() {
				super.onStart();

				// The dialog is created for each request and dismissed in onFinish, so a refresh
				// always pairs one show with one dismiss.
				progressDialog = new CommonDialog(getActivity()).build("正在加载");
				progressDialog.show();
			}

			// 请求成功
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				String realContent = null;
				byte[] data = null;

				try {
					if (response.has("alldata")) {
						realContent = response.getString("alldata");
						data = Base64.decode(realContent);
						realContent = StringUtils.DES.decrypt(data);
						object = new JSONObject(realContent);
						int status = object.getInt("status");
						String msg = object.getString("msg");

						if (status == 1) {
							JSONObject object2 = object.getJSONObject("data");
							JSONArray array = object2.getJSONArray("messages");
							// A new list is created even when no messages come back, so the
							// adapter below gets an empty list and not the old one.
							list = new ArrayList<TradeRemindEntity>();
							if (array.length() > 0) {

								for (int i = 0; i < array.length(); i++) {
									JSONObject obj = array.getJSONObject(i);
									entity = new TradeRemindEntity();
									String message_id = obj
											.getString("message_id");
									String other_user_id = obj
											.getString("other_user_id");
									String title = obj.getString("title");
									String content = obj.getString("content");
									String create_ymd = obj
											.getString("create_ymd");
									is_read = obj.getString("is_read");
									entity.setMessage_id(message_id);
									entity.setOther_user_id(other_user_id);
									entity.setTitle(title);
									entity.setContent(content);
									entity.setCreate_ymd(create_ymd);
									entity.setIs_read(is_read);
									list.add(entity);
								}
								// A page of 10 or more entries counts as full, so scroll loading
								// is enabled; with 9 or fewer, no further pages are requested.
								if (array.length() > 9) {
									pull_list.setPullLoadEnabled(false);
									pull_list.setScrollLoadEnabled(true);
								} else {
									pull_list.setPullLoadEnabled(false);
									pull_list.setScrollLoadEnabled(false);
								}
								// As in load-more, only the last entry's is_read value sets the
								// button label.
								if (is_read.equals("0")) {
									btn_all_is_read.setText("全部标记为已读");
								} else {
									btn_all_is_read.setText("已读");
								}
								for (int i = 0; i < list.size(); i++) {
									TradeRemindEntity entity = list.get(i);
									is_read = entity.getIs_read();
									if (is_read.equals("0")) {
										unreadCount++;
									}
								}

							}
							// A fresh adapter is built on every successful refresh with the
							// current mode, which replaces any adapter that load-more was
							// notifying.
							adapter = new TradeRemindAdapter(list,
									getActivity(), mode);
							myListView.setAdapter(adapter);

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
				// Dismisses the progress dialog and ends the pull-down indicator whether the
				// request succeeded or failed.
				progressDialog.dismiss();
				pull_list.onPullDownRefreshComplete();

			}
		});
	}

	// 删除
	private void delete() {

		// Copies the selected ids, in order, into a JSON array for the ids field.
		JSONObject jsonObj = new JSONObject();
		JSONArray array = new JSONArray();
		try {
			if (list_msg_id.size() > 0) {
				for (int i = 0; i < list_msg_id.size(); i++) {
					array.put(i, list_msg_id.get(i));
				}
				Log.i("TAG", "array=" + array);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
			// The key is written once per selected id, always with the same full array; when
			// nothing is selected the loop body never runs and no ids key is sent.
			for (int i = 0; i < list_msg_id.size(); i++) {
				jsonObj.put("ids", array);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj
				.toString().getBytes())));

		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.tradeapp.example/account/msgdel.html";
		client.post(url, params, new JsonHttpResponseHandler() {

			// Each delete request gets its own dialog, shown in onStart and dismissed in onFinish.
			private Dialog dialog;

			// 任务开始

			@Override
			public void onStart() {
				super.onStart();
				dialog = new CommonDialog(getActivity()).build("正在删除");
				dialog.show();
			}

			// 请求成功
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				String realContent = null;
				byte[] data = null;

				try {
					if (response.has("alldata")) {
						realContent = response.getString("alldata");
						data = Base64.decode(realContent);
						realContent = StringUtils.DES.decrypt(data);
						object = new JSONObject(realContent);
						Log.i("TAG", "object=" + object);
						int status = object.getInt("status");
						String msg = object.getString("msg");
						// A successful delete clears the selection and its count from the button
						// label, then reloads page 1 so the deleted rows disappear.
						if (status == 1) {
							checkedCount = 0;
							list_msg_id.clear();
							btn_delete.setText("删除");
							listdata();
						}
						// The server's msg is shown as a toast after both success and failure.
						Base.showToast(getActivity(), msg, Toast.LENGTH_LONG);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dialog.dismiss();
			}
		});
	}

	// 全部已读
	private void alreadyRead() {

		// Only uid and token are sent, so the request carries no message ids and applies to the
		// user's messages as a whole.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj
				.toString().getBytes())));

		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.tradeapp.example/account/msgsetread.html";
		client.post(url, params, new JsonHttpResponseHandler() {

			// 任务开始

			@Override
			public void onStart() {
				super.onStart();

			}

			// 请求成功
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				String realContent = null;
				byte[] data = null;

				try {
					if (response.has("alldata")) {
						realContent = response.getString("alldata");
						data = Base64.decode(realContent);
						realContent = StringUtils.DES.decrypt(data);
						object = new JSONObject(realContent);
						int status = object.getInt("status");
						String msg = object.getString("msg");
						if (status == 1) {
							// A successful request returns the screen to mode 1, hides the action
							// bar and broadcasts the new mode under "allreadRead.i" so other
							// listeners can leave selection mode, then reloads page 1.
							mode = 1;
							checkedCount = 0;
							ll.setVisibility(View.GONE);
							Intent intent = new Intent();
							intent.setAction("allreadRead.i");
							intent.putExtra("i", mode);
							getActivity().sendBroadcast(intent);
							listdata();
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
			}
		});
	}

	// 切换列表模式
	class SystemReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			mode = intent.getIntExtra("i", -1);
			if (mode == 1) {
				ll.setVisibility(View.GONE);
			} else {
				ll.setVisibility(View.VISIBLE);
			}
			// Switching mode drops the current selection and rebuilds the adapter over the same
			// list, so each row is redrawn for the new mode.
			btn_delete.setText("删除");
			list_msg_id = new ArrayList<String>();
			adapter = new TradeRemindAdapter(list, getActivity(), mode);
			myListView.setAdapter(adapter);
		}
	}

	class SystemAdapterReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing "n" extra gives -2, which is not 0, so the label would show "(-2)".
			checkedCount = intent.getIntExtra("n", -2);
			// The ids list from the intent replaces the field outright and is sent as is by the
			// next delete.
			list_msg_id = intent.getStringArrayListExtra("list_msg_id");
			Log.i("TAG", "list_msg_id=" + list_msg_id);
			if (checkedCount == 0) {
				btn_delete.setText("删除");
			} else {
				btn_delete.setText("删除(" + checkedCount + ")");
			}
		}
	}

}
