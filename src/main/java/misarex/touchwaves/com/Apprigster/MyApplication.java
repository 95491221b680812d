/*
 * Runs once per process before any activity. It stores the application context for classes that
 * have none and starts AVOSCloud push with MainActivity as the notification target. It then builds
 * the WeChat API handle, which other classes read from the static field api.
 */
package misarex.touchwaves.com.Apprigster;

import android.app.Application;
import android.content.Context;

import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.PushService;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import misarex.touchwaves.com.MainActivity;

/**
 * The application: keeps its context for classes that have none, sets up the push service and
 * creates the WeChat API object that the WeChat sign-in sends its request through.
 */
public class MyApplication extends Application {
	// WeChat app id of the app; replace with the real one.
	public static final String WX_APP_ID = "YOUR_WX_APP_ID";
	public static IWXAPI api;
	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		AVOSCloud.initialize(this);
		// 推送设置, as SettingActivity.setPush with the choice stored there (push on until it is switched off)
		PushService.setDefaultPushCallback(this, MainActivity.class);
		PushService.subscribe(this, "public", MainActivity.class);
		// Both values come from the same "myfile" preferences that SettleAccountsActivity reads;
		// when no push value is stored, the default is 1, so the installation is saved as if push
		// were on.
		String userid = getSharedPreferences("myfile", MODE_PRIVATE).getString("uid", "");
		if (getSharedPreferences("myfile", MODE_PRIVATE).getInt("push", 1) == 1) {
			// An empty uid leaves kuserid unset, so the installation is saved without a user id.
			if (!userid.isEmpty()) {
				AVInstallation.getCurrentInstallation().put("kuserid", userid);
			}
			AVInstallation.getCurrentInstallation().saveInBackground();
		}
		api = WXAPIFactory.createWXAPI(this, WX_APP_ID);
	}

	public static Context getContext() {
		return context;
	}
}
