/*
 * Entry screen for a user without a team. It records the real-name verification values passed in
 * by the caller and forwards them unchanged to CreateTeamActivity when the create button is
 * pressed. Only the back image and the create button get the shared click listener.
 */
package misarex.touchwaves.com;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 创建或者加入团队主界面
 * 
 */
public class MyTeamActivity extends BaseActivity {
	private ImageView iv_back, im_creat, im_focus, im_performance, im_profit,
			im_cohesion;

	private Button btn_creat;
	private LinearLayout ll_center;
	private LinearLayout ll_center1;
	/**
	 * Static reference that is set to the most recently created instance in onCreate.
	 */
	public static MyTeamActivity activity;
	int width, hight;
	private int real_name_verify_status;
	private int is_real_name_verify;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_team);
		listActivity.add(this);
		activity = this;
		// Missing extras fall back to -1 and -2, so a caller that passes neither causes -1 and -2
		// to be sent on to CreateTeamActivity.
		is_real_name_verify = getIntent().getIntExtra("is_real_name_verify", -1);
		real_name_verify_status = getIntent().getIntExtra("real_name_verify_status", -2);
		Log.i("TAG", "is_real_name_verify="+is_real_name_verify+",real_name_verify_status="+real_name_verify_status);
		setViews();
		addListener();
	}

	private void setViews() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		im_creat = (ImageView) findViewById(R.id.im_creat);
		im_focus = (ImageView) findViewById(R.id.im_focus);
		im_cohesion = (ImageView) findViewById(R.id.im_cohesion);
		im_performance = (ImageView) findViewById(R.id.im_performance);
		im_profit = (ImageView) findViewById(R.id.im_profit);
		btn_creat = (Button) findViewById(R.id.btn_creat);
		ll_center = (LinearLayout) findViewById(R.id.ll_center);
		WindowManager manager = getWindowManager();
		Display display = manager.getDefaultDisplay();
		// Screen size in pixels from the Display getters, stored in the package-visible width and
		// hight fields.
		width = display.getWidth();
		hight = display.getHeight();

	}

	private void addListener() {
		btn_creat.setOnClickListener(click);
		iv_back.setOnClickListener(click);

	}

	/**
	 * One listener serves both buttons and dispatches on the clicked view's id; any other id is
	 * ignored.
	 */
	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.btn_creat:// 立即创建团队
				Intent intent = new Intent(MyTeamActivity.this, CreateTeamActivity.class);
				intent.putExtra("real_name_verify_status", real_name_verify_status);
				intent.putExtra("is_real_name_verify", is_real_name_verify);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

}
