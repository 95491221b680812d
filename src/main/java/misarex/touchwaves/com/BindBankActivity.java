/*
 * Collects the details for binding a bank card and posts them to the server. The bank, province,
 * city and area are all picked through GetCityActivity, launched with an "n" extra of 1 to 4 that
 * says which list to show. Choices return through onActivityResult: RESULT_OK carries a bank, and
 * result code 11 carries a region. RegionLevel and RegionCode remember the last region returned,
 * which gates the city and area pickers and supplies their parent code. bindBank sends the picked
 * ids and typed fields as DES-encrypted, Base64-encoded JSON in one "alldata" field. It reads the
 * reply the same way in reverse.
 */
package misarex.touchwaves.com;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.TouchwavesDev.tianyuan.Encryption.Base64;
import com.TouchwavesDev.tianyuan.Encryption.StringUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import misarex.touchwaves.com.base.Base;
import misarex.touchwaves.com.utils.CommonDialog;

public class BindBankActivity extends BaseActivity {
	private TextView tv_bank;	//选择银行
	private TextView tv_province;	//选择省份
	private TextView tv_city;	//选择城市
	private TextView tv_area;	//选择区域
	private EditText et_bank_num;	//银行卡号
	private EditText et_name;	//银行开户人姓名
	private EditText et_open_bank;	//银行开户行
	private Button btn_bind;	//绑定按钮
	private ImageView iv_back;		//返回按钮
	/**
	 * Holds the last decrypted server response.
	 */
	private JSONObject object;
	private String bank_id;
	private String token;
	private String uid;
	private String province_id;
	private String city_id;
	private String area_id;
	private Dialog progressDialog;
	/**
	 * Starts empty so the level checks in the click handler fail, showing a prompt, until a region
	 * has been returned.
	 */
	private String RegionLevel = "";
	/**
	 * Code of the most recently returned region, passed to the picker as the parent for the next
	 * level.
	 */
	private String RegionCode;
	/**
	 * One Intent is reused for every picker launch, so extras from earlier launches stay on it
	 * unless overwritten or removed.
	 */
	private Intent intent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_bank);
		listActivity.add(this);
		intent = new Intent(this, GetCityActivity.class);
		// uid and token are copied once from MainActivity's static fields at creation and are not
		// re-read before sending.
		uid = MainActivity.uid;
		token = MainActivity.token;
		setViews();
		addListener();
	}
	
	/**
	 * 实例化组件
	 */ 
	private void setViews() {
		tv_bank = (TextView) findViewById(R.id.tv_bank);
		tv_province = (TextView) findViewById(R.id.tv_province);
		tv_city = (TextView) findViewById(R.id.tv_city);
		tv_area = (TextView) findViewById(R.id.tv_area);
		et_bank_num = (EditText) findViewById(R.id.et_bank_num);
		et_name = (EditText) findViewById(R.id.et_name);
		et_open_bank = (EditText) findViewById(R.id.et_open_bank);
		btn_bind = (Button) findViewById(R.id.btn_bind);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		// Gives the bank text view focus at start, so none of the edit fields receives initial
		// focus.
		tv_bank.setFocusable(true);
		tv_bank.setFocusableInTouchMode(true);
		tv_bank.requestFocus();
	}
	
	/**
	 * 给组件添加事件监听
	 */ 
	private void addListener() {
		iv_back.setOnClickListener(click);
		tv_bank.setOnClickListener(click);
		tv_province.setOnClickListener(click);
		tv_city.setOnClickListener(click);
		tv_area.setOnClickListener(click);
		btn_bind.setOnClickListener(click);
	}
	
	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.tv_bank:	//选择银行
				intent.putExtra("n", 1);
				startActivityForResult(intent, 1);
				break;
			case R.id.tv_province:	//省
				intent.putExtra("n", 2);
				// Drops any RegionCode left by an earlier city or area launch, so the province
				// picker is not given a parent code.
				intent.removeExtra("RegionCode");
				startActivityForResult(intent, 2);
				break;
			case R.id.tv_city:	//城市
				// Opens only when the last region returned was a province. After a city is picked
				// the level becomes "2", so tapping city again shows the province prompt until a
				// province is re-picked.
				if (RegionLevel.equals("1")) {
					intent.putExtra("n", 3);
					intent.putExtra("RegionCode", RegionCode);
					startActivityForResult(intent, 3);
				} else {
					Base.showToast(BindBankActivity.this, "请选择省份", Toast.LENGTH_LONG);
				}
				break;
			case R.id.tv_area:	//区域
				// Requires that the last return was a city, so RegionCode here is that city's
				// code.
				if (RegionLevel.equals("2")) {
					intent.putExtra("n", 4);
					intent.putExtra("RegionCode", RegionCode);
					startActivityForResult(intent, 4);
				} else {
					Base.showToast(BindBankActivity.this, "请选择城市", Toast.LENGTH_LONG);
				}
				break;
			case R.id.btn_bind:
				bindBank();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 绑定银行卡
	 */ 
	private void bindBank() {
		// No field is validated before sending. Android's JSONObject.put with a null value leaves
		// the key out, so an unpicked bank or region is simply absent from the payload.
		JSONObject jsonObj = new JSONObject();
		String bank_num = et_bank_num.getText().toString();
		String open_bank = et_open_bank.getText().toString();
		Log.i("TAG", "bank_id=" + bank_id);
		try {
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
			jsonObj.put("bank_id", bank_id);
			jsonObj.put("card_no", bank_num);
			jsonObj.put("province_id", province_id);
			jsonObj.put("city_id", city_id);
			jsonObj.put("area_id", area_id);
			jsonObj.put("opening_bank", open_bank);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		// JSON text to bytes, then DES encryption, then Base64 to a string. The server reply is
		// decoded in the opposite order.
		params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));
		
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.shop.example/account/bindbankcard.html";
		
		client.post(url, params, new JsonHttpResponseHandler(){
			@Override
			public void onStart() {
				super.onStart();
				// The dialog is created here and dismissed in onFinish, which runs after both
				// success and failure.
				progressDialog = new CommonDialog(BindBankActivity.this).build("");
				progressDialog.show();
				};
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// A reply without "alldata" is ignored with no message. Any decryption or
					// missing-key error is only printed.
					if (response.has("alldata")) {
				    	String realContent = response.getString("alldata");
				    	byte[] de = Base64.decode(realContent);
				    	realContent = StringUtils.DES.decrypt(de);
					    object = new JSONObject(realContent);
						int status = object.getInt("status");
						String msg = object.getString("msg");
						// Status 1 means the card is bound and the screen closes. Any other status
						// shows the server's msg and keeps the form.
						if (status == 1) {
							Base.showToast(BindBankActivity.this, "绑定成功", Toast.LENGTH_LONG);
							finish();
						} else {
							Base.showToast(BindBankActivity.this, msg, Toast.LENGTH_LONG);
						}
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				progressDialog.dismiss();
			}
		});
	}
	
	/**
	 * 接收选择银行和地区返回的数据
	 */ 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The two result codes tell the picker kinds apart: RESULT_OK is a bank choice and 11 is a
		// region choice.
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			bank_id = bundle.getString("bank_id");
			String bank_name = bundle.getString("bank_name");
			tv_bank.setText(bank_name);
			Log.i("TAG", "bank_id1=" + bank_id);
		}
		if (resultCode == 11) {
			Bundle bundle = data.getExtras();
			String RegionName = bundle.getString("RegionName");
			RegionLevel = bundle.getString("RegionLevel");
			RegionCode = bundle.getString("RegionCode");
			// The returned level decides which label and id are set. For example, level "2" with
			// code C sets city_id to C, and C then becomes the parent code for the area picker.
			if (RegionLevel.equals("1")) {
				tv_province.setText(RegionName);
				province_id = RegionCode;
				Log.i("TAG", "province_id=" + province_id);
			} else if (RegionLevel.equals("2")) {
				tv_city.setText(RegionName);
				city_id = RegionCode;
				Log.i("TAG", "city_id=" + city_id);
			} else if (RegionLevel.equals("3")) {
				tv_area.setText(RegionName);
				area_id = RegionCode;
				Log.i("TAG", "area_id=" + area_id);
			}
		}
	}
}
