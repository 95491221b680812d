/*
 * Shows the confirmation screen after an order is billed, with a reminder whose key phrases are
 * shown in red. The back icon and the confirm button do the same thing. Each closes this screen
 * and sends a broadcast with type 1. Each also closes whichever of the checkout, settlement and
 * catalogue screens are still held in their static fields.
 */
package misarex.touchwaves.com;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class BillingSuccessActivity extends BaseActivity {
	private Button btn_confirm;	//确定按钮
	private ImageView iv_back;		//返回按钮
	private TextView tv_remind;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_billing_success);
		// Registers this screen in the listActivity collection inherited from BaseActivity,
		// alongside the app's other screens.
		listActivity.add(this);
		setViews();
		addListener();
	}

	/**
	 * 实例化组件
	 */
	private void setViews() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_remind = (TextView) findViewById(R.id.tv_remind);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		// Html.fromHtml turns the font tags into styled spans, so only the two tagged phrases
		// appear red.
		tv_remind.setText(Html.fromHtml("请提醒买家关注<font color=red>“多彩销客“</font>微信公众号,进行订单<font color=red>确认收货</font>操作，否则您将需要等待较长时间才能收到提成"));
	}
	
	/**
	 * 给组件添加事件监听
	 */ 
	private void addListener() {
		iv_back.setOnClickListener(new View.OnClickListener() {	//返回按钮
			@Override
			public void onClick(View v) {
				// finish() only schedules the close, so the broadcast and the closing of the
				// earlier screens below still run.
				finish();
				Intent intent = new Intent();
				intent.setAction("misarex.touchwaves.com.BillingSuccessActivity");
				intent.putExtra("type", 1);
				sendBroadcast(intent);
				// The dialog is only touched when the checkout activity reference is set. It is
				// dismissed before that activity finishes.
				if (CheckstandActivity.checkstandActivity != null) {
					CheckstandActivity.dialog.dismiss();
					CheckstandActivity.checkstandActivity.finish();
				}
				if (SettleAccountsActivity.activity != null) {
					SettleAccountsActivity.activity.finish();
				}
				if (CatalogueActivity.activity != null) {
					CatalogueActivity.activity.finish();
				}
			}
		});
		// Runs the same close, broadcast and cleanup sequence as the back icon.
		btn_confirm.setOnClickListener(new View.OnClickListener() {	//确定按钮
			@Override
			public void onClick(View v) {
				finish();
				Intent intent = new Intent();
				intent.setAction("misarex.touchwaves.com.BillingSuccessActivity");
				intent.putExtra("type", 1);
				sendBroadcast(intent);
				if (CheckstandActivity.checkstandActivity != null) {
					CheckstandActivity.dialog.dismiss();
					CheckstandActivity.checkstandActivity.finish();
				}
				if (SettleAccountsActivity.activity != null) {
					SettleAccountsActivity.activity.finish();
				}
				if (CatalogueActivity.activity != null) {
					CatalogueActivity.activity.finish();
				}
			}
		});
	}

}
