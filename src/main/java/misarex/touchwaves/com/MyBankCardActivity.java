/*
 * Lists the signed-in user's bank cards and lets the user delete a card or open BindBankActivity
 * to add one. Every time the screen resumes, listdata posts the uid and token, encrypted, to the
 * bank card endpoint and builds a fresh list of bank name and card id maps that MyBankCardAdapter
 * renders. Each row's delete action calls delectBank with that row's card id, and a successful
 * delete calls listdata again. Both requests show a CommonDialog from onStart until onFinish.
 */
package misarex.touchwaves.com;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import misarex.touchwaves.com.ui.PullToRefreshListView;
import misarex.touchwaves.com.utils.CommonDialog;

/**
 * 我的银行卡
 *
 */
public class MyBankCardActivity extends BaseActivity {
	
	private Button btn_add_bank_card;
	private ImageView iv_back;
	private MyBankCardActivity activity;
	private String uid,token;
	private PullToRefreshListView pull_list;
	private ListView myListview;
	private ArrayList<HashMap<String, String>> list;
	private HashMap<String, String> map;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_bank_card);
		// Registers this activity in the inherited listActivity collection before any views are
		// set up.
		listActivity.add(this);
		activity = this;
		// The session values are copied from MainActivity's static fields once, at creation, and
		// are reused by every later request from this screen.
		uid = MainActivity.uid;
		token = MainActivity.token;
		setViews();
		addListener();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here rather than in onCreate means that returning from BindBankActivity
		// refreshes the list, so a newly bound card appears.
		listdata();
	}

	private void setViews() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		pull_list = (PullToRefreshListView) findViewById(R.id.pull_list);
		myListview = pull_list.getRefreshableView();
		btn_add_bank_card = (Button) findViewById(R.id.btn_add_bank_card);
		
		myListview.setSelector(R.color.white);
		myListview.setVerticalScrollBarEnabled(false);// 隐藏滚动条
		myListview.setFastScrollEnabled(false);// 去掉快速滚动条
		// Pull-down refresh is disabled, so onResume and a successful delete are the only reloads.
		pull_list.setPullRefreshEnabled(false);//禁止下拉刷新
	}

	private void addListener() {
		btn_add_bank_card.setOnClickListener(click);
		iv_back.setOnClickListener(click);
	}
	
	View.OnClickListener click = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_back:
				activity.finish();
				break;
				
			case R.id.btn_add_bank_card:
				startActivity(new Intent(activity, BindBankActivity.class));	
				break;
				
			default:
				break;
			}
		}
	};
	
	/** 
	 * 银行卡信息列表
	 */
	private void listdata(){
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid",uid);
			jsonObj.put("token", token);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		// The request body is the JSON text encoded to bytes with the platform default charset,
		// DES-encrypted by StringUtils.DES and Base64-encoded, and it is sent as the single form
		// field alldata; the response must use the same scheme.
		params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.shop.example/account/bankcard.html";
		client.post(url, params, new JsonHttpResponseHandler() {
			Dialog dialog;

			@Override
			public void onStart() {
				super.onStart();
				dialog = new CommonDialog(activity).build("");
				dialog.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);

				try {
					// A response without alldata is ignored and the list currently on screen stays
					// as it is.
					if (response.has("alldata")) {
						String realContent = response.getString("alldata");
						byte[] de = Base64.decode(realContent);
						realContent = StringUtils.DES.decrypt(de);
						JSONObject object = new JSONObject(realContent);
						int status = object.getInt("status");
						String msg = object.getString("msg");
						
						// Any status other than 1 leaves the existing adapter in place and shows
						// nothing to the user.
						if(status == 1){
							JSONObject data = object.getJSONObject("data");
							JSONArray array = data.getJSONArray("cards");
							// A new list replaces the old one on each load, so zero cards gives an
							// empty adapter rather than stale rows.
							list = new ArrayList<HashMap<String, String>>();
							
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								map = new HashMap<String, String>();
								String bank = obj.getString("bank");
								String user_bank_id = obj.getString("user_bank_id");
								
								map.put("bank", bank);
								map.put("user_bank_id", user_bank_id);
								
								list.add(map);
							}
							// A new adapter is attached only after list is fully built, because
							// the adapter reads the outer list on every call.
							MyBankCardAdapter adapter = new MyBankCardAdapter();
							myListview.setAdapter(adapter);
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
	 * 银行卡适配器
	 *
	 */
	class MyBankCardAdapter extends BaseAdapter{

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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is ignored, so rows are never
			// recycled.
			View view = View.inflate(activity, R.layout.activity_my_bank_card_items, null);
			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			TextView tv_delete = (TextView) view.findViewById(R.id.tv_delete);
			tv_name.setText(list.get(position).get("bank"));
			tv_delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The card id is looked up when the click happens, using the captured position
					// in whatever list is current at that moment.
					String user_bank_id = list.get(position).get("user_bank_id");
					delectBank(user_bank_id);
				}
			});
			return view;
		}
		
	}
	
	/**
	 * 删除银行卡
	 * @param user_bank_id
	 */
	private void delectBank(String user_bank_id){
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
			jsonObj.put("user_bank_id", user_bank_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.shop.example/account/deletebankcard.html";
		client.post(url, params, new JsonHttpResponseHandler() {
			Dialog dialog;

			@Override
			public void onStart() {
				super.onStart();
				dialog = new CommonDialog(activity).build("");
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
						JSONObject object = new JSONObject(realContent);
						int status = object.getInt("status");
						String msg = object.getString("msg");
						
						if(status == 1){
							// The reload opens its own progress dialog, so a successful delete
							// shows two dialogs one after the other.
							listdata();
						}else {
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
				dialog.dismiss();
			}
		});
	}

}
