/*
 * Shows a paged, filterable list of tasks fetched from a remote service. listdata sends the
 * current filter fields as an encrypted, Base64-encoded JSON form field and decodes the reply the
 * same way in reverse. On success it caches the tasks and categories in ACache, and setValues
 * rebuilds the list, the label lists and both adapters from them. Pulling up runs
 * loadMoreListView, which asks for the next page and appends it to the same lists, so it needs
 * setValues to have run first. A filter popup, a category bar and a QR scanner change cid, nofinsh
 * or type, or open a task detail screen.
 */
package misarex.touchwaves.com;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.afinal.simplecache.ACache;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import misarex.touchwaves.com.adapter.TaskAdapter;
import misarex.touchwaves.com.base.Base;
import misarex.touchwaves.com.entity.CategoryEntity;
import misarex.touchwaves.com.entity.TaskEntity;
import misarex.touchwaves.com.ui.PullToRefreshBase;
import misarex.touchwaves.com.ui.PullToRefreshListView;
import misarex.touchwaves.com.utils.CommonDialog;
import misarex.touchwaves.com.utils.HorizontalScrollViewAdapter;
import misarex.touchwaves.com.utils.MyHorizontalScrollView;

/**
 * Every request reads its filter values from fields, so a filter change only takes effect when a
 * field is set and listdata is then called.
 */
public class TaskActivity extends BaseActivity {
	private Dialog progressDialog;
	private PullToRefreshListView pull_show;
	/**
	 * Holds the last decrypted reply; both the first-page handler and the load-more handler
	 * overwrite it.
	 */
	private JSONObject object;
	private PopupWindow window;
	private ListView mListView;
	private TaskAdapter adapter;
	/**
	 * array holds the tasks of the last first-page result, whether from the network or the cache;
	 * array_categorys feeds the category bar and the filter grid.
	 */
	private JSONArray array, array_categorys;
	/**
	 * list and list_lable run in parallel: entry i of list_lable holds the label maps of task i.
	 * setValues replaces both lists, load-more appends to them, and the adapter is built on these
	 * same objects.
	 */
	private ArrayList<TaskEntity> list;
	private TaskEntity entity;
	private ArrayList<ArrayList<HashMap<String, String>>> list_lable;
	private HashMap<String, String> map_lable;
	private ArrayList<HashMap<String, String>> list_lable_item;
	private String uid;
	private String token;
	/**
	 * listdata resets this to 1 and each pull-up raises it before sending, so a first load
	 * followed by two pull-ups asks for pages 1, 2 and 3.
	 */
	private int page = 1;
	private String cid;
	/**
	 * Never assigned here; org.json's put drops a name whose value is null, so requests carry no
	 * key field while this stays null.
	 */
	private String key;
	/**
	 * Never assigned in this class, so every request sends 0; the response handlers declare a
	 * local status that hides this field.
	 */
	private int status;
	/**
	 * Time filter 0 to 3, set by the popup's time radio buttons and reset to 0 each time the popup
	 * opens.
	 */
	private int type = 0;
	private View view;

	private TextView tv_no_data;
	private RadioButton rb_status_all, rb_status_open_apply, rb_time_all, rb_today, rb_recently_three_day,
			rb_three_day_ago;
	private int width;
	private ImageView iv_zxing;
	private CheckBox cb_screen;
	private RelativeLayout rl_title;
	private SharedPreferences sp;
	private String city;
	/**
	 * Reload flag read from preferences in onResume: 1 forces a reload, and every decrypted
	 * first-page reply writes it back to 0.
	 */
	private int num;
	/**
	 * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
	 */
	private static final int MY_PERMISSIONS_REQUEST_CAMERA = 6;
	/**
	 * Keeps the last successful tasks and categories under two keys, which the JSONObject failure
	 * handler of listdata reads back.
	 */
	private ACache mCache;
	/** 分类数据 */
	private ArrayList<CategoryEntity> list_category;
	private CategoryEntity entity_category;
	/** 已解决和未解决 */
	private int nofinsh;
	private GridView gv_category;
	private HorizontalScrollViewAdapter mAdapter;
	private MyHorizontalScrollView scrollView;
	/**
	 * Extra name under which the scanner's result Intent carries the scanned text.
	 */
	private static final String DECODED_CONTENT_KEY = "codedContent";
	private static final String DECODED_BITMAP_KEY = "codedBitmap";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task);
		listActivity.add(this);

		// Credentials are copied once at creation, yet the item click checks MainActivity.uid
		// directly, so the two checks can differ if login state changes later.
		uid = MainActivity.uid;
		token = MainActivity.token;
		mCache = ACache.get(this);
		cid = getIntent().getStringExtra("cid");
		Log.i("TAG", "cid1=" + cid);
		// A missing extra becomes "0", so requests always send a cid and the category highlight
		// comparison has a value to match.
		if (cid == null) {
			cid = "0";
		}

		// The popup content is inflated once and reused; screenDialog looks up its controls again
		// on every opening.
		view = getLayoutInflater().inflate(R.layout.screen_dialog, null);
		window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		gv_category = (GridView) view.findViewById(R.id.gv_category);
		gv_category.setSelector(R.color.white);
		tv_no_data = (TextView) findViewById(R.id.tv_no_data);
		pull_show = (PullToRefreshListView) findViewById(R.id.pull);
		mListView = pull_show.getRefreshableView();
		iv_zxing = (ImageView) findViewById(R.id.iv_zxing);
		cb_screen = (CheckBox) findViewById(R.id.cb_screen);
		rl_title = (RelativeLayout) findViewById(R.id.rl_title);
		scrollView = (MyHorizontalScrollView) findViewById(R.id.hs_gallery);

		mListView.setVerticalScrollBarEnabled(false);
		mListView.setFastScrollEnabled(false);
		mListView.setSelector(R.color.white);
		WindowManager manager = this.getWindowManager();
		width = manager.getDefaultDisplay().getWidth();

		sp = getSharedPreferences("myfile", MODE_PRIVATE);
		// city_code is read here for the first request and again on every resume, so a city chosen
		// on another screen is sent on the next request.
		city = sp.getString("city_code", "");
		// Requests are asynchronous, so listeners attached just after this are in place before any
		// reply arrives.
		listdata();
		addListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("TAG", "onResume");
		city = sp.getString("city_code", "");
		// The default -1 means no flag. onResume also follows onCreate, so a stored 1 at launch
		// causes a second first-page request.
		num = sp.getInt("num", -1);
		Log.i("TAG", "city1=" + city);
		if (num == 1) {
			listdata();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i("TAG", "onStart");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i("TAG", "onPause");
	}

	private void addListener() {
		pull_show.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Both loading directions stay off until the reply decides, in setValues, whether
				// more pages exist.
				pull_show.setPullLoadEnabled(false);
				pull_show.setScrollLoadEnabled(false);
				listdata();
				// 更新时间
				setLastUpdateTime();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				new loadMoreListView().execute();
				// 更新时间
				setLastUpdateTime();
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TaskEntity entity = list.get(position);
				String task_id = entity.getTask_id();
				String task_title = entity.getTask_title();
				int private_protect = entity.getPrivate_protect();
				// A logged-out user may open only tasks whose private_protect is 0; a value of 1
				// sends them to login, and any other value does nothing. A logged-in user can open
				// any task.
				if (TextUtils.isEmpty(MainActivity.uid)) {
					if (private_protect == 0) {
						Intent intent = new Intent(TaskActivity.this, TaskDetailActivity.class);
						intent.putExtra("task_id", task_id);
						intent.putExtra("task_title", task_title);
						startActivity(intent);
					} else if (private_protect == 1) {
						Intent intent = new Intent(TaskActivity.this, LoginActivity.class);
						startActivity(intent);
					}
				} else {
					Intent intent = new Intent(TaskActivity.this, TaskDetailActivity.class);
					intent.putExtra("task_id", task_id);
					intent.putExtra("task_title", task_title);
					startActivity(intent);
				}

			}
		});

		// The scanner icon shares the click listener; its case there handles the camera permission
		// check.
		iv_zxing.setOnClickListener(click);

		// The checkbox works as the popup toggle. Closing from inside the popup unchecks it, which
		// runs this listener again with false.
		cb_screen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					screenDialog();
				} else {
					window.dismiss();
				}
			}
		});

		scrollView.setOnItemClickListener(new MyHorizontalScrollView.OnItemClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View view, int pos) {
				// pos indexes list_category, the same list the scroll adapter was built from in
				// setValues; a tap reloads page 1 for that category.
				cid = list_category.get(pos).getCategory_id();
				Log.i("TAG", "category_id=" + cid);

				listdata();
			}
		});

		scrollView.setCurrentImageChangeListener(new MyHorizontalScrollView.CurrentImageChangeListener() {

			@SuppressLint("NewApi")
			@Override
			public void onCurrentImgChanger(int position, View viewIndicator) {
			}
		});
	}

	private void setLastUpdateTime() {
		// The label shows the current local time as month-day hour:minute.
		String text = formatDateTime(System.currentTimeMillis());
		pull_show.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A zero time gives an empty label; the only caller passes the current time.
		if (0 == time) {
			return "";
		}

		return new SimpleDateFormat("MM-dd HH:mm").format(new Date(time));
	}

	/**
	 * The background step only posts a Runnable to the UI thread and returns at once.
	 * AsyncHttpClient is asynchronous itself, so building the request and handling the reply both
	 * happen on the main thread.
	 */
	private class loadMoreListView extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					pull_show.setPullLoadEnabled(false);
					pull_show.setScrollLoadEnabled(false);
					page++;

					JSONObject jsonObj = new JSONObject();
					try {
						jsonObj.put("uid", uid);
						jsonObj.put("token", token);
						jsonObj.put("page", page);
						jsonObj.put("status", status);
						jsonObj.put("cid", cid);
						jsonObj.put("key", key);
						jsonObj.put("nofinsh", nofinsh);
						jsonObj.put("type", type);
						jsonObj.put("city", city);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// The filter object is serialized, encrypted with StringUtils.DES,
					// Base64-encoded and sent as the single form field "alldata", the same
					// encoding listdata uses.
					RequestParams params = new RequestParams();
					params.put("alldata",
							Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));

					AsyncHttpClient client = new AsyncHttpClient();
					String url = "http://api.tasks.example/task/index.html";

					client.post(url, params, new JsonHttpResponseHandler() {

						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							try {
								// Replies without "alldata" are ignored; the payload is decoded in
								// the reverse order of the request encoding.
								if (response.has("alldata")) {
									String realContent = response.getString("alldata");
									byte[] decoded = Base64.decode(realContent);
									realContent = StringUtils.DES.decrypt(decoded);

									object = new JSONObject(realContent);
									int status = object.getInt("status");
									String msg = object.getString("msg");
									if (status == 1) {
										JSONObject jsonObject = object.getJSONObject("data");
										// The result is discarded, but a missing or non-numeric
										// category_id throws into the catch and drops the whole
										// page.
										jsonObject.getInt("category_id");
										JSONArray array = jsonObject.getJSONArray("tasks");
										// A non-empty page is appended to the shared lists; an
										// empty page turns off further loading.
										if (array.length() > 0) {
											for (int i = 0; i < array.length(); i++) {
												JSONObject obj = array.getJSONObject(i);
												entity = new TaskEntity();
												String task_id = obj.getString("task_id");
												String task_title = obj.getString("task_title");
												String task_type = obj.getString("task_type");
												String task_status = obj.getString("task_status");
												String is_places_city = obj.getString("is_places_city");
												String task_status_name = obj.getString("task_status_name");
												String city_name = obj.getString("city_name");
												String company_verify_status = obj
														.getString("task_user_company_verify_status");
												String task_total_amount = obj.getString("task_total_amount");
												int private_protect = obj.getInt("private_protect");
												String reward_unit = obj.getString("reward_unit");
												String percentage = obj.getString("percentage");
												entity.setTask_id(task_id);
												entity.setTask_title(task_title);
												entity.setTask_type(task_type);
												entity.setTask_status(task_status);
												entity.setIs_places_city(is_places_city);
												entity.setCity_name(city_name);
												entity.setTask_status_name(task_status_name);
												entity.setCompany_verify_status(company_verify_status);
												entity.setTask_total_amount(task_total_amount);
												entity.setPrivate_protect(private_protect);
												entity.setReward_unit(reward_unit);
												entity.setPercentage(percentage);
												list.add(entity);

												// The task entity is added before its labels are
												// parsed; a missing label field throws into the
												// catch, and the tasks already added stay.
												JSONArray array1 = obj.getJSONArray("task_labels");
												list_lable_item = new ArrayList<HashMap<String, String>>();
												for (int n = 0; n < array1.length(); n++) {
													JSONObject obj_item = array1.getJSONObject(n);
													String name = obj_item.getString("name");
													String color = obj_item.getString("color");
													String bgColor = obj_item.getString("bgColor");
													map_lable = new HashMap<String, String>();
													map_lable.put("name", name);
													map_lable.put("color", color);
													map_lable.put("bgColor", bgColor);
													list_lable_item.add(map_lable);
												}
												list_lable.add(list_lable_item);
											}
											// notifyDataSetChanged is enough here because the
											// adapter holds the same list objects that were just
											// appended to.
											adapter.notifyDataSetChanged();
											pull_show.setPullLoadEnabled(false);
											// Scroll loading stays on after any non-empty page,
											// whatever its size, unlike the more-than-9 rule in
											// setValues.
											pull_show.setScrollLoadEnabled(true);
										} else {
											pull_show.setPullLoadEnabled(false);
											pull_show.setScrollLoadEnabled(false);
										}
									} else {
										Base.showToast(TaskActivity.this, msg, Toast.LENGTH_LONG);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable,
								JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable, errorResponse);
							// A failed page load only shows a no-network notice in the label;
							// unlike listdata, there is no cache fallback.
							pull_show.setLastUpdatedLabel("没有联网哦，去设置网络吧");
						}

						@Override
						public void onFinish() {
							super.onFinish();
							// onFinish runs after both success and failure and ends the footer
							// refresh.
							pull_show.onPullUpRefreshComplete();
						}
					});
				}
			});
			return null;
		}

	}

	/**
	 * Loads page 1 with the current filters, shows a progress dialog, and hands the result to
	 * setValues.
	 */
	private void listdata() {
		pull_show.setPullLoadEnabled(false);
		pull_show.setScrollLoadEnabled(false);
		JSONObject jsonObj = new JSONObject();
		// page is reset before the JSON is built, so the request asks for the first page and later
		// pull-ups continue from 2.
		page = 1;
		Log.i("TAG", "city=" + city);
		Log.i("TAG", "cid2=" + cid);
		try {
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
			jsonObj.put("page", page);
			jsonObj.put("status", status);
			jsonObj.put("cid", cid);
			jsonObj.put("key", key);
			jsonObj.put("nofinsh", nofinsh);
			jsonObj.put("type", type);
			jsonObj.put("city", city);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		RequestParams params = new RequestParams();
		params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));

		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.tasks.example/task/index.html";
		client.post(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				// A new dialog is made on every request; setValues, the non-success branch or a
				// failure handler dismisses it.
				progressDialog = new CommonDialog(TaskActivity.this).build("");
				progressDialog.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.has("alldata")) {
						String realContent = response.getString("alldata");
						byte[] decoded = Base64.decode(realContent);
						realContent = StringUtils.DES.decrypt(decoded);

						object = new JSONObject(realContent);
						int status = object.getInt("status");
						String msg = object.getString("msg");
						// The reload flag is cleared after any decrypted reply, whatever its
						// status, so the onResume reload happens once per flag.
						SharedPreferences.Editor editor = sp.edit();
						editor.putInt("num", 0);
						editor.commit();
						if (status == 1) {
							JSONObject jsonObject = object.getJSONObject("data");
							array = jsonObject.getJSONArray("tasks");
							array_categorys = jsonObject.getJSONArray("categorys");
							// Successful results are cached before display so the failure handler
							// can show them when offline.
							mCache.put("TaskActivityArray", array);
							mCache.put("TaskActivity_array_categorys", array_categorys);
							setValues();
						} else {
							progressDialog.dismiss();
							Base.showToast(TaskActivity.this, msg, Toast.LENGTH_SHORT);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				progressDialog.dismiss();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				// The last cached result is shown when the request fails; any failure from the
				// cached data is caught inside setValues, and the dialog is closed afterwards.
				array = mCache.getAsJSONArray("TaskActivityArray");
				array_categorys = mCache.getAsJSONArray("TaskActivity_array_categorys");
				setValues();
				progressDialog.dismiss();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Signals the end of a pull-down refresh after success or failure.
				pull_show.onPullDownRefreshComplete();
			}
		});
	}

	private void setValues() {
		try {
			// Fresh list objects are made on each call, so a new adapter is created instead of
			// notifying the old one.
			list = new ArrayList<TaskEntity>();
			list_lable = new ArrayList<ArrayList<HashMap<String, String>>>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				entity = new TaskEntity();
				String task_id = obj.getString("task_id");
				String task_title = obj.getString("task_title");
				String task_type = obj.getString("task_type");
				String task_status = obj.getString("task_status");
				String is_places_city = obj.getString("is_places_city");
				String task_status_name = obj.getString("task_status_name");
				String city_name = obj.getString("city_name");
				String company_verify_status = obj.getString("task_user_company_verify_status");
				String task_total_amount = obj.getString("task_total_amount");
				String percentage = obj.getString("percentage");
				int private_protect = obj.getInt("private_protect");
				String reward_unit = obj.getString("reward_unit");
				entity.setTask_id(task_id);
				entity.setTask_title(task_title);
				entity.setTask_type(task_type);
				entity.setTask_status(task_status);
				entity.setIs_places_city(is_places_city);
				entity.setCity_name(city_name);
				entity.setTask_status_name(task_status_name);
				entity.setCompany_verify_status(company_verify_status);
				entity.setTask_total_amount(task_total_amount);
				entity.setPrivate_protect(private_protect);
				entity.setReward_unit(reward_unit);
				entity.setPercentage(percentage);
				list.add(entity);

				// This local array hides the field only inside the loop body; the size checks
				// after the loop read the field again.
				JSONArray array = obj.getJSONArray("task_labels");
				list_lable_item = new ArrayList<HashMap<String, String>>();
				for (int n = 0; n < array.length(); n++) {
					JSONObject obj_item = array.getJSONObject(n);
					String name = obj_item.getString("name");
					String color = obj_item.getString("color");
					String bgColor = obj_item.getString("bgColor");
					map_lable = new HashMap<String, String>();
					map_lable.put("name", name);
					map_lable.put("color", color);
					map_lable.put("bgColor", bgColor);
					list_lable_item.add(map_lable);
				}
				list_lable.add(list_lable_item);
			}

			// Ten or more tasks turn on pull-up paging; a result of 9 or fewer is treated as the
			// last page.
			if (array.length() > 9) {
				pull_show.setPullLoadEnabled(false);
				pull_show.setScrollLoadEnabled(true);
			} else {
				pull_show.setPullLoadEnabled(false);
				pull_show.setScrollLoadEnabled(false);
			}

			// An empty result hides the list and shows the no-data text instead.
			if (array.length() > 0) {
				pull_show.setVisibility(View.VISIBLE);
				tv_no_data.setVisibility(View.GONE);
			} else {
				pull_show.setVisibility(View.GONE);
				tv_no_data.setVisibility(View.VISIBLE);
			}

			adapter = new TaskAdapter(TaskActivity.this, list, list_lable);
			mListView.setAdapter(adapter);
			// The dialog is closed only after the adapter is set; an exception in the task parsing
			// above jumps straight to the catch.
			progressDialog.dismiss();

			// The category list is rebuilt on every load, and cid is passed so the scroll adapter
			// can mark the current category.
			list_category = new ArrayList<CategoryEntity>();
			for (int j = 0; j < array_categorys.length(); j++) {
				JSONObject obj = array_categorys.getJSONObject(j);
				entity_category = new CategoryEntity();
				String category_id = obj.getString("category_id");
				String name = obj.getString("name");
				entity_category.setCategory_id(category_id);
				entity_category.setName(name);
				list_category.add(entity_category);
			}
			mAdapter = new HorizontalScrollViewAdapter(TaskActivity.this, list_category, cid);
			scrollView.initDatas(mAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("NewApi")
	private void screenDialog() {
		window.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		window.setOutsideTouchable(false);
		window.setBackgroundDrawable(new BitmapDrawable());
		// The popup is placed right below the title bar.
		window.showAsDropDown(rl_title);

		TextView tv_transparency = (TextView) view.findViewById(R.id.tv_transparency);
		Button btn_confirm = (Button) view.findViewById(R.id.btn_confirm);
		Button button = (Button) view.findViewById(R.id.button);
		tv_transparency.setAlpha(10F);
		rb_status_all = (RadioButton) view.findViewById(R.id.rb_status_all);
		rb_status_open_apply = (RadioButton) view.findViewById(R.id.rb_status_open_apply);
		rb_time_all = (RadioButton) view.findViewById(R.id.rb_time_all);
		rb_today = (RadioButton) view.findViewById(R.id.rb_today);
		rb_recently_three_day = (RadioButton) view.findViewById(R.id.rb_recently_three_day);
		rb_three_day_ago = (RadioButton) view.findViewById(R.id.rb_three_day_ago);
		// All popup controls share the click listener, which also checks and unchecks each radio
		// group by hand.
		tv_transparency.setOnClickListener(click);
		btn_confirm.setOnClickListener(click);
		rb_status_all.setOnClickListener(click);
		rb_status_open_apply.setOnClickListener(click);
		rb_time_all.setOnClickListener(click);
		rb_today.setOnClickListener(click);
		rb_recently_three_day.setOnClickListener(click);
		rb_three_day_ago.setOnClickListener(click);
		button.setOnClickListener(click);

		// The time filter goes back to 0 on every opening, while nofinsh and cid keep their
		// earlier values.
		type = 0;
		// A new adapter on each opening redraws the grid with the current cid highlighted.
		gv_category.setAdapter(new CategoryAdapter());

		gv_category.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap only sets cid; no reload happens until the confirm button. The child index
				// i is compared with the adapter position, and these match while the grid shows
				// its cells from the first category on.
				cid = list_category.get(position).getCategory_id();
				for (int i = 0; i < parent.getChildCount(); i++) {
					View v = parent.getChildAt(i);
					if (position == i) {
						view.setBackgroundResource(R.drawable.btn_login_shape);
						TextView view2 = (TextView) ((LinearLayout) view).getChildAt(0);
						view2.setTextColor(getResources().getColor(R.color.white));
					} else {
						v.setBackgroundResource(R.drawable.btn_background_shap);
						TextView view3 = (TextView) ((LinearLayout) v).getChildAt(0);
						view3.setTextColor(getResources().getColor(R.color.black_light));
					}
				}
			}
		});
	}

	/**
	 * Builds a new cell on every call without reusing the recycled view, and highlights the cell
	 * whose category_id equals cid.
	 */
	class CategoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list_category == null ? 0 : list_category.size();
		}

		@Override
		public Object getItem(int position) {
			return list_category.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			View view1 = View.inflate(TaskActivity.this, R.layout.category_item, null);
			TextView tv_name = (TextView) view1.findViewById(R.id.tv_name);
			tv_name.setText(list_category.get(position).getName());
			String cd = list_category.get(position).getCategory_id();

			// Cells that do not match keep the look defined by the category_item layout.
			if (cd.equals(cid)) {
				view1.setBackgroundResource(R.drawable.btn_login_shape);
				TextView view2 = (TextView) ((LinearLayout) view1).getChildAt(0);
				view2.setTextColor(getResources().getColor(R.color.white));
			}
			return view1;
		}

	}

	View.OnClickListener click = new View.OnClickListener() {

		@Override
		@TargetApi(Build.VERSION_CODES.M)
		public void onClick(View v) {
			switch (v.getId()) {
			// The close button and the area outside the panel both close the popup without
			// reloading; unchecking cb_screen keeps the toggle in step.
			case R.id.button:
				if (window != null) {
					window.dismiss();
					cb_screen.setChecked(false);
				}
				break;
			case R.id.tv_transparency:
				if (window != null) {
					window.dismiss();
					cb_screen.setChecked(false);
				}
				break;
			// Confirm reloads page 1 with the current cid, nofinsh and type, then closes the
			// popup.
			case R.id.btn_confirm:
				listdata();
				window.dismiss();
				cb_screen.setChecked(false);
				break;
			case R.id.rb_status_all:
				// Each radio pair is toggled by hand; rb_status_all sets nofinsh to 0 and
				// rb_status_open_apply sets it to 1.
				rb_status_all.setChecked(true);
				rb_status_open_apply.setChecked(false);
				nofinsh = 0;
				break;
			case R.id.rb_status_open_apply:
				rb_status_all.setChecked(false);
				rb_status_open_apply.setChecked(true);
				nofinsh = 1;
				break;
			case R.id.rb_time_all:
				// The time buttons map in order to type 0, 1, 2 and 3: all, today, recently three
				// days, three days ago.
				rb_time_all.setChecked(true);
				rb_today.setChecked(false);
				rb_recently_three_day.setChecked(false);
				rb_three_day_ago.setChecked(false);
				type = 0;
				break;
			case R.id.rb_today:
				rb_time_all.setChecked(false);
				rb_today.setChecked(true);
				rb_recently_three_day.setChecked(false);
				rb_three_day_ago.setChecked(false);
				type = 1;
				break;
			case R.id.rb_recently_three_day:
				rb_time_all.setChecked(false);
				rb_today.setChecked(false);
				rb_recently_three_day.setChecked(true);
				rb_three_day_ago.setChecked(false);
				type = 2;
				break;
			case R.id.rb_three_day_ago:
				rb_time_all.setChecked(false);
				rb_today.setChecked(false);
				rb_recently_three_day.setChecked(false);
				rb_three_day_ago.setChecked(true);
				type = 3;
				break;
			case R.id.iv_zxing:
				// From API 23 the camera permission is checked at runtime; when it is missing, the
				// scan starts from onRequestPermissionsResult once granted.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					// 检查该权限是否已经获取
					int permission = checkSelfPermission(android.Manifest.permission.CAMERA);
					// 权限是否已经 授权 GRANTED---授权 DINIED---拒绝
					if (permission == PackageManager.PERMISSION_GRANTED) {
						Intent intent = new Intent(TaskActivity.this, ZxingActivity.class);
						startActivityForResult(intent, 11);
					} else {
						// 如果没有授权，则请求授权
						ActivityCompat.requestPermissions(TaskActivity.this,
								new String[] { android.Manifest.permission.CAMERA },
								MY_PERMISSIONS_REQUEST_CAMERA);
					}

				} else {
					// Below API 23, permissions are granted at install, so the scanner opens
					// directly.
					Intent intent = new Intent(TaskActivity.this, ZxingActivity.class);
					startActivityForResult(intent, 11);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 11 is the scanner started from the click listener or from the permission
		// result.
		if (requestCode == 11 && resultCode == RESULT_OK) {
			if (data == null) {
				return;
			}

			final String content = data.getStringExtra(DECODED_CONTENT_KEY);
			Log.i("TAG", "content=" + content);
			// Only texts longer than 10 characters are checked; for example "misarex-id-42" has
			// that 11-character prefix and opens task "42". Any other text is ignored.
			if (content.length() > 10) {
				String z = content.substring(0, 11);
				Log.i("TAG", "z=" + z);
				if (z.equals("misarex-id-")) {
					String id = content.substring(11, content.length());
					Log.i("TAG", "id=" + id);
					Intent intent = new Intent(this, TaskDetailActivity.class);
					intent.putExtra("task_id", id);
					startActivity(intent);
				}
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
		case MY_PERMISSIONS_REQUEST_CAMERA:
			// The only permission requested is the camera, so the first result decides; an empty
			// result, as from a cancelled request, counts as denied.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Intent intent = new Intent(TaskActivity.this, ZxingActivity.class);
				startActivityForResult(intent, 11);
			} else {
				Base.showToast(TaskActivity.this, "Permisson Denied", Toast.LENGTH_LONG);
			}
			break;
		default:
			break;
		}
	}
}
