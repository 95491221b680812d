/*
 * Shows the requirements of a task whose details are already held in static fields of
 * TaskDetailActivity. onCreate runs initdata, setViews, addListener and setdata in that order.
 * initdata copies the statics into this activity's fields. setViews binds the views and sets up
 * the attachment link. setdata fills the text, shows or hides sections by task type, deposit type
 * and verification needs, and builds the two intents that the verification rows launch when
 * tapped. setViews reads attrurl, so initdata must run first.
 */
package misarex.touchwaves.com;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import misarex.touchwaves.com.adapter.TaskDetailListViewAdapter;
import misarex.touchwaves.com.entity.TaskDetailEntity;
import misarex.touchwaves.com.ui.MyListview;

/**
 * 任务需求页面
 */
public class TaskNeedActivity extends Activity {
	private TextView tv_area, tv_a, tv_b, tv_c, tv_whether_authetication,
			tv_whether_authetication2, tv_work_adress, tv_wuliao, tv_baozhengjin,
			tv_xuqiu, tv_lower_price, tv_freight_set, tv_salesman_safeguard,
			tv_attrurl;
	private RelativeLayout rl_shiming, rl_changjing;
	private LinearLayout ll_jijian, ll_ticheng, ll_task_need, ll_baozhengjin, ll_zhaoshang,
			ll_salesman_safeguard, ll_add_need, ll_wuliao,ll_tash_coreier;
	private ImageView iv_shiming, iv_changjing;


	private TaskNeedActivity activity;
	/**
	 * String flags such as task_type, bail_type, need_realname and the verify statuses are
	 * compared against "0" to "3" with equals called on the field itself, so setdata expects them
	 * non-null. Only task_need and attrurl go through TextUtils.isEmpty.
	 */
	private String task_type, city_name, need_realname, need_scene,
			self_real_name_verify_status, self_scene_verify_status,
			task_explain, task_need, bail, bail_type, bail_explain, freight,
			attrurl, freight_benefit, saleman_ensure, min_deliver_amount;
	/**
	 * freight_type 1 to 3 chooses the freight wording. is_real_name_verify and is_scene_verify are
	 * 0 when no review has been submitted, and that choice decides each row's target page.
	 */
	private int is_bid, bid_status, freight_type, is_real_name_verify, is_scene_verify;
	private StringBuilder builder;
	private String html;

	/**
	 * Targets for the real-name and scene rows; they are assigned only at the end of setdata and
	 * launched by the shared click listener.
	 */
	private Intent intent_autonym, intent_scene;
	private MyListview myListview;
	/**
	 * Static, and assigned the same list object TaskDetailActivity holds, so the adapter reads
	 * that list directly rather than a copy.
	 */
	private static ArrayList<TaskDetailEntity> list;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_need);
		activity = this;
		initdata();
		setViews();
		addListener();
		// Runs last because it writes into the views bound by setViews and creates the intents the
		// listener from addListener needs.
		setdata();
	}

	/**
	 * Takes a snapshot of the detail page's static values; changes made there after onCreate are
	 * not reflected here.
	 */
	private void initdata() {
		task_type = TaskDetailActivity.task_type;
		city_name = TaskDetailActivity.city_name;
		need_realname = TaskDetailActivity.need_realname;
		need_scene = TaskDetailActivity.need_scene;
		self_real_name_verify_status = TaskDetailActivity.self_real_name_verify_status;
		self_scene_verify_status = TaskDetailActivity.self_scene_verify_status;
		task_explain = TaskDetailActivity.task_explain;
		task_need = TaskDetailActivity.task_need;
		bail = TaskDetailActivity.bail;
		bail_type = TaskDetailActivity.bail_type;
		bail_explain = TaskDetailActivity.bail_explain;
		freight_benefit = TaskDetailActivity.freight_benefit;
		attrurl = TaskDetailActivity.attrurl;
		list = TaskDetailActivity.list;
		is_bid = TaskDetailActivity.is_bid;
		bid_status = TaskDetailActivity.bid_status;
		freight = TaskDetailActivity.freight;
		freight_type = TaskDetailActivity.freight_type;
		saleman_ensure = TaskDetailActivity.saleman_ensure;
		min_deliver_amount = TaskDetailActivity.min_deliver_amount;
		is_real_name_verify = TaskDetailActivity.is_real_name_verify;
		is_scene_verify = TaskDetailActivity.is_scene_verify;
		builder = new StringBuilder();
	}

	private void setViews() {
		rl_shiming = (RelativeLayout) findViewById(R.id.rl_shiming);
		rl_changjing = (RelativeLayout) findViewById(R.id.rl_changjing);
		ll_jijian = (LinearLayout) findViewById(R.id.ll_jijian);
		ll_ticheng = (LinearLayout) findViewById(R.id.ll_ticheng);
		ll_task_need = (LinearLayout) findViewById(R.id.ll_task_need);
		ll_baozhengjin = (LinearLayout) findViewById(R.id.ll_baozhengjin);
		ll_zhaoshang = (LinearLayout) findViewById(R.id.ll_zhaoshang);
		iv_shiming = (ImageView) findViewById(R.id.iv_shiming);
		iv_changjing = (ImageView) findViewById(R.id.iv_changjing);
		tv_area = (TextView) findViewById(R.id.tv_area);
		tv_a = (TextView) findViewById(R.id.tv_a);
		tv_b = (TextView) findViewById(R.id.tv_b);
		tv_c = (TextView) findViewById(R.id.tv_c);
		tv_whether_authetication = (TextView) findViewById(R.id.tv_whether_authetication);
		tv_whether_authetication2 = (TextView) findViewById(R.id.tv_whether_authetication2);
		tv_work_adress = (TextView) findViewById(R.id.tv_work_adress);
		tv_wuliao = (TextView) findViewById(R.id.tv_wuliao);
		tv_baozhengjin = (TextView) findViewById(R.id.tv_baozhengjin);
		tv_xuqiu = (TextView) findViewById(R.id.tv_xuqiu);
		tv_lower_price = (TextView) findViewById(R.id.tv_lower_price);
		tv_freight_set = (TextView) findViewById(R.id.tv_freight_set);
		tv_salesman_safeguard = (TextView) findViewById(R.id.tv_salesman_safeguard);
		ll_salesman_safeguard=(LinearLayout)findViewById(R.id.ll_salesman_safeguard);
		ll_add_need=(LinearLayout)findViewById(R.id.ll_add_need);
		ll_wuliao = (LinearLayout) findViewById(R.id.ll_wuliao);
		ll_tash_coreier=(LinearLayout)findViewById(R.id.ll_tash_coreier);
		tv_attrurl=(TextView)findViewById(R.id.tv_attrurl);
		myListview = (MyListview) findViewById(R.id.myListview);
		myListview.setVerticalScrollBarEnabled(false);//隐藏滚动条
		myListview.setFastScrollEnabled(false);//隐藏快速滚动条
		// A white selector keeps tapped rows of the extra-requirement list from showing a
		// highlight color.
		myListview.setSelector(R.color.white);
		
		// The attachment row appears only for a non-empty attrurl. Tapping it hands the parsed URL
		// to whichever app handles ACTION_VIEW for it.
		if(!TextUtils.isEmpty(attrurl))
		{
			ll_tash_coreier.setVisibility(View.VISIBLE);
			tv_attrurl.setText("查看附件");
			tv_attrurl.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					

					Intent intent = new Intent();        
			        intent.setAction(Intent.ACTION_VIEW);    
			        Uri content_url = Uri.parse(attrurl);   
			        intent.setData(content_url);  
			        startActivity(intent);
				}
			});
		}else
		{
			ll_tash_coreier.setVisibility(View.GONE);
		}
	}
	

	private void addListener() {
		rl_changjing.setOnClickListener(click);
		rl_shiming.setOnClickListener(click);
	}

	/**
	 * One listener serves both verification rows and dispatches on the view id; any other id does
	 * nothing.
	 */
	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_shiming:
				startActivity(intent_autonym);
				break;
			case R.id.rl_changjing:
				startActivity(intent_scene);
				break;
			}
		}
	};

	private void setdata() {
		tv_work_adress.setText(city_name);

		Log.i("TAG", "task_need=" + task_need);
		// A null or empty task_need hides ll_jijian, but task type "1" below makes it visible
		// again, so for that type the block shows even without requirement text.
		if (TextUtils.isEmpty(task_need)) {
			ll_jijian.setVisibility(View.GONE);
		} else {
			tv_xuqiu.setText(task_need);
		}

		// Only an exact empty string hides the material section; any other text, including spaces,
		// is shown.
		if (task_explain.equals("")) {
			ll_wuliao.setVisibility(View.GONE);
		} else {
			tv_wuliao.setText(task_explain);
			ll_wuliao.setVisibility(View.VISIBLE);
		}

		// A bail_type other than "1", "2" or "3" leaves the deposit section as the layout defines
		// it.
		if (bail_type.equals("1")) { // 无保证金
			ll_baozhengjin.setVisibility(View.GONE);
		} else if (bail_type.equals("2")) {// 统一托管
			tv_baozhengjin.setText(bail);
			tv_a.setText("您需要托管");
			tv_b.setText("元保证金才能参加任务，");
			tv_c.setText("完成任务后，保证金会全额退还。");
			ll_baozhengjin.setVisibility(View.VISIBLE);
		} else if (bail_type.equals("3")) {// 自由选择
			tv_baozhengjin.setText(bail);
			tv_a.setText("您可以自主选择是否要托管");
			tv_b.setText("元保证金，");
			tv_c.setText("完成任务后，保证金会全额退还。");
			ll_baozhengjin.setVisibility(View.VISIBLE);
		}
		
		// The extra-requirement section is shown only when the list has entries, and the adapter
		// is created only in that case.
		if(list.size()>0){
			ll_add_need.setVisibility(View.VISIBLE);
			TaskDetailListViewAdapter adapter = new TaskDetailListViewAdapter(
					this, list);
			myListview.setAdapter(adapter);
		}else{
			ll_add_need.setVisibility(View.GONE);
		}
		
		// The task type picks the area label and which type-specific block is visible; a type
		// outside "1" to "3" changes neither.
		if (task_type.equals("1")) {// 寄件

			ll_jijian.setVisibility(View.VISIBLE);
			ll_ticheng.setVisibility(View.GONE);
			tv_area.setText("工作区域");

		} else if (task_type.equals("2")) {// 提成

			ll_ticheng.setVisibility(View.VISIBLE);
			tv_area.setText("销售区域");

			// The minimum amount is shown with a yuan suffix, e.g. "50" becomes "50元".
			tv_lower_price.setText(min_deliver_amount+"元");
			// 运费设置
			if(freight_type==1)
			{
				tv_freight_set.setText("免运费");
			}else if(freight_type==2)
			{
				tv_freight_set.setText(freight+"元");
			}else if(freight_type==3)
			{
				// For freight "10" and freight_benefit "99" this shows "10元(满99元包邮)". A
				// freight_type outside 1 to 3 leaves the text unset.
				tv_freight_set.setText(freight+"元(满"+freight_benefit+"元包邮)");
			}
			
			
			tv_salesman_safeguard.setText(saleman_ensure);

		} else if (task_type.equals("3")) {// 招商
			tv_area.setText("招商区域");
			ll_zhaoshang.setVisibility(View.VISIBLE);
		}
		// The checks run in order. Both flags "0" hides the whole requirement block; otherwise at
		// most one row is hidden. Any value other than "0" counts as required.
		if (need_realname.equals("0") && need_scene.equals("0")) {
			// 都不需要
			ll_task_need.setVisibility(View.GONE);
		} else if (need_realname.equals("0")) {
			// 不需要实名。
			rl_shiming.setVisibility(View.GONE);
		} else if (need_scene.equals("0")) {
			// 不需要 现场
			rl_changjing.setVisibility(View.GONE);
		}

		// 实名状态
		if (self_real_name_verify_status.equals("0")) {// 未认证
			// Status "0" gets the red "not verified" look and "1" the gray "verified" look; any
			// other value keeps the layout defaults.
			iv_shiming.setImageResource(R.drawable.icon_36_2_green2x);
			tv_whether_authetication.setText("未认证");
			tv_whether_authetication.setTextColor(getResources().getColor(R.color.red));
		} else if (self_real_name_verify_status.equals("1")) {// 已认证
			iv_shiming.setImageResource(R.drawable.icon_36_1_c2x);
			tv_whether_authetication.setText("已认证");
			tv_whether_authetication.setTextColor(getResources().getColor(R.color.gray_deep));
		}

		if (self_scene_verify_status.equals("0")) { // 未认证
			iv_changjing.setImageResource(R.drawable.icon_36_4_green2x);
			tv_whether_authetication2.setText("未认证");
			tv_whether_authetication2.setTextColor(getResources().getColor(R.color.red));
		} else if (self_scene_verify_status.equals("1")) {// 已认证
			iv_changjing.setImageResource(R.drawable.icon_36_3_green2x);
			tv_whether_authetication2.setText("已认证");
			tv_whether_authetication2.setTextColor(getResources().getColor(R.color.gray_deep));
		}
		// 判断点击实名需要跳转的页面
		if (is_real_name_verify == 0) {
			// 未提交审核
			if (TextUtils.isEmpty(MainActivity.uid)) {
				// 用户未登录
				intent_autonym = new Intent(activity, LoginActivity.class);
			} else {
				// Reached only when a user id is present; with an empty MainActivity.uid the tap
				// goes to LoginActivity instead.
				intent_autonym = new Intent(activity, AutonymAuthenticationActivity.class);
			}
		} else {
			// Any non-zero value means a review was already submitted, so the status page opens
			// without checking login.
			intent_autonym = new Intent(activity, AutonymAuthStatusActivity.class);
		}
		// Scene verification follows the same rule as real-name verification: not submitted goes
		// to login or to the submission page, otherwise to the status page.
		if (is_scene_verify == 0) {
			// 未提交审核
			if (TextUtils.isEmpty(MainActivity.uid)) {
				// 用户未登录
				intent_scene = new Intent(activity, LoginActivity.class);
			} else {
				intent_scene = new Intent(activity, SceneAuthActivity.class);
			}
		} else {
			intent_scene = new Intent(activity, SceneAuthStatusActivity.class);
		}
	}
	

}
