/*
 * Menu screen for an invited team member, linking to team messages, the member's performance and
 * the profit-sharing record. A single click listener dispatches on the tapped view's id. Only the
 * record screen receives extras: the team id read at creation and a fixed type of 2.
 */
package misarex.touchwaves.com;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class MyTeamInvitedActivity extends BaseActivity {
	private ImageView iv_back;
	private RelativeLayout rl_myperformance;
	private RelativeLayout rl_profit_record;
	private RelativeLayout rl_team_message;
	/**
	 * Static reference replaced by each new instance in onCreate.
	 */
	public static MyTeamInvitedActivity activity;
	private String team_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_team_invited);
		listActivity.add(this);
		activity = this;
		// The id arrives as an int extra but is forwarded as a String; a missing extra becomes
		// "0".
		team_id = String.valueOf(getIntent().getIntExtra("team_id", 0));
		setViews();
		addListener();
	}

	private void setViews() {
		rl_team_message = (RelativeLayout) findViewById(R.id.rl_team_message);
		rl_myperformance = (RelativeLayout) findViewById(R.id.rl_my_performance);
		rl_profit_record = (RelativeLayout) findViewById(R.id.rl_profit_record);
		iv_back = (ImageView) findViewById(R.id.iv_back);
	}

	private void addListener() {
		iv_back.setOnClickListener(click);
		rl_team_message.setOnClickListener(click);
		rl_myperformance.setOnClickListener(click);
		rl_profit_record.setOnClickListener(click);
	}

	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_team_message: // 队伍消息
				startActivity(new Intent(MyTeamInvitedActivity.this,
						TeamMessageActivity.class));
				break;
			case R.id.rl_my_performance: // 我的业绩
				startActivity(new Intent(MyTeamInvitedActivity.this,
						MyPerformanceActivity.class));
				break;
			case R.id.rl_profit_record: // 我的分润记录
				Intent intent = new Intent(MyTeamInvitedActivity.this,
						FenRunRecodeActivity.class);
				intent.putExtra("type", 2);
				intent.putExtra("team_id", team_id);
				startActivity(intent);
				break;
			// Back finishes the screen and takes it out of the shared activity list.
			case R.id.iv_back:
				finish();
				listActivity.remove(MyTeamInvitedActivity.this);
				break;
			default:
				break;
			}
		}
	};
}
