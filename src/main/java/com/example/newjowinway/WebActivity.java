/*
 * Opens the address passed as the "url" extra in a full-screen WebView with JavaScript, DOM
 * storage, database storage and geolocation turned on, and keeps every link the page follows
 * inside the same view.
 */
package com.example.newjowinway;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 加载网页连接
 */
public class WebActivity extends Activity {

	WebView webView_info;
	String url;
	MyAndroidWebChromeClient webChromeClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_web);
		webView_info = (WebView) findViewById(R.id.activity_detail_web);
		 url = getIntent().getStringExtra("url");
		webChromeClient = new MyAndroidWebChromeClient();
		webView_info.getSettings().setJavaScriptEnabled(true);
		// 支持js
		WebSettings settings = webView_info.getSettings();
		settings.setJavaScriptEnabled(true);
		// 启用数据库存储
		settings.setDatabaseEnabled(true);
		// The app-private directory that getDir returns for "database" is used below as the
		// geolocation database path.
		String dir = this.getApplicationContext()
				.getDir("database", Context.MODE_PRIVATE).getPath();
		// 启用地理定位
		settings.setGeolocationEnabled(true);
		// 设置定位的数据库路径
		settings.setGeolocationDatabasePath(dir);
		// 启用DOM存储
		settings.setDomStorageEnabled(true);
		webView_info.setWebChromeClient(webChromeClient);
		// 设置监听，当点击网页里面的链接还是在当前的webview里跳转
		webView_info.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webView_info.loadUrl(url);

	}

}
