/*
 * Shows a tappable list of either banks or regions fetched from a server and returns the chosen
 * entry to the calling screen as an activity result. The int extra n, read once in onCreate,
 * decides both which request runs (bankCardsList or listdata) and how a tap is handled, while the
 * RegionCode extra scopes the region query. Both requests send uid and token as DES-encrypted,
 * Base64-encoded JSON in a single alldata parameter and decode the reply the same way before
 * filling MyAdapter. In mode 5 the screen steps from province to city to county, querying again
 * after each tap and tracking progress in level.
 */
package misarex.touchwaves.com;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import misarex.touchwaves.com.base.Base;
import misarex.touchwaves.com.utils.CommonDialog;

public class GetCityActivity extends BaseActivity {

	private TextView tv_title;
	private ImageView iv_back;
	private ListView myList;
	private MyAdapter adapter;
	/**
	 * One map per region, with the keys RegionCode, name and RegionLevel. The whole list is
	 * replaced on each successful listdata reply.
	 */
	private ArrayList<HashMap<String, String>> list_city;
	private HashMap<String, String> map_city;
	/**
	 * One map per bank, with the keys bank_id, name and code. The name key is shared with
	 * list_city so that MyAdapter can show either list.
	 */
	private ArrayList<HashMap<String, String>> list_banks;
	private HashMap<String, String> map_banks;
	private String uid, token;
	private JSONObject object;
	private Dialog progressDialog;
	/**
	 * n selects the mode and is -1 when the extra is absent. level stays 0 except in mode 5, where
	 * it starts at 1 and rises to 3 as a province and then a city are picked.
	 */
	private int level, n;
	/**
	 * Sent as the parent region in every listdata request. It is overwritten by the intent extra
	 * in onCreate and by taps at levels 1 and 2.
	 */
	private String RegionCode = "";
	/**
	 * Picks gathered across the three levels of mode 5 and returned together when the county is
	 * chosen.
	 */
	private String province_id, province, city_id, city, county_id, county;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_city);
		listActivity.add(this);

		n = this.getIntent().getIntExtra("n", -1);
		RegionCode = this.getIntent().getStringExtra("RegionCode");

		// Copied from MainActivity's static fields at creation, so later changes there are not
		// seen by this screen.
		uid = MainActivity.uid;
		token = MainActivity.token;

		setViews();
		addListener();
	}

	private void setViews() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		myList = (ListView) findViewById(R.id.myList);

		// Any n outside 1 to 5, including the -1 default, sets no title and sends no request, so
		// the list stays empty.
		if (n == 1) {
			tv_title.setText("选择银行");
			bankCardsList();
		} else if (n == 2) {
			tv_title.setText("选择省份");
			listdata();
		} else if (n == 3) {
			tv_title.setText("选择城市");
			listdata();
		} else if (n == 4) {
			tv_title.setText("选择区县");
			listdata();
		} else if (n == 5) {
			tv_title.setText("选择省份");
			// Only mode 5 sets level, and that is what enables the multi-step walk in the click
			// handler.
			level = 1;
			listdata();
		}

		myList.setSelector(R.color.white);
		myList.setVerticalScrollBarEnabled(false);
		myList.setFastScrollEnabled(false); // 去除滚动条
	}

	private void addListener() {
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Modes 1 to 4 finish after one tap. Mode 1 returns RESULT_OK with the bank
				// extras, and modes 2 to 4 return result code 11 with the region's name, level and
				// code.
				if (n == 1) {
					String bank_id = list_banks.get(position).get("bank_id");
					String bank_name = list_banks.get(position).get("name");
					Intent intent = new Intent(GetCityActivity.this, BindBankActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("bank_id", bank_id);
					bundle.putString("bank_name", bank_name);
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					finish();
				} else if (n == 2 || n == 3 || n == 4) {
					String RegionName = list_city.get(position).get("name");
					String RegionLevel = list_city.get(position).get("RegionLevel");
					String RegionCode = list_city.get(position).get("RegionCode");
					Intent intent = new Intent(GetCityActivity.this, BindBankActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("RegionName", RegionName);
					bundle.putString("RegionLevel", RegionLevel);
					bundle.putString("RegionCode", RegionCode);
					intent.putExtras(bundle);
					setResult(11, intent);
					finish();
				}

				// These checks run after the n branches. In modes 1 to 4 level is still 0, so only
				// mode 5 reaches them. Example: a first tap stores the province and sets level to
				// 2, and listdata then loads that province's cities. A second tap does the same
				// for the counties, and the third tap finishes with code 111.
				if (level == 1) {
					// This assigns the field, not the local RegionCode from the branch above, so
					// the next listdata request is scoped to the chosen province.
					RegionCode = list_city.get(position).get("RegionCode");
					province_id = RegionCode;
					province = list_city.get(position).get("name");
					level++;
					listdata();
				} else if (level == 2) {
					city_id = list_city.get(position).get("RegionCode");
					// Making the city the new parent means the next reload lists its counties.
					RegionCode = city_id;
					city = list_city.get(position).get("name");
					level++;
					listdata();
				} else if (level == 3) {
					county_id = list_city.get(position).get("RegionCode");
					county = list_city.get(position).get("name");
					Intent intent = new Intent(GetCityActivity.this, SceneAuthActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("province_id", province_id);
					bundle.putString("province", province);
					bundle.putString("city_id", city_id);
					bundle.putString("city", city);
					bundle.putString("county_id", county_id);
					bundle.putString("county", county);
					Log.i("TAG", "province_id=" + province_id + ", province=" + province);
					Log.i("TAG", "city_id=" + city_id + ", city=" + city);
					Log.i("TAG", "county_id=" + county_id + ", county=" + county);
					intent.putExtras(bundle);
					// Result code 111 carries all three chosen ids and names, which lets the
					// caller tell this result apart from codes 11 and RESULT_OK.
					setResult(111, intent);
					finish();
				}
			}
		});
	}

	/**
	 * Fetches the user's selectable banks. When the decrypted reply has status 1, it rebuilds
	 * list_banks and installs a fresh adapter; any other status shows msg as a long toast. A reply
	 * without alldata, or a failure to decrypt or parse, leaves the list unchanged and only prints
	 * the exception.
	 */
	private void bankCardsList() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		RequestParams params = new RequestParams();
		params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));

		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.example/account/bindbankcarddata.html";
		client.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				// The dialog is kept in a field so that onFinish can close it.
				progressDialog = new CommonDialog(GetCityActivity.this).build("");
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
							JSONArray array = object.getJSONObject("data").getJSONArray("banks");
							list_banks = new ArrayList<HashMap<String, String>>();
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								map_banks = new HashMap<String, String>();
								String bank_id = obj.getString("bank_id");
								String bank_name = obj.getString("bank_name");
								String code = obj.getString("code");
								map_banks.put("bank_id", bank_id);
								map_banks.put("name", bank_name);
								map_banks.put("code", code);
								list_banks.add(map_banks);
							}
							adapter = new MyAdapter(list_banks);
							myList.setAdapter(adapter);
						} else {
							Base.showToast(GetCityActivity.this, msg, Toast.LENGTH_LONG);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// onFinish runs after both success and failure, so the dialog is closed either
				// way.
				progressDialog.dismiss();
			}
		});
	}

	/**
	 * Fetches the child regions of the current RegionCode, using the same encrypted alldata
	 * exchange as bankCardsList but reading data.citys. It is called again for each level in mode
	 * 5.
	 */
	private void listdata() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
			jsonObj.put("RegionCode", RegionCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		RequestParams params = new RequestParams();
		params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));

		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.example/until/getcity.html";
		client.post(url, params, new JsonHttpResponseHandler() {
			// Each request's handler owns its own dialog, so overlapping requests each close their
			// own spinner.
			private Dialog dialog;

			@Override
			public void onStart() {
				super.onStart();
				dialog = new CommonDialog(GetCityActivity.this).build("");
				dialog.show();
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
							JSONArray array = object.getJSONObject("data").getJSONArray("citys");
							list_city = new ArrayList<HashMap<String, String>>();
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								map_city = new HashMap<String, String>();
								String RegionCode = obj.getString("RegionCode");
								String RegionName = obj.getString("RegionName");
								String RegionLevel = obj.getString("RegionLevel");
								map_city.put("RegionCode", RegionCode);
								map_city.put("name", RegionName);
								map_city.put("RegionLevel", RegionLevel);
								list_city.add(map_city);
							}
							// Installing a new adapter swaps the whole visible list, which is how
							// each level in mode 5 refreshes.
							adapter = new MyAdapter(list_city);
							myList.setAdapter(adapter);
						} else {
							Base.showToast(GetCityActivity.this, msg, Toast.LENGTH_LONG);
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
			}
		});
	}

	/**
	 * Renders either list by showing the name value of each map. The list it holds is the one
	 * passed in, so a later reload needs a new adapter.
	 */
	class MyAdapter extends BaseAdapter {
		ArrayList<HashMap<String, String>> list;

		public MyAdapter(ArrayList<HashMap<String, String>> list) {
			super();
			this.list = list;
		}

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
			// The position serves as the id, and the click handler indexes the backing list by
			// position in the same way.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and the recycled convertView is ignored.
			convertView = View.inflate(GetCityActivity.this, R.layout.activity_get_city_items, null);
			TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			String name = list.get(position).get("name");
			tv_name.setText(name);
			return convertView;
		}
	}
}
