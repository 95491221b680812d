/*
 * A two-step profit-split screen: the user picks how to split (by percentage or a fixed amount)
 * and over which period (the most recent draw, the last month, or a chosen date range), then the
 * choices are posted encrypted to the server. onCreate reads team_id from the launching Intent,
 * binds the views and routes every click through one shared listener. That listener makes the
 * checkboxes act as two exclusive groups and keeps the allot_type and cycle_type strings in step
 * with them. The two date fields open a wheel-picker popup whose confirm button fills startTime or
 * stopTime and checks each against the other. next() sends everything as one DES-encrypted, Base64
 * JSON payload and, on success, passes the returned member list and team_id to the next screen.
 */
package misarex.touchwaves.com;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.TouchwavesDev.tianyuan.Encryption.Base64;
import com.TouchwavesDev.tianyuan.Encryption.StringUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import liuyongxiang.robert.com.testtime.wheelview.DateUtils;
import liuyongxiang.robert.com.testtime.wheelview.JudgeDate;
import liuyongxiang.robert.com.testtime.wheelview.ScreenInfo;
import liuyongxiang.robert.com.testtime.wheelview.WheelMain;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import misarex.touchwaves.com.base.Base;
import misarex.touchwaves.com.entity.DistributionOfProfitsEntity;
import misarex.touchwaves.com.utils.CommonDialog;

/**
 * 功能：分润页面
 */

public class DistributionOfProfitsActivity extends BaseActivity {

	/**
	 * Set in onCreate so other code can reach the running instance; nothing in this class clears
	 * it.
	 */
	public static DistributionOfProfitsActivity activity;
	/**
	 * Created in the request's onStart and dismissed in onFinish; it is a field so both callbacks
	 * reach the same instance.
	 */
	private Dialog dialog;
	/**
	 * Raw text of the wheel selection at the moment confirm is pressed, before reformatting; it is
	 * used for both the start and the end field.
	 */
	private String beginTime;
	private RelativeLayout rl_title;//标题栏
	private CheckBox cb_percent;//按比例分润
	private CheckBox cb_manual_allocation;//手动分配
	private CheckBox cb_last_week;//最近摇奖一次
	private CheckBox cb_last_month;//最近一个月
	private CheckBox cb_time_quantum;//时间段分润
	private Button btn_next;//下一步
	private ImageView iv_back;//返回
	private EditText et_percent;//分润比例
	private EditText et_manual_allocation;//手动分配金额
	private TextView et_first_time;//开始时间
	private TextView et_last_time;//结束时间
	private TextView tv_income_recode;//收益记录
	/**
	 * Rebuilt from scratch on every successful response, then handed whole to the next screen.
	 */
	private ArrayList<DistributionOfProfitsEntity> list;
	private DistributionOfProfitsEntity entity;
	private String team_id;
	private String allot_type = "1";//分配类型 1按比例分配 2直接分配金额
	private String cycle_type = "1";//日期类型 1为最近摇奖一次 2为最近一个月  3为时间段摇奖
	private ScrollView scrollview;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_distribution_profits);
		// Registers this screen in the inherited listActivity collection; the back button removes
		// it again.
		listActivity.add(this);
		activity = this;
		// May be null if the extra is absent; org.json's put drops a key whose value is null, so
		// team_id would then be missing from the request.
		team_id = getIntent().getStringExtra("team_id");
		// Views must be bound before addListener runs, or the listener calls would hit null
		// fields.
		setViews();
		addListener();
	}

	private void setViews() {
		cb_percent = (CheckBox) findViewById(R.id.cb_percent);
		cb_manual_allocation = (CheckBox) findViewById(R.id.cb_manual_allocation);
		cb_last_week = (CheckBox) findViewById(R.id.cb_last_week);
		cb_last_month = (CheckBox) findViewById(R.id.cb_last_month);
		cb_time_quantum = (CheckBox) findViewById(R.id.cb_time_quantum);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		et_percent = (EditText) findViewById(R.id.et_percent);
		et_manual_allocation = (EditText) findViewById(R.id.et_manual_allocation);
		et_first_time = (TextView) findViewById(R.id.et_first_time);
		et_last_time = (TextView) findViewById(R.id.et_last_time);
		btn_next = (Button) findViewById(R.id.btn_next);
		rl_title = (RelativeLayout) findViewById(R.id.rl_title);
		tv_income_recode = (TextView) findViewById(R.id.tv_income_recode);
		scrollview = (ScrollView) findViewById(R.id.scrollview);
		scrollview.setVerticalScrollBarEnabled(false);
		// Moving focus to the title bar keeps the percent and amount fields from taking focus when
		// the screen opens.
		rl_title.setFocusable(true);
		rl_title.setFocusableInTouchMode(true);
		rl_title.requestFocus();
	}

	/**
	 * Every clickable view shares the single click listener, which dispatches on the view id.
	 */
	private void addListener() {
		cb_percent.setOnClickListener(click);
		cb_manual_allocation.setOnClickListener(click);
		cb_last_week.setOnClickListener(click);
		cb_last_month.setOnClickListener(click);
		cb_time_quantum.setOnClickListener(click);
		btn_next.setOnClickListener(click);
		iv_back.setOnClickListener(click);
		tv_income_recode.setOnClickListener(click);
		et_first_time.setOnClickListener(click);
		et_last_time.setOnClickListener(click);
	}

	/**
	 * Every field is sent whatever types are selected, so unused ones go as whatever text their
	 * views hold, possibly empty.
	 */
	private void next() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", MainActivity.uid);
			jsonObj.put("token", MainActivity.token);
			jsonObj.put("team_id", team_id);
			jsonObj.put("allot_type", allot_type);
			jsonObj.put("cycle_type", cycle_type);
			jsonObj.put("s_ymd", et_first_time.getText().toString());
			jsonObj.put("e_ymd", et_last_time.getText().toString());
			jsonObj.put("allot_num", et_percent.getText().toString());
			jsonObj.put("amount", et_manual_allocation.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		// The JSON text is turned into bytes with the platform default charset, DES-encrypted,
		// Base64-encoded and sent as the single form field alldata.
		params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.teamapp.example/team/amountallot.html";
		client.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				// The loading dialog is a CommonDialog built with an empty string.
				dialog = new CommonDialog(DistributionOfProfitsActivity.this).build("");
				dialog.show();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dialog.dismiss();
			}

			// Reverses the request encoding: read alldata, Base64-decode it, DES-decrypt it, then
			// parse the JSON. A response without alldata is ignored. Any missing key in a row
			// makes getString throw, the catch below swallows it, and no navigation happens.
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.has("alldata")) {
						String realContent = response.getString("alldata");
						byte[] de = Base64.decode(realContent);
						realContent = StringUtils.DES.decrypt(de);
						JSONObject object = new JSONObject(realContent);
						int status = object.getInt("status");
						String msg = object.getString("msg");
						// Only status 1 builds the list and navigates; any other status, for
						// example 0, shows the server's msg as a long toast.
						if (status == 1) {
							JSONObject object2 = object.getJSONObject("data");
							JSONArray array = object2.getJSONArray("list");
							list = new ArrayList<DistributionOfProfitsEntity>();
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								String member_id = obj.getString("member_id");
								// This local shadows the field only inside the loop, so the
								// putExtra after the loop still sends the activity's own team_id.
								String team_id = obj.getString("team_id");
								String user_id = obj.getString("user_id");
								String nick_name = obj.getString("nick_name");
								String amount = obj.getString("amount");
								String income = obj.getString("income");
								String list_status = obj.getString("status");
								String create_time = obj.getString("create_time");
								String create_ymd = obj.getString("create_ymd");
								String is_delete = obj.getString("is_delete");
								String phone = obj.getString("phone");
								String display_name = obj.getString("display_name");
								// The shared entity field is reassigned per row; after the loop it
								// refers to the last row.
								entity = new DistributionOfProfitsEntity();
								entity.setMember_id(member_id);
								entity.setTeam_id(team_id);
								entity.setUser_id(user_id);
								entity.setNick_name(nick_name);
								entity.setAmount(amount);
								entity.setIncome(income);
								entity.setStatus(list_status);
								entity.setCreate_time(create_time);
								entity.setCreate_ymd(create_ymd);
								entity.setIs_delete(is_delete);
								entity.setPhone(phone);
								entity.setDisplay_name(display_name);
								list.add(entity);
							}
							Intent intent = new Intent(DistributionOfProfitsActivity.this, DistributionOfProfitsTwoActivity.class);
							// The list goes as a Serializable extra, so its elements must be
							// serializable for delivery to succeed.
							intent.putExtra("list", list);
							intent.putExtra("team_id", team_id);
							startActivity(intent);
						} else {
							Base.showToast(DistributionOfProfitsActivity.this, msg, Toast.LENGTH_LONG);
						}
						// onFinish dismisses the dialog again; a second dismiss on a Dialog has no
						// effect.
						dialog.dismiss();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 1 means the start field opened the popup and 2 the end field; the popup's confirm handler
	 * reads it to decide which field to fill.
	 */
	private int click_type;
	/**
	 * Last accepted formatted dates; an empty string means none has been chosen yet, which skips
	 * the cross-check against the other field.
	 */
	private String startTime = "", stopTime = "";
	private WheelMain wheelMainDate;
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

				case R.id.iv_back:
					finish();
					listActivity.remove(DistributionOfProfitsActivity.this);
					break;
				case R.id.tv_income_recode://跳转到收益记录页面
					Intent intent = new Intent(DistributionOfProfitsActivity.this, FenRunRecodeActivity.class);
					intent.putExtra("type",1);
					intent.putExtra("team_id", team_id);
					startActivity(intent);
					break;
				// Clicking a checked CheckBox unchecks it, so each handler re-checks the clicked
				// box explicitly, clears its siblings and records the matching code.
				case R.id.cb_percent:
					cb_percent.setChecked(true);
					cb_manual_allocation.setChecked(false);
					allot_type = "1";
					break;
				case R.id.cb_manual_allocation:
					cb_percent.setChecked(false);
					cb_manual_allocation.setChecked(true);
					allot_type = "2";
					break;
				case R.id.cb_last_week:
					cb_last_week.setChecked(true);
					cb_last_month.setChecked(false);
					cb_time_quantum.setChecked(false);
					cycle_type = "1";
					break;
				case R.id.cb_last_month:
					cb_last_week.setChecked(false);
					cb_last_month.setChecked(true);
					cb_time_quantum.setChecked(false);
					cycle_type = "2";
					break;
				case R.id.cb_time_quantum:
					cb_last_week.setChecked(false);
					cb_last_month.setChecked(false);
					cb_time_quantum.setChecked(true);
					cycle_type = "3";
					break;

				case R.id.et_first_time:
					click_type = 1;
					showBottoPopupWindow();
					break;
				case R.id.et_last_time:
					click_type = 2;
					showBottoPopupWindow();
					break;

				case R.id.btn_next:
					next();
					break;
			}
		}
	};


	/*
	*时间选择器
	*
	*/
	public void showBottoPopupWindow() {
		// The popup is 80% of the screen width, e.g. 864 px on a 1080 px wide display.
		WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display defaultDisplay = manager.getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		defaultDisplay.getMetrics(outMetrics);
		int width = outMetrics.widthPixels;
		View menuView = LayoutInflater.from(this).inflate(R.layout.show_popup_window, null);
		final PopupWindow mPopupWindow = new PopupWindow(menuView, (int) (width * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);

		ScreenInfo screenInfoDate = new ScreenInfo(this);
		wheelMainDate = new WheelMain(menuView, true);
		wheelMainDate.screenheight = screenInfoDate.getHeight();
		String time = DateUtils.currentMonth().toString();
		// The calendar starts at the current moment and is replaced only if the string passes
		// JudgeDate and parses; a parse failure is logged and the current time is kept.
		Calendar calendar = Calendar.getInstance();
		if (JudgeDate.isDate(time, "yyyy-MM-DD")) {
			try {
				calendar.setTime(new Date(time));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		int hours = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		// Calendar.MONTH is zero-based, and it is passed to the picker as is.
		wheelMainDate.initDateTimePicker(year, month, day, hours, minute);
		wheelMainDate.getTime().toString();
		mPopupWindow.setAnimationStyle(R.style.AnimationPreview);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
		// A non-null background lets the focusable popup close on an outside touch or the back
		// key.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		// The anchor only provides a window token; Gravity.CENTER centres the popup on screen for
		// either field.
		mPopupWindow.showAtLocation(et_first_time, Gravity.CENTER, 0, 0);
		// Restores full opacity however the popup closes, including an outside tap or the back
		// key, which the cancel and confirm buttons do not cover.
		mPopupWindow.setOnDismissListener(new poponDismissListener());
		// Dims the activity window while the popup shows; every close path sets alpha back to 1.
		backgroundAlpha(0.6f);
		TextView tv_cancle = (TextView) menuView.findViewById(R.id.tv_cancle);
		TextView tv_ensure = (TextView) menuView.findViewById(R.id.tv_ensure);
		TextView tv_pop_title = (TextView) menuView.findViewById(R.id.tv_pop_title);
		tv_pop_title.setText("选择起始时间");
		tv_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mPopupWindow.dismiss();
				backgroundAlpha(1f);
			}
		});
		tv_ensure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				beginTime = wheelMainDate.getTime().toString();
				try {
					Calendar calendar = Calendar.getInstance();
					int mYear = calendar.get(Calendar.YEAR);
					int mMonth = calendar.get(Calendar.MONTH);
					int mDay = calendar.get(Calendar.DATE);
					DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
					// Both dates default to today at midnight; the month gets +1 because Calendar
					// months are zero-based, so index 0 becomes "1".
					Date start = df.parse(mYear + "-" + (mMonth + 1) + "-" + mDay);
					Date stop = df.parse(mYear + "-" + (mMonth + 1) + "-" + mDay);
					if (click_type == 1) {
						start = DateUtils.parseDate(beginTime, "yyyy-MM-dd");
						Log.i("TAG", "start.getTime=" + start.getTime());
						Log.i("TAG", "stop.getTime=" + stop.getTime());
						// The cross-check runs only once an end date has been chosen; otherwise
						// any start is accepted.
						if (!stopTime.equals("")) {
							stop = DateUtils.parseDate(stopTime, "yyyy-MM-dd");
							// A start is rejected only if it is more than 86,400,000 ms after the
							// end. A start two days later gives 172,800,000 and a toast, while
							// exactly one day later is still accepted because the test is strictly
							// greater.
							if ((start.getTime() - stop.getTime()) > 24 * 3600 * 1000) {
								Base.showToast(DistributionOfProfitsActivity.this, "时间段不匹配", Toast.LENGTH_LONG);
							} else {
								startTime = DateUtils.formateStringH(beginTime, "yyyy-MM-dd");
								et_first_time.setText(startTime);
							}
						} else {
							startTime = DateUtils.formateStringH(beginTime, "yyyy-MM-dd");
							et_first_time.setText(startTime);
						}
					} else if (click_type == 2) {
						Date stop1 = DateUtils.parseDate(beginTime, "yyyy-MM-dd");
						Log.i("TAG", "start.getTime=" + start.getTime());
						Log.i("TAG", "stop.getTime=" + stop1.getTime());
						// Mirror of the start check: the end is rejected if the chosen start lies
						// more than one day after it.
						if (!startTime.equals("")) {
							start = DateUtils.parseDate(startTime, "yyyy-MM-dd");
							if ((start.getTime() - stop1.getTime()) > 24 * 3600 * 1000) {
								Base.showToast(DistributionOfProfitsActivity.this, "时间段不匹配", Toast.LENGTH_LONG);
							} else {
								stopTime = DateUtils.formateStringH(beginTime, "yyyy-MM-dd");
								et_last_time.setText(stopTime);
							}
						} else {
							stopTime = DateUtils.formateStringH(beginTime, "yyyy-MM-dd");
							et_last_time.setText(stopTime);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The popup closes whether the date was accepted or rejected; a rejected selection
				// is simply discarded.
				mPopupWindow.dismiss();
				backgroundAlpha(1f);
			}
		});
	}

	/**
	 * 设置添加屏幕的背景透明度
	 */
	public void backgroundAlpha(float bgAlpha) {
		// Changes the alpha of the activity's own window; 0.6 dims it and 1 restores it.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; //0.0-1.0
		getWindow().setAttributes(lp);
	}

	/**
	 * 添加pop窗口关闭事件
	 *
	 */

	class poponDismissListener implements PopupWindow.OnDismissListener {

		@Override
		public void onDismiss() {
			// Keeps the screen from staying dimmed when the popup closes without the cancel or
			// confirm button.
			backgroundAlpha(1f);
		}

	}

}
