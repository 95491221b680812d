/*
 * Shows the guarantee text kept in TaskDetailActivity's static saleman_ensure, which must be set
 * before launch; as a plain Activity it is not added to listActivity the way the BaseActivity
 * screens are.
 */
package misarex.touchwaves.com;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * 平台保障
 */
public class PlatformSecurityActivity extends Activity {
	private TextView tv_salesman_ensure;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_platform_security);
		tv_salesman_ensure = (TextView) findViewById(R.id.tv_salesman_ensure);
		tv_salesman_ensure.setText(TaskDetailActivity.saleman_ensure);
	}
}
