package misarex.touchwaves.com;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import misarex.touchwaves.com.loader.ImageLoader;

/**
 * 个人资料
 */
public class PersionalDataActivity extends BaseActivity {
	private ImageView iv_back, ic_pic;
	private TextView tv_name;
	private RelativeLayout rl_contack_way, rl_modification_login_pwd,
			rl_modification_pay_pwd;
	private String avatar, display_name;
	private ImageLoader loader;
	private PersionalDataActivity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_persional_data);
		listActivity.add(this);
		activity = this;
		loader = new ImageLoader(activity);
		avatar = getIntent().getStringExtra("avatar");
		display_name = getIntent().getStringExtra("display_name");

		setViews();
		addListener();
	}

	private void setViews() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		ic_pic = (ImageView) findViewById(R.id.ic_pic);
		tv_name = (TextView) findViewById(R.id.tv_name);
		rl_contack_way = (RelativeLayout) findViewById(R.id.rl_contack_way);
		rl_modification_login_pwd = (RelativeLayout) findViewById(R.id.rl_modification_login_pwd);
		rl_modification_pay_pwd = (RelativeLayout) findViewById(R.id.rl_modification_pay_pwd);

		loader.DisplayImage(avatar, ic_pic);
		tv_name.setText(display_name);
	}

	private void addListener() {
		iv_back.setOnClickListener(click);
		rl_contack_way.setOnClickListener(click);
		rl_modification_login_pwd.setOnClickListener(click);
		rl_modification_pay_pwd.setOnClickListener(click);
	}

	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.iv_back:
				activity.finish();
				break;
			case R.id.rl_contack_way:// 联系方式
				startActivity(new Intent(activity, ContackWayActivity.class));
				break;
			case R.id.rl_modification_login_pwd:// 修改登录密码
				startActivity(new Intent(activity, ModificationPwdActivity.class));
				break;
			case R.id.rl_modification_pay_pwd:// 修改支付密码
				startActivity(new Intent(activity, ModificationPayPwdActivity.class));
				break;
			default:
				break;
			}
		}
	};

}
