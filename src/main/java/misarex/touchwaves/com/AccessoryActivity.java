/*
 * Shows a web page whose address comes from the "content_attrs" intent extra. Links open inside
 * the same WebView. The back icon closes the screen, while the hardware back key first steps back
 * through the WebView's history.
 */
package misarex.touchwaves.com;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

public class AccessoryActivity extends BaseActivity{
	private String url;
	private WebView view;
	private ImageView iv_back;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work);
		listActivity.add(this);
		// This can be null if the launching intent has no such extra, and init() passes it
		// straight to loadUrl.
		url=getIntent().getStringExtra("content_attrs");
		iv_back=(ImageView) findViewById(R.id.iv_back);
		view = (WebView)findViewById(R.id.webView);
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		init();
	}
	private void init() {
		view.loadUrl(url);  
		// Returning true after loading the URL here keeps every followed link inside this WebView
		// instead of handing it to another app.
		view.setWebViewClient(new WebViewClient(){  
		    @Override  
		    public boolean shouldOverrideUrlLoading(WebView view, String url){  
		        view.loadUrl(url);  
		        return true;  
		    }  
		});  
				WebSettings webSettings = view.getSettings();
				webSettings.setJavaScriptEnabled(true);
				webSettings.setSupportZoom(true);
				webSettings.setBuiltInZoomControls(true);
				// A cached copy is used whenever one exists, even if stale; the network is used
				// only when nothing is cached.
				webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
	}
	// 改写物理按键——返回的逻辑
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back goes to the previous page while there is one; on the first page the screen is
			// finished and the key still falls through to the default handling.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (view.canGoBack()) {
					view.goBack();
					return true;
				} else {
					finish();
				}
			}
			return super.onKeyDown(keyCode, event);
		}
}
