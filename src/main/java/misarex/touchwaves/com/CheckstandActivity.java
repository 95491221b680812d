/*
 * Pays one order through Billing.pay, using WeChat or Alipay as chosen by a radio button, and then
 * broadcasts the success. Other code can reach the open screen and its progress dialog through the
 * static fields, which onDestroy clears. A null title marks a goods order, which goes on to
 * BillingSuccessActivity; a payment that has a title simply closes after the broadcast.
 */
package misarex.touchwaves.com;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import billing.Billing;
import misarex.touchwaves.com.base.Base;
import misarex.touchwaves.com.utils.CommonDialog;

/**
 * 收银台：订单、保证金、赏金、小费的支付
 */
public class CheckstandActivity extends BaseActivity {
	private ImageView iv_back;
	private TextView tv_title, tv_order_num;
	private RadioButton rb_weixin;
	private Button btn_confirm_payment;
	private String order_id, title;
	/**
	 * Set in onCreate and nulled in onDestroy, so a non-null value means this screen is alive.
	 */
	public static CheckstandActivity checkstandActivity;
	public static Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkstand);
		checkstandActivity = this;
		dialog = new CommonDialog(this).build("");
		order_id = getIntent().getStringExtra("order_id");
		title = getIntent().getStringExtra("title");
		setViews();
		addListener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog is dismissed here so that it does not outlive the activity's window.
		dialog.dismiss();
		checkstandActivity = null;
	}

	private void setViews() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_order_num = (TextView) findViewById(R.id.tv_order_num);
		rb_weixin = (RadioButton) findViewById(R.id.rb_weixin);
		btn_confirm_payment = (Button) findViewById(R.id.btn_confirm_payment);
		if (title != null) {
			tv_title.setText(title);
		}
		tv_order_num.setText(order_id);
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
				pay();
				break;
			default:
				break;
			}
		}
	};

	private void pay() {
		dialog.show();
		// Billing.pay runs synchronously between show and dismiss, and its boolean alone decides
		// the outcome; the order id is passed and the amount is null, the reverse of
		// RechargeActivity.
		boolean paid = Billing.pay(order_id, null, rb_weixin.isChecked() ? "weixin" : "alipay");
		dialog.dismiss();
		if (!paid) {
			Base.showToast(this, "支付未完成", Toast.LENGTH_LONG);
			return;
		}
		Intent intent = new Intent();
		// Receivers of this action get success=1 before either branch below runs.
		intent.setAction("misarex.touchwaves.com.CheckstandActivity");
		intent.putExtra("success", 1);
		sendBroadcast(intent);
		if (title == null) {	// 商品订单
			startActivity(new Intent(this, BillingSuccessActivity.class));
		} else {
			finish();
		}
	}
}
