/*
 * Turns the share_url extra into a 400×400 QR bitmap and shows it. On request it saves the bitmap
 * as a PNG, or shares the invite link, title and logo through ShareSDK to five platforms. The
 * intent must carry extras, because onCreate reads all three from getExtras; a missing key gives a
 * null string. Share results arrive as ShareSDK callbacks, which post codes 1, 0 or -1 to a
 * Handler that shows the toast. saveQR uses the bitmap built in setViews, so it depends on that
 * encoding having succeeded.
 */
package misarex.touchwaves.com;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import misarex.touchwaves.com.base.Base;

/**
 * 推广赚钱
 */
public class InviteRegistActivity extends BaseActivity {
	private ImageView iv_back, iv_qr;
	private Button btn_save_QR, btn_invite_record;
	private String share_url, share_title, share_logo;
	private Bitmap qr;
	/**
	 * This activity, used as the context inside the anonymous listeners and the handler.
	 */
	private InviteRegistActivity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_regist);
		listActivity.add(this);
		activity = this;
		share_url = getIntent().getExtras().getString("share_url");
		share_title = getIntent().getExtras().getString("share_title");
		share_logo = getIntent().getExtras().getString("share_logo");
		// Initialised before any share call, because share asks ShareSDK for a platform by name.
		ShareSDK.initSDK(this);

		setViews();
		addListener();
	}

	private void setViews() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_qr = (ImageView) findViewById(R.id.iv_qr);
		btn_save_QR = (Button) findViewById(R.id.btn_save_QR);
		btn_invite_record = (Button) findViewById(R.id.btn_invite_record);

		try {
			// The matrix is requested at the full 400×400 size, so each matrix cell maps to
			// exactly one bitmap pixel.
			BitMatrix matrix = new QRCodeWriter().encode(share_url,
					BarcodeFormat.QR_CODE, 400, 400);
			int[] pixels = new int[400 * 400];
			for (int y = 0; y < 400; y++) {
				for (int x = 0; x < 400; x++) {
					// Row-major layout: pixel (x, y) goes to index y*400+x, so (5, 2) lands at
					// 805; set cells become black and all others white.
					pixels[y * 400 + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			qr = Bitmap.createBitmap(pixels, 400, 400, Bitmap.Config.ARGB_8888);
			iv_qr.setImageBitmap(qr);
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

	private void addListener() {
		iv_back.setOnClickListener(click);
		btn_save_QR.setOnClickListener(click);
		btn_invite_record.setOnClickListener(click);
		// All five share icons go to the same listener, which tells them apart by view id.
		for (int id : new int[] { R.id.iv_weibo, R.id.iv_weixin, R.id.iv_pyq, R.id.iv_qq, R.id.iv_qzone }) {
			findViewById(id).setOnClickListener(click);
		}
	}

	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.iv_back:
				activity.finish();
				break;
			case R.id.btn_save_QR:// 保存二维码
				saveQR();
				break;
			case R.id.btn_invite_record:// 邀请记录
				startActivity(new Intent(activity, InviteRecordActivity.class));
				break;
			case R.id.iv_weibo:// 微博
				share(SinaWeibo.NAME);
				break;
			case R.id.iv_weixin:// 微信
				share(Wechat.NAME);
				break;
			case R.id.iv_pyq:// 朋友圈
				share(WechatMoments.NAME);
				break;
			case R.id.iv_qq:// QQ
				share(QQ.NAME);
				break;
			case R.id.iv_qzone:// QQ空间
				share(QZone.NAME);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 分享邀请
	 */
	private void share(String name) {
		// Shares as a web page: both the title URL and the URL are the invite link, and the title
		// doubles as the body text.
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(share_title);
		sp.setTitleUrl(share_url);
		sp.setText(share_title);
		sp.setImageUrl(share_logo);
		sp.setUrl(share_url);
		sp.setShareType(Platform.SHARE_WEBPAGE);
		Platform platform = ShareSDK.getPlatform(activity, name);
		// The listener is attached before share, so every outcome reaches mHandler.
		platform.setPlatformActionListener(listener);
		platform.share(sp);
	}

	PlatformActionListener listener = new PlatformActionListener() {
		@Override
		public void onError(Platform platform, int action, Throwable error) {
			// The callbacks only post a code, and mHandler turns it into a toast: -1 for an error,
			// 1 for a completed share, 0 for a cancelled one.
			mHandler.sendEmptyMessage(-1);
		}

		@Override
		public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
			mHandler.sendEmptyMessage(1);// 分享成功
		}

		@Override
		public void onCancel(Platform platform, int action) {
			mHandler.sendEmptyMessage(0);// 取消分享
		}
	};

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any code other than 1 or 0 falls through to the failure text, which is where -1 ends
			// up.
			Base.showToast(activity, msg.what == 1 ? "分享成功" : msg.what == 0 ? "取消分享" : "操作失败", Toast.LENGTH_LONG);
		}
	};

	private void saveQR() {
		File dir = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// The result of mkdirs is ignored; if the folder still does not exist, opening the stream
		// throws and the failure toast shows.
		dir.mkdirs();
		// The millisecond timestamp gives repeated saves distinct file names.
		File file = new File(dir, "qr" + System.currentTimeMillis() + ".png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			// PNG is lossless, so the encoder ignores the quality value of 100.
			qr.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			Base.showToast(activity, "已保存到" + file.getPath(), Toast.LENGTH_LONG);
		} catch (IOException e) {
			e.printStackTrace();
			Base.showToast(activity, "保存失败", Toast.LENGTH_LONG);
		}
	}

}
