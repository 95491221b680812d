/*
 * Shows the policy text held in TaskDetailActivity's static str_policy, read once at creation, so
 * that field must already be set.
 */
package misarex.touchwaves.com;

import android.os.Bundle;
import android.widget.TextView;

/**
 * 我的投资政策
 *
 */
public class MyInvestmentPolicy extends BaseActivity{
	private TextView tv_policy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_investment_policy);
		listActivity.add(this);
		tv_policy = (TextView) findViewById(R.id.tv_policy);
		tv_policy.setText(TaskDetailActivity.str_policy);
	}
	
}
