/*
 * Renders the HTML held in TaskDetailActivity's static str_infocont in a WebView as UTF-8
 * text/html with no base URL, so relative links in it have nothing to resolve against.
 */
package misarex.touchwaves.com;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * 图文详情
 */
public class PicDetailActivity extends Activity {
	private WebView web_pic_detail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pic_detail);
		web_pic_detail = (WebView) findViewById(R.id.web_pic_detail);
		web_pic_detail.loadDataWithBaseURL(null, TaskDetailActivity.str_infocont,
				"text/html", "utf-8", null);
	}
}
