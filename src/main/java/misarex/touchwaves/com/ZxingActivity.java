/*
 * Scans for a QR code by polling camera frames: while the screen is resumed, the scan runnable
 * grabs a frame, shows it in preview_view and tries to decode it. The first decoded text goes back
 * to the caller as the "codedContent" extra with RESULT_OK, and the screen closes. onResume starts
 * the loop and onPause removes the pending run, so frames are taken only in the foreground. The
 * back image closes the screen without a result.
 */
package misarex.touchwaves.com;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import camera.Camera;

/**
 * 扫一扫：从相机画面里识别二维码，把内容返回给调用者
 */
public class ZxingActivity extends BaseActivity {
	private ImageView capture_imageview_back, preview_view;
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the activity, the main
	 * thread, so scan runs on the UI thread, as setImageBitmap requires.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zxing);
		capture_imageview_back = (ImageView) findViewById(R.id.capture_imageview_back);
		preview_view = (ImageView) findViewById(R.id.preview_view);
		capture_imageview_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No setResult is called on this path, so the caller receives RESULT_CANCELED and
				// no content.
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Posting rather than calling run directly makes the first attempt happen after onResume
		// returns; each run then reschedules itself.
		handler.post(scan);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Removes only the pending run of this same scan instance, which stops the
		// self-rescheduling chain until the next onResume.
		handler.removeCallbacks(scan);
	}

	/**
	 * 每隔200毫秒取一帧画面识别，识别出内容就返回
	 */
	private Runnable scan = new Runnable() {
		@Override
		public void run() {
			// A null frame skips preview and decoding and falls through to the retry below.
			Bitmap bitmap = Camera.takePicture();
			if (bitmap != null) {
				preview_view.setImageBitmap(bitmap);
				String content = decode(bitmap);
				// decode returns null on any failure, so null here means "no code in this frame,
				// keep scanning".
				if (content != null) {
					Intent intent = new Intent();
					intent.putExtra("codedContent", content);
					setResult(RESULT_OK, intent);
					finish();
					// Returning here skips the postDelayed below; without it the loop would keep
					// taking frames after finish.
					return;
				}
			}
			// The 200 ms delay counts from the end of this attempt, so the real period is 200 ms
			// plus capture and decode time.
			handler.postDelayed(this, 200);
		}
	};

	/**
	 * Copies the bitmap's ARGB pixels into an int array, wraps them as luminance data, binarizes
	 * them and runs the QR reader; a 640×480 frame gives 307,200 ints.
	 */
	private String decode(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		// Offset 0 and stride width put pixel (x, y) at index y * width + x, the row-major layout
		// RGBLuminanceSource expects.
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		try {
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(width, height, pixels)))).getText();
		} catch (Exception e) {
			// Any exception, including ZXing's not-found, checksum and format errors, becomes
			// null, which the caller treats as a retry.
			return null;
		}
	}
}
