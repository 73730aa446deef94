/*
 * Shows the help centre page from a fixed web address in a `WebView` with JavaScript enabled and
 * caching turned off. The header back button closes the screen.
 */
package com.example.newjowinway;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

/**
 * 帮助中心
 */
public class HelpActivity extends Activity {

	private TextView title;
	private WebView web;
	private TextView back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.yao_mine_about_help);
		initView();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.head_text);
		title.setText("帮助中心");
		
		web = (WebView) findViewById(R.id.help_webview);
		  //启用javascript
		  web.getSettings().setJavaScriptEnabled(true);
		  // `LOAD_NO_CACHE` makes the `WebView` fetch the page from the network each time, not
		  // from its cache.
		  web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		  WebSettings webSettings = web.getSettings();        
		  webSettings.setJavaScriptEnabled(true);  
		  web.loadUrl("http://api.transit-app.example/html/helper.html");
		back = (TextView) findViewById(R.id.head_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();

			}
		});
	}
}
