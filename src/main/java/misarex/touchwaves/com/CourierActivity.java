/*
 * Shows a courier tracking lookup in an embedded WebView. onCreate reads the courier_num extra,
 * builds a search-query address from it and wires the back icon, then init loads the page. Links
 * tapped inside the page open in the same WebView. The hardware back key walks the WebView history
 * before closing the activity.
 */
package misarex.touchwaves.com;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

public class CourierActivity extends BaseActivity {
	private ImageView iv_back;
	private String url;
	private WebView webView;
	private String courier_num;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_courier);
		// Registers in the shared activity list; the back icon removes it again when closing.
		listActivity.add(this);
		courier_num = getIntent().getStringExtra("courier_num");
		url = "https://m.baidu.com/s?wd=" + courier_num;
		Log.i("TAG", "html=" + url);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		webView = (WebView) findViewById(R.id.webview);
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				listActivity.remove(CourierActivity.this);
			}
		});
		init();
	}
	private void init() {
		webView.loadUrl(url);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		// 设置网站支持js脚本
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through page history first; only when there is none does it finish, and it
		// then falls through so super's default handling still runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) {
				webView.goBack();
				return true;
			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
