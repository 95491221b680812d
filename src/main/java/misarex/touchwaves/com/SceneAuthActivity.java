/*
 * Runs the scene-verification form: the user picks a region through GetCityActivity and fills five
 * photo slots, then submits everything as one verification request of type 3. Each photo is
 * uploaded as soon as it is captured or cropped. The server's "content" string for that photo is
 * stored in pic_one..pic_five, and the preview is set in the slot named by pic_index. pic_index is
 * set when a slot is tapped and read only when the upload response arrives. path is shared between
 * camera() and the request-11 result, so the capture target must be set before the camera returns.
 * Every request and response is a JSON object, DES-encrypted with StringUtils.DES and
 * Base64-encoded under the "alldata" key.
 */
package misarex.touchwaves.com;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.TouchwavesDev.tianyuan.Encryption.Base64;
import com.TouchwavesDev.tianyuan.Encryption.StringUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Calendar;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import misarex.touchwaves.com.base.Base;
import misarex.touchwaves.com.utils.BitmapUtil;
import misarex.touchwaves.com.utils.CommUtil;
import misarex.touchwaves.com.utils.CommonDialog;

/******************************************************************************************************
 * 
 * 文件名：SceneAuthActivity.java
 * 作用：场景认证
 * 
 *******************************************************************************************************/
public class SceneAuthActivity extends BaseActivity{

	/**
	 * Self reference for use inside anonymous listeners and HTTP callbacks, where "this" is the
	 * inner object.
	 */
	private SceneAuthActivity activity;
	private RelativeLayout rl_adress;
	private ImageView iv_back, iv_1, iv_2, iv_3, iv_4, iv_5;
	private Button btn_submit;
	private TextView tv_adress;
	private ScrollView scroll;
	private JSONObject object;
	private Dialog progressDialog;
	/**
	 * The pic_* fields start null and are filled only by successful uploads; the region fields are
	 * filled only by the location result in onActivityResult.
	 */
	private String token, uid, pic_one, pic_two, pic_three, pic_four,
			pic_five, province_id, province, city_id, city, county_id, county;
	/**
	 * Screen width in pixels, read in onCreate and passed to CommUtil when a cropped photo is
	 * saved and reloaded.
	 */
	private int width;
	private AlertDialog dialog;
	/**
	 * Request code for the camera permission; onRequestPermissionsResult matches on it to start
	 * the camera once permission is granted.
	 */
	private static final int MY_PERMISSIONS_REQUEST_CAMERA = 6;
	private File file;
	/**
	 * Absolute file path of the latest capture or crop; camera() and the crop branch set it, and
	 * upload() sends it as the multipart file name.
	 */
	private String path;
	/**
	 * pic_index is the target slot, 1 to 5, of the next upload response; n comes from the
	 * launching intent and defaults to -1.
	 */
	private int pic_index, n;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scene_auth);
		listActivity.add(this);
		activity = this;
		uid = MainActivity.uid;
		token = MainActivity.token;

		// When n is 1, a successful submit also finishes ApplyJoinActivity.activity; any other
		// value, including the -1 default, finishes only this screen.
		n = getIntent().getIntExtra("n", -1);
		Log.i("TAG", "n1="+n);
		
		setViews();
		addListener();

		WindowManager manager = getWindowManager(); // 拿到窗口管理器
		// Width used by the crop branch when saving and converting the cropped bitmap.
		width = manager.getDefaultDisplay().getWidth();// 得到屏幕的宽

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	private void setViews() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_1 = (ImageView) findViewById(R.id.iv_1);
		iv_2 = (ImageView) findViewById(R.id.iv_2);
		iv_3 = (ImageView) findViewById(R.id.iv_3);
		iv_4 = (ImageView) findViewById(R.id.iv_4);
		iv_5 = (ImageView) findViewById(R.id.iv_5);
		rl_adress = (RelativeLayout) findViewById(R.id.rl_adress);
		tv_adress = (TextView) findViewById(R.id.tv_adress);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		scroll = (ScrollView) findViewById(R.id.scroll);

		scroll.setVerticalScrollBarEnabled(false);
		
	}

	private void addListener() {
		iv_back.setOnClickListener(click);
		iv_1.setOnClickListener(click);
		iv_2.setOnClickListener(click);
		iv_3.setOnClickListener(click);
		iv_4.setOnClickListener(click);
		iv_5.setOnClickListener(click);
		rl_adress.setOnClickListener(click);
		btn_submit.setOnClickListener(click);
	}

	/**
	 * One listener for all clickable views; it dispatches on view id.
	 */
	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_back:
				activity.finish();

				break;
			case R.id.btn_submit:
				identityverify();
				break;
			case R.id.rl_adress:
				Intent intent = new Intent(activity, GetCityActivity.class);
				// The address picker must reply with result code 111, because onActivityResult
				// tests resultCode, not requestCode, to read the region extras.
				intent.putExtra("n", 5);
				startActivityForResult(intent, 111);
				break;
			case R.id.iv_1:
				// The slot is recorded before the chooser opens, because the upload callback reads
				// pic_index later to decide which field and ImageView receive the result.
				pic_index = 1;
				showdialog();

				break;
			case R.id.iv_2:
				pic_index = 2;
				showdialog();
				break;
			case R.id.iv_3:
				pic_index = 3;
				showdialog();
				break;
			case R.id.iv_4:
				pic_index = 4;
				showdialog();
				break;
			case R.id.iv_5:
				pic_index = 5;
				showdialog();
				break;
			}

		}
	};

	@TargetApi(23)
	private void getPermisssons() {
		// Asks only when CAMERA is not yet granted; the answer arrives in
		// onRequestPermissionsResult under MY_PERMISSIONS_REQUEST_CAMERA.
		if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.CAMERA },
					MY_PERMISSIONS_REQUEST_CAMERA);
		}
	}

	private void identityverify() {
		JSONObject jsonObj = new JSONObject();
		Log.i("TAG", "pic_one=" + pic_one + "/n" + "pic_two=" + pic_two + "/n"
				+ "pic_three=" + pic_three + "/n" + "pic_four=" + pic_four
				+ "/n" + "pic_five=" + pic_five);
		Log.i("TAG", "province_id=" + province_id + ",city_id=" + city_id);
		try {
			// Slots that were never uploaded are still null here, and org.json removes a key when
			// it is put with a null value, so those keys are left out of the payload.
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
			jsonObj.put("type", 3);
			jsonObj.put("pic_one", pic_one);
			jsonObj.put("pic_two", pic_two);
			jsonObj.put("pic_three", pic_three);
			jsonObj.put("pic_four", pic_four);
			jsonObj.put("pic_five", pic_five);
			jsonObj.put("province_id", province_id);
			jsonObj.put("city_id", city_id);
			jsonObj.put("county_id", county_id);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}

		RequestParams params = new RequestParams();
		// The plain JSON is encrypted and then Base64-encoded; the server response is decoded in
		// the reverse order.
		params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString()
				.getBytes())));
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.sample-service.example/account/identityverify.html";
		client.post(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				// The progress dialog is created here and closed in onFinish, which runs after
				// both success and failure.
				progressDialog = new CommonDialog(activity).build("");
				progressDialog.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// Responses without "alldata" are ignored silently, and so is any decode,
					// decrypt or parse exception, which is only printed.
					if (response.has("alldata")) {
						String realContent = response.getString("alldata");
						byte[] de = Base64.decode(realContent);
						realContent = StringUtils.DES.decrypt(de);
						object = new JSONObject(realContent);
						Log.i("TAG", "object=" + object);
						int status = object.getInt("status");
						String msg = object.getString("msg");
						if (status == 1) {
							Log.i("TAG", "n="+n);
							// With n equal to 1 the ApplyJoinActivity screen is closed too, so the
							// user does not return to it after a successful submit.
							if(n==1){
							ApplyJoinActivity.activity.finish();
							}
							activity.finish();
							Base.showToast(activity, msg, Toast.LENGTH_LONG);
						} else {
							Base.showToast(activity, msg, Toast.LENGTH_LONG);
						}
					}
				} catch (Exception e) {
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

	private void showdialog() {
		// Builds a full-width bottom sheet for choosing a photo source; only the camera entry and
		// the dismiss entry stay active.
		dialog = new AlertDialog.Builder(this).create();
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle); // 添加动画
		dialog.show();
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		// The width is changed after show(), once the dialog window exists, so the sheet spans the
		// display width.
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = display.getWidth();
		dialog.getWindow().setAttributes(lp);
		dialog.getWindow().setContentView(R.layout.icon_dialog);
		View tv_quxiao = dialog.getWindow().findViewById(
				R.id.cancel);
		// Both the cancel view and the file-picker button are hidden, so the ACTION_GET_CONTENT
		// listener below cannot be reached from the user interface.
		tv_quxiao.setVisibility(View.GONE);
		View tv_file = dialog.getWindow().findViewById(
				R.id.btn_file);
		tv_file.setVisibility(View.GONE);

		dialog.getWindow().findViewById(R.id.download)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					@TargetApi(23)
					public void onClick(View arg0) {
						if (Build.VERSION.SDK_INT >= 23) {
							// On API 23 and above a missing permission triggers a request, and
							// camera() is called from onRequestPermissionsResult when it is
							// granted instead of here.
							if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
								ActivityCompat
										.requestPermissions(
												activity,
												new String[] { Manifest.permission.CAMERA },
												MY_PERMISSIONS_REQUEST_CAMERA);
							} else {
								camera();
							}

						} else {
							// Below API 23 permissions are granted at install time, so the camera
							// starts directly.
							camera();
						}

					}
				});

		dialog.getWindow().findViewById(R.id.btn_file)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
						intent.setType("*/*");// 设置类型
						intent.addCategory(Intent.CATEGORY_OPENABLE);
						startActivityForResult(intent, 1);
						dialog.dismiss();
					}
				});

		dialog.getWindow().findViewById(R.id.quxiao)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {// 为对话框设置按键监听
					public boolean onKey(DialogInterface arg0, int keyCode,
							KeyEvent event) {
						switch (keyCode) {
						case KeyEvent.KEYCODE_BACK:
							dialog.dismiss();
							break;
						}
						// Returning true consumes every key event, so the sheet closes only
						// through the back key or the dismiss view.
						return true;
					}
				});

	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
		case MY_PERMISSIONS_REQUEST_CAMERA: {
			// Only the first result is checked, because the request asks for the single CAMERA
			// permission.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				camera();
			} else {
				Base.showToast(activity, "Permisson Denied", Toast.LENGTH_LONG);
			}
			break;
		}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// All result branches share one try block, so a null data intent or a missing extra only
		// prints a stack trace.
		try {
			
			// This branch does not check requestCode; any result returned with code 111 is read as
			// a region and shown as "province city county".
			if (resultCode == 111) {
				Bundle bundle = data.getExtras();
				province = bundle.getString("province");
				province_id = bundle.getString("province_id");
				city = bundle.getString("city");
				city_id = bundle.getString("city_id");
				county = bundle.getString("county");
				county_id = bundle.getString("county_id");

				String adress = province + " " + city + " " + county;
				Log.i("TAG", "adress=" + adress);
				tv_adress.setText(adress);
			}
			// The picked image Uri goes to the crop screen, whose result comes back as request 33.
			if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
				Uri uri = data.getData();
				startPhotoZoom(uri);

			}

			if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
				// Camera result: the photo is already in path because camera() passed it as
				// EXTRA_OUTPUT, so the intent data is not read.
				Bitmap bitmap = BitmapUtil.decodeBitmap(path, 500, 500);
				Calendar calendar = Calendar.getInstance();
				long time = calendar.getTimeInMillis();
				String target_dir = Environment.getExternalStorageDirectory()
						.toString() + "/misarex";
				String filename = "compressPic.jpg";
				String target_path = target_dir + "/" + filename;

				// The compressed copy always goes to the same file name, so each capture
				// overwrites the previous compressed file.
				String compressPic = BitmapUtil.compressImage(path,
						target_path, 30);
				File compress = new File(compressPic);
				file = new File(path);
				// The compressed file is uploaded when it exists; otherwise the raw capture is
				// uploaded, with the same decoded bitmap as the preview in both cases.
				if (compress.exists()) {
					upload(bitmap, compress);
				} else {
					upload(bitmap, file);
				}
			}

			// 剪切图片返回
			if (requestCode == 33) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					// The cropper returns a bitmap under "data" because startPhotoZoom set
					// return-data to true.
					Bitmap photo = extras.getParcelable("data");
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					photo.compress(Bitmap.CompressFormat.JPEG, 75, stream);

					path = Environment.getExternalStorageDirectory().toString()
							+ "/misarex" + "/" + System.currentTimeMillis()
							+ ".jpg";

					// The cropped bitmap is written to a new timestamped path, and path is updated
					// so upload() sends this file name.
					CommUtil.savepic(photo, path, width);
					file = new File(path);

					Bitmap bitmap1 = CommUtil.convertBitmap(file, width);
					upload(bitmap1, file);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void startPhotoZoom(Uri uri) {
		// Asks the system crop activity for a 1:1 selection scaled to 360 by 360 pixels, returned
		// inline and handled as request 33.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例，这里设置正方形
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputx,outputy 是剪裁图片的宽高
		intent.putExtra("outputX", 360);
		intent.putExtra("outputY", 360);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 33);
	}

	private void upload(final Bitmap bitmap, File file) {

		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}

		RequestParams params = new RequestParams();

		try {
			// The image goes in the multipart field "file" under the name path; if adding it
			// throws, the request is still sent with only alldata.
			params.put("file", file, "image/*", path);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The encrypted payload holds only uid and token; the server links the file to the user
		// through them.
		params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString()
				.getBytes())));

		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.sample-service.example/account/uploadfile.html";
		client.post(url, params, new JsonHttpResponseHandler() {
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
						realContent = StringUtils.DES.decrypt(de);
						JSONObject object = new JSONObject(realContent);
						Log.i("TAG", "object=" + object);
						int status = object.getInt("status");
						String msg = object.getString("msg");
						if (status == 1) {
							JSONObject obj = object.getJSONObject("data");

							// The slot is chosen from the current pic_index when the response
							// arrives, not when the upload started. A value outside 1 to 5 stores
							// nothing.
							if (pic_index == 1) {
								pic_one = obj.getString("content");
								iv_1.setImageBitmap(bitmap);
							} else if (pic_index == 2) {
								pic_two = obj.getString("content");
								iv_2.setImageBitmap(bitmap);
							} else if (pic_index == 3) {
								pic_three = obj.getString("content");
								iv_3.setImageBitmap(bitmap);
							} else if (pic_index == 4) {
								pic_four = obj.getString("content");
								iv_4.setImageBitmap(bitmap);
							} else if (pic_index == 5) {
								pic_five = obj.getString("content");
								iv_5.setImageBitmap(bitmap);
							}
							Log.i("TAG", "pic_index="+pic_index);
							Log.i("TAG", "pic_one1=" + pic_one + "/n"
									+ "pic_two2=" + pic_two + "/n"
									+ "pic_three3=" + pic_three + "/n"
									+ "pic_fou4r=" + pic_four + "/n"
									+ "pic_five5=" + pic_five);

							dialog.dismiss();
						} else {
							dialog.dismiss();
							Base.showToast(activity, msg, Toast.LENGTH_LONG);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Each upload has its own dialog in this handler, so two overlapping uploads do
				// not close each other's progress dialog.
				dialog.dismiss();
			}
		});
	}

	private void camera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// A timestamp name such as "/misarex/1700000000000.jpg" under external storage keeps each
		// capture in a separate file.
		path = Environment.getExternalStorageDirectory().toString()
				+ "/misarex" + "/" + System.currentTimeMillis() + ".jpg";

		File file = new File(path);
		if (!file.exists()) {
			try {
				// The empty file is created in advance so the Uri passed to the camera points at
				// an existing file.
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// EXTRA_OUTPUT makes the camera write the full image to path instead of returning a
		// thumbnail, and the request-11 branch reads it from there.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));

		startActivityForResult(intent, 11);
		// This uses the dialog field set by showdialog(), so camera() must only run after the
		// chooser has been shown.
		dialog.dismiss();

	}
}
