/*
 * Collects images for a task submission and sends them, with a text note, to a remote task
 * service. Tapping the grid's trailing plus cell opens a bottom dialog that starts a gallery pick
 * or, after a camera permission check, a camera capture. onActivityResult then saves the image,
 * appends its path to listpath and calls upload(), which posts the file right away and stores the
 * returned attachment id in list_id. submitAchievement() then sends uid, token, content, task_id
 * and those ids. Request and response bodies travel as a DES-encrypted, Base64-encoded "alldata"
 * field.
 */
package misarex.touchwaves.com;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.TouchwavesDev.tianyuan.Encryption.Base64;
import com.TouchwavesDev.tianyuan.Encryption.StringUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import misarex.touchwaves.com.base.Base;
import misarex.touchwaves.com.utils.BitmapUtil;
import misarex.touchwaves.com.utils.CommUtil;
import misarex.touchwaves.com.utils.CommonDialog;
import misarex.touchwaves.com.utils.Util;

/**
 * 提交作品界面
 */
public class SubmitWorkAchievementActivity extends Activity {
	private EditText et_content;
	private GridView photo_public;
	// 提交成果
	private Button btn_submit_achievement;

	// 返回
	private ImageView iv_back;
	/**
	 * One bottom dialog is kept here; camera() dismisses it, so camera() relies on showdialog()
	 * having run first.
	 */
	private AlertDialog dialog;
	private PicAdapter adapter;
	/**
	 * Paths shown in the grid, in the order they were added. Upload callbacks remove entries by
	 * value and the delete button removes them by position.
	 */
	private ArrayList<String> listpath;
	/**
	 * Screen width in pixels, read in onCreate; it sizes the grid cells and is passed to the
	 * CommUtil bitmap calls.
	 */
	int width;
	int hight;
	/**
	 * Output file chosen in camera(). The branch for request code 11 reads this field rather than
	 * the returned intent to find the photo.
	 */
	private String path;// 照片的路劲
	private File file;
	/**
	 * Last decrypted server response, shared and overwritten by both the upload and submit
	 * handlers.
	 */
	private JSONObject object;
	/**
	 * Only the crop result (request code 33) appends here.
	 */
	private ArrayList<Bitmap> listbitmap;
	/**
	 * Attachment ids returned by successful uploads. submitAchievement() sends them and clears the
	 * list after a successful submit.
	 */
	private ArrayList<String> list_id;
	private String uid;
	private String token;
	private String task_id;
	private String path_file;
	private Dialog progressDialog;

	/**
	 * setViews must run before addListener, because the listeners attach to the views it finds.
	 * The lists are created before the adapter is set, since getCount reads listpath.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submit_work_achievement);
		setViews();
		addListener();

		WindowManager manager = getWindowManager();
		width = manager.getDefaultDisplay().getWidth();
		hight = manager.getDefaultDisplay().getHeight();
		listpath = new ArrayList<String>();
		listbitmap = new ArrayList<Bitmap>();
		list_id = new ArrayList<String>();
		adapter = new PicAdapter();
		photo_public.setAdapter(adapter);

	}

	/**
	 * Credentials are copied from MainActivity's static fields on every resume. task_id comes from
	 * the launching intent and is null if the extra is missing.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		uid = MainActivity.uid;
		token = MainActivity.token;
		task_id = getIntent().getStringExtra("task_id");
		Log.i("TAG", "task_id=" + task_id);
	}

	private void setViews() {
		et_content = (EditText) findViewById(R.id.et_content);
		photo_public = (GridView) findViewById(R.id.photo_public);
		btn_submit_achievement = (Button) findViewById(R.id.btn_submit_achievement);
		iv_back = (ImageView) findViewById(R.id.iv_back);
	}

	private void addListener() {

		btn_submit_achievement.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				submitAchievement();
			}
		});
		iv_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}


	/**
	 * 图片点击加号事件弹框
	 */
	private void showdialog() {
		// show() is called before the width and content view are changed, because an AlertDialog
		// installs its own layout when first shown and would replace a view set earlier.
		dialog = new AlertDialog.Builder(this).create();
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle);
		dialog.show();

		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// Setting the attribute width to the display width makes the bottom-anchored dialog span
		// the whole screen.
		lp.width = display.getWidth(); // 设置宽度
		dialog.getWindow().setAttributes(lp);

		dialog.getWindow().setContentView(R.layout.icon_dialog);
		dialog.getWindow().findViewById(R.id.cancel)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Despite its id, this button opens the system gallery picker, and the
						// chosen image returns under request code 10.
						Intent intent = new Intent(Intent.ACTION_PICK,
								Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(intent, 10);
						dialog.dismiss();
					}
				});
		// 通过拍照选择添加图片
		dialog.getWindow().findViewById(R.id.download)
				.setOnClickListener(new OnClickListener() {
		@TargetApi(Build.VERSION_CODES.M)
		@Override
		public void onClick(View view) {
			// From API 23 onward the camera permission is checked at runtime. If it is missing,
			// camera() is deferred to onRequestPermissionsResult, which calls it only if the user
			// grants it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// 在这里申请权限
				if (SubmitWorkAchievementActivity.this.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(SubmitWorkAchievementActivity.this,
							new String[] { Manifest.permission.CAMERA },
							MY_PERMISSIONS_REQUEST_CAMERA);
				} else {
					camera();
				}
			} else {
				camera();
			}
		}
	});

		// The button is relabelled and then hidden, so the file-picker intent with request code 1
		// is never started from this dialog while it stays GONE.
		Button button = (Button) dialog.getWindow().findViewById(
				R.id.btn_file);
				button.setText("相册");
				button.setVisibility(View.GONE);
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 在这里鼓励用户打开文件管理器选取文件
						Intent intent = new Intent(
								Intent.ACTION_GET_CONTENT);
						intent.setType("*/*");
						intent.addCategory(Intent.CATEGORY_OPENABLE);

						startActivityForResult(intent, 1);
						dialog.dismiss();
					}
				});
		dialog.getWindow().findViewById(R.id.quxiao)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

		// 再设置dialog 屏幕上 返回健的监听
		dialog.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode,
					KeyEvent event) {

				// Returning true consumes every key event sent to the dialog, not only back, which
				// just dismisses it.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
				}
				return true;
			}
		});
	}

	/**
	 * Request code tying requestPermissions in showdialog() to the matching case in
	 * onRequestPermissionsResult.
	 */
	private final static int MY_PERMISSIONS_REQUEST_CAMERA = 6;

	@Override
	@TargetApi(Build.VERSION_CODES.M)
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case MY_PERMISSIONS_REQUEST_CAMERA:
				// An interrupted permission request delivers empty result arrays, so the length is
				// checked before reading the first entry.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// 用户同意使用  camera
					camera();
				} else {
					Base.showToast(this,"Permisson Denied",Toast.LENGTH_LONG);
				}
				break;
			default:
				break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Each branch runs inside one try block. Any exception, such as a null intent from a
		// cancelled pick, is only logged and the image is dropped.
		try {
			if (requestCode == 10 && resultCode == RESULT_OK)
			{
				Uri uri = intent.getData();
				String path = CommUtil.getFileByUri(uri, this);
				Log.i("TAG", "path2222222=" + path);
				Bitmap bitmap = Util.equalRatioScale(path,1000,1000);
				Log.i("TAG", "bitmap=" + bitmap);
				//缩放后的图存到缓存目录，不覆盖相册里的原图
				if (bitmap != null) {
					// When scaling succeeded, the save target moves into the app cache under the
					// same file name, so a picked a.jpg is written as a.jpg in the cache
					// directory.
					path = new File(getCacheDir(), new File(path).getName()).getPath();
				}
				Util.saveFile(bitmap,path);
				Log.i("TAG", "path1111111=" + path);
				file = new File(path);

				listpath.add(path);
				upload();
				adapter.notifyDataSetChanged();

			}
			// The camera wrote its photo to the path field set in camera(). The photo is rescaled
			// and saved over that same path, and a null bitmap is reported to the user instead of
			// being uploaded.
			if (requestCode == 11) {

				Bitmap bitmap = Util.equalRatioScale(path,1000,1000);
				Util.saveFile(bitmap,path);
				if(bitmap==null)
				{
					Base.showToast(this,"该照片出现问题了！请重新拍摄。。",Toast.LENGTH_LONG);
				}else
				{
						listpath.add(path);
						file = new File(path);
						path_file = path.substring(path.length()-4);
						upload();
						adapter.notifyDataSetChanged();

				}
			}
			//小文件夹
			if (requestCode == 1) {
				Uri uri = intent.getData();
				String path = CommUtil.getFileByUri(uri, this);
				file = new File(path);
				listpath.add(path);
				path_file = path.substring(path.length()-4);
				upload();
				adapter.notifyDataSetChanged();
			}
			// Result of startPhotoZoom: the cropped bitmap arrives in the "data" extra, is saved
			// under a timestamped external-storage name and is shown without being uploaded.
			if (requestCode == 33) {
				// 取出返回的Bitmap
				Bundle extras = intent.getExtras();
				if (extras != null) {
					Bitmap photo = extras.getParcelable("data");
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					photo.compress(Bitmap.CompressFormat.JPEG, 75, baos);
					path = Environment.getExternalStorageDirectory().toString()
							+ "/misarex" + "/"
							+ System.currentTimeMillis() + ".jpg";
					CommUtil.savepic(photo, path, width);

					File file = new File(path);
					Bitmap bitmap = CommUtil.convertBitmap(file, width);

					listbitmap.add(bitmap);
					listpath.add(path);

					adapter.notifyDataSetChanged();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 图片裁剪
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri)
	{
		// Asks a crop activity for a 1:1 crop at 360 by 360. return-data=true makes it hand back
		// the bitmap itself, which the branch for request code 33 reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 360);
		intent.putExtra("outputY", 360);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 33);
	}

	/**
	 * 网络定义接口 提交成果
	 */
	private void submitAchievement()
	{
		// Builds the submit payload from the current list_id. Images whose upload has not yet
		// returned an id are not included.
		JSONObject jsonObj = new JSONObject();
		JSONArray array = new JSONArray();
		try {
			for (int i = 0; i < list_id.size(); i++) {
				array.put(i,list_id.get(i));
			}
			Log.i("TAG", "array=" + array);
		}catch (JSONException e) {
			e.printStackTrace();
		}try {
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
			jsonObj.put("content", et_content.getText().toString());
			jsonObj.put("task_id", task_id);

				// Each pass puts the same array under the same key, so "files" is present only
				// when at least one id exists and is absent for an empty list.
				for (int i = 0; i < list_id.size(); i++)
				{
					jsonObj.put("files", array);
				}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The JSON text goes to bytes, is DES-encrypted, then Base64-encoded into the single
		// "alldata" form field; the server's reply is unwrapped in the reverse order.
		RequestParams params = new RequestParams();
		params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj
				.toString().getBytes())));

		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.tasks.example/task/creatework.html";
		client.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				// The progress dialog is created when the request starts and dismissed in
				// onFinish, which runs after both success and failure.
				progressDialog = new CommonDialog(SubmitWorkAchievementActivity.this)
						.build("");
				progressDialog.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// A reply without "alldata" is ignored silently. Otherwise the server's msg is
					// always toasted, whatever its status.
					if (response.has("alldata")) {
						String realContent = response.getString("alldata");
						byte[] de = Base64.decode(realContent);
						realContent = StringUtils.DES.decrypt(de);
						object = new JSONObject(realContent);
						Log.i("TAG", "object=" + object);
						int status = object.getInt("status");
						String msg = object.getString("msg");
						Base.showToast(SubmitWorkAchievementActivity.this,msg,Toast.LENGTH_LONG);
						// On status 1 the id list is emptied. A broadcast whose action is this
						// class's name carries submit_success=1, and the work list is reloaded if
						// that activity is alive before this screen closes.
						if (status == 1) {
							list_id.clear();
							sendBroadcast(new Intent(SubmitWorkAchievementActivity.class.getName()).putExtra("submit_success", 1));
							if(MyWorkProductActivity.activity !=null){
								MyWorkProductActivity.activity.listdata();
							}
							finish();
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
	/**
	 * 网络定义接口  上传图片
	 */
	private void upload() {
		// The path is captured now because the file field is replaced by the next pick, which may
		// happen before this response arrives.
		final String picked = file.getPath();
		JSONObject jsonObj = new JSONObject();
		Log.i("TAG","uid="+uid);

		try {
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		try {
			// The file goes as an image/jpeg part named after the path field. A missing file is
			// only logged, and the request is still sent with just the credentials.
			params.put("file", file, "image/jpeg", path);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj
				.toString().getBytes())));

		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.tasks.example/task/uploadfile.html";
		client.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.has("alldata")) {
						String realContent = response.getString("alldata");
						byte[] de = Base64.decode(realContent);
						realContent = StringUtils.DES.decrypt(de);
						object = new JSONObject(realContent);
						Log.i("TAG", "upload.object=" + object);
						int status = object.getInt("status");
						String msg = object.getString("msg");
						// Status 1 yields a task_work_attr_id. Any other status shows the server
						// message and removes the image from the grid, so the user can pick it
						// again.
						if (status == 1) {
							JSONObject json = object.getJSONObject("data");
							String task_work_attr_id = json.getString("task_work_attr_id");
							if (listpath.contains(picked)) {// 上传完成前已删掉的图片不提交
								list_id.add(task_work_attr_id);
							}
							Log.i("TAG", "list_id=" + list_id);
						} else {
							Base.showToast(SubmitWorkAchievementActivity.this,msg,Toast.LENGTH_LONG);
							listpath.remove(picked);
							adapter.notifyDataSetChanged();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Base.showToast(SubmitWorkAchievementActivity.this,"操作失败",Toast.LENGTH_LONG);
				listpath.remove(picked);
				adapter.notifyDataSetChanged();
			}

			// Non-JSON failures are routed to the JSON overload, so every failure shows the same
			// toast and drops the image.
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				onFailure(statusCode, headers, throwable, (JSONObject) null);
			}
		});
	}

	/**
	 * 摄像头
	 */
	private void camera() {
			/* 调用系统相机程序 */
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// A timestamped name under the "misarex" folder of external storage keeps each capture
		// separate; the path is kept in the field for the result handler.
		path = Environment.getExternalStorageDirectory().toString()
				+ "/misarex" + "/"
				+ System.currentTimeMillis() + ".jpg";
		File file = new File(path);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Passing EXTRA_OUTPUT makes the camera write the full image to this file, which is why
		// the result handler reads the file, not the intent.
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		startActivityForResult(openCameraIntent, 11);
		dialog.dismiss();
	}

	class PicAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			// Below nine images there is one extra plus cell: four paths give five cells with the
			// plus at position 4. At nine the plus cell disappears.
			int i = 0;
			if (listpath.size() >= 9) {
				i = listpath.size();
			} else {
				i = listpath.size() + 1;
			}
			return i;
		}

		@Override
		public Object getItem(int position) {
			return listpath.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			View view = View.inflate(SubmitWorkAchievementActivity.this, R.layout.donate_item_pic, null);
			ImageView img = (ImageView) view.findViewById(R.id.image);
			TextView tv_delete = (TextView) view.findViewById(R.id.delete_item);

			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) img.getLayoutParams();

			// Three cells per row with 40 pixels of spacing taken off; a 1080-pixel-wide screen
			// gives cells 346 pixels square.
			lp.width = (width - 40) / 3;
			lp.height = (width - 40) / 3;
			img.setLayoutParams(lp);
			String path2 = null;
			if (listpath.size() < 10) {
				// The cell one past the last path is the plus cell. It gets no image and no delete
				// button, and its click opens the dialog.
				if (position == listpath.size()) {

					tv_delete.setVisibility(View.GONE);

				}
				else {
					path2 = listpath.get(position);
					// The type is judged by the last three characters of the path. "txt" gets a
					// fixed icon, "doc" keeps the cell blank, and anything else is decoded as a
					// bitmap.
					String suffix = path2.substring(path2.length()-3);
					if("txt".equals(suffix)){
						img.setImageResource(R.drawable.icon_128_5);
					}else if("jpg".equals(suffix)){
						Bitmap bitmap = BitmapUtil.decodeBitmap(path2, 500, 500);
						img.setImageBitmap(bitmap);
					}else if("doc".equals(suffix)){
						// doc 文件不显示预览
					}else {
						Bitmap bitmap = BitmapUtil.decodeBitmap(path2, 500, 500);
						img.setImageBitmap(bitmap);
					}


				}
			}

			img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 最后一个加号显示对话框
					if (position == listpath.size()) {
						showdialog();
					}
				}
			});

			tv_delete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// The id at the same index is removed only when list_id is that long. With
					// three paths and two ids, deleting position 2 leaves list_id unchanged.
					listpath.remove(position);
					if (position < list_id.size()) {// 上传未完成的图片还没有id
						list_id.remove(position);
					}
					adapter.notifyDataSetChanged();
				}
			});
			return view;
		}
	}
}
