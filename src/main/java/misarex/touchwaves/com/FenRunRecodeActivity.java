/*
 * Shows a team's profit-share records. The team id and a display type come from the launching
 * intent. The screen builds a pull-to-refresh scroll view that holds a total-income label above a
 * list. listdata posts the user id, token, team id, type and the typed phone filter to the server.
 * It then decrypts the reply, fills the total, and rebuilds the list and its adapter through
 * setValues. Pulling down clears the filter and reloads, and the search button reloads with the
 * current filter.
 */
package misarex.touchwaves.com;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.TouchwavesDev.tianyuan.Encryption.Base64;
import com.TouchwavesDev.tianyuan.Encryption.StringUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import misarex.touchwaves.com.adapter.FenRunRecodeAdapter;
import misarex.touchwaves.com.base.Base;
import misarex.touchwaves.com.entity.FenRunRecodeEntity;
import misarex.touchwaves.com.ui.MyListview;
import misarex.touchwaves.com.ui.PullToRefreshBase;
import misarex.touchwaves.com.ui.PullToRefreshScrollView;
import misarex.touchwaves.com.utils.ClearEditText;
import misarex.touchwaves.com.utils.CommonDialog;

public class FenRunRecodeActivity extends BaseActivity {
	private Button btn_search;
	private ImageView iv_back;
	private ClearEditText et_text,filter_edit;
	private Dialog dialog;
	private RelativeLayout rl_title,rl_search;
	private MyListview myList;
	private JSONObject object;
	private FenRunRecodeAdapter adapter;
	private ArrayList<FenRunRecodeEntity> list;
	private FenRunRecodeEntity entity;
	/**
	 * Set back to 1 by every listdata call.
	 */
	private int page = 1;
	/**
	 * Read from the intent extra "type", which is -1 when absent. A value of 1 hides the total
	 * label, 2 hides the search bar, and any other value shows both. It is also sent to the server
	 * with each request.
	 */
	private int type;
	private String team_id,uid,token;
	private PullToRefreshScrollView pull_show;
	private LinearLayout layout;// 滚动区域内容：累计收益、分润记录
	private TextView tv_total_money;// 累计收益

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fen_run_record);
		// Registers this screen in the shared listActivity list; the back button removes it again.
		listActivity.add(this);
		type = getIntent().getIntExtra("type", -1);
		team_id = getIntent().getStringExtra("team_id");
		// uid and token must be read before setViews, because setViews already calls listdata,
		// which sends them.
		uid = MainActivity.uid;
		token = MainActivity.token;
		setViews();
		addListener();
	}

	private void setViews() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		filter_edit = (ClearEditText) findViewById(R.id.filter_edit);
		btn_search = (Button) findViewById(R.id.btn_search);
		et_text = (ClearEditText) findViewById(R.id.filter_edit);
		rl_search = (RelativeLayout) findViewById(R.id.rl_search);
		rl_title = (RelativeLayout) findViewById(R.id.rl_title);
		pull_show = (PullToRefreshScrollView) findViewById(R.id.pull_show);// 滑动的父布局
		// The inflated content becomes the only child of the refreshable ScrollView, so the total
		// label and the list scroll together.
		layout = (LinearLayout) LayoutInflater.from(FenRunRecodeActivity.this)
				.inflate(R.layout.activity_fen_run_recode_scrollview, null);// 根据activity_fen_run_recode_scrollview动态生成layout
		pull_show.getRefreshableView().addView(layout);// 把activity_fen_run_recode_scrollview加入到pullToRefreshScrollView父布局
		tv_total_money = (TextView) layout.findViewById(R.id.tv_total_money);// 累计收益
		myList = (MyListview) layout.findViewById(R.id.pull_list);// 布局里面的分润记录ListView
		// A white selector means pressed rows are drawn white instead of with the default
		// highlight.
		myList.setSelector(R.color.white);
		myList.setVerticalScrollBarEnabled(false);
		myList.setFastScrollEnabled(false);
		// Giving the title bar focus keeps it off the search field when the screen opens.
		rl_title.setFocusable(true);
		rl_title.setFocusableInTouchMode(true);
		rl_title.requestFocus();// 让标题栏获得焦点
		
		if(type == 1){
			tv_total_money.setVisibility(View.GONE);
		}else if(type == 2){
			rl_search.setVisibility(View.GONE);
		}
		// The first load starts here, before addListener attaches the refresh listener. Its
		// onFinish still ends any refresh state.
		listdata();
	}

	private void addListener() {

		pull_show.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() { // 下拉刷新,上拉加载的监听事件

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {// 下拉刷新
						// Pull-up and scroll loading are turned off, and onPullUpToRefresh does
						// nothing, so the list only ever reloads as a whole.
						pull_show.setPullLoadEnabled(false);
						pull_show.setScrollLoadEnabled(false);
						// Clearing the filter before listdata reads it makes a pull-down fetch the
						// unfiltered records.
						et_text.setText("");
						listdata();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
					}
				});

		iv_back.setOnClickListener(click);
		btn_search.setOnClickListener(click);
	}

	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_back:// 返回
				FenRunRecodeActivity.this.finish();
				listActivity.remove(FenRunRecodeActivity.this);
				break;
			case R.id.btn_search:// 搜索
				// et_text and filter_edit refer to the same view, so the search sends whatever
				// phone text is typed there.
				listdata();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Builds a new adapter on each call from the list field, which onSuccess has just replaced.
	 */
	private void setValues() {// 将分润记录的list交给adapter
		adapter = new FenRunRecodeAdapter(list, this);
		myList.setAdapter(adapter);
	}

	private void listdata() {
		JSONObject jsonObj = new JSONObject();
		page = 1;
		try {
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
			jsonObj.put("team_id", team_id);
			jsonObj.put("type", type);
			// Sends an empty string when nothing is typed.
			jsonObj.put("phone", et_text.getText().toString());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i("TAG", "team_id=" + team_id + ", type=" + type);
		RequestParams params = new RequestParams();
		// The JSON text is encrypted with StringUtils.DES and Base64-encoded into the single
		// "alldata" post field. The reply is decoded the same way in reverse.
		params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString()
				.getBytes())));
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.service.example/team/amountrecode.html";
		client.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				// A new dialog is stored in the field on each request, so both onSuccess and
				// onFinish can dismiss it.
				dialog = new CommonDialog(FenRunRecodeActivity.this).build("");
				dialog.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// If the reply lacks "alldata", nothing is shown, and only onFinish closes the
					// dialog.
					if (response.has("alldata")) {
						String realContent = response.getString("alldata");
						byte[] de = Base64.decode(realContent);
						realContent = StringUtils.DES.decrypt(de);
						object = new JSONObject(realContent);
						Log.i("TAG", "fenrun.object=" + object);
						int status = object.getInt("status");
						String msg = object.getString("msg");
						// A status of 1 means success; any other status shows the server's msg
						// text as a toast.
						if (status == 1) {
							JSONObject jsonObject = object.getJSONObject("data");
								int sum_inamount = jsonObject.getInt("amount_sum");
								// For example, an amount_sum of 0 shows the no-income text, while
								// 250 shows the total-income label followed by 250.
								if (sum_inamount == 0) {
									tv_total_money.setText("暂无收入");
								} else {
									tv_total_money.setText("总收入: " + sum_inamount);
								}
							JSONArray array = jsonObject.getJSONArray("list");
							// Every load replaces the whole list. Each row needs all six keys,
							// because a missing one makes getString throw, which skips setValues
							// and leaves the old adapter on screen.
							list = new ArrayList<FenRunRecodeEntity>();
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								String allot_id = obj.getString("allot_id");
								// This local team_id shadows the field and is stored only in the
								// entity.
								String team_id = obj.getString("team_id");
								String member_id = obj.getString("member_id");
								String amount = obj.getString("amount");
								String phone = obj.getString("phone");
								String time = obj.getString("time");
								entity = new FenRunRecodeEntity();
								entity.setAllot_id(allot_id);
								entity.setTeam_id(team_id);
								entity.setMember_id(member_id);
								entity.setAmount(amount);
								entity.setPhone(phone);
								entity.setTime(time);
								list.add(entity);
							}
							setValues();
						} else {
							Base.showToast(FenRunRecodeActivity.this, msg, Toast.LENGTH_LONG);
						}
						dialog.dismiss();
					}
				} catch (Exception e) {
					// Decryption and parse failures are only logged; onFinish still runs
					// afterwards.
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dialog.dismiss();
				// onFinish runs after both success and failure, so the dialog closes and the
				// refresh indicator stops either way.
				pull_show.onPullDownRefreshComplete();// 下拉刷新完毕，隐藏正在加载布局
			}
		});
	}
	
	private void listdata1() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString()
				.getBytes())));
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.service.example/team/myamountrecode.html";
		client.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				dialog = new CommonDialog(FenRunRecodeActivity.this).build("");
				dialog.show();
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
							JSONObject jsonObject = object.getJSONObject("data");
							JSONArray array = jsonObject.getJSONArray("list");
							list = new ArrayList<FenRunRecodeEntity>();
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								String allot_id = obj.getString("allot_id");
								String team_id = obj.getString("team_id");
								String member_id = obj.getString("member_id");
								String amount = obj.getString("amount");
								String phone = obj.getString("phone");
								String time = obj.getString("time");
								entity = new FenRunRecodeEntity();
								entity.setAllot_id(allot_id);
								entity.setTeam_id(team_id);
								entity.setMember_id(member_id);
								entity.setAmount(amount);
								entity.setPhone(phone);
								entity.setTime(time);
								list.add(entity);
							}
							if (array.length() > 9) {
								pull_show.setPullLoadEnabled(false);
								pull_show.setScrollLoadEnabled(true);
							} else {
								pull_show.setPullLoadEnabled(false);
								pull_show.setScrollLoadEnabled(false);
								
							}
							setValues();
						} else {
							Base.showToast(FenRunRecodeActivity.this, msg, Toast.LENGTH_LONG);
						}
						dialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dialog.dismiss();
				pull_show.onPullDownRefreshComplete();// 下拉刷新完毕，隐藏正在加载布局
			}
		});
	}

}
