/*
 * Shows one task's details, loaded from the server each time the screen resumes, and lets the user
 * apply, open a workbench, share, report, bookmark or copy the share link. listdata posts an
 * encrypted request. Its success callback copies the decrypted data object into public static
 * fields and three static lists, then calls setViewsValue. setViewsValue creates the five embedded
 * tab activities once, then fills the header, the tab selection, and the start-work button's
 * label, state and target intent from those fields. One click listener serves both the main views
 * and the bottom menu that menuDialog builds; share outcomes reach mHandler, which shows toasts.
 */
package misarex.touchwaves.com;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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

import misarex.touchwaves.com.adapter.TaskDetailAttrListViewAdapter;
import misarex.touchwaves.com.adapter.TaskDetailListViewAdapter;
import misarex.touchwaves.com.base.Base;
import misarex.touchwaves.com.entity.TaskDetailEntity;
import misarex.touchwaves.com.loader.ImageLoader;
import misarex.touchwaves.com.utils.CommonDialog;

/**
 * A TabActivity, so each tab's content is a child activity started from an Intent rather than a
 * plain view.
 */
public class TaskDetailActivity extends TabActivity {
	private ImageLoader imageLoader;
	private ImageCircleView ic_photo;
	private ImageView iv_back, iv_menu, iv_authentication, iv_task_type,
			iv_company_profile, iv_status, iv_apply_status;
	private TextView tv_user_name, tv_enterprise_name, tv_time, tv_adress,
			tv_apply_person, tv_xiaoshou, tv_explain, tv_explain1, tv_explain2,
			tv_much_margin, btn_start_work, tv_status, tv_reason, tv_a, tv_b;
	private RadioGroup group;
	/**
	 * Remembers the selected tab so a reload restores it. Values 1 to 5 map to tab index ask - 1;
	 * for example, 4 is the task-need tab at index 3. The starting value of 1 opens the
	 * picture-detail tab.
	 */
	private int ask = 1;
	private RadioButton rb_task_need, rb_pic_detail, rb_sale_goods,
			rb_investment_policy, rb_business_introduce,rb_weixin, rb_pyq,
			rb_weibo, rb_qq, rb_qzone, rb_complaint_report, rb_collect,
			rb_copy;
	private RelativeLayout ll_start_work, rl_total, rl_bid_status;
	private LinearLayout rl_jijian;
	private AlertDialog dialog;
	/**
	 * Static, so opening another task detail overwrites it for every instance. It is set from the
	 * launching intent's "task_id" extra.
	 */
	public static String task_id;
	private String uid;
	private String token;
	private Dialog progressDialog;
	private int status,pass_goods_num,task_is_end;
	private JSONObject object;
	/**
	 * These static values are replaced on every successful load and read by setViewsValue, which
	 * runs right after them.
	 */
	public static int collect_num, salesman_num, now_salesman_num, task_bid_id,
			is_bid, bid_status, is_pay_bail, freight_type, is_real_name_verify,is_scene_verify;
	public static String task_type, task_title, city_name, create_ymd,
			reward_unit, task_explain, task_need, bail, bail_type,
			bail_explain, task_status, task_user_display_name,
			task_user_avatar, str_infocont, is_limit_join, join_num, freight,
			freight_benefit, attrurl, saleman_ensure, company_pofile,
			cp_saleman_percentage,
			min_deliver_amount, is_limit_salesman, task_user_company_verify_status;
	private TaskDetailEntity entity;
	/**
	 * Rebuilt from the response's "supply" array; attr_list comes from "taskattr" and goods_list
	 * from "goodss", each as a fresh list per load.
	 */
	public static ArrayList<TaskDetailEntity> list;
	public static ArrayList<TaskDetailEntity> attr_list;
	public static ArrayList<TaskDetailEntity> goods_list;
	/**
	 * Assigned only inside setViewsValue, so it is set once the first response has been handled.
	 */
	private static TabHost mTabHost;
	private TaskDetailListViewAdapter adapter;
	private TaskDetailAttrListViewAdapter attr_adapter;
	public static JSONArray taskattr, supply, goodss;
	public static JSONObject back_bail;
	/**
	 * 0 or 1 from the server; it picks the collect icon in menuDialog and the toast text in
	 * collect.
	 */
	private int is_collect;
	public static String need_realname, need_scene, self_real_name_verify_status,
			self_scene_verify_status;
	/**
	 * Target of the start-work button, chosen by setViewsValue. It is never reset to null, so a
	 * reload where no branch assigns it keeps the previous target; the click handler only skips it
	 * when it is still null.
	 */
	private Intent intent;
	private String share_url,share_title,share_pic,task_user_id;
	private ScrollView scrollView;
	public static String str_policy;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_detail);
		// Registered in the shared activity list here and removed in onDestroy; the two calls must
		// stay paired.
		BaseActivity.listActivity.add(this);
		task_id = getIntent().getStringExtra("task_id");
		Log.i("TAG", "id=" + task_id);
		// ShareSDK must be initialised before any of the menu's share buttons call
		// ShareSDK.getPlatform.
		ShareSDK.initSDK(this);
		// The uid and token are copied once at creation; a null or empty uid is later treated as
		// not logged in.
		uid = MainActivity.uid;
		token = MainActivity.token;
		imageLoader = new ImageLoader(this);
		list = new ArrayList<TaskDetailEntity>();
		setViews();
		addListener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BaseActivity.listActivity.remove(this);
	}

	protected void onResume() {
		super.onResume();
		// Reloading on every resume refreshes the bid state and button after returning from the
		// apply or workbench screens.
		listdata();
	}

	private void setViews() {
		ic_photo = (ImageCircleView) findViewById(R.id.ic_photo);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_menu = (ImageView) findViewById(R.id.iv_menu);
		iv_authentication = (ImageView) findViewById(R.id.iv_authentication);
		iv_task_type = (ImageView) findViewById(R.id.iv_task_type);
		iv_company_profile = (ImageView) findViewById(R.id.iv_company_profile);
		tv_user_name = (TextView) findViewById(R.id.tv_user_name);
		tv_enterprise_name = (TextView) findViewById(R.id.tv_enterprise_name);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_adress = (TextView) findViewById(R.id.tv_adress);
		// The applicant-count text is bound to R.id.tv_total, and the start-work "button" is a
		// TextView inside ll_start_work.
		tv_apply_person = (TextView) findViewById(R.id.tv_total);
		tv_xiaoshou = (TextView) findViewById(R.id.tv_xiaoshou);
		tv_explain = (TextView) findViewById(R.id.tv_explain);
		tv_explain1 = (TextView) findViewById(R.id.tv_explain1);
		tv_explain2 = (TextView) findViewById(R.id.tv_explain2);
		tv_much_margin = (TextView) findViewById(R.id.tv_much_margin);
		btn_start_work = (TextView) findViewById(R.id.tv_start_work);
		iv_status = (ImageView) findViewById(R.id.iv_status);
		rl_jijian = (LinearLayout) findViewById(R.id.rl_jijian);
		ll_start_work = (RelativeLayout) findViewById(R.id.ll_start_work);
		rl_total = (RelativeLayout) findViewById(R.id.rl_total);
		tv_status = (TextView) findViewById(R.id.tv_status);
		tv_reason = (TextView) findViewById(R.id.tv_reason);
		iv_apply_status = (ImageView) findViewById(R.id.iv_apply_status);
		rl_bid_status = (RelativeLayout) findViewById(R.id.rl_bid_status);
		group = (RadioGroup) findViewById(R.id.radiogroup);
		rb_task_need = (RadioButton) findViewById(R.id.rb_task_need);
		rb_pic_detail = (RadioButton) findViewById(R.id.rb_pic_detail);
		rb_sale_goods = (RadioButton) findViewById(R.id.rb_sale_goods);
		rb_business_introduce = (RadioButton) findViewById(R.id.rb_business_introduce);
		rb_investment_policy = (RadioButton) findViewById(R.id.rb_investment_policy);
		tv_a = (TextView) findViewById(R.id.tv_a);
		tv_b = (TextView) findViewById(R.id.tv_b);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		scrollView.setVerticalScrollBarEnabled(false);
	}

	private void addListener() {
		iv_back.setOnClickListener(click);
		ll_start_work.setOnClickListener(click);
		rl_total.setOnClickListener(click);
		iv_menu.setOnClickListener(click);
		iv_company_profile.setOnClickListener(click);
		// Each case checks its own button, clears the other four, switches to its tab and records
		// the choice in ask. Because the five buttons sit in one RadioGroup, setChecked(true) from
		// code also reaches this listener.
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				// 任务需求
				case R.id.rb_task_need:
					rb_investment_policy.setChecked(false);
					rb_pic_detail.setChecked(false);
					rb_sale_goods.setChecked(false);
					rb_task_need.setChecked(true);
					rb_business_introduce.setChecked(false);
					// The tab indexes follow the order in which setViewsValue adds tabs: picture
					// detail 0, sale goods 1, investment policy 2, task need 3, and
					// PlatformSecurityActivity 4.
					mTabHost.setCurrentTab(3);
					ask = 4;
					group.setFocusable(true);
					group.setFocusableInTouchMode(true);
					group.requestFocus();
					break;
				// 图文详情
				case R.id.rb_pic_detail:
					rb_pic_detail.setChecked(true);
					rb_task_need.setChecked(false);
					rb_sale_goods.setChecked(false);
					rb_investment_policy.setChecked(false);
					rb_business_introduce.setChecked(false);
					mTabHost.setCurrentTab(0);
					ask = 1;
					group.setFocusable(true);
					group.setFocusableInTouchMode(true);
					group.requestFocus();
					break;
				// 销售品
				case R.id.rb_sale_goods:
					rb_task_need.setChecked(false);
					rb_sale_goods.setChecked(true);
					rb_pic_detail.setChecked(false);
					rb_investment_policy.setChecked(false);
					rb_business_introduce.setChecked(false);
					mTabHost.setCurrentTab(1);
					ask = 2;
					group.setFocusable(true);
					group.setFocusableInTouchMode(true);
					group.requestFocus();
					break;
				case R.id.rb_investment_policy:
					rb_task_need.setChecked(false);
					rb_pic_detail.setChecked(false);
					rb_investment_policy.setChecked(true);
					rb_sale_goods.setChecked(false);
					rb_business_introduce.setChecked(false);
					mTabHost.setCurrentTab(2);
					ask = 3;
					group.setFocusable(true);
					group.setFocusableInTouchMode(true);
					group.requestFocus();
					break;
				case R.id.rb_business_introduce:
					rb_task_need.setChecked(false);
					rb_pic_detail.setChecked(false);
					rb_sale_goods.setChecked(false);
					rb_investment_policy.setChecked(false);
					rb_business_introduce.setChecked(true);
					mTabHost.setCurrentTab(4);
					ask = 5;
					group.setFocusable(true);
					group.setFocusableInTouchMode(true);
					group.requestFocus();
					break;
				}
			}
		});
	}
	
	/**
	 * Filled by listdata; it is only shown in the type-3 text.
	 */
	private String sincerity_amount;
	private void setViewsValue() {
		mTabHost = getTabHost();
		// The tabs are added on the first load only; a reload keeps them
		if (mTabHost.getCurrentTab() == -1) {
			// The add order fixes tab indexes 0 to 4, which both the radio listener and the ask
			// mapping depend on; reordering these calls changes which page each button shows.
			mTabHost.addTab(mTabHost
					.newTabSpec("TAG2")
					.setIndicator(0 + "")
					.setContent(new Intent(TaskDetailActivity.this,
							PicDetailActivity.class)));
			mTabHost.addTab(mTabHost
					.newTabSpec("TAG3")
					.setIndicator(1 + "")
					.setContent(new Intent(TaskDetailActivity.this,
							SaleGoodsActivity.class)));
			mTabHost.addTab(mTabHost
					.newTabSpec("TAG4")
					.setIndicator(2 + "")
					.setContent(new Intent(TaskDetailActivity.this,
							MyInvestmentPolicy.class)));
			mTabHost.addTab(mTabHost
					.newTabSpec("TAG1")
					.setIndicator(3 + "")
					.setContent(new Intent(TaskDetailActivity.this,
							TaskNeedActivity.class)));
			mTabHost.addTab(mTabHost
					.newTabSpec("TAG5")
					.setIndicator(4 + "")
					.setContent(new Intent(TaskDetailActivity.this,
							PlatformSecurityActivity.class)));
		}
		Log.i("TAG", "11111");
		// Restores the last chosen tab after a reload. For example, ask 2 sets tab 1 and checks
		// the sale-goods button.
		if (ask == 1) {
			mTabHost.setCurrentTab(0);
			rb_pic_detail.setChecked(true);
		} else if (ask == 2) {
			mTabHost.setCurrentTab(1);
			rb_sale_goods.setChecked(true);
		} else if (ask == 3) {
			mTabHost.setCurrentTab(2);
			rb_investment_policy.setChecked(true);
		} else if (ask == 4) {
			mTabHost.setCurrentTab(3);
			rb_task_need.setChecked(true);
		} else if (ask == 5) {
			mTabHost.setCurrentTab(4);
			rb_business_introduce.setChecked(true);
		}
		ic_photo.setFocusable(true);
		ic_photo.setFocusableInTouchMode(true);
		ic_photo.requestFocus();

		Log.i("TAG", "2222");
		
		// Without picture-detail content, that button is hidden and the button matching task_type
		// is checked instead. Through the group listener, this also switches the tab and updates
		// ask; for example, task_type "2" selects tab 1 with ask 2. Other task_type values leave
		// the earlier selection.
		if (str_infocont.equals("")) {
			rb_pic_detail.setVisibility(View.GONE);
			Log.i("TAG", "3333333333");
			if (task_type.equals("1")) {
				rb_task_need.setChecked(true);
			} else if (task_type.equals("2")) {
				rb_sale_goods.setChecked(true);
			} else if (task_type.equals("3")) {
				rb_investment_policy.setChecked(true);
			}
			Log.i("TAG", "444444444");
		} else {
			rb_pic_detail.setVisibility(View.VISIBLE);
		}
		Log.i("TAG", "55555555");
		imageLoader.DisplayImage(task_user_avatar, ic_photo);
		tv_user_name.setText(task_user_display_name);
		tv_enterprise_name.setText(task_title);
		tv_time.setText(create_ymd);
		// Long city names are cut to their first 7 characters plus "...". A 10-character name
		// shows 7 characters and the ellipsis, while a 7-character name is shown whole. The static
		// field itself is shortened until the next load.
		if (city_name.length() > 7) {
			city_name = city_name.substring(0, 7);
			tv_adress.setText(city_name + "...");
		} else {
			tv_adress.setText(city_name);
		}
		tv_apply_person.setText(now_salesman_num + "人已报名");
		adapter = new TaskDetailListViewAdapter(this, list);
		attr_adapter = new TaskDetailAttrListViewAdapter(this, attr_list);
		
		// Only "0" and "1" change the badge; any other value leaves its current visibility.
		if (task_user_company_verify_status.equals("0")) {
			iv_authentication.setVisibility(View.GONE);
		} else if (task_user_company_verify_status.equals("1")) {
			iv_authentication.setVisibility(View.VISIBLE);
		}
		// 类型判断
		if (task_type.equals("1")) {
			// Type 1: tv_explain1 shows collect_num - pass_goods_num; for example, 50 - 12 shows
			// 38. When join_num is "0", the per-person part is hidden and tv_a gets a closing
			// suffix instead.
			iv_task_type.setImageResource(R.drawable.icon_28_12);
			rl_jijian.setVisibility(View.VISIBLE);
			tv_xiaoshou.setVisibility(View.GONE);
			tv_explain.setText(reward_unit);
			tv_explain1.setText(collect_num - pass_goods_num + "");
			if (join_num.equals("0")) {
				tv_a.setText("个。");
				tv_explain2.setVisibility(View.GONE);
				tv_b.setVisibility(View.GONE);
			} else {
				tv_explain2.setText(join_num);
			}
		} else if (task_type.equals("2")) {
			iv_task_type.setImageResource(R.drawable.icon_28_13);
			tv_xiaoshou.setVisibility(View.VISIBLE);
			rl_jijian.setVisibility(View.GONE);
			rb_sale_goods.setVisibility(View.VISIBLE);
		} else if (task_type.equals("3")) {
			// Type 3 builds an HTML string so that Html.fromHtml renders the amount and the reward
			// in the given font colour.
			rb_investment_policy.setVisibility(View.VISIBLE);
			iv_task_type.setImageResource(R.drawable.icon_28_30);
			Log.i("TAG", "sincerity_amount1="+sincerity_amount);
			String content = "招商，已交<font color='#ea451c'>"+sincerity_amount+"诚意金</font>，每完成一个招商赏金<font color='#ea451c'>"+reward_unit+"元</font>";
			tv_xiaoshou.setText(Html.fromHtml(content));
		}

		// Remaining slots; for example, salesman_num 20 and now_salesman_num 7 give 13. The count
		// is only shown when is_limit_salesman is "1".
		int n = salesman_num - now_salesman_num;
		// The task owner only gets a button for type 1, which opens WorkStandActivity with "type"
		// 1; for other types the whole start-work area is hidden.
		if (task_user_id.equals(uid)) {
			if (task_type.equals("1")) {
				tv_much_margin.setVisibility(View.GONE);
				btn_start_work.setText("任务进行中，进入雇主工作台");
				intent = new Intent(TaskDetailActivity.this,
						WorkStandActivity.class);
				intent.putExtra("type", 1);
				intent.putExtra("task_id", task_id);
				intent.putExtra("task_status", task_status);
				intent.putExtra("task_is_end", task_is_end);
				intent.putExtra("share_pic", share_pic);
				intent.putExtra("share_title", share_title);
			} else {
				ll_start_work.setVisibility(View.GONE);
			}
		} else {
			// 1报名
			if (is_bid == 1) {
				// For applicants, bid_status -1 means rejected and 0 means pending; both disable
				// and grey the button. Any other value opens WorkStandActivity without the "type"
				// extra.
				if (bid_status == -1) {
					tv_much_margin.setVisibility(View.GONE);
					btn_start_work.setText("报名被拒绝");
					btn_start_work.setGravity(Gravity.CENTER);
					ll_start_work.setEnabled(false);
					ll_start_work.setBackgroundColor(getResources().getColor(
							R.color.gray_btn));
					tv_reason.setVisibility(View.VISIBLE);
					tv_reason.setText("雇主拒绝了你的报名");
					iv_apply_status.setImageResource(R.drawable.warn);
					tv_status.setText("雇主拒绝了你的报名");
				} else if (bid_status == 0) {
					tv_much_margin.setVisibility(View.GONE);
					btn_start_work.setText("正在审核");
					btn_start_work.setGravity(Gravity.CENTER);
					ll_start_work.setEnabled(false);
					ll_start_work.setBackgroundColor(getResources().getColor(
							R.color.gray_btn));
					tv_status.setText("已报名，请等待审核");
				} else {
					tv_much_margin.setVisibility(View.GONE);
					btn_start_work.setText("报名成功，进入工作台");
					btn_start_work.setGravity(Gravity.CENTER);
					intent = new Intent(TaskDetailActivity.this,
							WorkStandActivity.class);
					intent.putExtra("task_id", task_id);
					Log.i("TAG", "task_status1="+task_status);
					intent.putExtra("task_status", task_status);
					intent.putExtra("task_is_end", task_is_end);
					intent.putExtra("share_pic", share_pic);
					intent.putExtra("share_title", share_title);
					tv_status.setText("雇主同意了你的报名");
				}
			} else if (is_bid == 0) {
				// Not yet applied: the button opens ApplyJoinActivity with both verification
				// flags, and the bid-status row is hidden.
				if (is_limit_salesman.equals("0")) {
					tv_much_margin.setVisibility(View.GONE);
				} else if (is_limit_salesman.equals("1")) {
					tv_much_margin.setText("剩余" + n + "个名额");
				}
				btn_start_work.setText("立即报名");
				// 2未报名
				intent = new Intent(TaskDetailActivity.this,
						ApplyJoinActivity.class);
				intent.putExtra("task_id", task_id);
				intent.putExtra("is_real_name_verify", is_real_name_verify);
				intent.putExtra("is_scene_verify", is_scene_verify);
				rl_bid_status.setVisibility(View.GONE);
			}
		}

		Log.i("TAG", "task_status="+task_status + ",task_is_end="+task_is_end);
		// This runs after the bid branch, so it overrides its label and enabled state. For
		// example, a rejected applicant (is_bid 1, bid_status -1) on a task with status "2" and
		// task_is_end 1 ends with an enabled button pointing to WorkStandActivity. Status "2" only
		// counts as expired when task_is_end is 1.
		if (task_status.equals("2") && task_is_end == 1) {
			// 任务已到期
			iv_status.setImageResource(R.drawable.icon_108_10_x);
			if (task_user_id.equals(uid)) {
				btn_start_work.setText("该任务已到期，进入工作台");
				ll_start_work.setEnabled(true);
			} else {
				if (is_bid == 0) {
					btn_start_work.setText("该任务已到期");
					ll_start_work.setEnabled(false);
				} else {
					btn_start_work.setText("该任务已到期，进入工作台");
					ll_start_work.setEnabled(true);
				}
			}
		} else if (task_status.equals("3")) {
			iv_status.setImageResource(R.drawable.icon_108_11_x);
			if (task_user_id.equals(uid)) {
				btn_start_work.setText("该任务已完成，进入工作台");
				ll_start_work.setEnabled(true);
			} else {
				if (is_bid == 0) {
					btn_start_work.setText("该任务已结束");
					ll_start_work.setEnabled(false);
				} else {
					btn_start_work.setText("该任务已完成，进入工作台");
					ll_start_work.setEnabled(true);
				}
			}

		} else {
			iv_status.setVisibility(View.GONE);
		}
	}

	/**
	 * The request is a JSON object of uid, token and id, passed through StringUtils.DES.encrypt,
	 * Base64-encoded and sent as the single "alldata" form field.
	 */
	private void listdata() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
			jsonObj.put("id", task_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.put("alldata", Base64
				.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.salesapp.example/task/detail.html";
		client.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				// The progress dialog is created when the request starts and dismissed in
				// onFinish.
				progressDialog = new CommonDialog(TaskDetailActivity.this)
						.build("");
				progressDialog.show();
			}

			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// A response without "alldata" returns without updating the screen; onFinish
					// still dismisses the dialog.
					if (!response.has("alldata")) {
						return;
					}
					String realContent = response.getString("alldata");
					// This reverses the request encoding: Base64-decode first, then decrypt, then
					// parse as JSON.
					byte[] de = Base64.decode(realContent);
					realContent = StringUtils.DES.decrypt(de);
					object = new JSONObject(realContent);
					status = object.getInt("status");
					Log.i("TAG", "status1=" + status);
					String msg = object.getString("msg");
					if (status == 1) {
						// getString and getInt throw JSONException on a missing key. The catch
						// below then skips setViewsValue, leaving the static fields partly
						// updated.
						JSONObject obj = object.getJSONObject("data");
						task_status = obj.getString("task_status");
						task_type = obj.getString("task_type");
						task_title = obj.getString("task_title");
						create_ymd = obj.getString("create_ymd");
						city_name = obj.getString("city_name");
						reward_unit = obj.getString("reward_unit");
						collect_num = obj.getInt("collect_num");
						pass_goods_num = obj.getInt("pass_goods_num");
						is_limit_join = obj.getString("is_limit_join");
						join_num = obj.getString("join_num");
						need_realname = obj.getString("need_realname");
						need_scene = obj.getString("need_scene");
						self_real_name_verify_status = obj
								.getString("self_real_name_verify_status");
						self_scene_verify_status = obj
								.getString("self_scene_verify_status");
						task_explain = obj.getString("task_explain");
						task_need = obj.getString("task_need");
						bail = obj.getString("bail");
						bail_type = obj.getString("bail_type");
						bail_explain = obj.getString("bail_explain");
						task_user_avatar = obj.getString("task_user_avatar");
						task_user_display_name = obj
								.getString("task_user_display_name");
						task_user_company_verify_status = obj.getString("task_user_company_verify_status");
						str_infocont = obj
								.getString("str_infocont");
						is_bid = obj.getInt("is_bid");
						bid_status = obj.getInt("bid_status");
						company_pofile = obj.getString("company_profile");
						is_limit_salesman = obj.getString("is_limit_salesman");
						salesman_num = obj.getInt("salesman_num");
						now_salesman_num = obj.getInt("now_salesman_num");
						task_bid_id = obj.getInt("task_bid_id");
						is_pay_bail = obj.getInt("is_pay_bail");
						is_collect = obj.getInt("is_collect");
						cp_saleman_percentage = obj.getString("cp_saleman_percentage");
						task_user_id = obj.getString("task_user_id");
						min_deliver_amount = obj.getString("min_deliver_amount");
						freight_type = obj.getInt("freight_type");
						freight = obj.getString("freight");
						freight_benefit = obj.getString("freight_benefit");
						saleman_ensure = obj.getString("saleman_ensure");
						
						task_is_end = obj.getInt("task_is_end");
						
						is_real_name_verify = obj.getInt("is_real_name_verify");
						is_scene_verify = obj.getInt("is_scene_verify");
						
						attrurl = obj.getString("attrurl");
						share_url = obj.getString("share_url");
						share_title = obj.getString("share_title");
						share_pic = obj.getString("share_pic");
						
						str_policy = obj.getString("str_policy");
						sincerity_amount = obj.getString("sincerity_amount");
						Log.i("TAG", "sincerity_amount="+sincerity_amount);
						back_bail = obj.getJSONObject("back_bail");
						taskattr = obj.getJSONArray("taskattr");
						supply = obj.getJSONArray("supply");
						goodss = obj.getJSONArray("goodss");
						Log.i("TAG", "66666666");
						list = new ArrayList<TaskDetailEntity>();
						for (int i = 0; i < supply.length(); i++) {
							entity = new TaskDetailEntity();
							JSONObject JSobj = supply.getJSONObject(i);
							String content = JSobj.getString("content");
							// This local create_ymd shadows the static field, so the task's own
							// date is not overwritten by supply entries. The task_id local below
							// works the same way.
							String create_ymd = JSobj.getString("create_ymd");
							String create_time = JSobj.getString("create_time");
							entity.setContent(content);
							entity.setCreate_time(create_time);
							entity.setCreate_ymd(create_ymd);

							list.add(entity);
						}
						Log.i("TAG", "88888888888");
						attr_list = new ArrayList<TaskDetailEntity>();
						for (int i = 0; i < taskattr.length(); i++) {
							entity = new TaskDetailEntity();
							JSONObject attrObj = taskattr.getJSONObject(i);
							String task_attr_id = attrObj
									.getString("task_attr_id");
							String task_id = attrObj.getString("task_id");
							String content = attrObj.getString("content");
							String file_name = attrObj.getString("file_name");
							String file_data = attrObj.getString("file_data");
							entity.setTask_attr_id(task_attr_id);
							entity.setTask_id(task_id);
							entity.setAttr_content(content);
							entity.setFile_name(file_name);
							entity.setFile_data(file_data);

							attr_list.add(entity);
						}
						Log.i("TAG", "99999999");
						goods_list = new ArrayList<TaskDetailEntity>();
						for (int i = 0; i < goodss.length(); i++) {
							entity = new TaskDetailEntity();
							JSONObject goodsObj = goodss.getJSONObject(i);
							Log.i("TAG", "1");
							String name = goodsObj.getString("name");
							String wholesale_price = goodsObj
									.getString("wholesale_price");
							String retail_price = goodsObj
									.getString("retail_price");
							String limit_num = goodsObj.getString("limit_num");
							String percentage = goodsObj.getString("percentage");
							String goods_id = goodsObj.getString("goods_id");
							Log.i("TAG", "2");
							// Only the first banner's url is kept; with no banners, the entity's
							// url is left unset.
							JSONArray array = goodsObj.getJSONArray("banners");
							if (array.length() > 0) {
								JSONObject obj1 = array.getJSONObject(0);
								String url = obj1.getString("url");
								entity.setUrl(url);
							}
							Log.i("TAG", "3");
							entity.setName(name);
							entity.setWholesale_price(wholesale_price);
							entity.setRetail_price(retail_price);
							entity.setLimit_num(limit_num);
							entity.setPercentage(percentage);
							entity.setGoods_id(goods_id);

							goods_list.add(entity);
						}
						Log.i("TAG", "00000000000");
					} else {
						Base.showToast(TaskDetailActivity.this, msg, Toast.LENGTH_LONG);
					}
					// This runs for any status, so on a non-1 status the screen is refilled from
					// the values of the previous load after the message toast.
					setViewsValue();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				progressDialog.dismiss();
			}
		});
	}

	/**
	 * Shared by the main views and the menu dialog's buttons; cases are told apart by view id.
	 */
	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 退出
			case R.id.iv_back:
				finish();
				break;
			// 报名人员
			case R.id.rl_total: {
				Intent intent = new Intent(TaskDetailActivity.this,
						SalesmanActivity.class);
				intent.putExtra("task_id", task_id);
				startActivity(intent);
				break;
			}
			// 开始动作、进入工作台
			case R.id.ll_start_work:
				Log.i("TAG", "uid="+uid);
				// A missing login goes to LoginActivity. Otherwise, the intent prepared by
				// setViewsValue is started; when none was prepared, the click does nothing.
				if (uid==null || uid.equals("")) {
					startActivity(new Intent(TaskDetailActivity.this, LoginActivity.class));
				} else if (intent != null) {
					startActivity(intent);
				}
				break;
			// 底部菜单
			case R.id.iv_menu:
				menuDialog();
				break;
			// 企业介绍
			case R.id.iv_company_profile:
				Intent intent_buss = new Intent(TaskDetailActivity.this,
						BusinessIntroduceActivity.class);
				intent_buss.putExtra("task_user_id", task_user_id);
				startActivity(intent_buss);
				break;
			// 微信
			case R.id.rb_weixin:
				Platform.ShareParams weixin = new Platform.ShareParams();
				weixin.setTitle(share_title);
				weixin.setText("多彩销客");
				weixin.setImageUrl(share_pic);
				weixin.setUrl(share_url);
				// Sent as a webpage share, so the receiving app opens share_url; isClientValid
				// below only writes to the log.
				weixin.setShareType(Platform.SHARE_WEBPAGE);

				Platform wechat = ShareSDK.getPlatform(TaskDetailActivity.this,
						Wechat.NAME);
				if (wechat.isClientValid()) {
					System.out.println("安装了微信");
				} else {
					System.out.println("没有安装了微信");
				}
				wechat.setPlatformActionListener(listener);
				wechat.share(weixin);
				break;
			// 朋友圈
			case R.id.rb_pyq:
				Platform.ShareParams pyq = new Platform.ShareParams();
				pyq.setTitle(share_title);// 设置分享内容的标题，微信朋友圈中会显示
				pyq.setText("多彩销客");// 设置微信朋友圈分享的文本
				pyq.setImageUrl(share_pic);
				pyq.setUrl(share_url);// 设置分享的网页链接
				pyq.setShareType(Platform.SHARE_WEBPAGE);
				Platform wechatMoments = ShareSDK.getPlatform(
						TaskDetailActivity.this, WechatMoments.NAME);
				wechatMoments.setPlatformActionListener(listener);
				wechatMoments.share(pyq);
				break;
			// 微博
			case R.id.rb_weibo:
				// The Weibo share sets no title and no share type, only text, image and url.
				Platform.ShareParams share_weibo = new Platform.ShareParams();
				share_weibo.setText("多彩销客");
				share_weibo.setImageUrl(share_pic);
				share_weibo.setUrl(share_url);

				Platform weibo = ShareSDK.getPlatform(TaskDetailActivity.this,
						SinaWeibo.NAME);
				weibo.setPlatformActionListener(listener);
				weibo.share(share_weibo);
				break;
			// QQ
			case R.id.rb_qq:
				Platform.ShareParams qq = new Platform.ShareParams();
				qq.setTitle(share_title);
				// QQ and QZone take the link through setTitleUrl instead of setUrl.
				qq.setTitleUrl(share_url);
				qq.setText("多彩销客");
				qq.setImageUrl(share_pic);

				Platform share_qq = ShareSDK.getPlatform(
						TaskDetailActivity.this, QQ.NAME);
				if (share_qq.isClientValid()) {
					System.out.println("安装了QQ");
				} else {
					System.out.println("没有安装了QQ");
				}
				share_qq.setPlatformActionListener(listener);
				share_qq.share(qq);
				break;
			// QQ空间
			case R.id.rb_qzone:
				Platform.ShareParams sp = new Platform.ShareParams();
				sp.setTitle(share_title);
				sp.setTitleUrl(share_url);
				sp.setText("多彩销客");
				sp.setImageUrl(share_pic);
				// QZone also receives a site name and site URL.
				sp.setSite("多彩销客");
				sp.setSiteUrl("www.salesapp.example");
				Platform qzone = ShareSDK.getPlatform(TaskDetailActivity.this,
						QZone.NAME);
				qzone.setPlatformActionListener(listener);
				qzone.share(sp);
				break;
			// 投诉举报
			case R.id.rb_complaint_report:
				Intent intent1 = new Intent(TaskDetailActivity.this,
						ReportActivity.class);
				intent1.putExtra("task_id", task_id);
				startActivity(intent1);
				// Report and copy close the menu right away; share buttons close it only when
				// mHandler receives the success code.
				dialog.dismiss();
				break;
			// 收藏
			case R.id.rb_collect:
				collect();
				break;
			// 复制链接
			case R.id.rb_copy:
				ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				// Puts share_url on the system clipboard as plain text.
				cmb.setText(share_url);
				Base.showToast(TaskDetailActivity.this, "复制成功", Toast.LENGTH_LONG);
				dialog.dismiss();
				break;
			}
		}
	};
	
	/**
	 * Each ShareSDK outcome becomes a message code (-1 error, 1 complete, 0 cancel) handled by
	 * mHandler, so the toasts and dismiss run through the handler.
	 */
	PlatformActionListener listener = new PlatformActionListener() {

		@Override
		public void onError(Platform platform, int action, Throwable error) {
			Message message = new Message();
            message.what = -1;
            mHandler.sendMessage(message);
            Log.i("TAG", "arg2="+error.toString());
		}

		@Override
		public void onComplete(Platform arg0, int arg1,
				HashMap<String, Object> arg2) {
			// 分享成功
			Message message = new Message();
            message.what = 1;
            mHandler.sendMessage(message);
		}

		@Override
		public void onCancel(Platform arg0, int arg1) {
			// 取消分享
			Message message = new Message();
            message.what = 0;
            mHandler.sendMessage(message);
		}
	};
	
	/**
	 * Created in a field initializer while the activity is being built, so it handles messages on
	 * the main thread.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				Base.showToast(TaskDetailActivity.this, "操作失败", Toast.LENGTH_LONG);
				break;
			case 0:
				Base.showToast(TaskDetailActivity.this, "取消分享", Toast.LENGTH_LONG);
				break;
			case 1:
				// 成功
				Base.showToast(TaskDetailActivity.this, "分享成功", Toast.LENGTH_LONG);
				dialog.dismiss();
				break;
			}
		}
	};
	
	/**
	 * Posts uid, token and task_id with the same encoding as listdata. On status 1, listdata is
	 * started, but it is asynchronous, so is_collect still holds the value from before this
	 * request. For example, 1 gives the "cancel bookmark" toast.
	 */
	public void collect() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
			jsonObj.put("task_id", task_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.put("alldata", Base64
				.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.salesapp.example/task/collect.html";
		client.post(url, params, new JsonHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (!response.has("alldata")) {
						return;
					}
					String realContent = response.getString("alldata");
					byte[] de = Base64.decode(realContent);
					realContent = StringUtils.DES.decrypt(de);
					object = new JSONObject(realContent);
					int status = object.getInt("status");
					String msg = object.getString("msg");
					if (status == 1) {
						listdata();
						Log.i("TAG", "is_collect="+is_collect);
						if (is_collect == 1) {
							Base.showToast(TaskDetailActivity.this, "取消收藏", Toast.LENGTH_LONG);
						}else {
							Base.showToast(TaskDetailActivity.this, "收藏成功", Toast.LENGTH_LONG);
						}
						dialog.dismiss();
					}else {
						Base.showToast(TaskDetailActivity.this, msg, Toast.LENGTH_LONG);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Each call creates a new dialog and stores it in the dialog field, which the click handler
	 * and mHandler later dismiss. The width is set to the display width after show(). The buttons
	 * are looked up through the dialog window because the menu layout belongs to it.
	 */
	private void menuDialog(){
		dialog = new AlertDialog.Builder(this).create();
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle);
		dialog.show();
		WindowManager manager = this.getWindowManager();
		Display display = manager.getDefaultDisplay();
		int width = display.getWidth();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = width;
		window.setAttributes(lp);
		
		window.setContentView(R.layout.menu_dialog);
		
		rb_weixin = (RadioButton) window.findViewById(R.id.rb_weixin);
		rb_pyq = (RadioButton) window.findViewById(R.id.rb_pyq);
		rb_weibo = (RadioButton) window.findViewById(R.id.rb_weibo);
		rb_qq = (RadioButton) window.findViewById(R.id.rb_qq);
		rb_qzone = (RadioButton) window.findViewById(R.id.rb_qzone);
		rb_complaint_report = (RadioButton) window.findViewById(R.id.rb_complaint_report);
		rb_collect = (RadioButton) window.findViewById(R.id.rb_collect);
		rb_copy = (RadioButton) window.findViewById(R.id.rb_copy);
		
		rb_weixin.setOnClickListener(click);
		rb_pyq.setOnClickListener(click);
		rb_weibo.setOnClickListener(click);
		rb_qq.setOnClickListener(click);
		rb_qzone.setOnClickListener(click);
		rb_complaint_report.setOnClickListener(click);
		rb_collect.setOnClickListener(click);
		rb_copy.setOnClickListener(click);
		Log.i("TAG", "is_collect1="+is_collect);
		// The icon shows the bookmark state loaded by the last listdata call: 0 gives the plain
		// icon, any other value the filled one.
		if (is_collect == 0) {
			rb_collect.setBackgroundResource(R.drawable.icon_36_13_w);
		}else {
			rb_collect.setBackgroundResource(R.drawable.icon_36_13_wbg);
		}
	}

}
