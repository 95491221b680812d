/*
 * Shows the app's label and version name, and its back button closes the screen; the activity adds
 * itself to listActivity when it is created.
 */
package misarex.touchwaves.com;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import misarex.touchwaves.com.utils.PackageUtils;

/**
 * 关于我们
 */
public class AboutOurActivity extends BaseActivity {
	private ImageView iv_back;
	private TextView tv_app_name, tv_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_our);
		// Puts this screen in the listActivity collection inherited from BaseActivity.
		listActivity.add(this);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_app_name = (TextView) findViewById(R.id.tv_app_name);
		tv_version = (TextView) findViewById(R.id.tv_version);
		// The label comes from the package manager's application info, not from a fixed string.
		tv_app_name.setText(getApplicationInfo().loadLabel(getPackageManager()));
		tv_version.setText(PackageUtils.getAppVersionName(this));
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
