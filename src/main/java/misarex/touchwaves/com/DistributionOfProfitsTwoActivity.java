/*
 * Lets the user choose which team members get a profit share and how much each gets, then confirms
 * the payout with a six-digit payment password. The member list comes in through the intent, and
 * setViews mirrors it into list_check, where a blank member id marks an unselected row. The
 * adapter's checkbox and amount listeners keep both lists and the checked counter in step. The
 * confirm button opens a bottom keypad dialog whose buttons share the screen's click listener, and
 * the sixth digit calls amountSure, which sends the selected rows encrypted and, on success,
 * closes this screen and the previous one.
 */
package misarex.touchwaves.com;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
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

import misarex.touchwaves.com.base.Base;
import misarex.touchwaves.com.entity.DistributListEntivity;
import misarex.touchwaves.com.entity.DistributionOfProfitsEntity;
import misarex.touchwaves.com.view.PasswordInputView;

/****
 * 
 * @ClassName: DistributionOfProfitsTwoActivity
 * @Description: 分润第二页
 */
public class DistributionOfProfitsTwoActivity extends BaseActivity {
	private ImageView iv_back;
	private TextView tv_income_recode;
	private Button btn_affirm;
	private ListView listView;
	/**
	 * Members passed in under the "list" extra; the amount watcher edits their amounts in place,
	 * so re-checking a row can restore the last typed amount.
	 */
	private ArrayList<DistributionOfProfitsEntity> list;
	/**
	 * Runs parallel to list by index; an entry with an empty member id counts as deselected, and
	 * amountSure skips it.
	 */
	private ArrayList<DistributListEntivity> list_check;
	private DistributListEntivity listEntivity;
	/**
	 * Number of selected rows; it starts at list.size() because every row begins selected, and it
	 * drives the confirm button's text and background.
	 */
	private int checked;
	private JSONObject obj;
	private String team_id;
	/**
	 * Holds the typed password digits, at most six; it is cleared after each submission and when
	 * the dialog is closed.
	 */
	private StringBuilder builder = new StringBuilder();
	/**
	 * Static so the shared click handler can dismiss it through the class name.
	 */
	public static AlertDialog dialog;
	private Button btn_1;
	private Button btn_2;
	private Button btn_3;
	private Button btn_4;
	private Button btn_5;
	private Button btn_6;
	private Button btn_7;
	private Button btn_8;
	private Button btn_9;
	private Button btn_0;
	private ImageView iv_close;
	private Button btn_forget_pwd;
	private PasswordInputView passwordInputView;
	private TextView tv_money1;
	private TextView tv_money_type;
	private ImageView iv_delete;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_distribution_profits_two);
	
		// Registered in listActivity so the back and success paths can remove it again.
		listActivity.add(this);
		// setViews calls list.size(), so the caller must supply this extra.
		list = (ArrayList<DistributionOfProfitsEntity>) getIntent()
				.getSerializableExtra("list");

		team_id = getIntent().getStringExtra("team_id");
		Log.i("TAG", "list=" + list);
		list_check = new ArrayList<DistributListEntivity>();
		obj = new JSONObject();
		// setViews must run first because addListener uses the views it looks up.
		setViews();
		addListener();
	}

	@SuppressLint("NewApi")
	private void setViews() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_income_recode = (TextView) findViewById(R.id.tv_income_recode);
		btn_affirm = (Button) findViewById(R.id.btn_affirm);
		listView = (ListView) findViewById(R.id.listView);
		// 取消listView上下滑动光标
		listView.setVerticalScrollBarEnabled(false);
		// 取消快速滚动
		listView.setFastScrollEnabled(false);
		listView.setSelector(R.color.white);
		listView.setDividerHeight(0);
		// Every member passed in starts selected, so the count equals the list size, and an empty
		// list shows the grey btn_999_shape background.
		checked = list.size();
		btn_affirm.setText("已选择" + checked + "位成员，确认分配");
		if (checked == 0) {
			btn_affirm.setBackground(getResources().getDrawable(
					R.drawable.btn_999_shape));
		} else {
			btn_affirm.setBackground(getResources().getDrawable(
					R.drawable.btn_login_shape));

		}

		// Copies each member's id and amount into a new DistributListEntivity, so list_check
		// starts fully selected; three members give three entries and the text "已选择3位成员，确认分配".
		for (int j = 0; j < list.size(); j++) {
			listEntivity = new DistributListEntivity();
			listEntivity.setMember_id(list.get(j).getMember_id());
			listEntivity.setAmount(list.get(j).getAmount());
			list_check.add(listEntivity);
		}
		listView.setAdapter(new MyAdapter());
	}

	/**
	 * Shows one row per entry of list; a row's position indexes list and list_check alike.
	 */
	class MyAdapter extends BaseAdapter {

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
		public View getView(final int position, View view, ViewGroup parent) {
			try {
				// Each call inflates a fresh row instead of reusing view, so the listeners below
				// are never attached twice to the same widgets.
				view = View.inflate(DistributionOfProfitsTwoActivity.this,
						R.layout.activity_distribution_profits_two_item, null);
				final CheckBox cb_select = (CheckBox) view
						.findViewById(R.id.cb_select);
				final TextView tv_name = (TextView) view
						.findViewById(R.id.tv_name);
				final TextView tv_phone = (TextView) view
						.findViewById(R.id.tv_phone);
				final EditText et_money = (EditText) view
						.findViewById(R.id.et_money);
				DistributionOfProfitsEntity entity = list.get(position);
				final String display_name = entity.getDisplay_name();
				String phone = entity.getPhone();
				final String amount = entity.getAmount();
				// The selection is rebuilt from list_check, so a row scrolled back into view shows
				// its earlier state; it is set before the listener is attached, so it does not
				// change checked.
				cb_select.setChecked(!TextUtils.isEmpty(list_check.get(position).getMember_id()));
				tv_name.setText(display_name + "：");
				tv_phone.setText(phone);
				// The text is filled before the watcher is added, so the initial amount does not
				// pass through onTextChanged.
				et_money.setText(amount);

				Editable editable = et_money.getText();
				Selection.setSelection(editable, et_money.length());
				et_money.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {

						String member_id = list.get(position).getMember_id();
						// Every keystroke writes the whole text into both lists at this index; a
						// deselected row still gets the amount, but amountSure ignores it because
						// its member id stays empty.
						list_check.get(position).setAmount(s.toString());
						list.get(position).setAmount(s.toString());
						Log.i("TAG", "list_check1=" + list_check);
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});
				cb_select
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							@SuppressLint("NewApi")
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								String member_id = list.get(position)
										.getMember_id();
								String amount = list.get(position).getAmount();
								// Checking copies the id and amount back from list, and unchecking
								// blanks both; for example, unchecking row 2 of three drops
								// checked to 2, and checking it again restores the entry and the
								// count of 3.
								if (isChecked) {
									checked++;
									list_check.get(position)
											.setAmount(amount);
									list_check.get(position).setMember_id(
											member_id);

								} else {
									list_check.get(position).setAmount("");
									list_check.get(position).setMember_id("");
									checked--;
									obj.remove(list.get(position)
											.getMember_id());
								}
								Log.i("TAG", "obj=" + obj);
								Log.i("TAG", "list_check=" + list_check);
								// No selected rows gives the grey background; any selection gives
								// btn_login_shape.
								if (checked == 0) {
									btn_affirm
											.setBackground(getResources()
													.getDrawable(
															R.drawable.btn_999_shape));
								} else {

									btn_affirm
											.setBackground(getResources()
													.getDrawable(
															R.drawable.btn_login_shape));

								}
								btn_affirm.setText("已选择" + checked + "位成员，确认分配");
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}

	}

	private void addListener() {
		iv_back.setOnClickListener(click);

		btn_affirm.setOnClickListener(click);

		tv_income_recode.setOnClickListener(click);
	}

	/**
	 * One listener serves both the screen's views and the keypad dialog's buttons, switching on
	 * the view id.
	 */
	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.iv_back:
				finish();
				listActivity.remove(DistributionOfProfitsTwoActivity.this);
				break;
			case R.id.tv_income_recode:
				Intent intent = new Intent(
						DistributionOfProfitsTwoActivity.this,
						FenRunRecodeActivity.class);
				// Opens the record screen with type 1 for this team.
				intent.putExtra("type", 1);
				intent.putExtra("team_id", team_id);
				startActivity(intent);
				break;
			case R.id.btn_affirm:
				payDialog();
				break;
			case R.id.btn_forget_pwd:
				startActivity(new Intent(DistributionOfProfitsTwoActivity.this,
						ModificationPayPwdActivity.class));
				break;
			case R.id.btn_1:
				addPass(1);
				break;
			case R.id.btn_2:
				addPass(2);
				break;
			case R.id.btn_3:
				addPass(3);
				break;
			case R.id.btn_4:
				addPass(4);
				break;
			case R.id.btn_5:
				addPass(5);
				break;
			case R.id.btn_6:
				addPass(6);
				break;
			case R.id.btn_7:
				addPass(7);
				break;
			case R.id.btn_8:
				addPass(8);
				break;
			case R.id.btn_9:
				addPass(9);
				break;
			case R.id.btn_0:
				addPass(0);
				break;
			case R.id.iv_delete:
				// Backspace removes the last digit and does nothing when no digits have been
				// typed.
				if (builder.length() != 0) {
					builder = builder.deleteCharAt(builder.length() - 1);
					passwordInputView.setText(builder);
				}
				break;
			case R.id.iv_close:
				// Closing clears the digits so the next dialog starts empty.
				DistributionOfProfitsTwoActivity.dialog.dismiss();
				builder = builder.delete(0, builder.length());
				passwordInputView.setText(builder);
				break;
			}
		}
	};

	/**
	 * Appends digits while fewer than six are held, and the sixth submits at once; after 1,2,3,4,5
	 * the builder holds "12345", and tapping 6 makes "123456". amountSure runs before the reset
	 * because it reads the password from passwordInputView.
	 */
	private void addPass(int digit) {
		if (builder.length() < 6) {
			builder.append(digit);
			passwordInputView.setText(builder);
		}
		if (builder.length() == 6) {
			amountSure();
			builder = builder.delete(0, builder.length());
			passwordInputView.setText(builder);
		}
	}

	/**
	 * Builds the request from list_check and the typed password, encrypts it, posts it, and
	 * handles the decrypted reply.
	 */
	private void amountSure() {
		JSONObject jsonObj = new JSONObject();
		JSONArray array = new JSONArray();
		Log.i("TAG", "list_check2=" + list_check);
		try {
			for (int i = 0; i < list_check.size(); i++) {
				String amount = list_check.get(i).getAmount();
				String member_id = list_check.get(i).getMember_id();
				// Only rows with both a member id and an amount are sent, so deselected rows and
				// rows whose amount was cleared are left out.
				if (!TextUtils.isEmpty(amount) && !TextUtils.isEmpty(member_id)) {
					JSONObject object = new JSONObject();
					object.put("amount", amount);
					object.put("member_id", member_id);
					array.put(object);
					Log.i("TAG", "array=" + array);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			jsonObj.put("uid", MainActivity.uid);
			jsonObj.put("token", MainActivity.token);
			jsonObj.put("team_id", team_id);
			// addPass has just shown all six digits in this view.
			jsonObj.put("pay_password", passwordInputView.getText().toString());
			// Each pass replaces the same key, so members holds the array once when checked is
			// positive and is absent when checked is zero.
			for (int j = 0; j < checked; j++) {
				jsonObj.put("members", array);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		// The whole JSON text is encrypted with StringUtils.DES, Base64-encoded and sent as the
		// single form field alldata.
		params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString()
				.getBytes())));
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.profitshare.example/team/amountsure.html";
		client.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// The reply follows the same scheme: alldata is Base64-decoded, then
					// DES-decrypted into JSON with status and msg; without alldata nothing is
					// shown.
					if (response.has("alldata")) {
						String realContent = response.getString("alldata");
						byte[] de = Base64.decode(realContent);
						realContent = StringUtils.DES.decrypt(de);
						JSONObject object = new JSONObject(realContent);
						int status = object.getInt("status");
						String msg = object.getString("msg");
						// Status 1 is success: it shows msg, finishes this screen and the earlier
						// DistributionOfProfitsActivity through its static activity field, and
						// removes both from listActivity. Any other status shows msg and keeps the
						// screen open.
						if (status == 1) {
							Base.showToast(
									DistributionOfProfitsTwoActivity.this, msg,
									Toast.LENGTH_LONG);
							DistributionOfProfitsTwoActivity.this.finish();
							DistributionOfProfitsActivity.activity.finish();
							listActivity
									.remove(DistributionOfProfitsActivity.activity);
							listActivity
									.remove(DistributionOfProfitsTwoActivity.this);
						} else {
							Base.showToast(
									DistributionOfProfitsTwoActivity.this, msg,
									Toast.LENGTH_LONG);
						}
					}

				} catch (Exception e) {
					// Any decode, decrypt or parse error ends here and shows "操作失败".
					e.printStackTrace();
					Base.showToast(DistributionOfProfitsTwoActivity.this, "操作失败", Toast.LENGTH_LONG);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				// HTTP or network failures show the same message.
				Base.showToast(DistributionOfProfitsTwoActivity.this, "操作失败", Toast.LENGTH_LONG);
			}
		});
	}

	/**
	 * Builds a full-width keypad dialog anchored to the bottom and wires its keys to the shared
	 * listener.
	 */
	private void payDialog() {
		dialog = new AlertDialog.Builder(this).create();
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
		window.setWindowAnimations(R.style.mystyle);
		// The dialog is shown before its window gets the full width and the pay_dialog layout, so
		// these settings replace what AlertDialog installs when it is shown.
		dialog.show();
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽
		// Screen width in pixels, used as the dialog width.
		int mWidth = d.getWidth();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = mWidth;
		window.setAttributes(lp);
		window.setContentView(R.layout.pay_dialog);
		btn_0 = (Button) window.findViewById(R.id.btn_0);
		btn_1 = (Button) window.findViewById(R.id.btn_1);
		btn_2 = (Button) window.findViewById(R.id.btn_2);
		btn_3 = (Button) window.findViewById(R.id.btn_3);
		btn_4 = (Button) window.findViewById(R.id.btn_4);
		btn_5 = (Button) window.findViewById(R.id.btn_5);
		btn_6 = (Button) window.findViewById(R.id.btn_6);
		btn_7 = (Button) window.findViewById(R.id.btn_7);
		btn_8 = (Button) window.findViewById(R.id.btn_8);
		btn_9 = (Button) window.findViewById(R.id.btn_9);
		iv_delete = (ImageView) window.findViewById(R.id.iv_delete);
		btn_forget_pwd = (Button) window.findViewById(R.id.btn_forget_pwd);
		passwordInputView = (PasswordInputView) window
				.findViewById(R.id.passwordInputView);
		tv_money1 = (TextView) window.findViewById(R.id.tv_money1);
		iv_close = (ImageView) window.findViewById(R.id.iv_close);
		tv_money_type = (TextView) window.findViewById(R.id.tv_money_type);
		RelativeLayout rl_type = (RelativeLayout) window
				.findViewById(R.id.rl_type);
		// The payment-type row is hidden on this screen.
		rl_type.setVisibility(View.GONE);
		// Digit presses reach addPass through the shared listener's switch on the button id.
		btn_1.setOnClickListener(click);
		btn_2.setOnClickListener(click);
		btn_3.setOnClickListener(click);
		btn_4.setOnClickListener(click);
		btn_5.setOnClickListener(click);
		btn_6.setOnClickListener(click);
		btn_7.setOnClickListener(click);
		btn_8.setOnClickListener(click);
		btn_9.setOnClickListener(click);
		btn_0.setOnClickListener(click);
		iv_delete.setOnClickListener(click);
		iv_close.setOnClickListener(click);
		btn_forget_pwd.setOnClickListener(click);
	}
}
