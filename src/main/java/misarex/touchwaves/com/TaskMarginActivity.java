/*
 * Shows the signed-in user's task deposits in a pull-to-refresh list, where each row can ask for a
 * refund or open its task. Every request builds a JSON body of uid, token and page, DES-encrypts
 * it, Base64-encodes it into the "alldata" form field and posts it, then decodes the reply's
 * "alldata" in reverse. listdata always fetches page 1 and replaces list_bids and the adapter,
 * while loadMoreListView advances page and appends to the same list. The two paths share page,
 * list_bids, object and entity, and the list's load flags decide whether reaching the bottom asks
 * for the next page.
 */
package misarex.touchwaves.com;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import misarex.touchwaves.com.base.Base;
import misarex.touchwaves.com.entity.TaskMarginEntity;
import misarex.touchwaves.com.ui.PullToRefreshBase;
import misarex.touchwaves.com.ui.PullToRefreshListView;
import misarex.touchwaves.com.utils.CommonDialog;

/**
 * 我的任务保证金
 *
 */
public class TaskMarginActivity extends BaseActivity{

	/**
	 * Kept so the anonymous handlers and the adapter can use the activity as a Context; it is set
	 * in onCreate before any request starts.
	 */
	private TaskMarginActivity activity;
  	private PullToRefreshListView pull_list;
  	private ListView myListview;
  	/**
  	 * Page last requested: listdata resets it to 1 and each load-more adds 1 before sending, so
  	 * the first load-more asks for page 2.
  	 */
  	private int page=1;
  	private Dialog progressDialog;
	private TaskMarginAdapter adapter;
	private TaskMarginEntity entity;
	private JSONObject object;
	private String uid;
	private String token;
	/**
	 * Rows the adapter reads; a first-page load replaces it and load-more appends to it.
	 */
	private ArrayList<TaskMarginEntity> list_bids;
	private ImageView iv_back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_margin);
		listActivity.add(this);
		
		//下拉刷新
		pull_list = (PullToRefreshListView) findViewById(R.id.pull_list);
		// The wrapped ListView holds the rows; the wrapper only adds the pull header and the
		// loading footer.
		myListview = pull_list.getRefreshableView();
		myListview.setSelector(R.color.white);
		myListview.setVerticalScrollBarEnabled(false);
		myListview.setFastScrollEnabled(false);
		myListview.setDivider(getResources().getDrawable(R.color.gray)); //设置分隔符
		myListview.setDividerHeight(1);	
		 
		iv_back=(ImageView) findViewById(R.id.iv_back);
		
		//全局变量
		uid=MainActivity.uid;
		token=MainActivity.token;
		
		activity=this;
		addListener();
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		
		// Reloading in onResume means coming back from the refund or detail screens refetches page
		// 1, so row statuses are current.
		listdata();
	}
	private void listdata(){
		
		// The request carries only uid, token and page, and page is forced back to 1 so this path
		// always loads the first page.
		JSONObject jsonObj = new JSONObject();
		page=1;
			try {
				jsonObj.put("uid", uid);
				jsonObj.put("token", token);
				jsonObj.put("page", page);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		RequestParams params = new RequestParams();
		// The body is the JSON string's bytes, DES-encrypted and then Base64-encoded; onSuccess
		// undoes the same steps on the reply.
		params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.example/account/taskbail.html";
		client.post(url, params, new JsonHttpResponseHandler(){

			@Override
			public void onStart() {
				super.onStart();
				// The dialog opens when the request starts and is closed in onFinish, which runs
				// after either success or failure.
				progressDialog = new CommonDialog(activity).build("");
				progressDialog.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// A reply without "alldata" is ignored. Only status 1 fills the list; any
					// other status shows the server's msg as a toast.
					if(response.has("alldata")){
						String realContent = response.getString("alldata");
						byte[] decoded = Base64.decode(realContent);
						realContent=StringUtils.DES.decrypt(decoded);
					 	object = new JSONObject(realContent);
					 	Log.i("TAG", "object="+object);
					 	int status=object.getInt("status");
					 	String msg=object.getString("msg");
					 	if(status==1)
					 	{
					 		JSONObject jsonObject = object.getJSONObject("data");
					 		JSONArray array = jsonObject.getJSONArray("bids");
					 	
					 		// A new list is built so that a pull-down refresh replaces the rows
					 		// instead of adding to them.
					 		list_bids = new ArrayList<TaskMarginEntity>();
					 		for (int i = 0; i < array.length(); i++) {
					 			JSONObject obj=array.getJSONObject(i);
					 			entity = new TaskMarginEntity();
					 			int task_bid_id = obj.getInt("task_bid_id");//竞标ID
					 			String task_id = obj.getString("task_id");//任务ID
					 			String status_bids = obj.getString("status");//状态
					 			String is_pay = obj.getString("is_pay");//是否付款
					 			String bail = obj.getString("bail");//保证金
					 			String create_ymd = obj.getString("create_ymd");//创建时间
					 			String task_title = obj.getString("task_title");//任务标题
					 			int bail_type = obj.getInt("bail_type");//保证金类型
					 			
					 			
					 			entity.setTask_bid_id(task_bid_id);
					 			entity.setTask_id(task_id);
					 			entity.setStatus(status_bids);
					 			entity.setIs_pay(is_pay);
					 			entity.setBail(bail);
					 			entity.setCreate_ymd(create_ymd);
					 			entity.setTask_title(task_title);
					 			entity.setBail_type(bail_type);
					 			
					 			list_bids.add(entity);
							}
					 			
				 		//第一页数据满10个时，开启滚动加载更多
				 		if(array.length()>9){
							pull_list.setPullLoadEnabled(false);
							pull_list.setScrollLoadEnabled(true);
							
						}else{	
							//不满10个即为最后一页，关闭加载更多
							pull_list.setPullLoadEnabled(false);
							pull_list.setScrollLoadEnabled(false);	
						}
					 	// A new adapter binds the list view to the fresh list_bids.
					 	adapter = new TaskMarginAdapter();
						myListview.setAdapter(adapter);
						
					 	}else{
					 		Base.showToast(activity, msg, Toast.LENGTH_LONG);
					 	}
					 	}
		    	}catch (Exception e) {
					// A missing key or a parse error is only printed, and the list keeps whatever
					// it showed before.
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				progressDialog.dismiss();
				// Ends the header's refreshing state whether or not the request succeeded.
				pull_list.onPullDownRefreshComplete();
			}

		});
}
	private void addListener() {
		pull_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
		
			//下拉刷新的监听
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				
				// Loading more is switched off while the refresh runs; a full first page turns
				// scroll loading back on in onSuccess.
				pull_list.setPullLoadEnabled(false);
				pull_list.setScrollLoadEnabled(false);
				//下拉刷新时数据源
				listdata();
				setLastUpdateTime();
			}

			//上拉加载更多的监听
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				
				// The next page is loaded through loadMoreListView, which posts its request back
				// to the UI thread.
				new loadMoreListView().execute();
				setLastUpdateTime();
			}
		});
				iv_back.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						activity.finish();
						
					}
				});
	}
	private void setLastUpdateTime() {
		// The label shows the refresh time as two-digit month-day and hour:minute.
		String text = formatDateTime(System.currentTimeMillis());
		pull_list.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A time of zero gives an empty label; the only caller passes the current time.
		if (0 == time) {
			return "";
		}
		return new SimpleDateFormat("MM-dd HH:mm").format(new Date(time));
	}
	/**
	 * Reads list_bids on every call, so rows appended by load-more show up after
	 * notifyDataSetChanged without a new adapter.
	 */
	class TaskMarginAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return list_bids.size();
		}
		@Override
		public Object getItem(int position) {
			return list_bids.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call and convertView is not used, so each row's
			// visibility and listeners are set from scratch.
			View itemView = View.inflate(activity, R.layout.activity_task_margin_items, null);
			TextView tv_title=(TextView) itemView.findViewById(R.id.tv_title);//任务标题
			TextView tv_time=(TextView) itemView.findViewById(R.id.tv_time);//时间
			TextView tv_bail=(TextView) itemView.findViewById(R.id.tv_bail);//保证金
			TextView tv_return_status=(TextView) itemView.findViewById(R.id.tv_return_status);//退还状态
			Button btn_apply=(Button) itemView.findViewById(R.id.btn_apply);//申请退还
			
			TaskMarginEntity entity = list_bids.get(position);
			String status = entity.getStatus();
			String task_title = entity.getTask_title();
			String create_ymd = entity.getCreate_ymd();
			String bail = entity.getBail();
			
			
			tv_title.setText(task_title);
			tv_time.setText(create_ymd);
			tv_bail.setText("￥"+bail);
			
			// The status is compared as a string: "-2" shows a red failed label, "2" shows only
			// the apply button, "3" shows a green in-progress label and "4" a green success label.
			// Any other value keeps the layout's default visibility.
			if(status.equals("-2")){ //退还失败
				
				btn_apply.setVisibility(View.GONE);
				tv_return_status.setVisibility(View.VISIBLE);
				tv_return_status.setText("退还失败");
				tv_return_status.setTextColor(getResources().getColor(R.color.red));
			}else if(status.equals("2")){ //可申请退还

				btn_apply.setVisibility(View.VISIBLE);
				tv_return_status.setVisibility(View.GONE);
			
			}else if(status.equals("3")){	//退还中

				btn_apply.setVisibility(View.GONE);
				tv_return_status.setVisibility(View.VISIBLE);
				tv_return_status.setText("退还中");
				tv_return_status.setTextColor(getResources().getColor(R.color.green2));
			
			}else if(status.equals("4")){//退还成功

				btn_apply.setVisibility(View.GONE);
				tv_return_status.setVisibility(View.VISIBLE);	
				tv_return_status.setText("退还成功");
				tv_return_status.setTextColor(getResources().getColor(R.color.green2));
			}
			
			// Passes the bid id, deposit amount and deposit type to ReturnMarginActivity, with
			// status, reject_reason and content sent as empty strings.
			btn_apply.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int task_bid_id = list_bids.get(position).getTask_bid_id();
					String bail = list_bids.get(position).getBail();//获取保证金
					int bail_type = list_bids.get(position).getBail_type();//保证金类型
					Intent intent=new Intent(activity,ReturnMarginActivity.class);
					Log.i("TAG", "bail_type="+bail_type);
					intent.putExtra("task_bid_id", task_bid_id);
					intent.putExtra("status","");
					intent.putExtra("reject_reason", "");
					intent.putExtra("content", "");
					intent.putExtra("bail", bail);
					intent.putExtra("bail_type", bail_type);
					startActivity(intent);
				}
			});
			
			// Tapping anywhere else on the row opens TaskDetailActivity for the row's task_id.
			itemView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String task_id=list_bids.get(position).getTask_id();
					Log.i("TAG", "task_id="+task_id);
					Intent intent=new Intent(activity,TaskDetailActivity.class);
					intent.putExtra("task_id",task_id);
					startActivity(intent);
				}
			});
			
			// Tapping the status label opens WorkStandActivity for the same task instead of the
			// detail screen.
			tv_return_status.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String task_id=list_bids.get(position).getTask_id();
					Log.i("TAG", "task_id="+task_id);
					Intent intent=new Intent(activity,WorkStandActivity.class);
					intent.putExtra("task_id",task_id);
					startActivity(intent);
				}
			});
			return itemView;
		}
		
	}
	
	//加载更多
		private class loadMoreListView extends AsyncTask<Void, Void, Void>{

			@Override
			protected Void doInBackground(Void... params) {
			// The whole request is posted to the UI thread and its handler is created there.
			// doInBackground only hands the work over.
			activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
	
						// Scroll loading is switched off before sending, so scrolling to the
						// bottom again does not start another page while this one is pending.
						pull_list.setPullLoadEnabled(false);
						pull_list.setScrollLoadEnabled(false);
						// page advances before the request is built. After a full first page, this
						// asks for page 2.
						page+=1;
						JSONObject jsonObj = new JSONObject();
							try {
								jsonObj.put("uid", uid);
								jsonObj.put("token", token);
								jsonObj.put("page", page);
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
						RequestParams params = new RequestParams();
						params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));
						AsyncHttpClient client = new AsyncHttpClient();
						String url = "http://api.example/account/taskbail.html";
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
									if(response.has("alldata")){
										String realContent = response.getString("alldata");
										byte[] decoded = Base64.decode(realContent);
										realContent=StringUtils.DES.decrypt(decoded);
									 	object = new JSONObject(realContent);
									 	Log.i("TAG", "object="+object);
									 	int status=object.getInt("status");
									 	String msg=object.getString("msg");
									 	if(status==1)
									 	{
									 		JSONObject jsonObject = object.getJSONObject("data");
									 		JSONArray array = jsonObject.getJSONArray("bids");
									 		// A non-empty page is appended and scroll loading is
									 		// turned back on. An empty page leaves loading off. A
									 		// short page, such as 3 rows, still turns loading on,
									 		// so the next scroll makes one more request, which
									 		// comes back empty.
									 		if(array.length()>0){
									 			for (int i = 0; i < array.length(); i++) {
									 				JSONObject obj=array.getJSONObject(i);
									 				entity=new TaskMarginEntity();
									 				int task_bid_id = obj.getInt("task_bid_id");//竞标ID
									 				String task_id = obj.getString("task_id");//任务ID
									 				String status_bids = obj.getString("status");//状态
									 				String is_pay = obj.getString("is_pay");//是否付款
									 				String bail = obj.getString("bail");//保证金
									 				String create_ymd = obj.getString("create_ymd");//创建时间
									 				String task_title = obj.getString("task_title");//任务标题
									 				int bail_type = obj.getInt("bail_type");//保证金类型
									 				
									 				
									 				entity.setTask_bid_id(task_bid_id);
									 				entity.setTask_id(task_id);
									 				entity.setStatus(status_bids);
									 				entity.setIs_pay(is_pay);
									 				entity.setBail(bail);
									 				entity.setCreate_ymd(create_ymd);
									 				entity.setTask_title(task_title);
									 				entity.setBail_type(bail_type);
									 				
									 				list_bids.add(entity);										 			
									 			}
									 			// Tells the list view to redraw from the grown
									 			// list_bids.
									 			adapter.notifyDataSetChanged();
									 			
									 			pull_list.setPullLoadEnabled(false);
												pull_list.setScrollLoadEnabled(true);
												
									 		}else{
									 			//没有更多数据时，关闭加载更多
									 			pull_list.setPullLoadEnabled(false);
									 			pull_list.setScrollLoadEnabled(false);
									 		}
									 		
									 		
									 	}else{
									 		// A status other than 1 leaves the list as it was and
									 		// scroll loading off.
									 		Base.showToast(activity, msg, Toast.LENGTH_LONG);
									 	}
									 }
									
								}catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFinish() {
								super.onFinish();
								// Clears the footer's loading state after success or failure.
								pull_list.onPullUpRefreshComplete();
							}

						});
						
					}
				});
				// Returns at once. The request goes on through the posted Runnable and the
				// client's callbacks.
				return null;
			}

		}
}
