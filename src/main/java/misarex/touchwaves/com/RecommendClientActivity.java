/*
 * Collects a worker's submission for one task: it fetches the task's field definitions from the
 * server, shows each non-photo field as a labelled input, can show a photo grid, and posts
 * everything back. onCreate reads uid and token from MainActivity and task_id and task_type from
 * the intent. It then runs setViews, listdata and addListener in that order, because listdata's
 * callback binds adapters to views that setViews found. Every request sends a single 'alldata'
 * parameter holding DES-encrypted, Base64-encoded JSON, and replies are decoded the same way.
 * Typed values collect in map and array; chosen images pass through onActivityResult to upload,
 * which stores server ids in list_id; submit sends array and list_id together.
 */
package misarex.touchwaves.com;

import android.Manifest;
import android.annotation.TargetApi;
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
import android.text.Editable;
import android.text.TextWatcher;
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
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import misarex.touchwaves.com.base.Base;
import misarex.touchwaves.com.entity.BussinessEntity;
import misarex.touchwaves.com.ui.MyGridview;
import misarex.touchwaves.com.ui.MyListview;
import misarex.touchwaves.com.utils.BitmapUtil;
import misarex.touchwaves.com.utils.CommUtil;
import misarex.touchwaves.com.utils.CommonDialog;
import misarex.touchwaves.com.utils.Util;

/**
 * 提交个人工作成果
 *
 */
public class RecommendClientActivity extends BaseActivity {
	private ImageView iv_back;
	private Button btn_submit_achievement;
	/**
	 * Field definitions from the server, without the 'photos' entries; stays null until listdata's
	 * reply arrives, so MyAdapter is only attached after that.
	 */
	private ArrayList<BussinessEntity> list;
	private String task_id,uid,token ;
	private MyListview myListView;
	/**
	 * array holds one [business_item_id, text] pair at each row's position and is sent as 'infos'
	 * by submit.
	 */
	private JSONArray array,array3;
	/**
	 * Maps a business item id to its current text, so a row that is inflated again can show what
	 * was typed.
	 */
	private Map<String,String> map;
	private JSONObject jsonObject;
	private AlertDialog dialog;
	/**
	 * Path of the pending camera capture: camera() sets it before the camera starts, and request
	 * code 11 reads it back. upload also passes it as the upload's file name.
	 */
	private String path;
	/**
	 * Local paths of the images shown in the grid, in display order; the grid adds one extra 'add'
	 * cell after them.
	 */
	private ArrayList<String> listpath;
	/**
	 * Screen width in pixels, used to size grid cells and as the width passed to CommUtil.savepic.
	 */
	int width;
	private static final int MY_PERMISSIONS_REQUEST_CAMERA = 6;
	private MyGridview gv_pic;
	private File file;
	int hight;
	private ArrayList<Bitmap> listbitmap;
	private PicAdapter adapter;
	private Dialog progressDialog;
	private String task_type;
	private TextView tv_title;
	/**
	 * Server ids (task_work_attr_id) returned by upload, appended in the order replies arrive;
	 * submit sends them as 'files'.
	 */
	private ArrayList<String> list_id;
	/**
	 * Becomes 1 when any field has type 'photos'; setValues reads it to decide whether the grid is
	 * shown.
	 */
	private int havePic=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend);
		Log.i("TAG", "onCreate");
		// Registers this screen in listActivity, which is inherited from BaseActivity.
		listActivity.add(this);
		uid = MainActivity.uid;
		token = MainActivity.token;
		task_id = getIntent().getStringExtra("task_id");
		task_type = getIntent().getStringExtra("task_type");
		Log.i("TAG", "task_id="+task_id);
		//获取屏幕宽高
		WindowManager manager = getWindowManager();
		width = manager.getDefaultDisplay().getWidth();
		hight = manager.getDefaultDisplay().getHeight();

		listpath = new ArrayList<String>();
		listbitmap = new ArrayList<Bitmap>();
		list_id = new ArrayList<String>();

		// setViews must run first: it creates map and array, and listdata's callback uses views it
		// looked up.
		setViews();
		listdata();
		addListener();
	}
	/**
	 * Asks the server for the task's fields, sending uid, token and task_id as 'id'. On status 1
	 * it rebuilds list and calls setValues. Any other status shows the server's msg, and a reply
	 * without 'alldata' is ignored.
	 */
	private void listdata() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", MainActivity.uid);
			jsonObj.put("token",	MainActivity.token);
			jsonObj.put("id", task_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		// Request body: JSON text to bytes, DES-encrypted, then Base64-encoded into the single
		// 'alldata' parameter.
		params.put("alldata",com.TouchwavesDev.tianyuan.Encryption.Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));
		AsyncHttpClient client = new AsyncHttpClient();
		String url ="http://api.taskapp.example/task/desk.html";
		client.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.has("alldata")) {
						String realContent = response.getString("alldata");
						// Reverses the request encoding: Base64-decode first, then DES-decrypt
						// into JSON text.
						byte[] de = com.TouchwavesDev.tianyuan.Encryption.Base64.decode(realContent);
						realContent = StringUtils.DES.decrypt(de);
						JSONObject object = new JSONObject(realContent);
						Log.i("TAG", "object="+object);
						int status = object
								.getInt("status");
						String msg = object.getString("msg");
						if (status == 1) {
							JSONObject obj = object.getJSONObject("data");
							JSONArray business_item = obj.getJSONArray("business_item");
							// A fresh list on each reply, so a repeated response replaces the rows
							// rather than appending to them.
							list = new ArrayList<BussinessEntity>();
							for(int s=0; s<business_item.length();s++){
								JSONObject bus_obj = business_item.getJSONObject(s);
								String business_item_id = bus_obj.getString("business_info_id");
								String title = bus_obj.getString("title");
								String type = bus_obj.getString("type");
								String name = bus_obj.getString("name");
								String datatype = bus_obj.getString("datatype");
								String placeholder = bus_obj.getString("placeholder");
								String sort_id = bus_obj.getString("sort_id");
								String is_delete = bus_obj.getString("is_delete");
								// Each getString and getInt throws if its key is missing. The
								// catch below wraps the whole loop, so one bad entry stops parsing
								// and setValues is never reached.
								int is_required = bus_obj.getInt("is_required");
								String require_msg = bus_obj.getString("require_msg");
								// 'photos' entries get no input row; they only turn on the image
								// grid.
								if(type.equals("photos")){
									//如果业务字段有上传图片的字段
									havePic = 1;
								}else{
									BussinessEntity bus_entity = new BussinessEntity();
									bus_entity.setBusiness_item_id(business_item_id);
									bus_entity.setTitle(title);
									bus_entity.setType(type);
									bus_entity.setName(name);
									bus_entity.setDatatype(datatype);
									bus_entity.setPlaceholder(placeholder);
									bus_entity.setSort_id(sort_id);
									bus_entity.setIs_delete(is_delete);
									bus_entity.setIs_required(is_required);
									bus_entity.setRequire_msg(require_msg);
									list.add(bus_entity);
								}

							}
							setValues();
						} else {
							Base.showToast(RecommendClientActivity.this, msg, Toast.LENGTH_LONG);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

		});
	}

	/**
	 * Binds the field list and, only when havePic is 1, creates PicAdapter and shows the grid. It
	 * runs only from listdata's success path.
	 */
	private void setValues() {
		myListView.setAdapter(new MyAdapter());
		//当业务字段有photos这个字段时，我们需要将gridview显示出来，否则不显示
		if(havePic == 1){
			gv_pic.setVisibility(View.VISIBLE);
			adapter = new PicAdapter();
			gv_pic.setAdapter(adapter);
		}else{
			gv_pic.setVisibility(View.GONE);
		}
	}

	private void setViews() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		myListView = (MyListview) findViewById(R.id.listview);
		gv_pic = (MyGridview) findViewById(R.id.gv_pic);
		btn_submit_achievement = (Button) findViewById(R.id.btn_submit_achievement);
		tv_title = (TextView) findViewById(R.id.tv_title);
		myListView.setDividerHeight(0);
		myListView.setFastScrollEnabled(false);
		myListView.setVerticalScrollBarEnabled(false);
		gv_pic.setFastScrollEnabled(false);
		gv_pic.setVerticalScrollBarEnabled(false);
		map = new HashMap<String, String>();
		array = new JSONArray();
		array3 = new JSONArray();
		// Only task_type "1" and "3" change the title; any other value keeps the layout's text.
		if(task_type.equals("1")){
			tv_title.setText("我的工作成果");
		}else if(task_type.equals("3")){
			tv_title.setText("推荐客户");
		}
	}

	/**
	 * One listener shared by the back arrow and the submit button, dispatched by view id.
	 */
	OnClickListener click = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.btn_submit_achievement:
				submit();
				break;
			default:
				break;
			}
		}
	};
	private void addListener() {
		iv_back.setOnClickListener(click);
		btn_submit_achievement.setOnClickListener(click);
	}

	/**
	 * One row per BussinessEntity. getView ignores convertView and inflates a new row each time,
	 * so every call attaches a new TextWatcher to a new EditText.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = View.inflate(RecommendClientActivity.this, R.layout.activity_recommend_item, null);
			TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
			TextView tv_is_required = (TextView) view.findViewById(R.id.tv_is_required);

			final EditText et_placeholder= (EditText)view.findViewById(R.id.et_placeholder);

			BussinessEntity entity = list.get(position);
			String title = entity.getTitle();
			String placeholder = entity.getPlaceholder();
			int is_required = entity.getIs_required();
			String require_msg = entity.getRequire_msg();
			//根据是否必填显示必填标记
			if(is_required == 0){
				tv_is_required.setVisibility(View.GONE);
			}else if(is_required == 1){
				tv_is_required.setVisibility(View.VISIBLE);
			}
			tv_title.setText(title+":");
			if(is_required == 1){
				et_placeholder.setHint(placeholder);
			}else{
				et_placeholder.setHint(placeholder);
			}
			
			// The watcher stores each edit under the row's business item id and at the row's
			// position.
			et_placeholder.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					Log.i("TAG", "onTextChanged="+s);

				}
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// The id is read from list at change time, not captured at bind time, so it
					// follows list's current contents.
					String bussiness_item_id = list.get(position).getBusiness_item_id();
					Log.i("TAG", "position="+position+",s="+s.toString()+",bussiness_item_id="+bussiness_item_id);
					jsonObject = new JSONObject();
					map.put(bussiness_item_id, s.toString());
					Log.i("TAG", "map="+map);
					et_placeholder.setFocusable(true);
					et_placeholder.setFocusableInTouchMode(true);
					et_placeholder.requestFocus();
					try {
						JSONArray temparray=new JSONArray();
						temparray.put(bussiness_item_id);
						temparray.put(s.toString());
						// JSONArray.put(int, Object) pads missing slots with null. If row 2 is
						// edited first, array becomes [null, null, [id, text]], and submit sends
						// those nulls.
						array.put(position,temparray);
						Log.i("TAG", "jsonObject="+jsonObject);
						Log.i("TAG", "array_1="+array);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			// setText runs after the watcher is attached, so restoring a value fires
			// afterTextChanged. A missing map entry gives setText(null), which shows empty text
			// and records "" for that row, so every displayed row ends up in map and array.
			et_placeholder.setText(map.get(list.get(position).getBusiness_item_id()));

			return view;
		}
	}

	//选择图片的弹窗
	private void showdialog() {
		// Bottom-anchored, full-width chooser. The album option starts ACTION_PICK with request
		// 10, the camera option starts camera() (request 11) after a permission check, and the
		// hidden file button would start request 1.
		dialog = new AlertDialog.Builder(this).create();
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle);// 动画效果
		dialog.show();
		//获取屏幕的宽低
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = display.getWidth(); // 设置宽度
		dialog.getWindow().setAttributes(lp);
		dialog.getWindow().setContentView(R.layout.icon_dialog);
		//点击相册
		dialog.getWindow().findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, 10);
				dialog.dismiss();
			}
		});
		dialog.getWindow().findViewById(R.id.download).setOnClickListener(new OnClickListener() {
			@TargetApi(Build.VERSION_CODES.M)
			@Override
			public void onClick(View arg0) {
				// Runtime camera permission exists only from API 23; below that, the camera is
				// opened directly.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (RecommendClientActivity.this.checkSelfPermission(Manifest.permission.CAMERA)
							!= PackageManager.PERMISSION_GRANTED) {
						// When permission is asked for, the dialog stays open;
						// onRequestPermissionsResult calls camera(), which dismisses it.
						ActivityCompat.requestPermissions(RecommendClientActivity.this, new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
					}else {
						camera();
					}
				} else{
					camera();
				}
			}

		});
		Button btn = (Button) dialog.getWindow().findViewById(R.id.btn_file);
		btn.setText("相册");
		// The button is hidden, so request code 1 can only arrive if it is made visible.
		btn.setVisibility(View.GONE);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("*/*");//设置类型，我这里是任意类型，任意后缀的可以这样写。
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				startActivityForResult(intent,1);
				dialog.dismiss();
			}
		});
		dialog.getWindow().findViewById(R.id.quxiao).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
				}
				// Returns true for every key, so the dialog consumes all key events, not only
				// Back.
				return true;
			}
		});
	}
	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		// Only MY_PERMISSIONS_REQUEST_CAMERA is handled; its first result decides between opening
		// the camera and a toast.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case MY_PERMISSIONS_REQUEST_CAMERA:
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					camera();
				} else {
					Base.showToast(
							RecommendClientActivity.this, "Permisson Denied", Toast.LENGTH_LONG);
				}
				break;
		}
	}
	/**
	 * Handles four request codes: 10 album pick, 11 camera capture, 1 file pick and 33 crop
	 * result. Every exception is caught and logged, so a failed step drops that image silently.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			//图片从相册选
			if (requestCode == 10 && resultCode == RESULT_OK) {
				Uri uri = data.getData();
				String path = CommUtil.getFileByUri(uri, RecommendClientActivity.this);
				Log.i("TAG", "path2222222="+path);
				// The image is rescaled through Util.equalRatioScale with 1000 by 1000 bounds
				// before it is saved and uploaded.
				Bitmap bitmap = Util.equalRatioScale(path, 1000, 1000);
				Log.i("TAG", "bitmap="+bitmap);
				//缩放后的图存到缓存目录，不覆盖相册里的原图
				if (bitmap != null) {
					path = new File(getCacheDir(), new File(path).getName()).getPath();
				}
				//保存文件
				Util.saveFile(bitmap, path);
				Log.i("TAG", "path1111111="+path);
				file = new File(path);
				listpath.add(path);
				upload();
				adapter.notifyDataSetChanged();
			}
			//直接调用相机进行拍摄
			if (requestCode == 11) {
				// Request 11 does not check resultCode. It rereads the field path that camera()
				// set before starting the capture.
				Bitmap bitmap = Util.equalRatioScale(path, 1000, 1000);
				//保存文件
				Util.saveFile(bitmap, path);
				//返回图片为空，提示重拍
				if (bitmap == null) {
					Base.showToast(RecommendClientActivity.this, "该照片出现问题了！请重新拍摄。。", Toast.LENGTH_LONG);
				} else {
					// The path is added before upload, so upload's callbacks can find it in
					// listpath and remove it again on failure.
					listpath.add(path);
					file = new File(path);
					//上传文件
					upload();
					//刷新适配器
					adapter.notifyDataSetChanged();
				}
			}


			if (requestCode == 1 ) {
				Uri uri = data.getData();
				String path = CommUtil.getFileByUri(uri, RecommendClientActivity.this);
				file = new File(path);
				listpath.add(path);
				upload();
				adapter.notifyDataSetChanged();
			}

			// Crop results come from startPhotoZoom's request 33. The thumbnail is saved under
			// external storage and added to listbitmap and listpath, but upload is not called, so
			// it gets no entry in list_id.
			if (requestCode == 33) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					Bitmap photo = extras.getParcelable("data");
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					photo.compress(Bitmap.CompressFormat.JPEG, 75, stream);
					path = Environment.getExternalStorageDirectory().toString() + "/misarex"
							+ "/" + System.currentTimeMillis() + ".jpg";
					CommUtil.savepic(photo, path,width);
					File file = new File(path);
					Bitmap bitmap1 = CommUtil.convertBitmap(file, width);
					listbitmap.add(bitmap1);
					listpath.add(path);
					adapter.notifyDataSetChanged();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Starts the system crop action on uri with a 1:1 aspect and 360 by 360 output, returning the
	 * bitmap in the result extras under request 33.
	 */
	public void startPhotoZoom(Uri uri) {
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
	 * Grid of chosen images plus a trailing 'add' cell while fewer than 9 images exist: 3 images
	 * give 4 cells with the last one as the add tile, and 9 images give 9 cells with no add tile.
	 */
	class PicAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return listpath.size()>=9? listpath.size() : listpath.size()+1;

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
			View view = View.inflate(RecommendClientActivity.this, R.layout.donate_item_pic, null);
			ImageView img = (ImageView) view.findViewById(R.id.image);
			TextView tv_delete = (TextView)view.findViewById(R.id.delete_item);

			//拿到布局大小
			RelativeLayout.LayoutParams p=(RelativeLayout.LayoutParams) img.getLayoutParams();
			// 设置图片的宽度
			p.width = (RecommendClientActivity.this.width- 40)/3;
			// 设置图片的高度
			p.height = (RecommendClientActivity.this.width - 40)/3;
			//重新设置布局大小
			img.setLayoutParams(p);
			//根据drr的数量判断是否显示数据
			if(listpath.size() < 10){
				// The add tile is the cell just past the last path; it keeps the layout's image
				// and hides its delete control.
				if (position == listpath.size()){
					tv_delete.setVisibility(View.GONE);
				}else{
					//根据图片路径设置图片
					String path = listpath.get(position);
					// The type comes from the path's last three characters, so "a.jpg" gives
					// "jpg". "txt" shows an icon, "doc" keeps the layout image, and anything else
					// is decoded at 500 by 500.
					String suffix = path.substring(path.length() - 3);
					if ("txt".equals(suffix)) {
						img.setImageResource(R.drawable.icon_128_5);
					} else if ("jpg".equals(suffix)) {
						Bitmap bitmap = BitmapUtil.decodeBitmap(path, 500, 500);
						img.setImageBitmap(bitmap);
					} else if ("doc".equals(suffix)) {
						// doc文件不显示预览
					} else {
						Bitmap bitmap =BitmapUtil.decodeBitmap(path, 500,500);
						img.setImageBitmap(bitmap);
					}
				}
			}
			img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only the add tile opens the chooser; tapping an existing image does nothing.
					if (position == listpath.size()){
						showdialog();
					}
				}
			});

			//删除图片
			tv_delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {


					adapter.notifyDataSetChanged();

					if (position < list_id.size()) {// 上传未完成的图片还没有id
						list_id.remove(position);
					}

					listpath.remove(position);


				}
			});
			return view;
		}
	}

	class ViewHolder {
		EditText et_placeholder;
		TextView tv_title;
	}

	/**
	 * 上传文件
	 */
	private void upload() {
		// Captured now because file is overwritten by the next pick before this reply arrives; the
		// callbacks use it to find this upload's entry in listpath.
		final String picked = file.getPath();
		JSONObject jsonObj = new JSONObject();
		Log.i("TAG", "uid="+uid);
		try {
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		try {
			// If the file cannot be opened, the exception is logged and the request is still sent
			// without a file part.
			params.put("file", file,"image/jpeg",path);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		params.put("alldata", com.TouchwavesDev.tianyuan.Encryption.
				Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));
		AsyncHttpClient client = new AsyncHttpClient();
		String url ="http://api.taskapp.example/task/uploadfile.html";
		client.post(url, params,new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.has("alldata")) {
						String realContent = response.getString("alldata");
						byte[] de = com.TouchwavesDev.tianyuan.Encryption.Base64.decode(realContent);
						realContent = StringUtils.DES.decrypt(de);
						JSONObject object = new JSONObject(realContent);
						Log.i("TAG", "upload.object="+object);
						int status = object
								.getInt("status");
						String msg = object.getString("msg");
						if (status == 1) {
							JSONObject data = object.getJSONObject("data");
							String task_work_attr_id = data.getString("task_work_attr_id");
							if (listpath.contains(picked)) {// 上传完成前已删掉的图片不提交
								list_id.add(task_work_attr_id);
							}
							Log.i("TAG", "list_id=" + list_id);
						} else {
							Base.showToast(RecommendClientActivity.this, msg, Toast.LENGTH_LONG);
							// List.remove(Object) removes only the first equal path, so a
							// duplicate path keeps its other entries.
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
				Base.showToast(RecommendClientActivity.this, "操作失败", Toast.LENGTH_LONG);
				listpath.remove(picked);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// Routes the text-body failure into the JSON one, so both failure forms show the
				// toast and remove the path.
				onFailure(statusCode, headers, throwable, (JSONObject) null);
			}
		});
	}

	/**
	 * 打开相机拍摄
	 */
	private void camera() {
		// Captures into a new file under external storage named by the current time in
		// milliseconds, created empty in advance and passed as EXTRA_OUTPUT. The result comes back
		// as request 11.
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		path = Environment.getExternalStorageDirectory().toString() + "/misarex"
				+ "/" + System.currentTimeMillis() + ".jpg";
		File file = new File(path);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Uri uri = Uri.fromFile(file);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(openCameraIntent, 11);
		// dialog must already exist, since camera() is only reached from the chooser or from the
		// permission result that the chooser started.
		dialog.dismiss();
	}


	//提交数据到服务器
	private void submit() {
		Log.i("TAG", "array="+array);
		JSONObject jsonObj = new JSONObject();
		JSONArray array2 = new JSONArray();
		try {
			// array2 copies list_id in order, so ids keep the order their uploads completed.
			for(int i = 0 ;i<list_id.size();i++){
				array2.put(i,list_id.get(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
			jsonObj.put("task_id", task_id);
			// These loops only decide whether each key is written. With no ids, 'files' is absent,
			// and with no edited rows, 'infos' is absent. Otherwise the same array is written once
			// per element.
			for(int i  = 0; i<list_id.size();i++){
				jsonObj.put("files", array2);
			}
			for(int i=0;i<array.length();i++){
				jsonObj.put("infos", array);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();

		params.put("alldata", com.TouchwavesDev.tianyuan.Encryption.
				Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.taskapp.example/task/creatework.html";
		client.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				// The progress dialog is created in onStart and dismissed in onFinish, which the
				// library runs after both success and failure.
				progressDialog = new CommonDialog(RecommendClientActivity.this).build("");
				progressDialog.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.has("alldata")) {
						String realContent = response.getString("alldata");
						byte[] de = com.TouchwavesDev.tianyuan.Encryption.Base64.decode(realContent);
						realContent = StringUtils.DES.decrypt(de);
						JSONObject object = new JSONObject(realContent);
						Log.i("TAG", "object="+object);
						int status = object
								.getInt("status");
						String msg = object.getString("msg");
						// The server's msg is shown whatever the status; only status 1 closes the
						// screen.
						Base.showToast(RecommendClientActivity.this, msg, Toast.LENGTH_LONG);
						if (status == 1) {
							list_id.clear();
							Intent intent = new Intent();
							intent.setAction("misarex.touchwaves.com.RecommendClientActivity");
							intent.putExtra("success",1);
							sendBroadcast(intent);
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
}
