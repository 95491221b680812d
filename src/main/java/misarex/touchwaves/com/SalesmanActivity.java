/*
 * Loads and shows the bids for one task. The user's uid and token (copied from MainActivity's
 * static fields) and the task_id intent extra go into a JSON object. That object is DES-encrypted,
 * Base64-encoded, sent as the "alldata" form field and posted asynchronously. The reply's
 * "alldata" is decoded back to JSON in the reverse order. When its status is 1, each entry of
 * data.bids becomes a SalesmanEntity, and a new adapter replaces the list; if there are no
 * entries, an empty-state text is shown instead. The same request runs at creation and on every
 * pull-down, always for page 1.
 */
package misarex.touchwaves.com;

import android.os.Bundle;
import android.util.Log;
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

import misarex.touchwaves.com.adapter.SalemanAdapter;
import misarex.touchwaves.com.base.Base;
import misarex.touchwaves.com.entity.SalesmanEntity;
import misarex.touchwaves.com.ui.PullToRefreshBase;
import misarex.touchwaves.com.ui.PullToRefreshListView;

public class SalesmanActivity extends BaseActivity {
	private PullToRefreshListView pull_list;
	private ListView mListView;
	private ImageView iv_back;
	private ArrayList<SalesmanEntity> list;
	private SalesmanEntity entity;
	private SalemanAdapter adapter;
	private String uid;
	private String token;
	private String task_id;
	private SalesmanActivity activity;
	private int page;
	private TextView tv_no_data;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_salesman);
		listActivity.add(SalesmanActivity.this);
		activity=this;
		// The credentials are read once here, so later changes to MainActivity's fields reach this
		// screen only if it is recreated.
		uid=MainActivity.uid;
		token=MainActivity.token;
		// If the extra is absent this is null, and JSONObject.put with a null value leaves task_id
		// out of the request.
		task_id=getIntent().getStringExtra("task_id");
		pull_list=(PullToRefreshListView)findViewById(R.id.pull_list);
		mListView=pull_list.getRefreshableView();
		iv_back=(ImageView)findViewById(R.id.iv_back);
		tv_no_data=(TextView)findViewById(R.id.tv_no_data);
		mListView.setSelector(R.color.white);
		mListView.setFastScrollEnabled(false);
		mListView.setVerticalScrollBarEnabled(false);
		// The first load runs without any pull gesture, yet its onFinish still calls
		// onPullDownRefreshComplete.
		listdata();
		addListener();
	}
	private void addListener(){
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		pull_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

		    @Override
		    public void onPullDownToRefresh(
		            PullToRefreshBase<ListView> refreshView) {
		        // Pull-up and scroll loading are turned off before each reload; onPullUpToRefresh
		        // is empty, so paging never happens.
		        pull_list.setPullLoadEnabled(false);
		        pull_list.setScrollLoadEnabled(false);
		        listdata();
		        // The label records when the request was sent, not when its reply arrived.
		        setLastUpdateTime();
		    }

		    @Override
		    public void onPullUpToRefresh(
		            PullToRefreshBase<ListView> refreshView) {

		    }
		});
	}
	private void setLastUpdateTime() {
	    String text = formatDateTime(System.currentTimeMillis());
	    pull_list.setLastUpdatedLabel(text);
	}
	private String formatDateTime(long time) {
	    if (0 == time) {
	        return "";
	    }
	    // For example, 14:05 on 7 March in the device's default time zone gives "03-07 14:05".
	    return new SimpleDateFormat("MM-dd HH:mm").format(new Date(time));
	}
	private void listdata(){
		// The page is reset on every call, so a refresh always asks for the first page.
		page=1;
		JSONObject jsonObj=new JSONObject();
		try {
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
			jsonObj.put("task_id", task_id);
			jsonObj.put("page", page);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params=new RequestParams();
		
		// Request body is the DES-encrypted JSON, Base64-encoded
		params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));
		AsyncHttpClient client=new AsyncHttpClient();
		String url="http://api.bidservice.example/task/bidlist.html";
		client.post(url, params, new JsonHttpResponseHandler(){
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// A reply without "alldata" is ignored, and whatever list was shown stays.
					if(response.has("alldata")){
						String realContent = response.getString("alldata");
						byte[] de=Base64.decode(realContent);
						realContent=StringUtils.DES.decrypt(de);
						JSONObject object=new JSONObject(realContent);
						// A missing status or msg throws here and is caught below, which leaves
						// the screen unchanged.
						int status=object.getInt("status");
						String msg=object.getString("msg");
						if(status==1){
							JSONObject data=object.getJSONObject("data");
							JSONArray array=data.getJSONArray("bids");
							// A new list is built for every reply. One bid that lacks any field
							// aborts the loop before the adapter is set, so a partial list is
							// never shown.
							list=new ArrayList<SalesmanEntity>();
							for(int i=0;i<array.length();i++){
								JSONObject obj=array.getJSONObject(i);
								entity=new SalesmanEntity();
								String	user_id= obj.getString("user_id");
								String	content= obj.getString("content");
								String	file= obj.getString("file");
								String	status_bids= obj.getString("status");
								String	create_time= obj.getString("create_time");
								String	bail= obj.getString("bail");
								int	is_pay= obj.getInt("is_pay");
								int bid_user_company_verify_status=obj.getInt("bid_user_company_verify_status");
								String  bid_user_avatar= obj.getString("bid_user_avatar");
								String  bid_user_display_name= obj.getString("bid_user_display_name");
								String  bid_user_work_address= obj.getString("bid_user_work_address");
								entity.setUser_id(user_id);
								entity.setContent(content);
								entity.setFile(file);
								entity.setStatus(status_bids);
								entity.setCreate_time(create_time);
								entity.setBail(bail);
								entity.setIs_pay(is_pay);
								entity.setBid_user_company_verify_status(bid_user_company_verify_status);
								entity.setBid_user_avatar(bid_user_avatar);
								entity.setBid_user_display_name(bid_user_display_name);
								entity.setBid_user_work_address(bid_user_work_address);
								list.add(entity);
								
							}
							Log.i("TAG", "list.size"+list.size());
							// An empty bids array hides the list and shows the no-data text.
							if(list.size()>0){
								pull_list.setVisibility(View.VISIBLE);
								tv_no_data.setVisibility(View.GONE);
								adapter=new SalemanAdapter(activity, list);
								mListView.setAdapter(adapter);
							}else{
								pull_list.setVisibility(View.GONE);
								tv_no_data.setVisibility(View.VISIBLE);
							}
						}else{
							// On any status other than 1, the server's msg is shown, and the
							// current list is kept.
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
				// onFinish follows both success and failure, so the refresh indicator always
				// stops, even when parsing failed.
				pull_list.onPullDownRefreshComplete();
			}
			
		});
		
	}
}
