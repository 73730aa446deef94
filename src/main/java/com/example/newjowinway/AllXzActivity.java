/*
 * Shows one of five passenger notice pages in a WebView. The page is chosen by the integer "icon"
 * extra of the launching intent and gets a matching header title, and the back button closes the
 * screen.
 */
package com.example.newjowinway;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

public class AllXzActivity extends Activity {

	private TextView title, back;
	private WebView web;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.all_xz_layout);
		init();
	}

	private void init() {
		title = (TextView) this.findViewById(R.id.head_text);
		back = (TextView) this.findViewById(R.id.head_back);
		web = (WebView) this.findViewById(R.id.xzWeb);
		// Turning the cache off makes every opening fetch the page from the server again, so
		// changes to a notice show up without clearing app data.
		web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);// 关闭webview中缓存
		// A missing extra reads as 0, and any value outside 1 to 5 leaves the title unchanged and
		// the WebView empty.
		int icon = this.getIntent().getIntExtra("icon", 0);
		if (1 == icon) {// 旅客注册须知
			title.setText("旅客注册须知");
			web.loadUrl("http://api.bus-notice.example/html/HTMLPage2.html");

		} else if (2 == icon) {
			title.setText("定制公交购票须知");
			web.loadUrl("http://api.bus-notice.example/html/HTMLPage1.html");
		}else if (3 == icon) {
			title.setText("旅客购票须知");
			web.loadUrl("http://api.bus-notice.example/html/HTMLPage3.html");
		}else if (4 == icon) {
			title.setText("校车服务须知");
			web.loadUrl("http://api.bus-notice.example/html/HTMLPage4.html");
		}else if (5 == icon) {
			title.setText("约租车服务须知");
			web.loadUrl("http://api.bus-notice.example/html/HTMLPage5.html");
		}
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		
	}
	
}
