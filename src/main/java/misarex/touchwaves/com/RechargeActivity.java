/*
 * Takes a recharge amount and passes it to Billing.pay with no order id, using WeChat or Alipay as
 * chosen; the screen closes only when the payment reports success.
 */
package misarex.touchwaves.com;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import billing.Billing;
import misarex.touchwaves.com.base.Base;

/**
 * 充值
 */
public class RechargeActivity extends BaseActivity {
	private ImageView iv_back;
	private EditText et_amount;
	private RadioButton rb_weixin;
	private Button btn_confirm_payment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		setViews();
		addListener();
	}

	private void setViews() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		et_amount = (EditText) findViewById(R.id.et_amount);
		rb_weixin = (RadioButton) findViewById(R.id.rb_weixin);
		btn_confirm_payment = (Button) findViewById(R.id.btn_confirm_payment);
	}

	private void addListener() {
		iv_back.setOnClickListener(click);
		btn_confirm_payment.setOnClickListener(click);
	}

	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.btn_confirm_payment:
				String amount = et_amount.getText().toString();
				// Only emptiness is checked; any other text, for example 0 or 12.5, reaches
				// Billing.pay exactly as typed.
				if (TextUtils.isEmpty(amount)) {
					Base.showToast(RechargeActivity.this, "请输入充值金额", Toast.LENGTH_LONG);
				} else if (Billing.pay(null, amount, rb_weixin.isChecked() ? "weixin" : "alipay")) {
					Base.showToast(RechargeActivity.this, "充值成功", Toast.LENGTH_LONG);
					finish();
				} else {
					Base.showToast(RechargeActivity.this, "支付未完成", Toast.LENGTH_LONG);
				}
				break;
			default:
				break;
			}
		}
	};
}
