/*
 * Shows the current user's team header and a paged list of its members, and lets the user leave
 * the team. Every request is sent the same way: a JSON object with uid and token is DES-encrypted,
 * Base64-encoded and posted as the "alldata" form field, and replies are decoded the same way
 * before status 1 is checked. listdata loads page 1, replaces list and rebuilds the adapter
 * through setValues. Pull-up then runs loadMoreListView, which appends later pages to that same
 * list and adapter, so it relies on listdata having succeeded first. The leave button opens
 * exitDialog, whose confirm path calls outTeam.
 */
package misarex.touchwaves.com;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import misarex.touchwaves.com.adapter.TeamMessageAdapter;
import misarex.touchwaves.com.base.Base;
import misarex.touchwaves.com.entity.TeamMessageEntity;
import misarex.touchwaves.com.ui.MyListview;
import misarex.touchwaves.com.ui.PullToRefreshBase;
import misarex.touchwaves.com.ui.PullToRefreshScrollView;
import misarex.touchwaves.com.utils.CommonDialog;

public class TeamMessageActivity extends BaseActivity{
	private ImageView iv_back;
	private TextView tv_team_name,tv_team_num,tv_colonel,tv_team_count;
	private RelativeLayout rl_invite,rl_income;
	private Button btn_dissolve;
	private MyListview team_message_list;
	private String team_name,team_id,creatman,uid,token;
	private TeamMessageAdapter adapter;
	private List<TeamMessageEntity>list;
	private PullToRefreshScrollView pull_show;
	private LinearLayout layout;
	private Dialog progressDialog;
    private Timer timer = new Timer();
    private TimerTask task;
	private int time,page,team_num;
	private AlertDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragmnt_team_message);
	    // Adds this screen to the shared listActivity collection; the back button and a successful
	    // quit remove it again.
	    listActivity.add(TeamMessageActivity.this);
		// setViews must run before listdata, which uses pull_show, uid and token set here.
		setViews();
	    listdata();
		addListener();
	}
	private void setViews(){
		iv_back = (ImageView)findViewById(R.id.iv_back);
		pull_show = (PullToRefreshScrollView) this.findViewById(R.id.pull_show);
		// The content lives in this inflated layout placed inside the pull-to-refresh scroll view,
		// so the views below are looked up in layout, not in the activity.
		layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.team_message_scrollview, null);

		pull_show.getRefreshableView().addView(layout);
		pull_show.setVerticalScrollBarEnabled(false);
		// uid and token are copied from MainActivity's static fields once, at creation.
		uid = MainActivity.uid;
		token = MainActivity.token;
		tv_team_name = (TextView) layout.findViewById(R.id.tv_team_name);
		tv_team_num = (TextView) layout.findViewById(R.id.tv_team_num);
		tv_colonel = (TextView) layout.findViewById(R.id.tv_colonel);
		tv_team_count = (TextView) layout.findViewById(R.id.tv_team_count);
		rl_invite = (RelativeLayout) layout.findViewById(R.id.rl_invite);
		rl_income = (RelativeLayout) layout.findViewById(R.id.rl_income);
		btn_dissolve = (Button) layout.findViewById(R.id.btn_dissolve);
		team_message_list = (MyListview) layout.findViewById(R.id.team_message_list);
		team_message_list.setFastScrollEnabled(false);
		team_message_list.setVerticalScrollBarEnabled(false);
	   	team_message_list.setSelector(R.color.white);
	    team_message_list.setDividerHeight(0);
	    // Invite and income rows are hidden and the button is relabelled, so here it acts as a
	    // leave-team button.
	    rl_invite.setVisibility(View.GONE);
	    rl_income.setVisibility(View.GONE);
	    btn_dissolve.setText("退出团队");
	}
	private void addListener(){
		
		pull_show.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
			    // Load-more is switched off during a refresh; listdata turns it back on depending
			    // on how many members come back.
			    pull_show.setPullLoadEnabled(false);
				pull_show.setScrollLoadEnabled(false);
			listdata();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
			// Each pull-up fetches the next page.
			new loadMoreListView().execute();
			}
		});
		iv_back.setOnClickListener(click);
		btn_dissolve.setOnClickListener(click);
	}
	View.OnClickListener click = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_back:
			  TeamMessageActivity.this.finish();
			listActivity.remove(TeamMessageActivity.this);
				break;
			case  R.id.btn_dissolve:
			  exitDialog();
				break;

			default:
				
				break;
			}
		}
	};

	/**设置值*/
	private void setValues(){
		// Runs only after a successful page-1 load; it fills the header and binds a fresh adapter
		// to the newly built list, so later appends and notifyDataSetChanged act on what is shown.
		tv_team_name.setText("团队名称: "+team_name);
		tv_team_count.setText("成员数量: "+team_num);
		tv_team_num.setText("团队编号: "+team_id);
		tv_colonel.setText("团长: "+creatman);
		adapter = new TeamMessageAdapter(TeamMessageActivity.this,list);
		team_message_list.setAdapter(adapter);
		progressDialog.dismiss();
	}
	/**上拉刷新*/
	private class loadMoreListView extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			
			// doInBackground only posts this Runnable to the UI thread and returns; the HTTP call
			// itself is asynchronous inside AsyncHttpClient.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// Both loading modes are disabled while the request is outstanding, so another
					// pull-up cannot start a parallel page request.
					pull_show.setPullLoadEnabled(false);
					pull_show.setScrollLoadEnabled(false);
					// page is raised before sending: after listdata sets it to 1, the first
					// pull-up asks for page 2, the next for page 3.
					++page;
				JSONObject jsonObj = new JSONObject();  
				try {
					jsonObj.put("uid", uid);
					jsonObj.put("token", token);
					jsonObj.put("page", page);
				} catch (JSONException e) {
				e.printStackTrace();
				}
				RequestParams params = new RequestParams();
				params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));
				AsyncHttpClient client = new AsyncHttpClient();
				String url = "http://api.teamservice.example/team/teaminfo.html";
				client.post(url, params, new JsonHttpResponseHandler(){

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							if(response.has("alldata")){
								String realContent = response.getString("alldata");
								byte[] de = Base64.decode(realContent);
								realContent = StringUtils.DES.decrypt(de);
								JSONObject object = new JSONObject(realContent);
								int status = object.getInt("status");
								String msg = object.getString("msg");
								if(status == 1){
									JSONObject obj = object.getJSONObject("data");
									
									// The header fields are overwritten from every page reply, but
									// setValues is not called here, so the header views keep their
									// earlier text.
									team_name = obj.getString("team_name");
									team_num = obj.getInt("team_num");
									team_id = obj.getString("team_id");
									creatman = obj.getString("creatman");
									JSONArray array = obj.getJSONArray("team_members");
									// A non-empty page is appended and scroll loading stays on; an
									// empty page turns loading off, which ends paging until the
									// next pull-down refresh.
									if(array.length()>0){
										for(int i=0;i<array.length();i++){
											JSONObject jsObj = array.getJSONObject(i);
											String member_id = jsObj.getString("member_id");
											String team_id = jsObj.getString("team_id");
											String user_id = jsObj.getString("user_id");
											String nick_name = jsObj.getString("nick_name");
											String status_member = jsObj.getString("status");
											String create_time = jsObj.getString("create_time");
											String create_ymd = jsObj.getString("create_ymd");
											String phone = jsObj.getString("phone");
											String amount = jsObj.getString("amount");
											TeamMessageEntity entity = new TeamMessageEntity();
											entity.setCreate_time(create_time);
											entity.setCreate_ymd(create_ymd);
											entity.setMember_id(member_id);
											entity.setName(nick_name);
											entity.setStatus(status_member);
											entity.setTeam_id(team_id);
											entity.setTel(phone);
											entity.setUser_id(user_id);
											entity.setMoney(amount);
											list.add(entity);
										}
										adapter.notifyDataSetChanged();
										pull_show.setPullLoadEnabled(false);
										pull_show.setScrollLoadEnabled(true);
									}else{
										pull_show.setPullLoadEnabled(false);
										pull_show.setScrollLoadEnabled(false);
									}
									
								}else{
									// Any status other than 1 only shows the server's msg; the
									// list is left unchanged.
									Base.showToast(TeamMessageActivity.this, msg, Toast.LENGTH_LONG);
								}
								
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// onFinish runs after success or failure, so the pull-up indicator always
						// closes.
						pull_show.onPullUpRefreshComplete();
					}
				});
					
				}
			});
			
			return null;
		}
		
	}


	/**
	 * 加载团队信息
	 */
	private void listdata(){
		// A refresh always restarts at page 1, so loadMoreListView continues from page 2.
		page = 1;
        pull_show.setPullLoadEnabled(false);
        pull_show.setScrollLoadEnabled(false);
		JSONObject jsonObj = new JSONObject();  
		try {
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
			jsonObj.put("page", page);
		} catch (JSONException e) {
		e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.teamservice.example/team/teaminfo.html";
		client.post(url, params, new JsonHttpResponseHandler(){
			@Override
			public void onStart() {
				super.onStart();
				// A new progress dialog is created for each request and dismissed in setValues, in
				// the error branch or in onFinish, whichever comes first.
				progressDialog = new CommonDialog(TeamMessageActivity.this).build("");
			    progressDialog.show();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if(response.has("alldata")){
						String realContent = response.getString("alldata");
						byte[] de = Base64.decode(realContent);
						realContent = StringUtils.DES.decrypt(de);
						JSONObject object = new JSONObject(realContent);
						int status = object.getInt("status");
						String msg = object.getString("msg");
						if(status == 1){
							JSONObject obj = object.getJSONObject("data");
							
							team_name = obj.getString("team_name");
							team_num = obj.getInt("team_num");
							team_id = obj.getString("team_id");
							creatman = obj.getString("creatman");
							JSONArray array = obj.getJSONArray("team_members");
							// The list is replaced, not cleared, so members from earlier pages are
							// dropped on refresh.
							list = new ArrayList<TeamMessageEntity>();
							for(int i=0;i<array.length();i++){
								JSONObject jsObj = array.getJSONObject(i);
								String member_id = jsObj.getString("member_id");
								String team_id = jsObj.getString("team_id");
								String user_id = jsObj.getString("user_id");
								String nick_name = jsObj.getString("nick_name");
								String status_member = jsObj.getString("status");
								String create_time = jsObj.getString("create_time");
								String create_ymd = jsObj.getString("create_ymd");
								String phone = jsObj.getString("phone");
								String amount = jsObj.getString("amount");
								TeamMessageEntity entity = new TeamMessageEntity();
								entity.setCreate_time(create_time);
								entity.setCreate_ymd(create_ymd);
								entity.setMember_id(member_id);
								entity.setName(nick_name);
								entity.setStatus(status_member);
								entity.setTeam_id(team_id);
								entity.setTel(phone);
								entity.setUser_id(user_id);
								entity.setMoney(amount);
								list.add(entity);
							}
						// Ten or more members on page 1 turn on scroll loading; nine or fewer mean
						// no further page is requested.
						if(array.length()>9){
							pull_show.setPullLoadEnabled(false);
							pull_show.setScrollLoadEnabled(true);
						}else{
							pull_show.setPullLoadEnabled(false);
							pull_show.setScrollLoadEnabled(false);
						}
							setValues();
						}else{
							Base.showToast(TeamMessageActivity.this, msg, Toast.LENGTH_LONG);
							progressDialog.dismiss();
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
					// Closes the pull-down indicator whether the request succeeded or not.
					pull_show.onPullDownRefreshComplete();
				}
		});
	}
	/**退出团队*/
	private void outTeam(){
		// Sends the team_id stored by the last successful team-info load, so it needs listdata to
		// have succeeded first.
		JSONObject jsonObj = new JSONObject();  
		try {
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
			jsonObj.put("team_id", team_id);
		} catch (JSONException e) {
		e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.teamservice.example/team/quitteam.html";
		client.post(url, params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if(response.has("alldata")){
						String realContent = response.getString("alldata");
						byte[] de = Base64.decode(realContent);
						realContent = StringUtils.DES.decrypt(de);
						JSONObject object = new JSONObject(realContent);
						int status = object.getInt("status");
						String msg = object.getString("msg");
						if(status == 1){
							Base.showToast(TeamMessageActivity.this, msg, Toast.LENGTH_LONG);
							TeamMessageActivity.this.finish();
							// On success it also closes MyTeamInvitedActivity.activity through its
							// static reference and removes both screens from listActivity.
							MyTeamInvitedActivity.activity.finish();
							listActivity.remove(TeamMessageActivity.this);
							listActivity.remove(MyTeamInvitedActivity.activity);
						}else{
							Base.showToast(TeamMessageActivity.this, msg, Toast.LENGTH_LONG);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**dialog*/
	private void exitDialog(){
		// The dialog is shown before its window is resized and given the custom layout, because
		// AlertDialog installs its own content when first shown and would replace anything set
		// earlier.
		final AlertDialog dialog1 = new AlertDialog.Builder(TeamMessageActivity.this).create();
		Window window = dialog1.getWindow();
		window.setGravity(Gravity.CENTER);
		dialog1.show();
		WindowManager manager = getWindowManager();
		Display display = manager.getDefaultDisplay();
		WindowManager.LayoutParams lp = window.getAttributes();
		// The width is the screen width less 300 pixels; on a 1080-pixel-wide display the dialog
		// is 780 pixels wide.
		lp.width = display.getWidth()-300;
		window.setAttributes(lp);
		window.setContentView(R.layout.exit_dialog);
		TextView textview = (TextView) window.findViewById(R.id.tv_title);
		textview.setText("退出当前团队");
		// The positive button only closes the dialog; the negative one sends the quit request and
		// then closes it.
		window.findViewById(R.id.positive).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog1.dismiss();
			}
		});
		window.findViewById(R.id.negative).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			outTeam();
			dialog1.dismiss();
			}
		});
	}
}
