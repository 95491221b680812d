/*
 * Hosts the app's five-tab shell. On creation it makes a "misarex" folder on external storage,
 * clears the stored login fields in the "myfile" preferences when no phone is saved, and marks the
 * first launch. It then asks for runtime permissions on Android 6.0 and later, builds the tabs and
 * binds the bottom radio group to them. Each onResume copies the login fields from the same
 * preferences into public static fields, where other screens can read them. The activity adds
 * itself to BaseActivity.listActivity on create and removes itself on destroy.
 */
package misarex.touchwaves.com;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import misarex.touchwaves.com.base.Base;

/**
 * TabActivity hosts each tab as its own embedded activity, started from the Intents given in
 * setViews.
 */
public class MainActivity extends TabActivity {

	private Notification.Builder builder;

	private Notification notification;

	private Intent intent;

	private NotificationManager manager;

	private RadioGroup group;

	/**
	 * Static, and shared by setViews, which fills it with tabs, and by the radio listener in
	 * addListener, which switches between them.
	 */
	private static TabHost mTabHost;

	private RadioButton rb_home;

	private RadioButton rb_task;

	private RadioButton rb_market_manage;

	private RadioButton rb_work_table;

	private RadioButton rb_personal;

	private SharedPreferences ud;

	/**
	 * Login fields copied from the preferences on every onResume; each is an empty string when no
	 * user data is stored, because onCreate writes empty values in that case and getString
	 * defaults to "".
	 */
	public static String uid;

	public static String token;

	public static String display_name;

	public static String avatar;

	public static String user_type;

	public static String phone;

	/**
	 * Read before onCreate writes "1", so it holds "" on the very first launch and "1" on every
	 * launch after that.
	 */
	public static String wel;

	private AlertDialog dialog;

	private Dialog progressDialog;

	/**
	 * Set in onCreate so other classes can reach the running instance through the class.
	 */
	public static MainActivity activity;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Registered here and removed in onDestroy, so the shared list only holds activities that
		// have not been destroyed.
		BaseActivity.listActivity.add(this);
		activity = MainActivity.this;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		// The "misarex" folder is only created when external storage is mounted; otherwise the user
		// gets a toast and no folder is made.
		if (sdCardExist) {
			File sdcard = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/misarex/");
			if (!sdcard.exists()) {
				sdcard.mkdirs();
			}
		} else {
			Base.showToast(MainActivity.this, "请插入SD卡", Toast.LENGTH_LONG);
		}
		// Private preferences file shared with onResume, which reads the same keys back.
		ud = getSharedPreferences("myfile", MODE_PRIVATE);
		wel = ud.getString("wel", "");
		// This local variable hides the static phone field, so the static one is only set in
		// onResume.
		String phone = ud.getString("phone", "");
		Log.i("TAG", "phone1=" + phone);
		// With no stored phone, every login key is reset to an empty string so onResume never
		// loads stale values.
		if (TextUtils.isEmpty(phone)) {
			SharedPreferences.Editor editor = ud.edit();
			editor.putString("uid", "");
			editor.putString("token", "");
			editor.putString("display_name", "");
			editor.putString("avatar", "");
			editor.putString("user_type", "");
			editor.putString("phone", "");
			editor.commit();
		}
		// Written only once, so the "wel" key changes from absent to "1" on the first launch.
		if (wel.equals("")) {
			SharedPreferences.Editor editor = ud.edit();
			editor.putString("wel", "1");
			editor.commit();
		}
		// The permission request is asynchronous, so the tabs are built right after it without
		// waiting for the user's answer.
		getPersimmions();
		setViews();
		addListener();
	}

	// android 6.0新增动态添加权限, 获取手机信息, 需要获取sdcard的读写权限, 和读取手机状态信息的权限

	private String permissionInfo;

	/**
	 * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
	 */
	private final int SDK_PERMISSION_REQUEST = 127;

	@TargetApi(23)
	private void getPersimmions() {
		// Below API 23 permissions are granted at install time, so nothing is requested.
		if (Build.VERSION.SDK_INT >= 23) {
			ArrayList<String> permissions = new ArrayList<String>();
			if (checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);// 定位精确位置
			}
			if (checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);// 定位粗略位置
			}
			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.READ_CONTACTS);// 联系人信息权限
			}

			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.WRITE_CALENDAR);// 日历权限
			}
			if (checkSelfPermission(android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.CAMERA);// 相机权限
			}
			if (checkSelfPermission(android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.READ_CONTACTS);// 联系人
			}
			// addPermission returns true when it did not add the permission, and a note is then
			// appended to permissionInfo.
			if (addPermission(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				permissionInfo += "Manifest.permission.WRITE_EXTERNAL_STORAGE Deny \n";
			}
			if (addPermission(permissions, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
				permissionInfo += "Manifest.permission.READ_EXTERNAL_STORAGE Deny \n";
			}
			if (addPermission(permissions, Manifest.permission.READ_PHONE_STATE)) {
				permissionInfo += "Manifest.permission.READ_PHONE_STATE Deny \n";
			}

			// All missing permissions go in one batched request, and none is made when the list is
			// empty.
			if (permissions.size() > 0) {
				requestPermissions(
						permissions.toArray(new String[permissions.size()]),
						SDK_PERMISSION_REQUEST);
			}
		}
	}

	/**
	 * Adds the permission and returns false only when it is not granted and the system says no
	 * rationale is needed. It returns true when the permission is already granted or a rationale
	 * should be shown.
	 */
	@TargetApi(23)
	private boolean addPermission(ArrayList<String> permissionsList,
			String permission) {

		if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) { // 如果应用没有获得对应权限,则添加到列表中,准备批量申请
			if (shouldShowRequestPermissionRationale(permission)) {
				return true;
			} else {
				permissionsList.add(permission);
				return false;
			}

		} else {
			return true;
		}
	}

	@Override
	@TargetApi(23)
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
		case SDK_PERMISSION_REQUEST:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on every resume, so changes another screen makes to these preferences show up
		// when the user returns here.
		uid = ud.getString("uid", "");
		token = ud.getString("token", "");
		display_name = ud.getString("display_name", "");
		avatar = ud.getString("avatar", "");
		user_type = ud.getString("user_type", "");
		phone = ud.getString("phone", "");
		Log.i("TAG", "MainActivity.uid=" + uid + "phone="
				+ phone);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BaseActivity.listActivity.remove(this);
	}

	/**
	 * Builds a dialog from the bound_dialog layout, sized to the screen; both of its buttons only
	 * dismiss it.
	 */
	private void bound() {
		dialog = new AlertDialog.Builder(MainActivity.this).create();
		Window window = dialog.getWindow();
		// The window's size and content are changed after show(), once the dialog window has been
		// displayed.
		dialog.show();
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = window.getAttributes();
		// The width is the display width minus 300 pixels; for example, a 1080-pixel-wide screen
		// gives 780.
		p.width = d.getWidth() - 300;
		window.setAttributes(p);
		window.setContentView(R.layout.bound_dialog);
		window.findViewById(R.id.btn_quxiao).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

		window.findViewById(R.id.btn_queding).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
	}

	private void setViews() {
		group = (RadioGroup) findViewById(R.id.rg_navigation);
		mTabHost = getTabHost();
		// The order of addTab fixes the tab indices 0 to 4, which the radio listener passes to
		// setCurrentTab.
		TabHost.TabSpec TabSpec1 = mTabHost.newTabSpec("TAG1").setIndicator("0")
				.setContent(new Intent(this, HomeActivity.class));
		TabHost.TabSpec TabSpec2 = mTabHost.newTabSpec("TAG2").setIndicator("1")
				.setContent(new Intent(this, TaskActivity.class));
		TabHost.TabSpec TabSpec3 = mTabHost.newTabSpec("TAG3").setIndicator("2")
				.setContent(new Intent(this, MarketManageActivity.class));
		TabHost.TabSpec TabSpec4 = mTabHost.newTabSpec("TAG4").setIndicator("3")
				.setContent(new Intent(this, WorkTableActivity.class));
		TabHost.TabSpec TabSpec5 = mTabHost.newTabSpec("TAG5").setIndicator("4")
				.setContent(new Intent(this, PersonalActivity.class));
		mTabHost.addTab(TabSpec1);
		mTabHost.addTab(TabSpec2);
		mTabHost.addTab(TabSpec3);
		mTabHost.addTab(TabSpec4);
		mTabHost.addTab(TabSpec5);
		rb_home = (RadioButton) findViewById(R.id.rb_home);
		rb_task = (RadioButton) findViewById(R.id.rb_task);
		rb_market_manage = (RadioButton) findViewById(R.id.rb_market_manage);
		rb_work_table = (RadioButton) findViewById(R.id.rb_work_table);
		rb_personal = (RadioButton) findViewById(R.id.rb_personal_center);
		// Starts on the home tab and checks its button so the bar matches the visible tab.
		mTabHost.setCurrentTab(0);
		rb_home.setChecked(true);
	}

	private void addListener() {
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each button id selects a tab index: home 0, task 1, market manage 2, work table
				// 3, personal center 4. The other buttons are unchecked explicitly before the
				// switch.
				switch (checkedId) {
				case R.id.rb_home:
					rb_home.setChecked(true);
					rb_task.setChecked(false);
					rb_market_manage.setChecked(false);
					rb_work_table.setChecked(false);
					rb_personal.setChecked(false);
					mTabHost.setCurrentTab(0);
					break;
				case R.id.rb_task:
					rb_home.setChecked(false);
					rb_task.setChecked(true);
					rb_market_manage.setChecked(false);
					rb_work_table.setChecked(false);
					rb_personal.setChecked(false);
					mTabHost.setCurrentTab(1);
					break;
				case R.id.rb_market_manage:
					rb_home.setChecked(false);
					rb_task.setChecked(false);
					rb_market_manage.setChecked(true);
					rb_work_table.setChecked(false);
					rb_personal.setChecked(false);
					mTabHost.setCurrentTab(2);
					break;
				case R.id.rb_work_table:
					rb_home.setChecked(false);
					rb_task.setChecked(false);
					rb_market_manage.setChecked(false);
					rb_work_table.setChecked(true);
					rb_personal.setChecked(false);
					mTabHost.setCurrentTab(3);
					break;
				case R.id.rb_personal_center:
					rb_home.setChecked(false);
					rb_task.setChecked(false);
					rb_market_manage.setChecked(false);
					rb_work_table.setChecked(false);
					rb_personal.setChecked(true);
					mTabHost.setCurrentTab(4);
					break;
				}
			}
		});
	}

}
