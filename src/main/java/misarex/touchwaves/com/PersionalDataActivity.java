/*
 * Shows and edits the user's profile: the avatar and name come in as extras, and the rows open
 * other screens or change the avatar and name on the server. A new avatar is picked from the
 * gallery (request 10) and scaled into bitmap for display. The file is uploaded, and the returned
 * content is then sent as the avatar value through profile; bitmap is shown only after that second
 * call succeeds. Every request puts MainActivity's uid and token into the DES-encrypted,
 * Base64-encoded alldata field, and every reply is decoded the same way. The name can be changed
 * only once: display_name_update_status 1 blocks the dialog.
 */
package misarex.touchwaves.com;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

import java.io.File;

import misarex.touchwaves.com.base.Base;
import misarex.touchwaves.com.loader.ImageLoader;
import misarex.touchwaves.com.utils.CommUtil;

/**
 * 个人资料
 */
public class PersionalDataActivity extends BaseActivity {
	private ImageView iv_back, ic_pic;
	private TextView tv_name;
	private RelativeLayout rl_set_avatar, rl_name, rl_contack_way, rl_modification_login_pwd,
			rl_modification_pay_pwd;
	/**
	 * The values last confirmed for display; display_name is replaced only when a profile reply
	 * succeeds.
	 */
	private String avatar, display_name;
	private int display_name_update_status;// 是否修改过用户名称
	/**
	 * A scaled copy of the picked picture, held until the avatar profile call succeeds.
	 */
	private Bitmap bitmap;
	private ImageLoader loader;
	/**
	 * This activity, used as the context inside the anonymous listeners and HTTP handlers.
	 */
	private PersionalDataActivity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_persional_data);
		listActivity.add(this);
		activity = this;
		loader = new ImageLoader(activity);
		avatar = getIntent().getStringExtra("avatar");
		display_name = getIntent().getStringExtra("display_name");
		// Defaults to 0, which means the name may still be changed.
		display_name_update_status = getIntent().getIntExtra("display_name_update_status", 0);

		setViews();
		addListener();
	}

	private void setViews() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		ic_pic = (ImageView) findViewById(R.id.ic_pic);
		tv_name = (TextView) findViewById(R.id.tv_name);
		rl_set_avatar = (RelativeLayout) findViewById(R.id.rl_set_avatar);
		rl_name = (RelativeLayout) findViewById(R.id.rl_name);
		rl_contack_way = (RelativeLayout) findViewById(R.id.rl_contack_way);
		rl_modification_login_pwd = (RelativeLayout) findViewById(R.id.rl_modification_login_pwd);
		rl_modification_pay_pwd = (RelativeLayout) findViewById(R.id.rl_modification_pay_pwd);

		loader.DisplayImage(avatar, ic_pic);
		tv_name.setText(display_name);
	}

	private void addListener() {
		iv_back.setOnClickListener(click);
		rl_set_avatar.setOnClickListener(click);
		rl_name.setOnClickListener(click);
		rl_contack_way.setOnClickListener(click);
		rl_modification_login_pwd.setOnClickListener(click);
		rl_modification_pay_pwd.setOnClickListener(click);
	}

	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.iv_back:
				activity.finish();
				break;
			case R.id.rl_set_avatar:// 头像
				// Opens the gallery picker; the chosen image comes back in onActivityResult under
				// request code 10.
				startActivityForResult(new Intent(Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 10);
				break;
			case R.id.rl_name:// 昵称
				// Status 1 means the one allowed rename has been used; profile also sets it after
				// a successful rename, so a second attempt in the same session is blocked.
				if (display_name_update_status == 1) {
					Base.showToast(activity, "昵称已修改过，不能再修改", Toast.LENGTH_LONG);
				} else {
					nameDialog();
				}
				break;
			case R.id.rl_contack_way:// 联系方式
				startActivity(new Intent(activity, ContackWayActivity.class));
				break;
			case R.id.rl_modification_login_pwd:// 修改登录密码
				startActivity(new Intent(activity, ModificationPwdActivity.class));
				break;
			case R.id.rl_modification_pay_pwd:// 修改支付密码
				startActivity(new Intent(activity, ModificationPayPwdActivity.class));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Opens a dialog with the current name filled in; OK posts the text as display_name and closes
	 * at once without waiting for the reply, and Cancel only closes.
	 */
	private void nameDialog() {
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.name_dialog);
		dialog.show();
		final EditText et_name = (EditText) dialog.findViewById(R.id.et_name);
		et_name.setText(display_name);
		dialog.findViewById(R.id.negative).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.positive).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is sent as typed, even when it is empty or unchanged.
				profile("display_name", et_name.getText().toString());
				dialog.dismiss();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick returns something other than RESULT_OK and is ignored.
		if (requestCode == 10 && resultCode == RESULT_OK) {
			// CommUtil turns the content URI into a file path, and the display bitmap is scaled
			// against the screen width; the upload sends the picked file, not bitmap.
			File file = new File(CommUtil.getFileByUri(data.getData(), this));
			bitmap = CommUtil.convertBitmap(file, getWindowManager().getDefaultDisplay().getWidth());
			upload(file);
		}
	}

	/**
	 * Adds the session uid and token from MainActivity's statics to the given object and returns
	 * that same object; every request body here passes through it.
	 */
	private JSONObject alldata(JSONObject jsonObj) {
		try {
			jsonObj.put("uid", MainActivity.uid);
			jsonObj.put("token", MainActivity.token);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj;
	}

	/** The reply's alldata, decrypted. */
	private static JSONObject reply(JSONObject response) throws Exception {
		// Throws if alldata is missing, the Base64 is bad, the padding is wrong or the text is not
		// JSON; callers catch the exception and only print it.
		return new JSONObject(StringUtils.DES.decrypt(Base64.decode(response.getString("alldata"))));
	}

	private void upload(File file) {
		RequestParams params = new RequestParams();
		try {
			// The part is tagged image/jpeg whatever format was picked; if the file cannot be
			// added, the request still goes out with alldata only.
			params.put("file", file, "image/jpeg");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The encrypted body holds only uid and token; the picture travels in the file part.
		params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt(alldata(new JSONObject()).toString().getBytes())));
		new AsyncHttpClient().post("http://api.appservice.example/account/uploadfile.html", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						try {
							JSONObject object = reply(response);
							// On status 1 the uploaded file's reference, data.content, becomes the
							// new avatar value in a second request; otherwise the server's msg is
							// shown.
							if (object.getInt("status") == 1) {
								profile("avatar", object.getJSONObject("data").getString("content"));
							} else {
								Base.showToast(activity, object.getString("msg"), Toast.LENGTH_LONG);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/** Posts the profile's key (avatar or display_name); on success shows the new value. */
	private void profile(final String key, final String value) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		// The key and value sit beside uid and token, for example display_name with the typed
		// name.
		params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt(alldata(jsonObj).toString().getBytes())));
		new AsyncHttpClient().post("http://api.sales-service.example/account/profile.html", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						try {
							JSONObject object = reply(response);
							// msg is shown whatever the status, so a failure reports the server's
							// own reason.
							Base.showToast(activity, object.getString("msg"), Toast.LENGTH_LONG);
							if (object.getInt("status") != 1) {
								return;
							}
							// For the avatar, the server's value is not displayed; the local
							// bitmap from the picker is, so this branch relies on onActivityResult
							// having set it.
							if (key.equals("avatar")) {
								ic_pic.setImageBitmap(bitmap);
							} else {
								display_name = value;
								// Marks the single allowed rename as used, which blocks the dialog
								// from then on.
								display_name_update_status = 1;
								tv_name.setText(value);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

}
