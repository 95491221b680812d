/*
 * Shows the user's profile page and refreshes it from the server each time it comes to the front.
 * onCreate takes uid and token from MainActivity, binds the views and attaches one shared click
 * listener. listdata then posts an encrypted request, and a successful reply fills the fields that
 * setValues turns into badge icons and ready-made Intents. The click handler only starts whatever
 * Intent or screen the last reply chose; status decides between a feature and the login screen.
 * type decides whether the exit button logs out at once or asks first, and both logout paths clear
 * the saved login strings and finish every activity in listActivity.
 */
package misarex.touchwaves.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.TouchwavesDev.tianyuan.Encryption.Base64;
import com.TouchwavesDev.tianyuan.Encryption.StringUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tarena.utils.ImageCircleView;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import misarex.touchwaves.com.base.Base;
import misarex.touchwaves.com.loader.ImageLoader;

public class PersonalActivity extends BaseActivity {
	private Button btn_set;// 设置
	private ImageCircleView ic_pic;// 头像;
	private RelativeLayout rl_my_account;// 我的钱包
	private TextView tv_name;// 用户名称
	private ImageView iv_autonym;// 实名认证状态
	private ImageView iv_scene;// 个人认证状态
	private RelativeLayout rl_question_help;// 问题帮助
	private RelativeLayout rl_identity;// 身份认证
	private RelativeLayout rl_popularize_money;// 推广赚钱
	private RelativeLayout rl_autonym;// 实名认证
	private RelativeLayout rl_scene;// 个人认证
	private RelativeLayout rl_my_team;// 我的团队
	private Button btn_exit;// 退出登录
	private ImageLoader loader;
	private SharedPreferences ud;
	private SharedPreferences.Editor editor;
	private JSONObject object;
	private String avatar; // 头像
	private String display_name; // 昵称
	private int is_real_name_verify;// 是否实名认证过
	private int is_scene_verify;// 是否场景认证过
	private int scene_verify_status;// 个人认证状态，1已认证
	private int real_name_verify_status;// 实名认证状态，1已认证
	private String uid; // 登入成功返回的uid
	private String token;// 登入成功返回的token
	/**
	 * Stays 0 until the first reply arrives, then holds the server's status; only -1 makes the
	 * gated rows open LoginActivity, so taps made before any reply open the normal screens.
	 */
	private int status;// 状态值
	private String help_url;// 帮助常见问题的链接
	private String share_url;// 推广分享链接
	private String share_logo;
	private String share_title;
	/**
	 * 0 by default and after a -1 reply, 1 after a successful reply; the exit button reads it to
	 * choose between immediate logout and the confirm dialog.
	 */
	private int type;
	/**
	 * These stay null until setValues or a -1 reply assigns them, and a click while they are null
	 * is ignored.
	 */
	private Intent intent_scene, intent_autonym;
	private PersonalActivity activity;
	private String contact_way;// 客服电话
	private int display_name_update_status;// 是否修改过用户名称
	private int team_id;// 用户加入的团队id
	private int is_add_team;// 团队状态，0-已加入团队;1-被邀请加入团队
	private int is_invite_team;// 是否是别人邀请进来的团队，如果是invite_id有值,0-不是;1-是
	private String invite_id;// 邀请码
	/**
	 * Assigned only by setValues; it keeps its previous value when the team flags match none of
	 * the checked cases.
	 */
	private Intent intent_my_team;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal);
		// Registering here lets either logout path finish this screen together with the others in
		// listActivity.
		listActivity.add(this);
		activity = this;
		loader = new ImageLoader(activity);
		// uid and token are copied only here, so a later login is seen only when this activity is
		// created again.
		uid = MainActivity.uid;
		token = MainActivity.token;
		ud = getSharedPreferences("myfile", MODE_PRIVATE);
		setViews();// 控件
		addListener();// 监听
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The request is sent on every resume rather than once in onCreate, so returning from the
		// edit, verification or team screens shows the server's current state.
		listdata();// 个人信息
	}

	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.rl_autonym:
				if (intent_autonym != null) {
					startActivity(intent_autonym);
				}
				break;

			case R.id.rl_scene:
				if (intent_scene != null) {
					startActivity(intent_scene);
				}
				break;
			case R.id.ic_pic:
				if (status == -1) {// 登录
					startActivity(new Intent(PersonalActivity.this,
							LoginActivity.class));
				} else {
					Intent intent = new Intent(activity,
							PersionalDataActivity.class);
					intent.putExtra("avatar", avatar);
					intent.putExtra("display_name", display_name);
					intent.putExtra("display_name_update_status",
							display_name_update_status);
					startActivity(intent);
				}
				break;
			case R.id.btn_set:// 设置
				Intent setting = new Intent(PersonalActivity.this,
						SettingActivity.class);
				setting.putExtra("status", status);
				setting.putExtra("contact_way", contact_way);
				startActivity(setting);
				break;
			case R.id.rl_my_account:// 我的钱包
				if (status == -1) {// 登录
					startActivity(new Intent(PersonalActivity.this,
							LoginActivity.class));
				} else {
					Intent my_account = new Intent(PersonalActivity.this,
							MyAccountActivity.class);
					my_account.putExtra("real_name_verify_status",
							real_name_verify_status);
					my_account.putExtra("is_real_name_verify",
							is_real_name_verify);
					startActivity(my_account);
				}
				break;

			case R.id.rl_identity:// 身份认证
				if (status == -1) {// 登录
					startActivity(new Intent(PersonalActivity.this,
							LoginActivity.class));
				} else {
					Intent intent = new Intent(PersonalActivity.this,
							IdentityAuthenticationActivity.class);
					startActivity(intent);
				}
				break;

			case R.id.rl_popularize_money:// 推广赚钱

				if (status == -1) {// 登录
					startActivity(new Intent(PersonalActivity.this,
							LoginActivity.class));
				} else {
					Intent popularize_money = new Intent(PersonalActivity.this,
							InviteRegistActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("share_url", share_url);
					bundle.putString("share_title", share_title);
					bundle.putString("share_logo", share_logo);
					popularize_money.putExtras(bundle);
					startActivity(popularize_money);
				}
				break;

			case R.id.rl_my_team:// 我的团队
				if (status == -1) {// 登录
					startActivity(new Intent(PersonalActivity.this,
							LoginActivity.class));
				} else {
					if (intent_my_team != null) {
						startActivity(intent_my_team);
					}

				}
				break;

			case R.id.rl_question_help:
				Intent help = new Intent(PersonalActivity.this,
						AccessoryActivity.class);
				help.putExtra("content_attrs", help_url);
				startActivity(help);
				break;
			case R.id.btn_exit:
				// type 0 means no valid session, and the button then reads "登录", so the saved
				// strings are cleared and the login screen opens without asking.
				if (type == 0) {
					editor = ud.edit();
					editor.putString("uid", "");
					editor.putString("token", "");
					editor.putString("display_name", "");
					editor.putString("phone", "");
					editor.putString("avatar", "");
					editor.putString("user_type", "");
					editor.putString("city_code", "");
					editor.putString("city_name", "");
					// commit writes synchronously, so the cleared values are stored before
					// LoginActivity is started.
					editor.commit();
					startActivity(new Intent(PersonalActivity.this,
							LoginActivity.class));

					// This finishes every registered activity, including this one, so back
					// navigation cannot return to the logged-out pages.
					for (Activity a : listActivity) {
						a.finish();
					}

				} else {
					exitDialog();
				}
				break;

			}

		}
	};

	/**
	 * 控件
	 */
	private void setViews() {
		btn_set = (Button) findViewById(R.id.btn_set);
		ic_pic = (ImageCircleView) findViewById(R.id.ic_pic);
		rl_my_account = (RelativeLayout) findViewById(R.id.rl_my_account);
		tv_name = (TextView) findViewById(R.id.tv_name);
		iv_autonym = (ImageView) findViewById(R.id.iv_autonym);// 实名认证状态
		iv_scene = (ImageView) findViewById(R.id.iv_scene);// 个人认证状态

		rl_question_help = (RelativeLayout) findViewById(R.id.rl_question_help);
		rl_identity = (RelativeLayout) findViewById(R.id.rl_identity);
		rl_popularize_money = (RelativeLayout) findViewById(R.id.rl_popularize_money);// 推广赚钱
		rl_autonym = (RelativeLayout) findViewById(R.id.rl_autonym);// 实名认证
		rl_scene = (RelativeLayout) findViewById(R.id.rl_scene);// 个人认证
		rl_my_team = (RelativeLayout) findViewById(R.id.rl_my_team);// 我的团队

		btn_exit = (Button) findViewById(R.id.btn_exit);// 退出登录
	}

	/**
	 * 监听
	 */
	private void addListener() {
		btn_set.setOnClickListener(click);
		ic_pic.setOnClickListener(click);
		rl_my_account.setOnClickListener(click);
		rl_question_help.setOnClickListener(click);
		rl_identity.setOnClickListener(click);
		rl_popularize_money.setOnClickListener(click);
		rl_autonym.setOnClickListener(click);
		rl_scene.setOnClickListener(click);
		rl_my_team.setOnClickListener(click);
		btn_exit.setOnClickListener(click);
	}

	/**
	 * 赋值
	 */
	private void setValues() {
		// Runs only after a reply with status 1, once all the fields below have been read.
		loader.DisplayImage(avatar, ic_pic);
		tv_name.setText(display_name);
		// A verified user sees the status screen; an unverified user goes to the form if nothing
		// was submitted (is_scene_verify 0), otherwise to the status screen. Example:
		// scene_verify_status 0 and is_scene_verify 1 give the grey icon and
		// SceneAuthStatusActivity.
		if (scene_verify_status == 1) {
			iv_scene.setImageResource(R.drawable.icon_36_3_green);
			intent_scene = new Intent(activity, SceneAuthStatusActivity.class);
		} else {
			iv_scene.setImageResource(R.drawable.icon_36_4);
			if (is_scene_verify == 0) {
				intent_scene = new Intent(activity, SceneAuthActivity.class);
			} else {
				intent_scene = new Intent(activity, SceneAuthStatusActivity.class);
			}

		}
		// Same three-way choice as above, using the real-name flags and the real-name screens.
		if (real_name_verify_status == 1) {
			iv_autonym.setImageResource(R.drawable.icon_36_1_c);
			intent_autonym = new Intent(activity, AutonymAuthStatusActivity.class);
		} else {
			iv_autonym.setImageResource(R.drawable.icon_36_2);
			if (is_real_name_verify == 0) {
				intent_autonym = new Intent(activity,
						AutonymAuthenticationActivity.class);
			} else {
				intent_autonym = new Intent(activity,
						AutonymAuthStatusActivity.class);
			}

		}
		Log.i("TAG", "team_id="+team_id+",is_invite_team="+is_invite_team);
		// 跳转我的团队页面
		if (team_id > 0) {//你已经加入过某个团队或邀请你加入团队
			if (is_add_team == 0) {//你已经加入过某个团队
				intent_my_team = new Intent(this,MyTeamAlreadyActivity.class);
				intent_my_team.putExtra("real_name_verify_status",
						real_name_verify_status);
				intent_my_team.putExtra("is_real_name_verify", is_real_name_verify);
			} else if (is_add_team == 1) {//邀请你加入团队
				intent_my_team = new Intent(this,MyTeamInvitedActivity.class);
				intent_my_team.putExtra("team_id",team_id);
			}			
		} else {//你自己建团队或别人邀请你加入团队
			// With no team id, is_invite_team 0 opens the page for creating a team, and 1 opens
			// the join-by-invite page carrying team_id and invite_id.
			if (is_invite_team == 0) {//你自己建团队
				intent_my_team = new Intent(this, MyTeamActivity.class);
				intent_my_team.putExtra("real_name_verify_status",
						real_name_verify_status);
				intent_my_team.putExtra("is_real_name_verify", is_real_name_verify);
			} else if (is_invite_team == 1) {//别人邀请你加入团队
				intent_my_team = new Intent(this,AddTeamInvitedActivity.class);
				intent_my_team.putExtra("team_id",team_id);
				intent_my_team.putExtra("invite_id",invite_id);
			}
		}
	}

	/**
	 * 获取个人信息
	 */
	private void listdata() {
		JSONObject jsonObj = new JSONObject();
		try {

			// If building the JSON fails, the exception is only printed and the request is still
			// sent with whatever was put.
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		RequestParams params = new RequestParams();
		// The body is a single form field, "alldata": the JSON text of uid and token, encrypted
		// with StringUtils.DES and then Base64-encoded.
		params.put("alldata",
				Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString()
						.getBytes())));
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.app.example/account/index.html";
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
					// The reply uses the same wrapping, so it is Base64-decoded and then decrypted
					// back to JSON text; a reply without "alldata" leaves every field unchanged.
					if (response.has("alldata")) {
						String realContent = response.getString("alldata");
						byte[] encryptByte = Base64.decode(realContent);
						realContent = StringUtils.DES
								.decrypt(encryptByte);
						object = new JSONObject(realContent);
						status = object.getInt("status");
						String msg = object.getString("msg");

						// In the success branch, a missing key makes get* throw and lands in the
						// catch below. Fields read before that key keep their new values, while
						// later fields, type and setValues are skipped.
						if (status == 1) {
							JSONObject obj = object.getJSONObject("data");

							avatar = obj.getString("avatar");

							display_name = obj.getString("display_name");
							scene_verify_status = obj
									.getInt("scene_verify_status");

							real_name_verify_status = obj
									.getInt("real_name_verify_status");
							help_url = obj.getString("help_url");

							share_url = obj.getString("share_url");
							share_logo = obj.getString("share_logo");
							share_title = obj.getString("share_title");
							is_real_name_verify = obj
									.getInt("is_real_name_verify");
							is_scene_verify = obj.getInt("is_scene_verify");
							contact_way = obj.getString("contact_way");
							display_name_update_status = obj.getInt("display_name_update_status");
							team_id = obj.getInt("team_id");
							is_add_team = obj.getInt("is_add_team");
							is_invite_team = obj.getInt("is_invite_team");
							invite_id = obj.getString("invite_id");// 邀请码
							Log.i("TAG", "avatar=" + avatar);
							// Setting type to 1 routes the exit button to the confirm dialog.
							type = 1;
							btn_exit.setText("退出当前登录");
							setValues();

						} else if (status == -1) {
							avatar = "";

							display_name = "";
							scene_verify_status = 0;

							real_name_verify_status = 0;
							help_url = "";

							share_url = "";

							is_real_name_verify = 0;
							is_scene_verify = 0;
							contact_way = "";
							type = 0;
							btn_exit.setText("登录");
							intent_scene = new Intent(activity,
									LoginActivity.class);
							intent_autonym = new Intent(activity,
									LoginActivity.class);
							Base.showToast(activity, msg, Toast.LENGTH_LONG);
						} else {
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

			}
		});
	}

	/**
	 * 退出提示
	 */
	private void exitDialog() {
		// Reached only when type is 1, that is, after a successful profile reply.
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		Window window = dialog.getWindow();
		// 可以设置显示的位置
		window.setGravity(Gravity.CENTER);
		// The dialog is shown before its window is sized and given content, because an AlertDialog
		// installs its own content when shown, which would replace a layout set earlier.
		dialog.show();
		WindowManager manager = getWindowManager();
		Display display = manager.getDefaultDisplay(); // 为获取屏幕宽、高
		WindowManager.LayoutParams lp = window.getAttributes();
		// The width is the screen width minus 300 pixels, for example 1080 − 300 = 780 px.
		lp.width = display.getWidth() - 300; // 设置宽度
		window.setAttributes(lp);
		window.setContentView(R.layout.exit_dialog);

		TextView tv_title = (TextView) window.findViewById(R.id.tv_title);
		tv_title.setText("退出当前登录");

		// 为确认按钮添加事件,关闭对话框
		View ButtonOk = window.findViewById(R.id.positive);

		// The positive button only closes the dialog and keeps the session.
		ButtonOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// 清除登录信息并跳转登录页面
		View nev = window.findViewById(R.id.negative);
		// The negative button performs the same logout as the type 0 path: it clears the saved
		// strings, opens LoginActivity and finishes all registered activities.
		nev.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				editor = ud.edit();
				editor.putString("uid", "");
				editor.putString("token", "");
				editor.putString("display_name", "");
				editor.putString("phone", "");
				editor.putString("avatar", "");
				editor.putString("user_type", "");
				editor.putString("city_code", "");
				editor.putString("city_name", "");
				editor.commit();
				startActivity(new Intent(PersonalActivity.this,
						LoginActivity.class));
				for (Activity a : listActivity) {
					a.finish();
				}
			}
		});
	}

}
