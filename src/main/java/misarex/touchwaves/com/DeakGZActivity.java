/*
 * Lists the user's ongoing (type 1) or finished (type 2) tasks in a pull-to-refresh list fed by a
 * paged server endpoint. listdata fetches page 1, rebuilds list_underway and installs a fresh
 * adapter chosen by type. loadMoreListView increments page, appends the next page's tasks to that
 * same list and notifies the existing adapter, so it relies on listdata having run first. Both
 * requests send uid, token, page and type as DES-encrypted, Base64-encoded JSON in alldata and
 * decode the reply the same way. Tapping a row opens TaskDetailActivity for that task.
 */
package misarex.touchwaves.com;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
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

import misarex.touchwaves.com.adapter.EndAndCollectAdapter;
import misarex.touchwaves.com.adapter.UnderwayAdapter;
import misarex.touchwaves.com.base.Base;
import misarex.touchwaves.com.entity.WorkStatusEntity;
import misarex.touchwaves.com.ui.PullToRefreshBase;
import misarex.touchwaves.com.ui.PullToRefreshListView;
import misarex.touchwaves.com.utils.CommonDialog;

/**
 * 进行中-已结束的任务
 */
public class DeakGZActivity extends BaseActivity {
	private ImageView iv_back;//返回键
	private TextView tv_title;//标题
	private PullToRefreshListView pull_list;//分页列表
	private ListView myListview;
	/**
	 * Used when type is not 1, while adapter_underway is used for type 1; listdata creates only
	 * the one that matches type.
	 */
	private EndAndCollectAdapter endAndCollectAdapter;
	private UnderwayAdapter adapter_underway;
	/**
	 * Read once from the intent. When the extra is absent it is -1, which leaves the title unset
	 * and routes to the finished-task adapter.
	 */
	private int type;//任务类型 1进行中 2已结束
	private Dialog progressDialog;
	/**
	 * The page last requested. listdata resets it to 1, and each load-more increments it before
	 * sending.
	 */
	private int page = 1;// 第几页
	/**
	 * Holds the most recently decrypted reply; both request paths overwrite it.
	 */
	private JSONObject object;
	/**
	 * The backing list shared with whichever adapter is installed: listdata replaces it and
	 * load-more appends to it.
	 */
	private ArrayList<WorkStatusEntity> list_underway;
	private WorkStatusEntity entity;
	private String uid, token;
	private TextView tv_no_data;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_status);
		listActivity.add(this);
		type = getIntent().getIntExtra("type", -1);
		// uid and token are copied from MainActivity's static fields once, so later changes there
		// do not reach this screen's requests.
		uid = MainActivity.uid;
		token = MainActivity.token;
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		pull_list = (PullToRefreshListView) findViewById(R.id.pull_list);
		myListview = pull_list.getRefreshableView();
		tv_no_data = (TextView) findViewById(R.id.tv_no_data);
		myListview.setVerticalScrollBarEnabled(false);
		myListview.setSelector(R.color.white);
		if (type == 1) {
			tv_title.setText("进行中的任务");
		} else if (type == 2) {
			tv_title.setText("已结束的任务");
		}
		listdata();
		addListener();
	}

	private void addListener() {
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listActivity.remove(DeakGZActivity.this);
				finish();
			}
		});
		pull_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					// Both load modes are switched off while page 1 reloads; listdata's reply
					// turns scroll loading back on only for a full page.
					pull_list.setPullLoadEnabled(false);
					pull_list.setScrollLoadEnabled(false);
					listdata();
					setLastUpdateTime();
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					new loadMoreListView().execute();
					// The label records when the refresh was requested, not when data arrived.
					setLastUpdateTime();
				}
			});
		myListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.i("TAG","111111");
				// The task id and title of the tapped row are read from the shared list and handed
				// to the detail screen as extras.
				String task_id = list_underway.get(position).getTask_id();
				String task_title = list_underway.get(position).getTask_title();
				Intent intent = new Intent(DeakGZActivity.this,TaskDetailActivity.class);
				intent.putExtra("task_id", task_id);
				intent.putExtra("task_title", task_title);
				startActivity(intent);
			}
		});
	}
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		pull_list.setLastUpdatedLabel(text);
	}
	private String formatDateTime(long time) {
		// Zero returns an empty label. Otherwise the time 1 March 14:05 becomes 03-01 14:05, using
		// the device's default locale and time zone.
		if (0 == time) {
			return "";
		}
		return new SimpleDateFormat("MM-dd HH:mm").format(new Date(time));
	}
	/**
	 * doInBackground only posts a Runnable to the UI thread and returns, so the page increment,
	 * request setup and list updates all run on the main thread; AsyncHttpClient makes the network
	 * call itself asynchronous.
	 */
	private class loadMoreListView extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Turning both load modes off while the request is in flight stops another
					// pull-up from starting a second page load; onSuccess re-enables scroll
					// loading only when tasks came back.
					pull_list.setPullLoadEnabled(false);
					pull_list.setScrollLoadEnabled(false);
					// Incremented before sending, so the first load-more after listdata's page 1
					// asks for page 2.
					page = page + 1;
					JSONObject jsonObj = new JSONObject();
					try {
						jsonObj.put("uid", uid);
						jsonObj.put("token", token);
						jsonObj.put("page", page);
						jsonObj.put("type", type);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					RequestParams params = new RequestParams();
					params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));
					AsyncHttpClient client = new AsyncHttpClient();
					String url = "http://api.taskapp.example/account/deskgz.html";
					client.post(url, params, new JsonHttpResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();
							progressDialog = new CommonDialog(DeakGZActivity.this).build("");
							progressDialog.show();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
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
										JSONObject jsonObject = object.getJSONObject("data");
										JSONArray array = jsonObject.getJSONArray("tasks");
										// A non-empty page is appended, while an empty one leaves
										// loading switched off, which ends paging.
										if (array.length() > 0) {
											for (int i = 0; i < array.length(); i++) {
												entity = new WorkStatusEntity();
												JSONObject obj = array.getJSONObject(i);
												String task_title = obj.getString("task_title");//任务的名称
												String task_id = obj.getString("task_id");
												String task_type = obj.getString("task_type");
												double reward_unit = obj.getDouble("reward_unit");
												int collect_num = obj.getInt("collect_num");
												String task_status = obj.getString("task_status");// 任务的状态
												entity.setTask_title(task_title);
												entity.setTask_id(task_id);
												entity.setTask_type(task_type);
												entity.setReward_unit(reward_unit);
												entity.setCollect_num(collect_num);
												entity.setTask_status(task_status);
												// Adding to the same list the adapter holds and then
												// calling notifyDataSetChanged shows the new rows
												// without rebuilding the adapter.
												list_underway.add(entity);
												
											}
											// Only the adapter that listdata installed for this
											// type is notified.
											if (type == 1) {
												if (list_underway != null) {
													adapter_underway.notifyDataSetChanged();
													pull_list.setPullLoadEnabled(false);
													pull_list.setScrollLoadEnabled(true);
												}
											} else {
												if (list_underway != null) {
													endAndCollectAdapter.notifyDataSetChanged();
													pull_list.setPullLoadEnabled(false);
													pull_list.setScrollLoadEnabled(true);
												}
											}
											if (list_underway.size() > 0) {
												pull_list.setVisibility(View.VISIBLE);
												tv_no_data.setVisibility(View.GONE);
											} else {
												pull_list.setVisibility(View.GONE);
												tv_no_data.setVisibility(View.VISIBLE);
											}
										}else {
											pull_list.setPullLoadEnabled(false);
											pull_list.setScrollLoadEnabled(false);
										}
									}else if (status==-1) {
										startActivity(new Intent(DeakGZActivity.this,LoginActivity.class));
										listActivity.remove(DeakGZActivity.this);
										finish();
									}else {
										pull_list.setVisibility(View.GONE);
										tv_no_data.setVisibility(View.VISIBLE);
										Base.showToast(DeakGZActivity.this, msg, Toast.LENGTH_SHORT);
									}
								}
							} catch (Exception e) {
								// Decryption or parse failures are only logged; onFinish still
								// closes the dialog and the loading footer.
								e.printStackTrace();
							}
						}

						@Override
						public void onFinish() {
							super.onFinish();
							progressDialog.dismiss();
							// Ends the pull-up loading state; listdata's handler uses the
							// pull-down counterpart.
							pull_list.onPullUpRefreshComplete();
						}
					});
				}
			});
			return null;
		}
	}
	private void listdata() {
		JSONObject jsonObj = new JSONObject();
		// Resetting page here means a pull-down refresh always restarts paging from the first
		// page.
		page = 1;
		try {
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
			jsonObj.put("page", page);
			jsonObj.put("type", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.taskapp.example/account/deskgz.html";
		client.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				progressDialog = new CommonDialog(DeakGZActivity.this).build("");
				progressDialog.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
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
							JSONObject jsonObject = object.getJSONObject("data");
							// A fresh list replaces the old one, so a refresh discards any pages
							// loaded before.
							list_underway = new ArrayList<WorkStatusEntity>();
							JSONArray array = jsonObject.getJSONArray("tasks");
							for(int i=0;i<array.length();i++){
								entity = new WorkStatusEntity();
								JSONObject obj = array.getJSONObject(i);
								String task_title = obj.getString("task_title");//任务的名称
								String task_id = obj.getString("task_id");
								String task_type = obj.getString("task_type");
								double reward_unit = obj.getDouble("reward_unit");
								int collect_num = obj.getInt("collect_num");
								String task_status = obj.getString("task_status");// 任务的状态
								entity.setTask_title(task_title);
								entity.setTask_id(task_id);
								entity.setTask_type(task_type);
								entity.setReward_unit(reward_unit);
								entity.setCollect_num(collect_num);
								entity.setTask_status(task_status);
								list_underway.add(entity);
							}
							// More than 9 tasks is taken to mean more pages may follow, so scroll
							// loading is enabled. For example, 10 tasks turn it on, while 9 or
							// fewer leave it off.
							if (array.length() > 9) {
								pull_list.setPullLoadEnabled(false);
								pull_list.setScrollLoadEnabled(true);;
							} else {
								pull_list.setPullLoadEnabled(false);
								pull_list.setScrollLoadEnabled(false);
							}
							// Type 1 gets an UnderwayAdapter and anything else an
							// EndAndCollectAdapter; load-more later notifies whichever one was
							// installed here.
							if (type == 1) {
								if (list_underway != null) {
									adapter_underway = new UnderwayAdapter(DeakGZActivity.this, list_underway, 2);
									myListview.setAdapter(adapter_underway);
								}
							} else {
								if (list_underway != null) {
									endAndCollectAdapter = new EndAndCollectAdapter(DeakGZActivity.this, list_underway);
									myListview.setAdapter(endAndCollectAdapter);
								}
							}
							// An empty first page hides the list and shows tv_no_data instead.
							if (list_underway.size() > 0) {
								pull_list.setVisibility(View.VISIBLE);
								tv_no_data.setVisibility(View.GONE);
							}else {
								pull_list.setVisibility(View.GONE);
								tv_no_data.setVisibility(View.VISIBLE);
							}
						}else if (status==-1) {
							startActivity(new Intent(DeakGZActivity.this,LoginActivity.class));
							listActivity.remove(DeakGZActivity.this);
							finish();
						}else {
							pull_list.setVisibility(View.GONE);
							tv_no_data.setVisibility(View.VISIBLE);
							Base.showToast(DeakGZActivity.this, msg, Toast.LENGTH_SHORT);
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
				// Ends the pull-down indicator whether the request succeeded or not.
				pull_list.onPullDownRefreshComplete();
			}
		});
	}
}
