/*
 * Shows the workbench for one task bid: six tabbed child screens, an action area, a margin button
 * and a share dialog, all filled from a server desk response. onCreate binds views, seeds task
 * fields from static fields of MainActivity and TaskDetailActivity and from intent extras, then
 * listdata posts an encrypted request. Its success callback overwrites those fields, rebuilds the
 * public static lists, and only then calls setViewsValues, which adds the tabs, sets visibility
 * and labels, and builds the intents that the start-work and margin buttons launch later. One
 * shared click listener handles tab switching, paying the margin, the return-margin screen and the
 * share platforms, whose results reach the UI through mHandler. A broadcast from
 * SubmitWorkAchievementActivity runs listdata again.
 */
package misarex.touchwaves.com;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.TouchwavesDev.tianyuan.Encryption.Base64;
import com.TouchwavesDev.tianyuan.Encryption.StringUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tarena.utils.ImageCircleView;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import misarex.touchwaves.com.base.Base;
import misarex.touchwaves.com.entity.BussinessEntity;
import misarex.touchwaves.com.entity.WorkEntity;
import misarex.touchwaves.com.entity.WorkStandEntity;
import misarex.touchwaves.com.loader.ImageLoader;

/**
 * Extends TabActivity so that the six screens can run as embedded child activities under
 * getTabHost(). A row of radio buttons switches the tabs, not the TabHost's own indicators.
 */
public class WorkStandActivity extends TabActivity {
	/**
	 * Assigned only in setViewsValues, so it stays unset until the first desk response has been
	 * handled.
	 */
	private static TabHost mTabHost;
	private Button btn_apply_return;
	private Button btn_share;
	private Dialog progressdialog;
	private AlertDialog dialog;
	private ImageCircleView ic_photo;
	private ImageView iv_status, iv_authentication, iv_task_type, iv_back;
	private TextView tv_user_name, tv_enterprise_name, tv_explain, tv_explain1,
			tv_explain2, tv_xiaoshou, tv_much_margin, tv_start_work, tv_title, tv_a, tv_b;
	private RadioGroup group;
	private RadioButton rb_already_allocation_store, rb_communication_region,
			rb_my_work_product, rb_my_investment_policy, rb_apply_num,
			rb_work_achievement,rb_weixin,rb_pyq,rb_weibo,rb_qq,rb_qzone ;
	/**
	 * Taken from the "type" intent extra, with -1 when it is absent; 1 selects the employer view.
	 * initdata maps it to view_type (2 for employer, 1 otherwise), and it decides which radio
	 * buttons and which ll_btn state are shown.
	 */
	public static int type;
	public static LinearLayout ll_btn;
	public static LinearLayout rl_jijian;
	public static LinearLayout ll_guzhu;
	private RelativeLayout rl_start_work;
	/**
	 * Set to 1 in listdata when any business item has type "photos"; those items are kept out of
	 * bus_list.
	 */
	private int havePic = 0;
	/**
	 * Starts at 1 so that the "submissions full" check at the end of setViewsValues stays off for
	 * task types other than "1", where this value is never recomputed.
	 */
	int remaining_num =1;
	/**
	 * Index of the selected tab, or -1 for none. Each radio click stores it, and setViewsValues
	 * reads it so a reload keeps the tab the user had open; the employer view starts at 4.
	 */
	private int currentOption = -1;
	/**
	 * Rebuilt from scratch on each successful desk load and published as public static fields.
	 */
	public static ArrayList<WorkStandEntity> messages_list, merchants_list;
	public static ArrayList<ArrayList<WorkEntity>> work_lists;
	private WorkStandEntity entity;
	private WorkEntity entity_work;
	public static ArrayList<WorkEntity> work_list;
	public static ArrayList<BussinessEntity> bus_list;
	private BussinessEntity bus_entity;
	/**
	 * Most of these values are copied first from TaskDetailActivity and then replaced by the desk
	 * response in listdata.
	 */
	private String reward_unit,task_type, task_id, join_num, bail, order_id,task_user_display_name,share_url,share_title,share_content,share_pic,task_status;
	/**
	 * The is_can_* values are 0 or 1 flags from the server; bid_status selects which branch of
	 * setViewsValues configures the buttons.
	 */
	private int collect_num, bid_status, task_bid_id, is_pay_bail,
			is_can_back_bail, is_can_pay_bail,view_type,task_is_end,pass_goods_num,works_num,bids_num;
	private JSONArray business_item, merchants, messages, works;
	/**
	 * The back_bail object from the last desk response; status_back, reject_reason, content and
	 * bail_back are read from it and passed to ReturnMarginActivity.
	 */
	public static JSONObject back_bail;
	private String uid, token, task_user_avatar, task_user_company_verify_status, task_title,content,sincerity_amount,
			status_back, reject_reason, bail_back;
	private int bail_type, merchant_num;
	private JSONObject object;
	/**
	 * intent opens the return-margin screen, or the checkout after a margin payment while
	 * bid_status is 2. intent1 is the start-work target, or the checkout after a margin payment
	 * while bid_status is 1. Either one stays null when no branch builds it.
	 */
	private Intent intent, intent1;
	private ImageLoader imageLoader;
	/**
	 * Created and registered on the first onResume only; the null check stops a second
	 * registration on later resumes.
	 */
	private SubmitReceiver receiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_stand);
		
		BaseActivity.listActivity.add(this);
		setViews();// 注册组件
		initdata();
		listdata();
		addListener(); // 点击事件监听

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.i("TAG", "onResume");
		if (receiver == null) {
			receiver = new SubmitReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(SubmitWorkAchievementActivity.class.getName());
			getApplicationContext().registerReceiver(receiver, filter);
		}
	}
	@Override
	protected void onDestroy() {
		// Undoes the registration from onResume and removes this activity from the shared
		// BaseActivity.listActivity list that onCreate added it to.
		super.onDestroy();
		getApplicationContext().unregisterReceiver(receiver);
		BaseActivity.listActivity.remove(this);
	}

	/**
	 * Seeds fallback values from the static fields of MainActivity and TaskDetailActivity and from
	 * intent extras; int extras default to -1 when absent. A successful listdata response later
	 * overwrites most of them, but uid, token, task_status, task_is_end, share_pic and type come
	 * only from here.
	 */
	private void initdata() {
		imageLoader = new ImageLoader(this);
		uid = MainActivity.uid;
		token = MainActivity.token;
		task_type = TaskDetailActivity.task_type;
		task_user_avatar = TaskDetailActivity.task_user_avatar;
		task_user_company_verify_status = TaskDetailActivity.task_user_company_verify_status;
		task_title = TaskDetailActivity.task_title;
		reward_unit = TaskDetailActivity.reward_unit;
		collect_num = TaskDetailActivity.collect_num;
		join_num = TaskDetailActivity.join_num;
		task_user_display_name = TaskDetailActivity.task_user_display_name;
		bid_status = TaskDetailActivity.bid_status;
		bail = TaskDetailActivity.bail;
		task_bid_id = TaskDetailActivity.task_bid_id;
		task_id = getIntent().getStringExtra("task_id");
		task_status = getIntent().getStringExtra("task_status");// 判断任务是否过期的一个参数
		task_is_end = getIntent().getIntExtra("task_is_end", -1);
		share_pic = getIntent().getStringExtra("share_pic");
		type = getIntent().getIntExtra("type", -1);
		Log.i("TAG", "bid_status=" +bid_status);
		Log.i("TAG", "task_status=" +task_status);
		// Employer path: view_type 2 asks the server for the employer view, and currentOption 4
		// makes setViewsValues open the applicants tab first.
		if(type==1){
			tv_title.setText("雇主工作台");
			ll_guzhu.setVisibility(View.GONE);
			view_type=2;
			currentOption=4;
			
		}else {
			tv_title.setText("工作台");
			ll_guzhu.setVisibility(View.VISIBLE);
			ll_guzhu.setVisibility(View.GONE);
			view_type=1;
		}
	}

	/**
	 * Looks up only the views in the activity layout; the share platform buttons live in the
	 * dialog layout and are bound in share().
	 */
	private void setViews() {
		ic_photo = (ImageCircleView) findViewById(R.id.ic_photo);
		tv_user_name = (TextView) findViewById(R.id.tv_user_name);
		tv_enterprise_name = (TextView) findViewById(R.id.tv_enterprise_name);
		tv_explain = (TextView) findViewById(R.id.tv_explain);
		tv_explain1 = (TextView) findViewById(R.id.tv_explain1);
		tv_explain2 = (TextView) findViewById(R.id.tv_explain2);
		tv_xiaoshou = (TextView) findViewById(R.id.tv_xiaoshou);
		tv_much_margin = (TextView) findViewById(R.id.tv_much_margin);
		tv_start_work = (TextView) findViewById(R.id.tv_start_work);
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_status = (ImageView) findViewById(R.id.iv_status);
		iv_authentication = (ImageView) findViewById(R.id.iv_authentication);
		iv_task_type = (ImageView) findViewById(R.id.iv_task_type);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		rl_jijian = (LinearLayout) findViewById(R.id.rl_jijian);
		ll_btn = (LinearLayout) findViewById(R.id.ll_btn);
		ll_guzhu = (LinearLayout) findViewById(R.id.ll_guzhu);
		rl_start_work = (RelativeLayout) findViewById(R.id.rl_start_work);
		tv_a = (TextView) findViewById(R.id.tv_a);
		tv_b = (TextView) findViewById(R.id.tv_b);
		group = (RadioGroup) findViewById(R.id.radiogroup);
		rb_already_allocation_store = (RadioButton) findViewById(R.id.rb_already_allocation_store);
		rb_communication_region = (RadioButton) findViewById(R.id.rb_communication_region);
		rb_my_work_product = (RadioButton) findViewById(R.id.rb_my_work_product);
		rb_my_investment_policy = (RadioButton) findViewById(R.id.rb_my_investment_policy);
		rb_apply_num = (RadioButton) findViewById(R.id.rb_apply_num);
		rb_work_achievement =(RadioButton) findViewById(R.id.rb_work_achievement);
		btn_apply_return = (Button) findViewById(R.id.btn_apply_return);
		btn_share = (Button) findViewById(R.id.btn_share);
	}

	/**
	 * Runs only from the listdata callback, after the response fields are set. The order of the
	 * tabs defines the indices used by setCurrentTab everywhere else: 0 stores, 1 chat, 2 work
	 * products, 3 investment policy, 4 applicants, 5 work achievements.
	 */
	private void setViewsValues() {
		mTabHost = getTabHost();
		mTabHost.addTab(mTabHost
				.newTabSpec("TAG1")
				.setIndicator("0")
				.setContent(
						new Intent(this, StoreActivity.class)));
		mTabHost.addTab(mTabHost
				.newTabSpec("TAG2")
				.setIndicator("1")
				.setContent(
						new Intent(this, ChatActivity.class)));
		mTabHost.addTab(mTabHost
				.newTabSpec("TAG3")
				.setIndicator("2")
				.setContent(
						new Intent(this, MyWorkProductActivity.class)));
		mTabHost.addTab(mTabHost
				.newTabSpec("TAG4")
				.setIndicator("3")
				.setContent(
						new Intent(this, MyInvestmentPolicy.class)));
		mTabHost.addTab(mTabHost
				.newTabSpec("TAG5")
				.setIndicator("4")
				.setContent(
						new Intent(this, ApplyNumActivity.class)));
		mTabHost.addTab(mTabHost
				.newTabSpec("TAG6")
				.setIndicator("5")
				.setContent(
						new Intent(this, WorkAchievementActivity.class)));//页码从0开始
		ic_photo.setFocusable(true);
		ic_photo.setFocusableInTouchMode(true);
		ic_photo.requestFocus();
		Log.i("TAG", "bids_num="+bids_num);
		// Employer view: hides the worker controls, shows only the works and applicants tabs with
		// the counts from the desk response, then restores tab 2 or tab 4 from currentOption.
		if(type==1){//判断用户身份，1代表是雇主
			ll_btn.setVisibility(View.GONE);
			btn_share.setVisibility(View.GONE);
			// works_num and bids_num come from the latest desk response, so these labels are
			// refreshed on every reload.
			rb_my_work_product.setText("工作成果（" + works_num + "）");
			rb_apply_num.setText("报名人数（" + bids_num + "）");
			rb_work_achievement.setVisibility(View.GONE);
			rb_apply_num.setVisibility(View.VISIBLE);
			rb_already_allocation_store.setVisibility(View.GONE);
			rb_communication_region.setVisibility(View.GONE);
			rb_my_work_product.setVisibility(View.VISIBLE);
			rb_my_investment_policy.setVisibility(View.GONE);
			Log.i("TAG", "currentOption="+currentOption);
			if(currentOption==2){
				mTabHost.setCurrentTab(2);
				rb_my_work_product.setChecked(true);
			}else if (currentOption==4) {
				Log.i("TAG", "11111111111");
				mTabHost.setCurrentTab(4);
				Log.i("TAG", "222222222");
				rb_apply_num.setChecked(true);
				Log.i("TAG", "33333333");
			}
			
			
		}else {
			rb_work_achievement.setVisibility(View.GONE);
			rb_apply_num.setVisibility(View.GONE);
			if (merchants_list.size() > 0) {
				mTabHost.setCurrentTab(0);
				rb_already_allocation_store.setChecked(true);
				rb_already_allocation_store.setVisibility(View.VISIBLE);
				ll_btn.setVisibility(View.GONE);
			} else {
				mTabHost.setCurrentTab(1);
				rb_communication_region.setChecked(true);
				rb_already_allocation_store.setVisibility(View.GONE);
				ll_btn.setVisibility(View.VISIBLE);
			}
			
			Log.i("TAG", "currentOption.0="+currentOption);
			if(currentOption==2){
				mTabHost.setCurrentTab(2);
				rb_my_work_product.setChecked(true);
			}else if (currentOption==4) {
				mTabHost.setCurrentTab(4);
				rb_apply_num.setChecked(true);
			}else if (currentOption==0) {
				mTabHost.setCurrentTab(0);
				rb_already_allocation_store.setChecked(true);
				rb_already_allocation_store.setVisibility(View.VISIBLE);
			}else if (currentOption==1) {
				mTabHost.setCurrentTab(1);
				rb_communication_region.setChecked(true);
				rb_already_allocation_store.setVisibility(View.GONE);
			}else if(currentOption==3){
				rb_my_investment_policy.setChecked(true);
				mTabHost.setCurrentTab(3);
			}
		}
		
		imageLoader
				.DisplayImage(
						task_user_avatar,
						ic_photo);
		tv_user_name.setText(task_user_display_name);
		tv_enterprise_name.setText(task_title);
		// The share button is hidden when the response has no share title, when the task has
		// expired (status "2" with task_is_end 1), or when the status is "3".
		if(TextUtils.isEmpty(share_title)){
			btn_share.setVisibility(View.GONE);
		}
		if(task_status.equals("2")&&task_is_end==1){
			btn_share.setVisibility(View.GONE);
		}else if(task_status.equals("3")){
			btn_share.setVisibility(View.GONE);
		}
		if (task_user_company_verify_status.equals("0")) {
			iv_authentication.setVisibility(View.GONE);
		} else if (task_user_company_verify_status.equals("1")) {
			iv_authentication.setVisibility(View.VISIBLE);
		}
		// Task type "1" shows the remaining count, collect_num minus pass_goods_num. Example:
		// collect_num 10 and pass_goods_num 7 show 3; 10 and 10 give 0, which the last check of
		// this method turns into the "full" label with the start area disabled.
		if (task_type.equals("1")) {
			iv_task_type.setImageResource(R.drawable.icon_28_12);
			rl_jijian.setVisibility(View.VISIBLE);
			tv_xiaoshou.setVisibility(View.GONE);
			rb_my_investment_policy.setVisibility(View.GONE);
			tv_explain.setText(reward_unit);
			remaining_num=collect_num-pass_goods_num;
			tv_explain1.setText(remaining_num + "");
			// When join_num is "0", the second count and its trailing text are hidden and the
			// first sentence gets its own ending text.
			if(join_num.equals("0")){
				tv_a.setText("个。");
				tv_explain2.setVisibility(View.GONE);
				tv_b.setVisibility(View.GONE);
			}else {
				tv_explain2.setText(join_num);	
			}
		} else if (task_type.equals("2")) {
			iv_task_type.setImageResource(R.drawable.icon_28_13);
			tv_xiaoshou.setVisibility(View.VISIBLE);
			rl_jijian.setVisibility(View.GONE);
			rb_my_investment_policy.setVisibility(View.GONE);
			rb_my_work_product.setText("我的订单");
		} else if (task_type.equals("3")) {// 招商，推广
			if (type == 1) {// 如果作为雇主查看任务状态，那么推荐用户不出现
				ll_btn.setVisibility(View.GONE);
				rb_work_achievement.setVisibility(View.GONE);
				rb_apply_num.setVisibility(View.VISIBLE);
				rb_already_allocation_store.setVisibility(View.GONE);
				rb_communication_region.setVisibility(View.GONE);
				rb_my_work_product.setVisibility(View.VISIBLE);
				rb_my_investment_policy.setVisibility(View.GONE);
			} else {
				rb_already_allocation_store.setVisibility(View.GONE);
				rb_communication_region.setVisibility(View.VISIBLE);
				rb_my_investment_policy.setVisibility(View.GONE);
				rb_my_work_product.setVisibility(View.VISIBLE);
			}
			tv_xiaoshou.setVisibility(View.VISIBLE);
			rl_jijian.setVisibility(View.GONE);
			rb_my_work_product.setText("我推荐的客户");
			String content = "招商，已交<font color='#ea451c'>"+sincerity_amount+"诚意金</font>，每完成一个招商赏金"
					+ "<font color='#ea451c'>"+reward_unit+"元</font>";
			tv_xiaoshou.setText(Html.fromHtml(content));
		}
		Log.i("TAG","bid_status=" +bid_status);
		// bid_status 1: unless the task has expired or ended, the return button is hidden and the
		// start area asks for the margin. Its click then calls pay_margin instead of launching
		// intent1.
		if (bid_status == 1) {// 接单
			if((task_status.equals("2")&&task_is_end==1)||task_status.equals("3")){
				
			}else {
				btn_apply_return.setVisibility(View.GONE);
				tv_much_margin.setText("您必须托管保证金("+bail+"元),才能开始工作");
				tv_start_work.setText("立即托管");
			}
			
		} else if (bid_status == 2) {// 托管
			// bid_status 2: the two server flags choose the margin button. When paying is allowed
			// it shows the amount and its click calls pay_margin. When a return is allowed it
			// opens ReturnMarginActivity through intent. When both are 0 it is hidden.
			if (is_can_pay_bail == 0 && is_can_back_bail == 0) {
				btn_apply_return.setVisibility(View.GONE);
			} else if (is_can_pay_bail == 1 && is_can_back_bail == 0) {
				btn_apply_return.setVisibility(View.VISIBLE);
				btn_apply_return.setText("托管保证金" + bail + "元");
				btn_apply_return.setBackgroundColor(getResources().getColor(
								R.color.green2));
			} else if (is_can_pay_bail == 0 && is_can_back_bail == 1) {
				btn_apply_return.setVisibility(View.VISIBLE);
				btn_apply_return.setText("申请退还保证金");
				btn_apply_return.setBackgroundColor(getResources().getColor(
								R.color.gray_btn));
				intent = new Intent(this, ReturnMarginActivity.class);
				intent.putExtra("task_bid_id", task_bid_id);
				intent.putExtra("status", status_back);
				intent.putExtra("reject_reason", reject_reason);
				intent.putExtra("content", content);
				intent.putExtra("bail_type", bail_type);
				Log.i("bail_back", bail_back);
				intent.putExtra("bail", bail);
			}
			// Chooses the start-work target by task type. For type "1", a non-empty business_item
			// array means a form of extra fields, so RecommendClientActivity is used instead of
			// SubmitWorkAchievementActivity.
			if (task_type.equalsIgnoreCase("1")) {
				tv_much_margin.setVisibility(View.GONE);
				tv_start_work.setText("提交工作成果");
				if(business_item.length()>0){
					intent1 = new Intent(this, RecommendClientActivity.class);
					intent1.putExtra("task_id", task_id);
					intent1.putExtra("task_type", task_type);
				}else {
					intent1 = new Intent(this, SubmitWorkAchievementActivity.class);
					intent1.putExtra("task_id", task_id);
				}
				
			} else if (task_type.equalsIgnoreCase("2")) {
				tv_much_margin.setVisibility(View.GONE);
				tv_start_work.setText("立即开单");
				intent1 = new Intent(this, CatalogueActivity.class);
				intent1.putExtra("task_id", task_id);
			} else if (task_type.equalsIgnoreCase("3")) {
				tv_much_margin.setVisibility(View.GONE);
				tv_start_work.setText("推荐客户");
				intent1 = new Intent(this, RecommendClientActivity.class);
				intent1.putExtra("task_id", task_id);
				intent1.putExtra("task_type", task_type);
			}
		} else if (bid_status == 3) {// 申请
			if (bail_type == 1) {
				if (task_type.equalsIgnoreCase("1")) {
					intent1 = new Intent(this, SubmitWorkAchievementActivity.class);
					intent1.putExtra("task_id", task_id);
				} else if (task_type.equalsIgnoreCase("2")) {
					intent1 = new Intent(this, CatalogueActivity.class);
					intent1.putExtra("task_id", task_id);
				}
			} else if (bail_type==2) {
				rl_start_work.setVisibility(View.GONE);
			}else if(bail_type==3) {
				if (task_type.equalsIgnoreCase("1")) {
					intent1 = new Intent(this, SubmitWorkAchievementActivity.class);
					intent1.putExtra("task_id", task_id);
				} else if (task_type.equalsIgnoreCase("2")) {
					intent1 = new Intent(this, CatalogueActivity.class);
					intent1.putExtra("task_id", task_id);
				}
			}
			btn_apply_return.setVisibility(View.VISIBLE);
			btn_apply_return.setText("退还保证金中");
			btn_apply_return.setBackgroundColor(getResources().getColor(
					R.color.gray_btn));
			tv_much_margin.setVisibility(View.GONE);
			if(task_type.equalsIgnoreCase("1")){
				tv_start_work.setText("提交工作成果");
			}else if (task_type.equalsIgnoreCase("2")) {
				tv_start_work.setText("立即开单");
			}else if (task_type.equalsIgnoreCase("3")) {
				tv_start_work.setText("推荐客户");
				intent1 = new Intent(this, RecommendClientActivity.class);//添加推荐客户的意图
				intent1.putExtra("task_id", task_id);
				intent1.putExtra("task_type", task_type);
			}
			intent = new Intent(this, ReturnMarginActivity.class);
			intent.putExtra("task_bid_id", task_bid_id);
			intent.putExtra("status", status_back);
			intent.putExtra("reject_reason", reject_reason);
			intent.putExtra("content", content);
			intent.putExtra("bail_type", bail_type);
			intent.putExtra("bail", bail_back);
		} else if (bid_status==4) {//同意退还
			btn_apply_return.setVisibility(View.VISIBLE);
			btn_apply_return.setText("保证金已退还("+bail+")元");
			btn_apply_return.setBackgroundColor(getResources().getColor(
								R.color.gray_btn));
			if(task_type.equals("3")){
				if(bail_type==2){
					rl_start_work.setVisibility(View.GONE);
				}else {
					rl_start_work.setVisibility(View.VISIBLE);
					tv_much_margin.setVisibility(View.GONE);
					tv_start_work.setText("推荐客户");
					intent1 = new Intent(this, RecommendClientActivity.class);
					intent1.putExtra("task_id", task_id);
					intent1.putExtra("task_type", task_type);
				}
			}else {
				rl_start_work.setVisibility(View.GONE);
			}
			intent = new Intent(this, ReturnMarginActivity.class);
			intent.putExtra("task_bid_id", task_bid_id);
			intent.putExtra("status", status_back);
			intent.putExtra("reject_reason", reject_reason);
			intent.putExtra("content", content);
			intent.putExtra("bail", bail_back);
			intent.putExtra("bail_type", bail_type);
		}else if(bid_status==-2) {//拒绝退还
			btn_apply_return.setVisibility(View.VISIBLE);
			btn_apply_return.setText("雇主拒绝退还保证金");
			btn_apply_return.setBackgroundColor(getResources().getColor(
					R.color.gray_btn));
			rl_start_work.setVisibility(View.GONE);
			intent = new Intent(this, ReturnMarginActivity.class);
			intent.putExtra("task_bid_id", task_bid_id);
			intent.putExtra("status", status_back);
			intent.putExtra("reject_reason", reject_reason);
			intent.putExtra("content", content);
			intent.putExtra("bail", bail_back);
			intent.putExtra("bail_type", bail_type);
		}
		// Runs after the bid_status branches so that an expired or ended task overrides whatever
		// they set. Disabling rl_start_work stops its click handler from firing, and the margin
		// button stays visible unless bail_type is 1.
		if(task_status.equals("2")&&task_is_end==1){//任务已到期
			btn_apply_return.setVisibility(View.GONE);
			tv_much_margin.setVisibility(View.GONE);
			rl_start_work.setVisibility(View.VISIBLE);
			tv_start_work.setText("任务已到期");
			rl_start_work.setEnabled(false);
			if(bail_type==1){
				btn_apply_return.setVisibility(View.GONE);
			}else {
				btn_apply_return.setVisibility(View.VISIBLE);
			}
		}else if (task_status.equals("3")) {//任务已结束
			btn_apply_return.setVisibility(View.GONE);
			tv_much_margin.setVisibility(View.GONE);
			rl_start_work.setVisibility(View.VISIBLE);
			tv_start_work.setText("任务已结束");
			rl_start_work.setEnabled(false);
			if(bail_type==1){
				btn_apply_return.setVisibility(View.GONE);
			}else {
				btn_apply_return.setVisibility(View.VISIBLE);
			}
		}
		// Checked last so the "submissions full" label wins over the expired or ended labels set
		// just above.
		if(remaining_num==0){
			tv_start_work.setText("任务交稿数已满");
			rl_start_work.setEnabled(false);
		}
	}

	/**
	 * Every view shares the one click listener, which dispatches on the view id; the share dialog
	 * buttons are added to it in share().
	 */
	private void addListener() {
		iv_back.setOnClickListener(click);
		rl_start_work.setOnClickListener(click);
		btn_apply_return.setOnClickListener(click);
		rb_already_allocation_store.setOnClickListener(click);
		rb_communication_region.setOnClickListener(click);
		rb_my_work_product.setOnClickListener(click);
		rb_my_investment_policy.setOnClickListener(click);
		rb_apply_num.setOnClickListener(click);
		rb_work_achievement.setOnClickListener(click);
		btn_share.setOnClickListener(click);
	}

	/**
	 * Each tab case checks its own radio button and unchecks the others by hand, switches the
	 * TabHost to the matching index, records currentOption for later reloads and moves focus to
	 * the radio group.
	 */
	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.rb_already_allocation_store:
				rb_already_allocation_store.setChecked(true);
				rb_communication_region.setChecked(false);
				rb_my_work_product.setChecked(false);
				rb_my_investment_policy.setChecked(false);
				mTabHost.setCurrentTab(0);
				ll_btn.setVisibility(View.VISIBLE);
				currentOption = 0;
				group.setFocusable(true);
				group.setFocusableInTouchMode(true);
				group.requestFocus();
				break;
			case R.id.rb_communication_region:
				rb_already_allocation_store.setChecked(false);
				rb_communication_region.setChecked(true);
				rb_my_work_product.setChecked(false);
				rb_my_investment_policy.setChecked(false);
				mTabHost.setCurrentTab(1);
				currentOption = 1;
				Log.i("TAG", "currentOption.1="+currentOption);
				group.setFocusable(true);
				group.setFocusableInTouchMode(true);
				group.requestFocus();
				break;
			case R.id.rb_my_work_product:
				rb_already_allocation_store.setChecked(false);
				rb_communication_region.setChecked(false);
				rb_my_work_product.setChecked(true);
				rb_my_investment_policy.setChecked(false);
				mTabHost.setCurrentTab(2);
				currentOption = 2;
				Log.i("TAG", "currentOption.1="+currentOption);
				// ll_btn is hidden in the employer view because setViewsValues hides it there as
				// well.
				if(type==1){
					ll_btn.setVisibility(View.GONE);
				}else {
					ll_btn.setVisibility(View.VISIBLE);
				}
				
				group.setFocusable(true);
				group.setFocusableInTouchMode(true);
				group.requestFocus();
				break;
			case R.id.rb_my_investment_policy:
				rb_already_allocation_store.setChecked(false);
				rb_communication_region.setChecked(false);
				rb_my_work_product.setChecked(false);
				rb_my_investment_policy.setChecked(true);
				mTabHost.setCurrentTab(3);
				ll_btn.setVisibility(View.GONE);
				currentOption = 3;
				group.setFocusable(true);
				group.setFocusableInTouchMode(true);
				group.requestFocus();
				break;
			case R.id.rb_apply_num:
				rb_already_allocation_store.setChecked(false);
				rb_communication_region.setChecked(false);
				rb_my_work_product.setChecked(false);
				rb_my_investment_policy.setChecked(false);
				rb_work_achievement.setChecked(false);
				rb_apply_num.setChecked(true);
				mTabHost.setCurrentTab(4);
				currentOption = 4;
				ll_btn.setVisibility(View.GONE);
				group.setFocusable(true);
				group.setFocusableInTouchMode(true);
				group.requestFocus();
				break;
			case R.id.rb_work_achievement:
				rb_already_allocation_store.setChecked(false);
				rb_communication_region.setChecked(false);
				rb_my_work_product.setChecked(false);
				rb_my_investment_policy.setChecked(false);
				rb_apply_num.setChecked(false);
				rb_work_achievement.setChecked(true);
				mTabHost.setCurrentTab(5);
				ll_btn.setVisibility(View.GONE);
				currentOption = 5;
				group.setFocusable(true);
				group.setFocusableInTouchMode(true);
				group.requestFocus();
				break;
			// In state 1 the click pays the margin unless the task has expired or ended; in any
			// other state it launches intent1 as built in setViewsValues, or as replaced by
			// pay_margin.
			case R.id.rl_start_work:
				if (bid_status == 1) {
					if((task_status.equals("2")&&task_is_end==1)||task_status.equals("3")){
						
					}else {
						pay_margin();
					}
					
				} else {
					startActivity(intent1);
				}
				break;
			// In state 2 with paying allowed and no return allowed, the click pays. Otherwise it
			// opens whatever intent holds: the return-margin screen, or the checkout that
			// pay_margin stored there.
			case R.id.btn_apply_return:
				if (bid_status == 2) {
					if (is_can_pay_bail == 1 && is_can_back_bail == 0) {
						pay_margin();
					} else if (intent != null) {
						startActivity(intent);
					}
				} else if (intent != null) {
					startActivity(intent);
				}
				break;
			case R.id.btn_share:
				share();
				break;
				//分享模块
			case R.id.rb_weixin:
				Platform.ShareParams wechat =new Platform.ShareParams();
                wechat.setTitle(share_title);
                wechat.setText(share_content);
                wechat.setImageUrl(share_pic);
                wechat.setUrl(share_url);
                wechat.setShareType(Platform.SHARE_WEBPAGE);
				Platform weixin=ShareSDK.getPlatform(WorkStandActivity.this,Wechat.NAME);
				if(weixin.isClientValid()){
					System.out.println("安装了微信");
				}
				else{
					System.out.println("没有安装了微信");
				}
				weixin.setPlatformActionListener(listener);
				weixin.share(wechat);
				break;
			case R.id.rb_pyq:
				Platform.ShareParams pyq =new Platform.ShareParams();
                pyq.setTitle(share_title);
                pyq.setText(share_content);
                pyq.setImageUrl(share_pic);
                pyq.setUrl(share_url);
                pyq.setShareType(Platform.SHARE_WEBPAGE);
				Platform share_pyq=ShareSDK.getPlatform(WorkStandActivity.this,WechatMoments.NAME);
				share_pyq.setPlatformActionListener(listener);// 设置分享事件回调
				share_pyq.share(pyq);
				break;
			case R.id.rb_weibo:
				// The Weibo params set only text, image and URL, with no title or share type.
				Platform.ShareParams share_weibo=new Platform.ShareParams();
				share_weibo.setText(share_content);
				share_weibo.setImageUrl(share_pic);
				share_weibo.setUrl(share_url);
				Platform weibo=ShareSDK.getPlatform(WorkStandActivity.this,SinaWeibo.NAME);
				weibo.setPlatformActionListener(listener);// 设置分享事件回调
				weibo.share(share_weibo);
				break;
			case R.id.rb_qq:
				Platform.ShareParams qq =new Platform.ShareParams();
                qq.setTitle(share_title);
                qq.setTitleUrl(share_url);
                qq.setText(share_content);
                qq.setImageUrl(share_pic);
                Platform share_qq=ShareSDK.getPlatform(WorkStandActivity.this,QQ.NAME);
				if(share_qq.isClientValid()){
					System.out.println("安装了QQ");
				}
				else{
					System.out.println("没有安装了QQ");
				}
				share_qq.setPlatformActionListener(listener);// 设置分享事件回调
				share_qq.share(qq);
				// The QQ and QZone cases close the dialog right after starting the share; the
				// others leave it open until mHandler receives a success.
				dialog.dismiss();
				break;
			case R.id.rb_qzone:
				Platform.ShareParams sp = new Platform.ShareParams();
                sp.setTitle(share_title);
                sp.setTitleUrl(share_url); // 标题的超链接
                sp.setText(share_content);
                sp.setImageUrl(share_pic);
                sp.setSite("多彩销客");
                sp.setSiteUrl("www.sharesite.example");
				Platform qzone = ShareSDK.getPlatform (WorkStandActivity.this, QZone.NAME);
				qzone.setPlatformActionListener(listener); // 设置分享事件回调
				// 执行图文分享
				qzone.share(sp);
				dialog.dismiss();
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Turns the platform callbacks into message codes (1 complete, 0 cancel, -1 error) and posts
	 * them to mHandler, so the toasts and dialog dismissal run on the thread that created the
	 * handler.
	 */
	PlatformActionListener listener = new PlatformActionListener() {
		
		@Override
		public void onError(Platform platform, int action, Throwable error) {
			Message message = new Message();
			Log.i("TAG", "aaaaaaaaaaaa");
			message.what = -1;
			mHandler.sendMessage(message);
			Log.i("TAG", "arg2="+error.toString());
		}
		
		@Override
		public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
			Log.i("TAG", "bbbbbbbbb");
			Message message = new Message();
			message.what = 1;
			mHandler.sendMessage(message);
		}
		
		@Override
		public void onCancel(Platform arg0, int arg1) {
			Log.i("TAG", "cccccccccccc");
			Message message = new Message();
			message.what = 0;
			mHandler.sendMessage(message);
		}
	};
	
	/**
	 * Created with the activity, so it runs on the main looper. Only a success dismisses the share
	 * dialog; a cancel or error leaves it open for another choice.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Base.showToast(WorkStandActivity.this, "分享成功", Toast.LENGTH_LONG);
				dialog.dismiss();
				break;
			case 0:
				Base.showToast(WorkStandActivity.this, "取消分享", Toast.LENGTH_LONG);
				break;
			case -1:
				Base.showToast(WorkStandActivity.this, "操作失败", Toast.LENGTH_LONG);
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Builds JSON with uid, token and task_bid_id, encrypts it with StringUtils.DES,
	 * Base64-encodes it into the "alldata" form field and posts it. The reply is decoded the same
	 * way in reverse. A status of 1 yields an order_id that opens CheckstandActivity; any other
	 * status shows the server msg.
	 */
	private void pay_margin() {
		JSONObject jsonObj = new JSONObject();
		Log.i("TAG", "task_bid_id="+task_bid_id);
		try {
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
			jsonObj.put("task_bid_id", task_bid_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		byte[] ec = StringUtils.DES.encrypt(jsonObj.toString().getBytes());
		params.put("alldata", Base64.encodeBytes(ec));
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.taskdesk.example/task/paybail.html";
		client.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// A response without "alldata" is ignored, and any decoding or parsing
					// exception is only printed, so the user sees nothing in those cases.
					if (response.has("alldata")) {
						String realContent = response.getString("alldata");
						byte[] de = Base64.decode(realContent);
						realContent = StringUtils.DES.decrypt(de);
						object = new JSONObject(realContent);
						int status = object.getInt("status");
						String msg = object.getString("msg");
						Log.i("TAG", "paymsg="+msg);
						if (status == 1) {
							JSONObject obj = object.getJSONObject("data");
							order_id = obj.getString("order_id");
							Log.i("TAG", "order_id="+order_id);
							// The checkout intent replaces intent1 in state 1 and intent in state
							// 2, so a later tap on the same control reopens the checkout instead
							// of the earlier target.
							if (bid_status==1) {
								intent1 = new Intent(
										WorkStandActivity.this,
										CheckstandActivity.class);
								intent1.putExtra("order_id", order_id);
								intent1.putExtra("title", "任务保证金");
								startActivity(intent1);
								
							}else if (bid_status==2) {
								intent = new Intent(
										WorkStandActivity.this,
										CheckstandActivity.class);
								Log.i("TAG", "order_id1="+order_id);
								intent.putExtra("order_id", order_id);
								intent.putExtra("title", "任务保证金");
								startActivity(intent);
							}
						} else {
							Base.showToast(WorkStandActivity.this, msg, Toast.LENGTH_LONG);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

		});
	}

	/**
	 * Posts the same encrypted "alldata" format as pay_margin, with the task id and view_type, to
	 * load the whole workbench. onCreate calls it, and SubmitReceiver calls it again after a
	 * successful submit.
	 */
	public void listdata() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
			jsonObj.put("id", task_id);
			jsonObj.put("view_type", view_type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		byte[] ec = StringUtils.DES.encrypt(jsonObj.toString().getBytes());
		params.put("alldata", Base64.encodeBytes(ec));
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.taskdesk.example/task/desk.html";
		client.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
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
						Log.i("TAG", "workstand.object="+object);
						int status = object.getInt("status");
						String msg = object.getString("msg");
						Log.i("TAG", "msg="+msg);
						if (status == 1) {
							// Every key is read with a strict getter, so one missing key throws.
							// The catch below then skips setViewsValues for that response, and the
							// screen is left without tabs or updated values.
							JSONObject obj = object.getJSONObject("data");
							task_id = obj.getString("task_id");
							task_title = obj.getString("task_title");
							task_type = obj.getString("task_type");
							reward_unit = obj.getString("reward_unit");
							collect_num = obj.getInt("collect_num");
							pass_goods_num = obj.getInt("pass_goods_num");
							join_num = obj.getString("join_num");
							task_user_avatar = obj.getString("task_user_avatar");
							task_user_display_name = obj.getString("task_user_display_name");
							task_user_company_verify_status = obj
									.getString("task_user_company_verify_status");
							bail = obj.getString("bail");
							is_can_back_bail = obj.getInt("is_can_back_bail"); // 0不可退保证金,1可退
							is_can_pay_bail = obj.getInt("is_can_pay_bail"); // 0不可交保证金,1可交
							share_url = obj.getString("share_url2");
							share_title = obj.getString("share_title");
							share_content = obj.getString("share_content");
							task_bid_id = obj.getInt("task_bid_id");
							is_pay_bail = obj.getInt("is_pay_bail");
							// The server states mean 1 created, 2 paid, 3 applied, 4 succeeded;
							// setViewsValues also handles -2 for a refused return.
							bid_status = obj.getInt("bid_status"); // 1创建，2支付，3申请，4成功
							back_bail =obj.getJSONObject("back_bail");
							status_back = back_bail.getString("status");
							reject_reason = back_bail.getString("reject_reason");
							content = back_bail.getString("content");
							bail_back = back_bail.getString("bail");
							sincerity_amount = obj.getString("sincerity_amount");
							merchant_num = obj.getInt("merchant_num");
							bail_type = obj.getInt("bail_type");
							messages = obj.getJSONArray("messages");
							merchants = obj.getJSONArray("merchants");
							works = obj.getJSONArray("works");
							business_item = obj.getJSONArray("business_item");
							works_num = obj.getInt("works_num");
							bids_num=obj.getInt("bids_num");
							Log.i("TAG", "bids_num="+bids_num);
							
							// Items of type "photos" only set havePic. Every other item becomes a
							// BussinessEntity, so bus_list holds only the non-photo fields.
							bus_list= new ArrayList<BussinessEntity>();
							for (int s = 0; s < business_item.length(); s++) {
								JSONObject bus_obj = business_item
										.getJSONObject(s);
								String business_item_id = bus_obj
										.getString("business_info_id");
								String title = bus_obj.getString("title");
								// This local type hides the static type field inside the loop; the
								// field keeps its value.
								String type = bus_obj.getString("type");
								String name = bus_obj.getString("name");
								String datatype = bus_obj.getString("datatype");
								String placeholder = bus_obj.getString("placeholder");
								String sort_id = bus_obj.getString("sort_id");
								String is_delete = bus_obj.getString("is_delete");
								if(type.equals("photos")){
									havePic=1;							
								}else {
									bus_entity = new BussinessEntity();
									bus_entity.setBusiness_item_id(business_item_id);
									bus_entity.setTitle(title);
									bus_entity.setType(type);
									bus_entity.setName(name);
									bus_entity.setDatatype(datatype);
									bus_entity.setPlaceholder(placeholder);
									bus_entity.setSort_id(sort_id);
									bus_entity.setIs_delete(is_delete);
									bus_list.add(bus_entity);
								}					
							}
							Log.i("TAG", "111111111111");
							merchants_list = new ArrayList<WorkStandEntity>();
							for (int i = 0; i < merchants.length(); i++) {
								JSONObject mc_obj = merchants.getJSONObject(i);
								entity = new WorkStandEntity();
								String shop_name = mc_obj.getString("shop_name");
								String address = mc_obj.getString("address");
								double lng = mc_obj.getDouble("lng");
								double lat = mc_obj.getDouble("lat");
								entity.setShop_name(shop_name);
								entity.setAddress(address);
								entity.setLat(lat);
								entity.setLng(lng);
								merchants_list.add(entity);
							}
							Log.i("TAG", "222222222");
							messages_list = new ArrayList<WorkStandEntity>();
							for (int j = 0; j < messages.length(); j++) {
								JSONObject msg_obj = messages.getJSONObject(j);
								entity = new WorkStandEntity();
								// This local content hides the field of the same name, which keeps
								// the back_bail content read above.
								String content = msg_obj.getString("content");
								String create_ymd = msg_obj.getString("create_ymd");
								String user_id = msg_obj.getString("user_id");
								String user_avatar = msg_obj.getString("user_avatar");
								String user_display_name = msg_obj
										.getString("user_display_name");
								entity.setContent(content);
								entity.setCreate_ymd(create_ymd);
								entity.setUser_id(user_id);
								entity.setUser_avatar(user_avatar);
								entity.setUser_display_name(user_display_name);
								messages_list.add(entity);
							}
							Log.i("TAG", "333333333");
							
							// Each work becomes one inner list with one WorkEntity per message,
							// and each entity repeats the work's own fields next to that message.
							// Example: two works with 3 and 0 messages give inner lists of sizes 3
							// and 0, so a work without messages adds an empty list.
							work_lists=new ArrayList<ArrayList<WorkEntity>>();
							for (int n = 0; n < works.length(); n++) {
								JSONObject work_obj = works.getJSONObject(n);
								String task_work_id = work_obj.getString("task_work_id");
								String user_id = work_obj.getString("user_id");
								String create_ymd = work_obj.getString("create_ymd");
								String content = work_obj.getString("content");
								String status_work = work_obj.getString("status");
								String tip = work_obj.getString("tip");
								String is_read = work_obj.getString("is_read");
								// This local task_type hides the field; the workbench task type
								// read above is left unchanged.
								String task_type = work_obj.getString("task_type");
								String user_avatar = work_obj.getString("user_avatar");
								String user_display_name = work_obj.getString("user_display_name");
								JSONArray array = work_obj.getJSONArray("messages");
								work_list= new ArrayList<WorkEntity>();
								for (int k = 0; k < array.length(); k++) {
									JSONObject msg_obj = array
											.getJSONObject(k);
									entity_work = new WorkEntity();
									String content_msg = msg_obj
											.getString("content");
									String create_ymd_msg = msg_obj
											.getString("create_ymd");
									String user_id_msg = msg_obj
											.getString("user_id");
									String user_avatar_msg = msg_obj
											.getString("user_avatar");
									String user_display_name_msg = msg_obj
											.getString("user_display_name");
									entity_work.setTask_work_id(task_work_id);
									entity_work.setUser_id(user_id);
									entity_work.setCreate_ymd(create_ymd);
									entity_work.setContent(content);
									entity_work.setStatus(status_work);
									entity_work.setTip(tip);
									entity_work.setIs_read(is_read);
									entity_work.setTask_type(task_type);
									entity_work.setUser_avatar(user_avatar);
									entity_work.setUser_display_name(user_display_name);
									entity_work.setContent_msg(content_msg);
									entity_work.setCreate_ymd_msg(create_ymd_msg);
									entity_work.setUser_id_msg(user_id_msg);
									entity_work.setUser_avatar_msg(user_avatar_msg);
									entity_work.setUser_display_name_msg(user_display_name_msg);
									work_list.add(entity_work);
								}
								work_lists.add(work_list);
							}
							Log.i("TAG", "44444444");
						} else {
							Base.showToast(WorkStandActivity.this, msg, Toast.LENGTH_LONG);
						}
						// Runs for any decoded response, so when the status is not 1 the screen is
						// still built from the values held before the call.
						setViewsValues();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

		});
	}
	// 弹出分享对话框
		private void share() {
			// The dialog is shown first and its window content is replaced afterward. The five
			// platform buttons are then looked up in that window, so they exist only after this
			// method has run.
			dialog = new AlertDialog.Builder(this).create();
			Window window = dialog.getWindow();
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.mystyle); // 添加动画
			dialog.show();

			// 设置宽度
			WindowManager manager = getWindowManager();
			Display display = manager.getDefaultDisplay(); // 为获取屏幕宽、高
			// Setting the window width to the display width makes the bottom-anchored dialog span
			// the whole screen.
			int width = display.getWidth(); // 获取屏幕的宽
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = width;// 设置宽度
			window.setAttributes(lp);

			window.setContentView(R.layout.share_dialog);
			rb_weixin = (RadioButton) window.findViewById(R.id.rb_weixin);
			rb_pyq = (RadioButton) window.findViewById(R.id.rb_pyq);
			rb_weibo = (RadioButton) window.findViewById(R.id.rb_weibo);
			rb_qq = (RadioButton) window.findViewById(R.id.rb_qq);
			rb_qzone = (RadioButton) window.findViewById(R.id.rb_qzone);
			rb_weixin.setOnClickListener(click);
			rb_pyq.setOnClickListener(click);
			rb_weibo.setOnClickListener(click);
			rb_qq.setOnClickListener(click);
			rb_qzone.setOnClickListener(click);
			
		}
		/**
		 * 提交工作成果成功的广播，收到后重新加载工作台数据
		 */
		class SubmitReceiver extends BroadcastReceiver {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(
						SubmitWorkAchievementActivity.class.getName())) {
					int success =intent.getIntExtra("submit_success", -1);
					Log.i("TAG", "success="+success);
					if(success==1){
						listdata();
					}
				}
			}
		}
		
}
