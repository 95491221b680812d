/*
 * Shows the people who applied for one task and lets the task owner review them. onResume takes
 * uid, token and task_id from static fields of MainActivity and TaskDetailActivity, then calls
 * listdata, which posts page 1 and rebuilds the list and its adapter. Pulling up runs
 * loadMoreListView, which fetches the next page and appends it to the same list. Every request
 * sends a JSON body encrypted by StringUtils.DES and Base64-encoded under the form key alldata,
 * and every reply is unwrapped the same way before its status is read. One popup, built in
 * onCreate and reused for every row, opens the comment, agree and refuse dialogs, and each of
 * their requests ends by calling listdata again.
 */
package misarex.touchwaves.com;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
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

import misarex.touchwaves.com.adapter.ApplyNumAdapter;
import misarex.touchwaves.com.base.Base;
import misarex.touchwaves.com.entity.ApplyNumEntity;
import misarex.touchwaves.com.entity.ApplyNumMsgEntity;
import misarex.touchwaves.com.ui.MyListview;
import misarex.touchwaves.com.ui.PullToRefreshBase;
import misarex.touchwaves.com.ui.PullToRefreshScrollView;
import misarex.touchwaves.com.utils.CommonDialog;

/**
 * 报名人数界面
 * @ClassName: ApplyNumActivity
 */
public class ApplyNumActivity extends BaseActivity {
	/**
	 * One popup shared by all rows; showPopu reconfigures its buttons and listeners for whichever
	 * row opened it.
	 */
	private PopupWindow window;
	private View view;
	/**
	 * Natural size of the popup layout as inflated, measured once in onCreate; showPopu uses both
	 * values to place the popup next to its anchor.
	 */
	private int mShowMorePopupWindowWidth;
	private int mShowMorePopupWindowHeight;
	private RadioButton tv_check_pending;
	private RadioButton tv_all;
	private ApplyNumAdapter adapter;
	/**
	 * Rows shown by the adapter: listdata replaces this list, loadMoreListView appends to it.
	 */
	private ArrayList<ApplyNumEntity> list;
	/**
	 * Scratch holder: each parsed bid gets a fresh list assigned here, so every entity keeps its
	 * own messages.
	 */
	private ArrayList<ApplyNumMsgEntity> list_msg;
	/**
	 * Last page requested. listdata resets it to 1 and loadMoreListView increments it before each
	 * request, so the first pull-up asks for page 2.
	 */
	private int page;
	private PullToRefreshScrollView pull_show;
	private LinearLayout layout;
	private MyListview myList;
	private String task_id;
	/**
	 * Filter sent to the server: 1 when tv_check_pending is chosen, 2 (the default) when tv_all is
	 * chosen.
	 */
	private int view_type = 2;
	private String token;
	private String uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_num);
		listActivity.add(this);
		// The popup is inflated and measured once here; measure(0, 0) uses unspecified specs, so
		// the result is the layout's natural wrap size before it has ever been shown.
		view = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.apply_num_popupwindow, null, false);
		window = new PopupWindow(view,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		view.measure(0, 0);// 计算布局的宽高
		mShowMorePopupWindowWidth = view.getMeasuredWidth();
		mShowMorePopupWindowHeight = view.getMeasuredHeight();
		Log.i("TAG", "mShowMorePopupWindowWidth="+mShowMorePopupWindowWidth+",mShowMorePopupWindowHeight="+mShowMorePopupWindowHeight);
		setViews();
		addListener();
	}
	/**
	 * Credentials and task id are re-read on every resume and the list is reloaded from page 1, so
	 * returning to this screen always shows fresh data.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		uid = MainActivity.uid;
		token = MainActivity.token;
		task_id = TaskDetailActivity.task_id;
		listdata();
	}
	/**
	 * The scroll view from the layout hosts an inflated apply_num_scroll layout, and the
	 * MyListview inside that layout is the one that receives the adapter.
	 */
	private void setViews() {
		tv_check_pending = (RadioButton) findViewById(R.id.tv_check_pending);
		tv_all = (RadioButton) findViewById(R.id.tv_all);
		pull_show = (PullToRefreshScrollView) findViewById(R.id.myList);
		layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.apply_num_scroll,null);
		pull_show.getRefreshableView().addView(layout);
		pull_show.setVerticalScrollBarEnabled(false);
		myList = (MyListview) layout.findViewById(R.id.my_listview);
		myList.setFastScrollEnabled(false);
		myList.setSelector(R.color.white);
	}
	
	private void addListener() {
		tv_check_pending.setOnClickListener(click);
		tv_all.setOnClickListener(click);
		// Pull-down reloads from page 1 and disables pull-up until listdata's reply decides
		// whether more pages may exist.
		pull_show.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				pull_show.setPullLoadEnabled(false);
				pull_show.setScrollLoadEnabled(false);
				listdata();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				new loadMoreListView().execute(); 
			}
		});
	}
	/**
	 * 设置监听
	 */
	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each tab unchecks the other by hand, stores its filter in view_type and reloads from
			// page 1, so paging always restarts when the filter changes.
			switch (v.getId()) {
			case R.id.tv_check_pending:
				tv_check_pending.setChecked(true);
				tv_all.setChecked(false);
				view_type = 1;
				listdata();
				break;
			case R.id.tv_all:
				tv_check_pending.setChecked(false);
				tv_all.setChecked(true);
				view_type = 2;
				listdata();
				break;
			}
		}
	};
	
	/**
	 * 详情列表获取数据
	 */
	public void listdata(){
		// Builds the page 1 request from the current uid, token, task_id and view_type, with
		// page_type always 1. Resetting page here means a later pull-up continues from 2.
		JSONObject jsonObj = new JSONObject();
		page = 1;
		try {
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
			jsonObj.put("id", task_id);
			jsonObj.put("page", page);
			jsonObj.put("page_type", 1);
			jsonObj.put("view_type", view_type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		// The JSON text is turned into bytes with the platform default charset, encrypted by
		// StringUtils.DES, Base64-encoded, and sent as the single form field alldata.
		params.put("alldata",
				Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.tasks.example/task/desk.html";
		client.post(url, params, new JsonHttpResponseHandler() {
			private Dialog list_dialog;
			// A progress dialog covers the whole request and is dismissed in onFinish, which the
			// library calls after either success or failure.
			public void onStart() {
				super.onStart();
				list_dialog = new CommonDialog(ApplyNumActivity.this).build("");
				list_dialog.show();
			};
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// Replies without alldata are ignored. Otherwise the reply is Base64-decoded
					// and then decrypted, reversing the request's steps, before it is parsed as
					// JSON.
					if(response.has("alldata")){
						String alldata = response.getString("alldata");//该alldata为加密处理后的数据
						byte[] de = Base64.decode(alldata);
						String realContent = StringUtils.DES.decrypt(de);//解密之后的数据
						JSONObject object = new JSONObject(realContent);
						Log.i("TAG", "object=" + object);
						int status = object.getInt("status");
						String msg = object.getString("msg");
						// Only status 1 touches the UI; for any other status nothing is shown here
						// and the previous rows stay.
						if (status ==1) {
							JSONObject obj = object.getJSONObject("data");
							int bids_all_num = obj.getInt("bids_all_nocheck_num");
							Log.i("TAG", "bids_all_nocheck_num=" + bids_all_num);
							// The pending tab label carries the server's unchecked count in
							// parentheses; for example, a count of 3 appends （3） to the label
							// text.
							tv_check_pending.setText("待审核（"+bids_all_num+"）");
							JSONArray array = obj.getJSONArray("bids");
							// A new list is built before parsing, but the adapter is replaced only
							// after the loop. If any bid lacks a field, the JSONException is
							// caught below and the screen keeps its previous rows.
							list = new ArrayList<ApplyNumEntity>();
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj_bids = array.getJSONObject(i);
								String task_bid_id = obj_bids.getString("task_bid_id");
								// This local shadows the task_id field, so the id used by later
								// requests is not changed by the reply.
								String task_id = obj_bids.getString("task_id");
								int create_time = obj_bids.getInt("create_time");
								String create_ymd = obj_bids.getString("create_ymd");
								String content = obj_bids.getString("content");
								int status_bids = obj_bids.getInt("status");
								JSONObject obj_user = obj_bids.getJSONObject("user");
								String user_id = obj_user.getString("user_id");
								String avatar = obj_user.getString("avatar");
								String phone = obj_user.getString("phone");
								String user_display_name = obj_user.getString("user_display_name");
								JSONArray array_msg = obj_bids.getJSONArray("msgs");
								list_msg = new ArrayList<ApplyNumMsgEntity>();
								for (int j = 0; j < array_msg.length(); j++) {
									JSONObject obj_msg = array_msg.getJSONObject(j);
									JSONObject obj_msg_user = obj_msg.getJSONObject("user");
									String user_msg_id = obj_msg_user.getString("user_id");
									String user_msg_display_name = obj_msg_user.getString("user_display_name");
									String avatar_msg = obj_msg_user.getString("avatar");
									
									String content_msg = obj_msg.getString("content");
									String create_ymd_msg = obj_msg.getString("create_ymd");
									
									ApplyNumMsgEntity entity_msg = new ApplyNumMsgEntity();
									entity_msg.setUser_msg_id(user_msg_id);
									entity_msg.setUser_msg_display_name(user_msg_display_name);
									entity_msg.setAvatar_msg(avatar_msg);
									entity_msg.setContent_msg(content_msg);
									entity_msg.setCreate_ymd_msg(create_ymd_msg);
									list_msg.add(entity_msg);
								}
								
								ApplyNumEntity entity = new ApplyNumEntity();
								entity.setTask_bid_id(task_bid_id);
								entity.setTask_id(task_id);
								entity.setCreate_time(create_time);
								entity.setCreate_ymd(create_ymd);
								entity.setContent(content);
								entity.setStatus_bids(status_bids);
								entity.setUser_id(user_id);
								entity.setAvatar(avatar);
								entity.setPhone(phone);
								entity.setUser_display_name(user_display_name);
								entity.setList(list_msg);
								list.add(entity);
								
							}
							// Pull-up is enabled only when this page held more than 9 bids: 10
							// bids enable it, and 9 or fewer disable it because a short page is
							// taken as the last one.
							if (array.length() > 9) {
								pull_show.setPullLoadEnabled(true);
								pull_show.setScrollLoadEnabled(false);
							} else {
								pull_show.setPullLoadEnabled(false);
								pull_show.setScrollLoadEnabled(false);
							}
							// A fresh adapter over the new list. loadMoreListView later appends to
							// this same list and calls notifyDataSetChanged on this adapter, so it
							// depends on a successful listdata having run first.
							adapter = new ApplyNumAdapter(ApplyNumActivity.this, list);
							myList.setAdapter(adapter);
						}
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFinish() {
				super.onFinish();
				// Ends the pull-down animation and removes the progress dialog whether the request
				// succeeded or failed.
				pull_show.onPullDownRefreshComplete();
				list_dialog.dismiss();
			}
		});
	}
	/**
	 * 留言板中提交数据
	 * @param et_leave_message 输入留言信息的EditText
	 * @param task_bid_id 报名表的id
	 */
	public void msgPost(final EditText et_leave_message,String task_bid_id){
		// Sends the text of et_leave_message as a type 2 message on bid task_bid_id; the EditText
		// is captured so the reply can clear it.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
			jsonObj.put("type", 2);
			jsonObj.put("task_bid_id", task_bid_id);
			jsonObj.put("content", et_leave_message.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.put("alldata",
				Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.tasks.example/task/msgpost.html";
		client.post(url, params, new JsonHttpResponseHandler() {
			private Dialog progressdialog;
			public void onStart() {
				super.onStart();
				progressdialog = new CommonDialog(ApplyNumActivity.this).build("");
				progressdialog.show();
			};
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if(response.has("alldata")){
						String alldata = response.getString("alldata");//该alldata为加密处理后的数据
						byte[] de = Base64.decode(alldata);
						String realContent = StringUtils.DES.decrypt(de);//解密之后的数据
						JSONObject object = new JSONObject(realContent);
						int status = object.getInt("status");
						String msg = object.getString("msg");
						// On status 1 the input is cleared and the whole list is reloaded from
						// page 1 so the new message appears; otherwise the server's msg is shown
						// as a toast.
						if (status ==1) {
							et_leave_message.setText("");
							listdata();
						}else{
							Base.showToast(ApplyNumActivity.this, msg, Toast.LENGTH_LONG);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFinish() {
				super.onFinish();
				progressdialog.dismiss();
			}
		});
	}
	
	/**
	 * 拒绝或同意参加的dialog
	 * @param title 点击拒绝之后的文字，或者同意之后的文字
	 * @param type 1是同意；2是拒绝
	 */
	public void dialog(String title,final int type,final String task_bid_id){
		// Confirmation for agreeing to or refusing a bid; type and task_bid_id are passed
		// unchanged to setBidstatus.
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		// show() runs before the content is set because an AlertDialog installs its own layout
		// when first shown, and the later setContentView replaces that layout with exit_dialog.
		dialog.show();

		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();  
		WindowManager.LayoutParams lp = window.getAttributes(); 
		// The dialog is the display width minus 100 pixels wide; a 720 px wide display gives 620.
		lp.width = (d.getWidth()-100); //设置对话框的宽度
		window.setAttributes(lp);

		window.setContentView(R.layout.exit_dialog);

		TextView tv_title = (TextView) window.findViewById(R.id.tv_title);
		tv_title.setText(title);
		
		// The view with id positive only closes the dialog. The view with id negative is the
		// confirm action that sends the request.
		window.findViewById(R.id.positive).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		window.findViewById(R.id.negative).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setBidstatus(type,task_bid_id);
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * 点击同意或拒绝之后，提交的信息
	 * @param type 1是同意；2是拒绝
	 * @param task_bid_id 对应报名表的id
	 */
	private void setBidstatus(int type,String task_bid_id) {
		// Posts the bid id and the type chosen in dialog. Unlike the other requests, this one
		// shows no progress dialog and has no onFinish.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
			jsonObj.put("id", task_bid_id);
			jsonObj.put("type", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.put("alldata",
				Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.tasks.example/task/bidstatus";
		client.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if(response.has("alldata")){
						String alldata = response.getString("alldata");//该alldata为加密处理后的数据
						byte[] de = Base64.decode(alldata);
						String realContent = StringUtils.DES.decrypt(de);//解密之后的数据
						JSONObject object = new JSONObject(realContent);
						int status = object.getInt("status");
						String msg = object.getString("msg");
						// Success reloads the list from page 1, so the bid's new status and the
						// popup buttons derived from it are current; failure shows the server's
						// msg as a toast.
						if (status ==1) {
							
							listdata();
						}else{
							Base.showToast(ApplyNumActivity.this, msg, Toast.LENGTH_LONG);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Total width of the popup buttons hidden for the current row; showPopu sets it and uses it to
	 * shift the popup so that its right edge stays beside the anchor.
	 */
	int goneWidth = 0;
	/**
	 * 显示window
	 */
	public void windowShow(View moreBtnView,int status,final String task_bid_id) {
		// Toggles the shared popup: a click while it is open closes it, and otherwise it is
		// rebuilt for the row that was clicked.
		if (window==null) {
			showPopu(moreBtnView, status, task_bid_id);
		}
		Log.i("TAG", "window.isShowing="+window.isShowing());
		if (window.isShowing()) {
			window.dismiss();
		} else {
			showPopu(moreBtnView, status, task_bid_id);
		}
	}
	
	
	/**
	 * 生成POPUPWINDOW
	 * 
	 * @param moreBtnView 点击气泡的图标view
	 * @param status 报名状态，决定显示哪些按钮
	 */
	public void showPopu(View moreBtnView, int status, final String task_bid_id) {
		// Making the popup focusable and outside-touchable with a non-null background lets a tap
		// outside it or the back key dismiss it. The input method settings let the keyboard appear
		// and resize the content.
		window.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		window.setFocusable(true);
		window.setOutsideTouchable(true );
		window.setBackgroundDrawable(new BitmapDrawable());
		int[] location = new int[2];
		moreBtnView.getLocationOnScreen(location);

		int heightMoreBtnView = moreBtnView.getHeight();

		Button btn_comment = (Button) view.findViewById(R.id.btn_comment);
		Button btn_agree = (Button) view.findViewById(R.id.btn_agree);
		Button btn_no_agree = (Button) view.findViewById(R.id.btn_no_agree);
		// Both buttons are measured before either is hidden, so their widths are known even after
		// they become gone.
		btn_agree.measure(0, 0);
		btn_no_agree.measure(0, 0);
		// Status 1 or 2 hides both decision buttons, -1 or -2 keeps only agree, and any other
		// status shows both; goneWidth is the sum of the hidden widths.
		if (status == 1 || status == 2) {
			btn_agree.setVisibility(View.GONE);
			btn_no_agree.setVisibility(View.GONE);
			goneWidth = btn_agree.getMeasuredWidth() + btn_no_agree.getMeasuredWidth();
		}else if (status ==-1 || status == -2) {
			btn_agree.setVisibility(View.VISIBLE);
			btn_no_agree.setVisibility(View.GONE);
			goneWidth = btn_no_agree.getMeasuredWidth();	
		}else{
			btn_agree.setVisibility(View.VISIBLE);
			btn_no_agree.setVisibility(View.VISIBLE);
			goneWidth = 0;	
		}
		
		// showAsDropDown starts at the anchor's bottom-left corner. The x offset moves left by the
		// measured popup width minus the hidden buttons, so the shrunk popup ends at the anchor's
		// left edge. The y offset moves up by half of popup height plus anchor height, which
		// centres the popup vertically on the anchor. For example, width 300, goneWidth 120,
		// height 80 and anchor height 40 give offsets -180 and -60.
		window.showAsDropDown(moreBtnView, -(mShowMorePopupWindowWidth - goneWidth),
				-(mShowMorePopupWindowHeight + heightMoreBtnView)
						/ 2);
		
		// Listeners are set again on every show because the popup is shared and each listener must
		// capture this row's task_bid_id; each one closes the popup after opening its dialog.
		btn_comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commentDialog(task_bid_id);
				window.dismiss();
			}
		});
		btn_agree.setOnClickListener(new View.OnClickListener() {	
			
			@Override
			public void onClick(View v) {
				//type 1是同意；2是拒绝
				dialog("您确定同意该业务员参加任务？", 1, task_bid_id);
				window.dismiss();
			}
		});
		btn_no_agree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//type 1是同意；2是拒绝
				dialog("您确定拒绝该业务员参加任务？", 2, task_bid_id);
				window.dismiss();
			}
		});
	}
	
	/**
	 * Free-text comment dialog for one bid. requestWindowFeature is called before show so the
	 * title is dropped before the window content exists, and comment_dialog is set afterwards at
	 * the display width minus 100 pixels.
	 */
	private void commentDialog(final String task_bid_id) {
		final Dialog dialog = new Dialog(this);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();

		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
		WindowManager.LayoutParams p = window.getAttributes();  //获取对话框当前的参数值
		p.width = (d.getWidth()-100); //设置对话框的宽度
		window.setAttributes(p);
		window.setContentView(R.layout.comment_dialog);
		final EditText et_msg = (EditText) window.findViewById(R.id.et_comment);
		TextView negative = (TextView) window.findViewById(R.id.negative);
		TextView positive = (TextView) window.findViewById(R.id.positive);
		// Focus is requested on the input so the user can type straight away.
		et_msg.setFocusable(true);
		et_msg.setFocusableInTouchMode(true);
		et_msg.requestFocus();
		
		// The view with id negative sends the text through msgPost before closing, and the one
		// with id positive only cancels. The EditText is handed on, so msgPost still clears it on
		// success after the dialog is gone.
		negative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				msgPost(et_msg, task_bid_id);
				dialog.dismiss();
			}
		});
		positive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * 上拉加载更多数据
	 */
	private class loadMoreListView extends AsyncTask<Void, Void, Void> {
		/**
		 * doInBackground only posts a Runnable to the UI thread, so paging state, views and the
		 * request setup all run on the main thread, while the async client does the network work.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
						// Pull-up stays disabled while this page is in flight, so repeated pulls
						// cannot start overlapping requests; page is advanced before the body is
						// built.
						pull_show.setPullLoadEnabled(false);
						pull_show.setScrollLoadEnabled(false);
						page++;
						JSONObject jsonObj = new JSONObject();
						try {
							jsonObj.put("uid", uid);
							jsonObj.put("token", token);
							jsonObj.put("id", task_id);
							jsonObj.put("page", page);
							jsonObj.put("page_type", 1);
							jsonObj.put("view_type", view_type);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						RequestParams params = new RequestParams();
						params.put("alldata",
								Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));
						AsyncHttpClient client = new AsyncHttpClient();
						String url = "http://api.tasks.example/task/desk.html";
						client.post(url, params, new JsonHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers,
									JSONObject response) {
								super.onSuccess(statusCode, headers, response);
								try {
									if(response.has("alldata")){
										String alldata = response.getString("alldata");//该alldata为加密处理后的数据
										byte[] de = Base64.decode(alldata);
										String realContent = StringUtils.DES.decrypt(de);//解密之后的数据
										JSONObject object = new JSONObject(realContent);
										Log.i("TAG", "object=" + object);
										int status = object.getInt("status");
										String msg = object.getString("msg");
										if (status ==1) {
											JSONObject obj = object.getJSONObject("data");
											// Later pages read their bids from data.list instead
											// of data.bids as page 1 does, but each item is parsed
											// into the same entity shape.
											JSONArray array = obj.getJSONArray("list");
											Log.i("TAG", "array.length="+array.length());
											// An empty page keeps pull-up disabled and ends
											// paging. A non-empty page is appended to list, the
											// adapter is refreshed, and pull-up is enabled again.
											if (array.length() > 0) {
												 for (int i = 0; i < array.length(); i++) {
													 JSONObject obj_bids = array.getJSONObject(i);
														String task_bid_id = obj_bids.getString("task_bid_id");
														String task_id = obj_bids.getString("task_id");
														int create_time = obj_bids.getInt("create_time");
														String create_ymd = obj_bids.getString("create_ymd");
														String content = obj_bids.getString("content");
														int status_bids = obj_bids.getInt("status");
														JSONObject obj_user = obj_bids.getJSONObject("user");
														String user_id = obj_user.getString("user_id");
														String avatar = obj_user.getString("avatar");
														String phone = obj_user.getString("phone");
														String user_display_name = obj_user.getString("user_display_name");
														JSONArray array_msg = obj_bids.getJSONArray("msgs");
														list_msg = new ArrayList<ApplyNumMsgEntity>();
														for (int j = 0; j < array_msg.length(); j++) {
															JSONObject obj_msg = array_msg.getJSONObject(j);
															JSONObject obj_msg_user = obj_msg.getJSONObject("user");
															String user_msg_id = obj_msg_user.getString("user_id");
															String user_msg_display_name = obj_msg_user.getString("user_display_name");
															String avatar_msg = obj_msg_user.getString("avatar");
															
															String content_msg = obj_msg.getString("content");
															String create_ymd_msg = obj_msg.getString("create_ymd");
															
															ApplyNumMsgEntity entity_msg = new ApplyNumMsgEntity();
															entity_msg.setUser_msg_id(user_msg_id);
															entity_msg.setUser_msg_display_name(user_msg_display_name);
															entity_msg.setAvatar_msg(avatar_msg);
															entity_msg.setContent_msg(content_msg);
															entity_msg.setCreate_ymd_msg(create_ymd_msg);
															list_msg.add(entity_msg);
														}
														ApplyNumEntity entity = new ApplyNumEntity();
														entity.setTask_bid_id(task_bid_id);
														entity.setTask_id(task_id);
														entity.setCreate_time(create_time);
														entity.setCreate_ymd(create_ymd);
														entity.setContent(content);
														entity.setStatus_bids(status_bids);
														entity.setUser_id(user_id);
														entity.setAvatar(avatar);
														entity.setPhone(phone);
														entity.setUser_display_name(user_display_name);
														entity.setList(list_msg);
														list.add(entity);
													}
												 adapter.notifyDataSetChanged();
												 pull_show.setPullLoadEnabled(true);
												 pull_show.setScrollLoadEnabled(false);
											} else {
												pull_show.setPullLoadEnabled(false);
												pull_show.setScrollLoadEnabled(false);
											}
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							@Override
							public void onFinish() {
								super.onFinish();
								// Ends the pull-up animation on success or failure. After a failed
								// request pull-up stays disabled until the next pull-down reloads
								// the list.
								pull_show.onPullUpRefreshComplete();
							}
						});
				}
			});
			// No result is needed because the work finishes in the response handler.
			return null;
		}
	}
}
