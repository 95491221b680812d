/*
 * Shows the goods list for one task, fetched from the server, and lets the user move on to
 * settlement once the selected goods reach a minimum delivery amount. onCreate reads the task id
 * from the intent and the uid and token from MainActivity, finds the views, starts listdata and
 * attaches listeners. Both requests send their JSON as text bytes that are DES-encrypted,
 * Base64-encoded and posted in one "alldata" form field; replies arrive in the same wrapper and
 * are unwrapped in reverse. getTotalMoney is public and must run before createorder can be
 * reached, because only it builds list_catalogue.
 */
package misarex.touchwaves.com;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import misarex.touchwaves.com.adapter.CatalogueAdapter;
import misarex.touchwaves.com.base.Base;
import misarex.touchwaves.com.entity.CatalogueEntity;
import misarex.touchwaves.com.entity.CataloguelistEntity;
import misarex.touchwaves.com.ui.PullToRefreshBase;
import misarex.touchwaves.com.ui.PullToRefreshListView;
import misarex.touchwaves.com.utils.CommonDialog;

public class CatalogueActivity extends Activity{
	private ImageView iv_back, iv_search;
	private Button btn_settle_accounts;
	private PullToRefreshListView goods_list;
	private ListView listView;
	private String uid, token;
	private String task_id, order_id;
	/**
	 * Holds the last decrypted reply; both the list request and the order request overwrite it.
	 */
	private JSONObject object;
	private CatalogueEntity entity;
	private ArrayList<CatalogueEntity> list;
	/**
	 * Null until getTotalMoney first runs, and the settle button checks it before ordering. Each
	 * getTotalMoney call replaces it with the first pos entries of the list passed in.
	 */
	private ArrayList<CataloguelistEntity> list_catalogue;
	private TextView tv_total_money,tv_freight_money;
	private Dialog progressDialog;
	private double total_money;
	/**
	 * Set in onCreate to the newest instance, so other code can reach this screen through a static
	 * reference.
	 */
	public static CatalogueActivity  activity;
	private String freight_type,freight,freight_benefit;
	/**
	 * Taken from the goods-list reply and compared against the selected total in getTotalMoney.
	 */
	private double min_deliver_amount;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_catalogue);
		task_id = getIntent().getStringExtra("task_id");
		// These static values must already be filled in by MainActivity, or the requests carry
		// nulls.
		uid = MainActivity.uid;
		token = MainActivity.token;
		activity=this;
		setViews();
		listdata();
		addListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}
	private void setViews() {
		iv_back = (ImageView)findViewById(R.id.iv_back);
		iv_search = (ImageView)findViewById(R.id.iv_search);
		goods_list = (PullToRefreshListView)findViewById(R.id.goods_list);
		listView = goods_list.getRefreshableView();
		tv_total_money = (TextView)findViewById(R.id.tv_total_money);
		tv_freight_money = (TextView)findViewById(R.id.tv_freight_money);
		btn_settle_accounts = (Button)findViewById(R.id.btn_settle_accounts);
		listView.setVerticalScrollBarEnabled(false);
		listView.setFastScrollEnabled(false);
		listView.setSelector(R.color.white);
	}
	private void addListener() {
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		iv_search.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
			}
			
		});
		goods_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Refresh reloads the whole list and turns off pull-up loading, since there is no
				// paging.
				goods_list.setPullLoadEnabled(false);
				goods_list.setScrollLoadEnabled(false);
				listdata();
				// Only the displayed total is reset here; list_catalogue keeps whatever
				// getTotalMoney last stored.
				tv_total_money.setText("￥0.0");
				setLastUpdateTime();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				
			}
		});
		
		btn_settle_accounts.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null list_catalogue means no total has been computed yet, so nothing is
				// ordered. The button stays disabled until the minimum is met.
				if(list_catalogue!=null){
					createorder();					
				}
			}
		});
	}
	//更改下拉刷新时的显示Label
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		goods_list.setLastUpdatedLabel(text);
	}
	//转换时间
	private String formatDateTime(long time) {
		// A time of zero gives an empty label rather than a 1970 date.
		if (0 == time) {
			return "";
		}
		// Uses the default locale and time zone, for example "03-07 14:05".
		return new SimpleDateFormat("MM-dd HH:mm").format(new Date(time));
	}
	private void listdata(){
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
			jsonObj.put("task_id", task_id);
		} catch (JSONException e1) {
			// A failed put is only logged, and the request is still sent with whatever keys
			// succeeded.
			e1.printStackTrace();
		}
        RequestParams params = new RequestParams();
        // Converts the JSON text to bytes with the platform default charset, then DES-encrypts and
        // Base64-encodes it.
        params.put("alldata",Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));
        AsyncHttpClient client = new AsyncHttpClient();
        String url = "http://api.shop.example/task/goodslist.html"; 
        client.post(url, params, new JsonHttpResponseHandler() {
        	@Override
        	public void onStart() {
        		super.onStart();
	       		// The dialog created here is dismissed in onFinish, which runs after both success
	       		// and failure.
	       		progressDialog = new CommonDialog(CatalogueActivity.this).build("");
	       		progressDialog.show();
        	}
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// A reply without "alldata" is ignored. Any decode, decrypt or missing-key
					// exception is caught and printed, so the old list stays on screen.
					if(response.has("alldata")){
						String realContent = response.getString("alldata");
						byte[] bb = Base64.decode(realContent);//解码
						realContent = StringUtils.DES.decrypt(bb); //解密
						object = new JSONObject(realContent);
						Log.i("TAG", "object=" + object);
						int status = object.getInt("status");
						String msg = object.getString("msg");
						// Status 1 means success. Any other status shows the server's msg as a
						// long toast.
						if(status==1){
							JSONObject obj_data = object.getJSONObject("data");
							freight_type=obj_data.getString("freight_type");
							freight = obj_data.getString("freight");
							freight_benefit = obj_data.getString("freight_benefit");
							min_deliver_amount = obj_data.getDouble("min_deliver_amount");
							JSONArray goodss = obj_data.getJSONArray("task_goodss");
							list = new ArrayList<CatalogueEntity>();
							for(int i = 0;i<goodss.length();i++){
								JSONObject obj_goodss = goodss.getJSONObject(i);
								entity = new CatalogueEntity();
								String goods_id=obj_goodss.getString("goods_id");
								String task_goods_id=obj_goodss.getString("task_goods_id");
								String name=obj_goodss.getString("name");
								int stock_num=obj_goodss.getInt("stock_num");
								int limit_num=obj_goodss.getInt("limit_num");
								double wholesale_price = obj_goodss.getDouble("wholesale_price");
								double retail_price = obj_goodss.getDouble("retail_price");
								String percentage=obj_goodss.getString("percentage");
								JSONArray banners=obj_goodss.getJSONArray("banners");
								Log.i("TAG", "size=" + banners.length());
								// Only the first banner's url is kept. It stays null when the
								// array is empty.
								String list_bannerurl = null;
								if(banners.length()>0){
									JSONObject obj_banners = banners.getJSONObject(0);
									list_bannerurl = obj_banners.getString("url");
								}
								entity.setGoods_id(goods_id);
								entity.setTask_goods_id(task_goods_id);
								entity.setName(name);
								entity.setStock_num(stock_num);
								entity.setLimit_num(limit_num);
								entity.setWholesale_price(wholesale_price);
								entity.setRetail_price(retail_price);
								entity.setPercentage(percentage);
								entity.setBanners_url(list_bannerurl);
								list.add(entity);
							}
							// This is a string comparison against exactly "0.00", which means no
							// free-shipping threshold. For example, freight "5" with a threshold
							// of "99" shows the freight followed by the threshold text.
							if(freight_benefit.equals("0.00")){
								tv_freight_money.setText("￥"+freight);
							}else{
								tv_freight_money.setText("￥"+freight+","+"满"+freight_benefit+"包邮");
							}
							CatalogueAdapter adapter = new CatalogueAdapter(CatalogueActivity.this, list);
							listView.setAdapter(adapter);
							// Nothing is selected yet, so the shortfall is the whole minimum and
							// the button starts disabled.
							btn_settle_accounts.setText("差"+min_deliver_amount+"元起送");
							btn_settle_accounts.setBackgroundColor(getResources().getColor(R.color.gray_deep));
							btn_settle_accounts.setEnabled(false);
						}else{
							Base.showToast(CatalogueActivity.this, msg, Toast.LENGTH_LONG);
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
		        // Ends the pull-down animation whether or not the request succeeded.
		        goods_list.onPullDownRefreshComplete();
			}
		});
	}
	

	/**
	 * Sums wholesale_price times num over the first pos entries; pos must not exceed the list
	 * size. For example, 12.5×2 plus 3×1 gives 28; with a minimum of 50 the shortfall is 22, so
	 * the button stays disabled and shows 22.
	 */
	public void getTotalMoney(ArrayList<CataloguelistEntity> list_goods, int pos) {
		double total_money = 0;
		for(int i = 0;i<pos;i++){
			CataloguelistEntity entity = list_goods.get(i);
			double wholesale_price = entity.getWholesale_price();
			int num = entity.getNum();
			total_money+=wholesale_price*num;
		}
		Log.i("TAG", "total_money=" + total_money);
		String total_price = Base.price(total_money);
		// The string from Base.price is parsed back to a double, so the displayed total follows
		// that formatting.
		double total = Double.valueOf(total_price);
		tv_total_money.setText("￥"+total);
		
		// The shortfall uses the raw sum, not the formatted total, and is formatted separately for
		// the button text.
		double chajia = min_deliver_amount - total_money;
		String chajia_price = Base.price(chajia);
		double cha = Double.valueOf(chajia_price);
		// Zero or a negative shortfall means the minimum is reached, so the button switches to
		// settle, turns orange and is enabled.
		if(cha>0){
			btn_settle_accounts.setText("差"+chajia_price+"元起送");
			btn_settle_accounts.setBackgroundColor(getResources().getColor(R.color.gray_deep));
			btn_settle_accounts.setEnabled(false);
		}else{
			btn_settle_accounts.setText("结算");
			btn_settle_accounts.setBackgroundColor(getResources().getColor(R.color.orange));
			btn_settle_accounts.setEnabled(true);
		}
		// A fresh list is built on each call. It holds the same entry objects, not copies, so
		// later changes to an entry's num are visible here.
		list_catalogue = new ArrayList<CataloguelistEntity>();
		for(int i = 0;i<pos;i++){
			CataloguelistEntity entity = list_goods.get(i);
			list_catalogue.add(entity);
		}
	}
	/**
	 * Each goods entry sent carries only goods_id and num. Entries with a null id or a zero count
	 * are left out of the array.
	 */
	public void createorder(){
		JSONObject jsonObj = new JSONObject();
		JSONArray array = new JSONArray();
		for(int i = 0;i<list_catalogue.size();i++){
			CataloguelistEntity entity;
			try {
				entity = list_catalogue.get(i);
				String goods_id = entity.getGoods_id();
				int num = entity.getNum();
				if(goods_id!=null){
					if(num!=0){
						JSONObject obj = new JSONObject();
						obj.put("goods_id", goods_id);
						obj.put("num", num);
						array.put(obj);
					}
				}
				
				Log.i("TAG", "goods_id=" + goods_id+",num = " + num);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.i("TAG", "array=" + array);
		try {
			// The order body holds uid, token, task_id and the goodss array, wrapped the same way
			// as in listdata.
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
			jsonObj.put("task_id", task_id);
			for(int j = 0;j<list_catalogue.size();j++){
				jsonObj.put("goodss", array);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
        RequestParams params = new RequestParams();
        params.put("alldata",Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));
        AsyncHttpClient client = new AsyncHttpClient();
        String url = "http://api.shop.example/task/createorder.html"; 
        // This request has no onStart or onFinish, so no progress dialog is shown. Exceptions in
        // the reply are caught with no log or toast.
        client.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if(response.has("alldata")){
						String realContent = response.getString("alldata");
						byte[] bb = Base64.decode(realContent);//解码
						realContent = StringUtils.DES.decrypt(bb); //解密
						object = new JSONObject(realContent);
						int status = object.getInt("status");
						String msg = object.getString("msg");
						// On success the server's order_id and the task_id are passed to
						// SettleAccountsActivity. This screen is not finished, so back returns to
						// it.
						if(status==1){
							JSONObject obj = object.getJSONObject("data");
							order_id = obj.getString("order_id");
							Intent intent = new Intent(CatalogueActivity.this,SettleAccountsActivity.class);
							intent.putExtra("order_id", order_id);
							intent.putExtra("task_id", task_id);
							startActivity(intent);
						}else{
							Base.showToast(CatalogueActivity.this, msg, Toast.LENGTH_LONG);
						}
					}
				} catch (Exception e) {
				}
			}	
		});
	}
	
}
