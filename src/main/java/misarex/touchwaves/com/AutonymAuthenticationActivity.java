/*
 * Collects a real name, an ID card number and three photos, then submits them for identity
 * verification. Tapping a photo slot stores its number in pic_index and opens a bottom dialog
 * offering a gallery pick (request 10) or a camera capture (request 11). On API 23 and later, the
 * camera path first runs a runtime CAMERA permission check. onActivityResult turns each result
 * into a Bitmap and a File and hands them to upload. upload posts the file with a DES-encrypted,
 * Base64 uid/token envelope and, on status 1, keeps the returned content string for the slot.
 * identityverify sends those strings with the text fields and closes the screen on success.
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
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.TouchwavesDev.tianyuan.Encryption.Base64;
import com.TouchwavesDev.tianyuan.Encryption.StringUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import misarex.touchwaves.com.base.Base;
import misarex.touchwaves.com.loader.ImageLoader;
import misarex.touchwaves.com.utils.BitmapUtil;
import misarex.touchwaves.com.utils.CommUtil;
import misarex.touchwaves.com.utils.CommonDialog;

public class AutonymAuthenticationActivity extends BaseActivity {
    private ImageView iv_back,iv_front,iv_contrary,iv_hand;
    private AlertDialog dialog;
    private File file;
    /**
     * Screen size captured in onCreate; width is the target width passed to CommUtil.convertBitmap
     * and CommUtil.savepic.
     */
    private int width,hight;
    private AutonymAuthenticationActivity activity;
    private ImageLoader loader;
    /**
     * Selected photo slot: 1 front, 2 contrary, 3 hand. upload reads it when the response arrives,
     * not when the request starts.
     */
    private int pic_index;
    /**
     * Server content strings for the three slots, null until that slot's upload succeeds.
     * org.json's put drops a key whose value is null, so an empty slot is left out of the verify
     * payload.
     */
    private String pic_one,pic_two,pic_three;
    private ScrollView scrollView;
    private  RelativeLayout rl_title;
    private EditText et_real_name,et_id_card;
    private Button btn_submit;
    private String uid,token;
    /**
     * Target file for the camera, set by camera() and read when request 11 returns; upload also
     * sends it as the file part's name.
     */
    private String path;
    private Dialog progressDialog;
    /**
     * Taken from the "n" extra, defaulting to -1; only the value 1 makes a successful verify also
     * finish ApplyJoinActivity.
     */
    private int n;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_autonym_authentication);
        // BaseActivity.onCreate has already registered this instance, so it is listed twice;
        // BaseActivity.onDestroy uses removeAll, which clears both entries.
        listActivity.add(this);
        activity = this;
        loader = new ImageLoader(this);
        // Copied once from MainActivity's static fields, so later changes there are not seen by
        // this screen's requests.
        uid = MainActivity.uid;
        token = MainActivity.token;
        n = getIntent().getIntExtra("n", -1);
        Log.i("TAG", "n1=" + n);
        setViews();
        addListener();
        WindowManager manager = this.getWindowManager();
        width = manager.getDefaultDisplay().getWidth();
        hight = manager.getDefaultDisplay().getHeight();
    }

    private void setViews() {
        iv_back = (ImageView)findViewById(R.id.iv_back);
        iv_front = (ImageView)findViewById(R.id.iv_front);
        iv_contrary = (ImageView)findViewById(R.id.iv_contrary);
        iv_hand = (ImageView)findViewById(R.id.iv_hand);
        rl_title = (RelativeLayout)findViewById(R.id.rl_title);
        scrollView = (ScrollView)findViewById(R.id.scrollview);
        et_real_name = (EditText)findViewById(R.id.et_real_name);
        et_id_card = (EditText)findViewById(R.id.et_id_card);
        btn_submit = (Button)findViewById(R.id.btn_submit);
        // Giving focus to the focusable title bar means neither EditText holds focus when the
        // screen opens.
        scrollView.setVerticalScrollBarEnabled(false);
        rl_title.setFocusable(true);
        rl_title.setFocusableInTouchMode(true);
        rl_title.requestFocus();
    }
    @TargetApi(23)
    private void addListener() {
        iv_front.setOnClickListener(click);
        iv_contrary.setOnClickListener(click);
        iv_hand.setOnClickListener(click);
        iv_back.setOnClickListener(click);
        btn_submit.setOnClickListener(click);
    }
    /**
     * One listener routes every clickable view. Each photo slot records its index before the
     * picker dialog opens, so the picture that comes back lands in the right slot.
     */
    OnClickListener click = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    activity.finish();
                    break;
                case R.id.iv_front:
                    pic_index=1;
                    showdialog();
                    break;
                case R.id.iv_contrary:
                    pic_index=2;
                    showdialog();
                    break;
                case R.id.iv_hand:
                    pic_index=3;
                    showdialog();
                    break;
                case R.id.btn_submit:
                    identityverify();
                    break;
            }
        }
    };
    private ArrayList<Bitmap> listbitmap =new ArrayList<Bitmap>();
    private  ArrayList<String> listpath = new ArrayList<String>();
    private String path_file;
    /**
     * Builds a fresh dialog on every call and stores it in the dialog field, which camera() later
     * dismisses.
     */
    private void showdialog() {
        dialog = new AlertDialog.Builder(this).create();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);//设置弹窗位置
        window.setWindowAnimations(R.style.mystyle);//动画style
        // The width and custom layout are applied after show(), once the dialog window has been
        // set up.
        dialog.show();
        WindowManager manager = getWindowManager();
        Display d = manager.getDefaultDisplay();
        android.view.WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = d.getWidth(); // 设置宽度
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setContentView(R.layout.icon_dialog);
        dialog.getWindow().findViewById(R.id.cancel).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // The view with id cancel opens the gallery picker; the chosen image
                        // returns through onActivityResult as request 10.
                        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(intent, 10);
                        dialog.dismiss();
                    }
                });
        dialog.getWindow().findViewById(R.id.download).setOnClickListener(
                new OnClickListener() {
                    @TargetApi(23)
                    @Override
                    public void onClick(View view) {
                        // On API 23 and later without CAMERA granted, the permission is requested
                        // and camera() runs later from onRequestPermissionsResult. The dialog
                        // stays open until then.
                        if (Build.VERSION.SDK_INT>=23)
                        {
                            if (checkSelfPermission(Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED)
                            {
                                ActivityCompat.requestPermissions(AutonymAuthenticationActivity.this, new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
                            }
                            else
                            {
                                camera();
                            }
                        }
                        else
                        {
                            camera();
                        }
                    }
                });
        // The file option in the shared dialog layout is hidden here.
        dialog.getWindow().findViewById(R.id.btn_file).setVisibility(View.GONE);
        dialog.getWindow().findViewById(R.id.quxiao).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        dialog.dismiss();
                    }
                });
        // Returning true consumes every key while the dialog is shown; only BACK has an effect,
        // closing it.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                return true;
            }
        });
    }
    /**
     * Dispatches on the request code, and the whole body sits in one try. If the picker is
     * cancelled and data is null, the exception is printed instead of crashing the activity.
     * Request 10 checks RESULT_OK. Request 11 does not check resultCode; a null bitmap from
     * decodeBitmap shows the retake toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == 10 && resultCode == RESULT_OK) {
                Uri uri = data.getData();
                // Resolves the content Uri to a file path, which is loaded at screen width and
                // uploaded straight away.
                String wallPath = CommUtil.getFileByUri(uri, this);
                file = new File(wallPath);
                Bitmap bitmap = CommUtil.convertBitmap(file, width);
                listbitmap.add(bitmap);
                listpath.add(wallPath);
                upload(bitmap, file);
            }
            if (requestCode == 11) {
                Bitmap r = BitmapUtil.decodeBitmap(path, 500, 500);
                if (r == null) {
                    Base.showToast(activity, "该照片出现问题了！请重新拍摄。。", Toast.LENGTH_LONG);
                } else {
                    listbitmap.add(r);
                    listpath.add(path);
                    // Recompresses the capture at quality 30 into the same path. The result is
                    // uploaded if it exists; otherwise the original file is sent.
                    String path1 = BitmapUtil.compressImage(path, path, 30);
                    File f = new File(path1);
                    file = new File(path);
                    // Keeps the last four characters of the path, e.g. "/sd/misarex/123.jpg" gives
                    // ".jpg".
                    path_file = path.substring(path.length() - 4);
                    if (f.exists()) {
                        upload(r, f);
                    } else {
                        upload(r, file);
                    }
                }
            }

            // Request 1 only records the chosen file and its extension; nothing is uploaded here.
            if (requestCode == 1) {
                Uri uri = data.getData();
                String wallPath = CommUtil.getFileByUri(uri, this);
                file = new File(wallPath);
                listpath.add(wallPath);
                path_file = wallPath.substring(wallPath.length() - 4);
            }
            // Request 33 comes from startPhotoZoom. Because return-data is true, the cropped
            // bitmap arrives in the "data" extra. It is saved under misarex with a millisecond
            // name, then reloaded at screen width for upload.
            if (requestCode == 33) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    Bitmap photo = extras.getParcelable("data");
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    photo.compress(Bitmap.CompressFormat.JPEG, 75, stream);
                    path = Environment.getExternalStorageDirectory()
                            .toString() + "/misarex" + "/"
                            + System.currentTimeMillis() + ".jpg";
                    CommUtil.savepic(photo, path, width);
                    file = new File(path);
                    Bitmap bitmap = CommUtil.convertBitmap(file, width);
                    listbitmap.add(bitmap);
                    listpath.add(path);
                    upload(bitmap, file);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks a crop activity for a 1:1 crop scaled to 360x360, returned inline and handled as
     * request 33.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);// 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 360);// 输出图片大小
        intent.putExtra("outputY", 360);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 33);
    }

    /**
     * Uploads one photo. The multipart "file" part goes out as image/jpeg. If attaching it throws,
     * the exception is printed and the request still goes out without it.
     */
    private void upload(final Bitmap bitmap, final File f) {
        JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("uid", uid);
                jsonObj.put("token", token);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestParams params = new RequestParams();
            try {
                params.put("file", f, "image/jpeg", path);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Envelope shared with identityverify: the JSON text's bytes are DES-encrypted, then
            // Base64-encoded into the single "alldata" field.
            params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));
            AsyncHttpClient client = new AsyncHttpClient();
            String url = "http://api.appservice.example/account/uploadfile.html";
            client.post(url, params, new JsonHttpResponseHandler() {
                // Each request gets its own progress dialog, created in onStart and dismissed in
                // onFinish whatever the outcome.
                Dialog uploadDialog;

                @Override
                public void onStart() {
                    super.onStart();
                    uploadDialog = new CommonDialog(activity).build("");
                    uploadDialog.show();
                }

                @Override
                public void onSuccess(int statusCode,  Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        // Replies without "alldata" are ignored apart from onFinish closing the
                        // dialog. Otherwise the same Base64-then-DES steps are reversed to get the
                        // real JSON.
                        if (response.has("alldata")) {
                            String realContent = response.getString("alldata");
                            byte[] encrypted = Base64.decode(realContent);
                            response = new JSONObject(StringUtils.DES.decrypt(encrypted));
                            Log.i("TAG", "object=" + response);
                            int status = response.getInt("status");
                            String msg = response.getString("msg");
                            // Status 1 means the upload succeeded, and data.content identifies the
                            // stored file. Any other status shows the server's msg as a toast.
                            if (status == 1) {
                                response = response.getJSONObject("data");
                                if (pic_index==1) {
                                    pic_one = response.getString("content");
                                    iv_front.setImageBitmap(bitmap);
                                } else if (pic_index==2) {
                                    pic_two = response.getString("content");
                                    iv_contrary.setImageBitmap(bitmap);
                                } else if (pic_index==3) {
                                    pic_three = response.getString("content");
                                    iv_hand.setImageBitmap(bitmap);
                                }
                                uploadDialog.dismiss();
                                Log.i("TAG", "pic_one=" + pic_one);
                                Log.i("TAG", "pic_two=" + pic_two);
                                Log.i("TAG", "pic_three=" + pic_three);
                            } else {
                                uploadDialog.dismiss();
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
                    uploadDialog.dismiss();
                }
            });
    }

    /**
     * Submits the verification with type 1. The name and card number go out exactly as typed, with
     * no client-side checks, and any pic field still null is omitted.
     */
    private void identityverify() {
        JSONObject jsonObj = new JSONObject();
        Log.i("TAG", "pic_one=" + pic_one);
        try {
            jsonObj.put("uid", uid);
            jsonObj.put("token", token);
            jsonObj.put("type", 1);
            jsonObj.put("real_name", et_real_name.getText().toString());
            jsonObj.put("card_no", et_id_card.getText().toString());
            jsonObj.put("pic_one", pic_one);
            jsonObj.put("pic_two", pic_two);
            jsonObj.put("pic_three", pic_three);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams();
        params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));
        AsyncHttpClient client = new AsyncHttpClient();
        String url = "http://api.appservice.example/account/identityverify.html";
        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                progressDialog = new CommonDialog(activity).build("");
                progressDialog.show();
            }

            @Override
            public void onSuccess(int statusCode,  Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    if (response.has("alldata")) {
                        String realContent = response.getString("alldata");
                        byte[] encrypted = Base64.decode(realContent);
                        response = new JSONObject(StringUtils.DES.decrypt(encrypted));
                        Log.i("TAG", "object=" + response);
                        int status = response.getInt("status");
                        String msg = response.getString("msg");
                        if (status == 1) {
                            Log.i("TAG","n="+n);
                            // When this screen was opened with n == 1, ApplyJoinActivity's static
                            // instance is finished as well, so both screens close on success.
                            if (n==1) {
                                ApplyJoinActivity.activity.finish();
                            }
                            activity.finish();
                            Base.showToast(activity,msg,Toast.LENGTH_LONG);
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
                // Closes the progress dialog on success, failure or a non-JSON reply alike.
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Request code that links the CAMERA permission request to its result below.
     */
    private static final int MY_PERMISSIONS_REQUEST_CAMERA=6;
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case MY_PERMISSIONS_REQUEST_CAMERA:
                // An empty grantResults array, as delivered when the request is interrupted, is
                // treated as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)//如果 grantResults[0] 为PERMISSION_GRANTED
                {
                    camera();
                }
                else
                {
                    Base.showToast(activity,"Permisson Denied",Toast.LENGTH_LONG);
                }
                break;
        }
    }
    /**
     * Builds a fresh target such as external storage plus "/misarex/123456.jpg", creates the empty
     * file, and passes its file Uri as EXTRA_OUTPUT so the camera writes the full image there. The
     * result returns as request 11 and is read back from path. It also dismisses the dialog from
     * the most recent showdialog call.
     */
    private void camera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        path = Environment.getExternalStorageDirectory()
                .toString() + "/misarex" + "/"
                + System.currentTimeMillis() + ".jpg";
        File f = new File(path);
        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Uri uri = Uri.fromFile(f);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, 11);
        dialog.dismiss();
    }
}
