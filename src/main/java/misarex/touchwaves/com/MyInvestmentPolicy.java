package misarex.touchwaves.com;

import android.os.Bundle;

/**
 * 我的投资政策
 *
 */
public class MyInvestmentPolicy extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listActivity.add(this);
	}
	
}
