/*
 * Collects and sends user feedback. The user picks a category from a bottom-sheet dialog, which
 * sets type to 1, 2 or 3 and updates the label, then types free text. submit sends uid, token,
 * type and content, DES-encrypted and Base64-encoded into one "alldata" field. The reply is
 * decoded the same way. Status 1 closes the screen, and the server's msg is toasted in every
 * decoded case.
 */
package misarex.touchwaves.com;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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

/**
 * 反馈
 */
public class FeedbackActivity extends BaseActivity {
	private ImageView iv_back;
	private TextView tv_feedback_type, tv_content_way;
	private EditText et_content;
	private Button btn_submit;
	/**
	 * contact_way comes from the launching intent and is only displayed. It is never included in
	 * the request.
	 */
	private String contact_way, uid, token;
	private FeedbackActivity activity;
	/**
	 * Defaults to 1, matching the first option label, so submitting without opening the dialog
	 * sends category 1.
	 */
	private int type = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		listActivity.add(this);

		uid = MainActivity.uid;
		token = MainActivity.token;
		activity = this;
		contact_way = getIntent().getStringExtra("contact_way");

		setViews();
		addListener();

	}

	private void setViews() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_feedback_type = (TextView) findViewById(R.id.tv_feedback_type);
		tv_content_way = (TextView) findViewById(R.id.tv_content_way);
		et_content = (EditText) findViewById(R.id.et_content);
		btn_submit = (Button) findViewById(R.id.btn_submit);

		tv_content_way.setText(contact_way);

		// Gives the category label initial focus, keeping focus off et_content when the screen
		// opens.
		tv_feedback_type.setFocusable(true);
		tv_feedback_type.setFocusableInTouchMode(true);
		tv_feedback_type.requestFocus();
	}

	private void addListener() {
		iv_back.setOnClickListener(click);
		btn_submit.setOnClickListener(click);
		tv_feedback_type.setOnClickListener(click);
	}

	/**
	 * One shared listener for all three clickable views, dispatching on view id.
	 */
	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.iv_back:
				activity.finish();
				break;
			case R.id.btn_submit:
				submit();
				break;
			case R.id.tv_feedback_type:
				feedbackDialog();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 反馈类型
	 */
	private void feedbackDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(activity).create();
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM); // 显示在底部
		// Shown before the width and layout are set. AlertDialog creates its window content when
		// first shown, so the custom layout set afterwards replaces it.
		dialog.show();

		WindowManager manager = getWindowManager();
		Display display = manager.getDefaultDisplay(); // 获取屏幕宽、高
		android.view.WindowManager.LayoutParams lp = window.getAttributes(); // 获取对话框当前的参数值
		// Stretches the dialog to the full display width. Combined with bottom gravity, this makes
		// it a bottom sheet.
		lp.width = display.getWidth(); // 宽度设置为屏幕宽度
		window.setAttributes(lp); // 设置生效

		// 设置窗口的内容页面
		window.setContentView(R.layout.feedback_type_dialog);

		// 意见反馈
		View btn_feedback = window
				.findViewById(R.id.btn_feedback);
		btn_feedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Category codes: 1, 2 and 3 correspond to the three option labels.
				type = 1;
				tv_feedback_type.setText("意见反馈");
				dialog.dismiss();
			}
		});

		// 投诉建议
		View btn_complaint_advice = window
				.findViewById(R.id.btn_complaint_advice);
		btn_complaint_advice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				type = 2;
				tv_feedback_type.setText("投诉建议");
				dialog.dismiss();
			}
		});

		// 其他
		View btn_other = window.findViewById(R.id.btn_other);
		btn_other.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				type = 3;
				tv_feedback_type.setText("其他");
				dialog.dismiss();
			}
		});

		// 取消
		View btn_cancle = window.findViewById(R.id.btn_cancle);
		btn_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Cancel leaves type and the label unchanged.
				dialog.dismiss();
			}
		});

	}

	/**
	 * 提交反馈
	 */
	private void submit() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
			jsonObj.put("type", type);
			// Content is sent exactly as typed. There is no client-side check for an empty or long
			// text.
			jsonObj.put("content", et_content.getText().toString());

		} catch (JSONException e) {
			e.printStackTrace();
		}

		RequestParams params = new RequestParams();
		params.put("alldata",
				Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));

		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.shop.example/help/feedback.html";
		client.post(url, params, new JsonHttpResponseHandler() {
			// Held by the handler so onFinish can close the dialog opened in onStart.
			Dialog dialog;

			@Override
			public void onStart() {
				super.onStart();
				dialog = new CommonDialog(activity).build("");
				dialog.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.has("alldata")) {
						String realContent = response.getString("alldata");
						byte[] de = Base64.decode(realContent);
						// 解码
						realContent = StringUtils.DES.decrypt(de);

						JSONObject object = new JSONObject(realContent);
						int status = object.getInt("status");
						String msg = object.getString("msg");

						if (status == 1) {
							// The toast below is still shown after finish, so the server's message
							// stays visible as the screen closes.
							activity.finish();
						}
						Base.showToast(activity, msg, Toast.LENGTH_LONG);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Runs after both success and failure, so the progress dialog never stays open.
				dialog.dismiss();
			}
		});
	}

}
