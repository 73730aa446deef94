/*
 * Splash screen that shows a picture named by the server, then opens MainActivity. With no
 * connection it skips the request and moves on after 5 s. Otherwise getSplashscreen fetches the
 * picture address, a worker thread downloads and decodes it into myBitmap, and mHandler gets what
 * 3 (no picture) or 4 (picture ready). After a wait, each outcome starts MainActivity and finishes
 * this activity.
 */
package com.example.newjowinway;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.utils.AnalyJson;
import com.example.utils.Helper;
import com.example.utils.StringUrl;

import java.io.InputStream;
import java.net.URL;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class FontActivity extends Activity {
	/**
	 * Address read from the "splashpic" key of the first JSON object in the reply.
	 */
	private String photourl;
	private ImageView iv;
	private Bitmap myBitmap = null;
	private Handler mHandler;
	private Bitmap bitmap = null;

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fontpage);
		iv = (ImageView) findViewById(R.id.fontpage_iv);
		if (!Helper.checkConnection(getApplicationContext())) {
			Toast.makeText(getApplicationContext(),
					"网络连接失败,请检查网络连接", 2000).show();
			// The 5 s wait runs on its own thread, so the main thread stays free to draw the
			// layout meanwhile.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(5000);
						startActivity(new Intent(FontActivity.this,
								MainActivity.class));
						finish();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}).start();
		} else {
			getSplashscreen();
		}

		// Assigned after getSplashscreen has started the request; the callbacks use it only once
		// the reply arrives.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {

				switch (msg.what) {
				// What 3 means no picture came (the request, its answer or the download failed): wait
				// 5 s, then continue. What 4 means myBitmap is ready: show it, wait 2 s, then continue.
				case 3:
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(5000);
								startActivity(new Intent(FontActivity.this,
										MainActivity.class));
								finish();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}).start();
					break;
				case 4:
					iv.setImageBitmap(myBitmap);
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(2000);
								startActivity(new Intent(FontActivity.this,
										MainActivity.class));
								finish();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}).start();
					break;

				default:
					break;
				}
			}
		};

	};

	private void getSplashscreen() {
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("v", "123");
		params.put("refid", "123");
		params.put("secretkey", "123");
		FinalHttp fh = new FinalHttp();
		fh.get(StringUrl.Splashscreen + "?" + params.toString(),
				new AjaxCallBack<Object>() {
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						// 错误处理
						super.onFailure(t, errorNo, strMsg);
						mHandler.sendEmptyMessage(3);
					}

					@Override
					public void onSuccess(Object t) {
						// A null or empty body is treated like a failed request.
						if (t != null && !"".equals(t.toString())) {
							try {
								// An empty array or a missing "splashpic" key throws here and
								// falls through to what 3.
								JSONObject json = AnalyJson
										.analyJson(t.toString()).get(0);
								photourl = json.getString("splashpic");
								// The download runs on a new thread, because Android does not
								// allow network access on the main thread.
								new Thread(new Runnable() {
									@Override
									public void run() {
										InputStream is;
										try {
											is = new URL(photourl)
													.openStream();
											// myBitmap is written before what 4 is sent, so the
											// handler reads the decoded picture.
											myBitmap = BitmapFactory
													.decodeStream(is);
											is.close();
											mHandler.sendEmptyMessage(4);
										} catch (Exception e) {
											e.printStackTrace();
											mHandler.sendEmptyMessage(3);
										}
									}
								}).start();
							} catch (Exception e) {
								e.printStackTrace();
								mHandler.sendEmptyMessage(3);
							}
						} else {
							mHandler.sendEmptyMessage(3);
						}
					}
				});
	}
}
