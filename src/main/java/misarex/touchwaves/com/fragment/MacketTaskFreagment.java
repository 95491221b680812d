/*
 * Shows a paged list of tasks fetched from a remote endpoint, with pull-down to reload the first
 * page and scrolling to the bottom to append the next pages. Every request puts uid, token and
 * page into a JSON object, DES-encrypts it, Base64-encodes it and sends it as the "alldata" form
 * field. The reply's "alldata" field is decoded the reverse way before its status and task array
 * are read. listdata resets page to 1 and rebuilds list_task and the adapter, while
 * loadMoreListView increments page and appends to the same list_task and adapter, so a first-page
 * load must have run before it.
 */
package misarex.touchwaves.com.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import misarex.touchwaves.com.CatalogueActivity;
import misarex.touchwaves.com.MainActivity;
import misarex.touchwaves.com.R;
import misarex.touchwaves.com.TaskDetailActivity;
import misarex.touchwaves.com.base.Base;
import misarex.touchwaves.com.ui.PullToRefreshBase;
import misarex.touchwaves.com.ui.PullToRefreshListView;
import misarex.touchwaves.com.utils.CommonDialog;

public class MacketTaskFreagment extends Fragment{
	private PullToRefreshListView pull_list;
	private ListView myListView;
	private MyTaskAdapter adapter;
	private Dialog progressDialog;
	/**
	 * Page number sent with each request: set to 1 by every reload and incremented before every
	 * load-more request.
	 */
	private int page = 1;
	/**
	 * Holds the last decrypted reply and is overwritten by each request, reload or load-more.
	 */
	private JSONObject object;
	/**
	 * Rows shared by the adapter and both loaders; each map holds task_title, task_id, task_type
	 * and task_status as strings.
	 */
	private ArrayList<HashMap<String, String>> list_task;
	/**
	 * A fresh map is created for each parsed task, so the entries stored in list_task never share
	 * one instance.
	 */
	private HashMap<String, String> map;
	private String uid;
	private String token;
	private TextView tv_no_data;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.macket_task_fragment, null);
		pull_list = (PullToRefreshListView) view.findViewById(R.id.my_macket_task_listview);
		myListView = pull_list.getRefreshableView();
		tv_no_data = (TextView) view.findViewById(R.id.tv_no_data);
	    myListView.setVerticalScrollBarEnabled(false);
	    myListView.setFastScrollEnabled(false);
	    myListView.setSelector(R.color.white);
        // uid and token are copied from MainActivity's static fields only when the view is
        // created, so later changes there reach this fragment only after the view is recreated.
        uid = MainActivity.uid;
        token = MainActivity.token;
        addListener();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads page 1 on every resume, so returning from a detail screen shows current statuses
		// and drops any appended pages.
		listdata();
	}
	
	private void addListener() {
		// 设置下拉刷新和上拉加载事件
		pull_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Turns load-more off while the reload runs; listdata's success handler turns
				// scroll loading back on only when a full page arrives.
				pull_list.setPullLoadEnabled(false);
				pull_list.setScrollLoadEnabled(false);
				listdata();
				setLastUpdateTime();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The HTTP client is itself asynchronous; the task only hands the request back to
				// the UI thread.
				new loadMoreListView().execute();
				// The label takes the time the refresh started, not the time it finished.
				setLastUpdateTime();
			}
		});
	}

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		pull_list.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A zero time yields an empty label instead of a formatted date.
		if (0 == time) {
			return "";
		}

		// The pattern gives month-day and a 24-hour hour:minute, with no year or seconds.
		return new SimpleDateFormat("MM-dd HH:mm").format(new Date(time));
	}
	
	private void listdata() {
		JSONObject jsonObj = new JSONObject();
		Log.i("TAG", "uid=" + uid);
		// Resetting here makes the next load-more request ask for page 2.
		page = 1;
		try {
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
			jsonObj.put("page", page);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.put("alldata",
				Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.tasks.example/account/saletask.html";
		client.post(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				// Each request builds a new dialog, and onFinish dismisses it.
				progressDialog = new CommonDialog(getActivity())
				.build("");
				progressDialog.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// A reply without "alldata" is ignored, leaving the list and its visibility as
					// they were.
					if (response.has("alldata")) {
						String encodealldata = response.getString("alldata");
						byte[] decodealldata = Base64.decode(encodealldata);
						String realContent = StringUtils.DES.decrypt(decodealldata);
						object = new JSONObject(realContent);
						Log.i("TAG", "object=" + object);
						int status = object.getInt("status");
						String msg = object.getString("msg");
						Log.i("TAG", "status=" + status);
						if (status == 1) {
							JSONArray array = object.getJSONObject("data")
									.getJSONArray("tasks");
							// A new list replaces the old one, so a reload discards every page
							// appended since the last reload.
							list_task = new ArrayList<HashMap<String, String>>();
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								map = new HashMap<String, String>();
								String task_title = obj
										.getString("task_title");
								String task_id = obj.getString("task_id");
								String task_type = obj.getString("task_type");
								String task_status = obj
										.getString("task_status");
								map.put("task_title", task_title);
								map.put("task_id", task_id);
								map.put("task_type", task_type);
								map.put("task_status", task_status);
								list_task.add(map);
							}
							// A full page (more than 9 items) means more may follow
							if (array.length() > 9) {
								// For example, a page of 10 tasks turns scroll loading on, while a
								// page of 7 leaves it off so no further page is requested.
								pull_list.setPullLoadEnabled(false);
								pull_list.setScrollLoadEnabled(true);
							} else {
								pull_list.setPullLoadEnabled(false);
								pull_list.setScrollLoadEnabled(false);
							}
							if (list_task.size() > 0) {
								pull_list.setVisibility(View.VISIBLE);
								tv_no_data.setVisibility(View.GONE);
								// Each successful reload installs a new adapter instead of
								// notifying the old one; the adapter reads list_task directly.
								adapter = new MyTaskAdapter();
								myListView.setAdapter(adapter);
							} else {
								pull_list.setVisibility(View.GONE);
								tv_no_data.setVisibility(View.VISIBLE);
							}
						} else if (status == -1) {
							// Status -1 shows the empty-state text and empties the current rows.
							pull_list.setVisibility(View.GONE);
							tv_no_data.setVisibility(View.VISIBLE);
							list_task.clear();
							adapter.notifyDataSetChanged();
						} else {
							pull_list.setVisibility(View.GONE);
							tv_no_data.setVisibility(View.VISIBLE);
							// Any status other than 1 or -1 shows the server's msg as a long toast
							// along with the empty-state text.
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
				// onFinish runs after success or failure, closing the dialog and ending the
				// pull-down indicator.
				progressDialog.dismiss();
				pull_list.onPullDownRefreshComplete();
			}
		});
	}

	class MyTaskAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list_task.size();
		}

		@Override
		public Object getItem(int position) {
			return list_task.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			// A fresh row is inflated on every call and the recycled view is ignored, which is why
			// appending the title below starts from an empty TextView instead of adding to an old
			// title.
			view = View.inflate(getActivity(), R.layout.activity_macket_task, null);
			TextView tv_task_title = (TextView) view.findViewById(R.id.tv_task_title);
			Button btn_billing = (Button) view.findViewById(R.id.btn_billing);
			TextView tv_task_status = (TextView)view.findViewById(R.id.tv_task_status);
			HashMap<String, String> map = list_task.get(position);
			String title = map.get("task_title");
			String task_status = map.get("task_status");
			// The icon bitmap is decoded again for every row drawn.
			Bitmap bitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.icon_28_27);
			ImageSpan imgSpan = new ImageSpan(getActivity(), bitmap);
			// Trailing spaces leave room for the icon placed after the title
			SpannableString  spanString =  new SpannableString(title + "    ");
			Log.i("TAG", "spanString=" + spanString);
			// For a title "Abc" (length 3) the text becomes "Abc    " (length 7), and the span
			// covers index 6 to 7, so the icon replaces the last of the four spaces and three
			// spaces separate it from the title.
			spanString.setSpan(imgSpan, title.length() + 3, title.length() + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			Log.i("TAG", "spanString1=" + spanString);
			tv_task_title.append(spanString);
			// Statuses "3", "4" and "5" each show their own label and color and hide the billing
			// button; any other value shows the button and hides the label.
			if (task_status.equals("3")) {
				tv_task_status.setText("已结束");
				tv_task_status.setTextColor(getResources().getColor(R.color.orange));
				btn_billing.setVisibility(View.GONE);
				tv_task_status.setVisibility(View.VISIBLE);
			} else if (task_status.equals("4")) {
				tv_task_status.setText("已到期");
				tv_task_status.setTextColor(getResources().getColor(R.color.gray_deep));
				btn_billing.setVisibility(View.GONE);
				tv_task_status.setVisibility(View.VISIBLE);
			} else if (task_status.equals("5")) {
				tv_task_status.setText("已冻结");
				tv_task_status.setTextColor(getResources().getColor(R.color.gray_deep));
				btn_billing.setVisibility(View.GONE);
				tv_task_status.setVisibility(View.VISIBLE);
			} else {
				btn_billing.setVisibility(View.VISIBLE);
				tv_task_status.setVisibility(View.GONE);
			}
			btn_billing.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The task id is looked up at click time through the final position, so it
					// reads whatever list_task holds at that index when clicked.
					String task_id = list_task.get(position).get("task_id");
					Log.i("TAG", "task_id=" + task_id);
					Intent intent = new Intent(getActivity(), CatalogueActivity.class);
					intent.putExtra("task_id", task_id);
					getActivity().startActivity(intent);
				}
			});
			// A click on the row outside the button opens TaskDetailActivity, while the button
			// opens CatalogueActivity with the same task_id extra.
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String task_id = list_task.get(position).get("task_id");
					Intent intent = new Intent(getActivity(), TaskDetailActivity.class);
					intent.putExtra("task_id", task_id);
					getActivity().startActivity(intent);
				}
			});
			return view;
		}
		
	}

	/**
	 * All the work is posted back to the UI thread through runOnUiThread, so the fields it touches
	 * are changed on the same thread as listdata and the adapter.
	 */
	private class loadMoreListView extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Scroll loading stays off until this reply re-enables it, so scrolling cannot
					// send a second request for the same page.
					pull_list.setPullLoadEnabled(false);
					pull_list.setScrollLoadEnabled(false);
					// After a reload sets page to 1, the first load-more asks for page 2 and the
					// next asks for page 3.
					page = page + 1;
					JSONObject jsonObj = new JSONObject();
					try {
						jsonObj.put("uid", uid);
						jsonObj.put("token", token);
						jsonObj.put("page", page);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					RequestParams params = new RequestParams();
					params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj
							.toString().getBytes())));
					AsyncHttpClient client = new AsyncHttpClient();
					String url = "http://api.tasks.example/account/saletask.html";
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
									String encodealldata = response
											.getString("alldata");
									byte[] decodealldata = Base64
											.decode(encodealldata);
									String realContent = StringUtils.DES
											.decrypt(decodealldata);
									object = new JSONObject(realContent);
									Log.i("TAG", "object=" + object);
									int status = object.getInt("status");
									String msg = object.getString("msg");
									if (status == 1) {
										JSONArray array = object.getJSONObject(
												"data").getJSONArray("tasks");
										// Any non-empty page, even a short one, turns scroll
										// loading back on, unlike the reload's more-than-9 rule;
										// only an empty page ends paging.
										if (array.length() > 0) {
											for (int i = 0; i < array.length(); i++) {
												JSONObject obj = array
														.getJSONObject(i);
												map = new HashMap<String, String>();
												String task_title = obj
														.getString("task_title");
												String task_id = obj
														.getString("task_id");
												String task_type = obj
														.getString("task_type");
												String task_status = obj
														.getString("task_status");
												map.put("task_title", task_title);
												map.put("task_id", task_id);
												map.put("task_type", task_type);
												map.put("task_status",
														task_status);
												list_task.add(map);
											}
											// The adapter installed by the last reload is reused,
											// so notifying it is enough to show the appended rows.
											adapter.notifyDataSetChanged();
											pull_list.setPullLoadEnabled(false);
											pull_list.setScrollLoadEnabled(true);
										} else {
											pull_list.setPullLoadEnabled(false);
											pull_list
													.setScrollLoadEnabled(false);
										}
									} else {
										// Any status other than 1 only shows msg as a toast, and
										// scroll loading stays off.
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
							// Ends the pull-up indicator after success or failure.
							pull_list.onPullUpRefreshComplete();
						}
					});
				}
			});
			return null;
		}

	}
}
