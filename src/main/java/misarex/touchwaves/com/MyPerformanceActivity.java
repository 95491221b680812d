/*
 * Shows the signed-in user's total performance amount and a list of income records, loaded from a
 * remote endpoint. onCreate builds the views, sends the first request, then wires the listeners,
 * and a pull-down gesture repeats the same request. Each request packs uid and token into JSON,
 * DES-encrypts and Base64-encodes it as the "alldata" form field. The response's "alldata" field
 * is reversed the same way before parsing. A loading dialog is shown when the request starts, and
 * it is dismissed along with the refresh indicator when the request finishes.
 */
package misarex.touchwaves.com;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.TouchwavesDev.tianyuan.Encryption.Base64;
import com.TouchwavesDev.tianyuan.Encryption.StringUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import misarex.touchwaves.com.adapter.DetailOfIncomeAdapter;
import misarex.touchwaves.com.base.Base;
import misarex.touchwaves.com.entity.IncomeEntity;
import misarex.touchwaves.com.ui.MyListview;
import misarex.touchwaves.com.ui.PullToRefreshBase;
import misarex.touchwaves.com.ui.PullToRefreshScrollView;
import misarex.touchwaves.com.utils.CommonDialog;

/**
 * 我的业绩
 * 
 */
public class MyPerformanceActivity extends BaseActivity {
	private ImageView iv_back;
	private TextView tv_total_money;
	private MyListview income_list;
	private DetailOfIncomeAdapter adapter;
	private LinearLayout layout;
	private Dialog dialog;
	private PullToRefreshScrollView pull_show;

	// 解析需要的变量
	private JSONObject object;
	/**
	 * Rebuilt from scratch on every successful load, so rows never pile up across refreshes; the
	 * adapter is recreated around each new list.
	 */
	private List<IncomeEntity> list;
	private IncomeEntity entity;

	private String sum_inamount;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_performance);
		// Registers this screen in the shared activity list; the back button removes it again
		// right after finish().
		listActivity.add(this);
		setViews();
		listdata();
		addListener();
	}

	private void setViews() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		pull_show = (PullToRefreshScrollView) findViewById(R.id.pull_listview);
		// The content layout is inflated separately and added as the child of the refreshable
		// ScrollView, so the total and list views are looked up on layout rather than on the
		// activity.
		layout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.detail_incom_scollview, null);
		pull_show.getRefreshableView().addView(layout);
		pull_show.setVerticalScrollBarEnabled(false);
		tv_total_money = (TextView) layout.findViewById(R.id.tv_total_money);
		income_list = (MyListview) layout.findViewById(R.id.income_list);
		income_list.setFastScrollEnabled(false);
		income_list.setVerticalScrollBarEnabled(false);
		income_list.setDividerHeight(0);
		income_list.setSelector(R.color.white);
	}

	private void addListener() {
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				listActivity.remove(MyPerformanceActivity.this);
			}
		});
		// 下拉刷新数据
		pull_show
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Pull-up loading is switched off while a reload runs; the success handler
						// decides again whether to turn it back on.
						pull_show.setPullLoadEnabled(false);
						pull_show.setScrollLoadEnabled(false);
						listdata();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {

					}

				});
	}

	private void listdata() {
		// uid and token come from static fields of MainActivity; a JSONException from put is only
		// logged, so the request still goes out with whatever fields were added.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", MainActivity.uid);
			jsonObj.put("token", MainActivity.token);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		// The whole payload travels as one encrypted field: the JSON text bytes are encrypted with
		// StringUtils.DES and then Base64-encoded.
		params.put(
				"alldata",
				Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj
						.toString().getBytes())));
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.shop.example/team/myachive.html";
		client.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				dialog = new CommonDialog(MyPerformanceActivity.this).build("");
				dialog.show();

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// If the response has no alldata field, nothing is parsed and the screen keeps
					// its previous contents; the dialog is still closed in onFinish.
					if (response.has("alldata")) {
						String realContent = response.getString("alldata");
						byte[] de = Base64
								.decode(realContent);
						realContent = StringUtils.DES.decrypt(de);
						object = new JSONObject(realContent);
					int status = object.getInt("status");
					String msg = object.getString("msg");
					// A status of 1 means success; any other status shows the server's msg as a
					// long toast and leaves the list as it was.
					if (status == 1) {
						JSONObject object2 = object.getJSONObject("data");
						sum_inamount = object2.getString("sum_inamount");
						tv_total_money.setText("总业绩: " + sum_inamount);

						JSONArray array = object2.getJSONArray("list");
						list = new ArrayList<IncomeEntity>();
						// Every key read below must be present in each item; a missing key throws,
						// the catch logs it, and the partly built list is never given to an
						// adapter, although the total text has already been updated.
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							String title = obj.getString("title");
							String consume_type = obj.getString("consume_type");
							String flow_type = obj.getString("flow_type");
							String in_amount = obj.getString("in_amount");
							obj.getString("ex_amount");
							String create_time = obj.getString("create_time");
							String category_name = obj
									.getString("category_name");
							String flag = obj.getString("flag");
							entity = new IncomeEntity();
							entity.setTitle(title);
							entity.setConsume_type(consume_type);
							entity.setFlow_type(flow_type);
							entity.setIn_amount(in_amount);
							entity.setCreate_time(create_time);
							entity.setCategory_name(category_name);
							entity.setFlag(flag);
							list.add(entity);
						}
						// More than nine rows turns pull-up loading on: 10 rows enables it, while
						// 9 or fewer disables it; scroll-triggered loading stays off in both
						// cases.
						if (array.length() > 9) {
							pull_show.setPullLoadEnabled(true);
							pull_show.setScrollLoadEnabled(false);
						} else {
							pull_show.setPullLoadEnabled(false);
							pull_show.setScrollLoadEnabled(false);
						}
						adapter = new DetailOfIncomeAdapter(
								MyPerformanceActivity.this, list);
						income_list.setAdapter(adapter);
					} else {
						Base.showToast(MyPerformanceActivity.this, msg, Toast.LENGTH_LONG);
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
				pull_show.onPullDownRefreshComplete();
			}
		});
	}
}
