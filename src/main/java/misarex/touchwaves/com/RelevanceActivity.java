/*
 * Shows the current user's stored display name and avatar and offers two phone-binding screens or
 * a way back to login. On creation it first copies display_name and avatar out of the myfile
 * preferences. It then blanks those two entries along with phone, user_type, city_code and
 * city_name, leaving uid and token in place. The back button also blanks uid and token before
 * returning to LoginActivity.
 */
package misarex.touchwaves.com;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tarena.utils.ImageCircleView;

import misarex.touchwaves.com.loader.ImageLoader;

/**
 * 是否关联账号
 * 
 */
public class RelevanceActivity extends BaseActivity {

	private ImageCircleView ic_pic;
	private TextView tv_name;
	private Button btn_n;
	private Button btn_y;
	private SharedPreferences sp;
	private String display_name;
	private String avatar;
	private ImageLoader loader;
	private Button btn_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_relevance);
		listActivity.add(this);
		// The two values must be read before the editor below clears them, since after commit both
		// keys hold empty strings.
		sp = getSharedPreferences("myfile", MODE_PRIVATE);
		display_name = sp.getString("display_name", "");
		avatar = sp.getString("avatar", "");
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("display_name", "");
		edit.putString("phone", "");
		edit.putString("avatar", "");
		edit.putString("user_type", "");
		edit.putString("city_code", "");
		edit.putString("city_name", "");
		edit.commit();
		// The loader has to exist before setViews, which uses it to show the avatar.
		loader = new ImageLoader(RelevanceActivity.this);
		setViews();
		addListener();
	}

	private void setViews() {
		ic_pic = (ImageCircleView) findViewById(R.id.ic_pic);
		tv_name = (TextView) findViewById(R.id.tv_name);
		btn_n = (Button) findViewById(R.id.btn_n);
		btn_y = (Button) findViewById(R.id.btn_y);
		btn_back = (Button) findViewById(R.id.btn_back);
		loader.DisplayImage(avatar, ic_pic);
		tv_name.setText(display_name);
	}

	private void addListener() {
		// btn_n leads to BoundPhoneActivity and btn_y to BoundAlreadPhoneActivity; neither of them
		// closes this screen.
		btn_n.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RelevanceActivity.this, BoundPhoneActivity.class);
				startActivity(intent);
			}
		});
		btn_y.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RelevanceActivity.this, BoundAlreadPhoneActivity.class);
				startActivity(intent);
			}
		});
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转到登录页面
				Intent intent = new Intent(RelevanceActivity.this, LoginActivity.class);
				startActivity(intent);
				// Clears the session keys as well as the profile keys, then finishes this screen
				// after LoginActivity has been started.
				sp = getSharedPreferences("myfile", MODE_PRIVATE);
				SharedPreferences.Editor edit = sp.edit();
				edit.putString("uid", "");
				edit.putString("token", "");
				edit.putString("display_name", "");
				edit.putString("avatar", "");
				edit.putString("user_type", "");
				edit.putString("phone", "");
				edit.commit();
				finish();
			}
		});
	}

}
