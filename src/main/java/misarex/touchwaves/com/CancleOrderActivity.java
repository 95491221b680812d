/*
 * Reuses ReportActivity's submit flow and supplies its own layout, text field, endpoint, and the
 * order id and reason fields of the encrypted request.
 */
package misarex.touchwaves.com;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 取消订单: the reason is posted as ReportActivity posts its text.
 */
public class CancleOrderActivity extends ReportActivity {

	@Override
	protected int layout() {
		return R.layout.activity_cancle_order;
	}

	@Override
	protected int textId() {
		return R.id.et_reason;
	}

	@Override
	protected String url() {
		return "http://api.shop.example/order/cancel.html";
	}

	@Override
	protected void put(JSONObject jsonObj, String text) throws JSONException {
		// The order id must arrive as the "order_id" extra; when the extra is missing, org.json
		// drops the id key.
		jsonObj.put("id", getIntent().getStringExtra("order_id"));
		jsonObj.put("reason", text);
	}
}
