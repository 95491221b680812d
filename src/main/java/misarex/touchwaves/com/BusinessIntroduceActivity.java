/*
 * Shows the company profile held in TaskDetailActivity's static company_pofile, which must be
 * filled before this screen opens; the back button closes it.
 */
package misarex.touchwaves.com;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 企业介绍
 */
public class BusinessIntroduceActivity extends BaseActivity {
	private ImageView iv_back;
	private TextView tv_company_profile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_introduce);
		listActivity.add(this);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_company_profile = (TextView) findViewById(R.id.tv_company_profile);
		// The text comes from a static field, not from an intent extra; a null value leaves the
		// text view empty.
		tv_company_profile.setText(TaskDetailActivity.company_pofile);
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
