/*
 * Splash screen that waits three seconds, then reads the "wel" preference: "1" opens MainActivity,
 * a missing or empty value opens GuideActivity. Any other value leaves the splash screen showing.
 */
package misarex.touchwaves.com;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

public class WelcomeActivity extends Activity {
	private SharedPreferences ud;
	private String wel;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		ud = getSharedPreferences("myfile", MODE_PRIVATE);
		
		wel = ud.getString("wel", "");

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (wel.equals("1")) {	
					startActivity(new Intent(WelcomeActivity.this,
							MainActivity.class));
					finish();
				}else if(wel.equals("")){
					startActivity(new Intent(WelcomeActivity.this,
							GuideActivity.class));
					finish();
				}
			}
		}, 3000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing pending callbacks stops the delayed navigation from firing after the splash
		// screen is destroyed.
		handler.removeCallbacksAndMessages(null);
	}
}
