/*
 * Runs the "about" screen: it shows the installed version name and routes taps on its rows to
 * closing the screen, the notice and help screens, a confirm-then-call dialog, or a version check.
 * The check runs in updata, which needs a network connection. It stores the installed versionCode
 * in localVersion and sends a GET to StringUrl.APPVersion. The callback copies the first JSON
 * object of the reply into the string fields and then posts message 3 to mHandler. The handler
 * compares the server's version_id with localVersion and either reports no update, asks first
 * (updatetype "N") or starts UpdateService at once with url.
 */
package com.example.newjowinway;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.http.UpdateService;
import com.example.http.UtilsLog;
import com.example.utils.AnalyJson;
import com.example.utils.Helper;
import com.example.utils.StringUrl;
import com.example.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: MineAboutJalronorActivity
 * @Description: 关于本应用
 */
public class MineAboutJalronorActivity extends FinalActivity implements
		View.OnClickListener {

	/**
	 * Bound from the layout through ViewInject, so initView can only use these after
	 * setContentView has run in onCreate.
	 */
	@ViewInject(id = R.id.head_text)
	private TextView title;

	@ViewInject(id = R.id.head_back)
	private TextView back;

	@ViewInject(id = R.id.mine_about_version)
	private TextView versionText;

	@ViewInject(id = R.id.mine_ab_version)
	private LinearLayout versionLayout;

	@ViewInject(id = R.id.mine_ab_gg)
	private LinearLayout ggLayout;

	@ViewInject(id = R.id.mine_ab_kf)
	private LinearLayout kfLayout;

	@ViewInject(id = R.id.mine_ab_help)
	private LinearLayout helpLayout;

	/**
	 * Filled by printKeyValue with one single-entry map per intent extra; duplicates cannot occur
	 * because Bundle keys are unique.
	 */
	private List<Map<String, String>> lists = new ArrayList<Map<String, String>>();

	/**
	 * All but version_id keep the previous check's values until a new reply overwrites them;
	 * handleMessage reads version_id and updatetype, and createDialog reads update_content.
	 */
	private String version_id, update_content, loginexpdate, updatetype, size,
			servertime;
	/**
	 * Static, so every instance shares it; updata sets it to the installed versionCode before each
	 * request so the handler compares against it.
	 */
	public static int localVersion;
	/**
	 * Download address from the latest reply, handed to UpdateService as the "url" extra.
	 */
	private String url;
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.yao_mine_about);
		// Created in onCreate on the main thread, so messages sent from the HTTP callback are
		// handled on the UI thread where dialogs and toasts may be shown.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {

				switch (msg.what) {

				// Example: server "12" against local 11 differs, so "N" shows the dialog and any
				// other updatetype starts the download. Any mismatch counts, even a lower server
				// number. If version_id is null or not numeric, parseInt throws and the failure
				// toast is shown instead.
				case 3:
					try {
						if (Integer.parseInt(version_id) != localVersion) {
							if ("N".equals(updatetype)) {
								createDialog();
							} else {
								startUpgrade();
							}
						} else {
							ToastUtil.show(MineAboutJalronorActivity.this,
									"当前已是最新版本");
						}
					} catch (Exception e) {
						ToastUtil.show(MineAboutJalronorActivity.this,
								"加载失败");
					}
					break;

				default:
					break;
				}
			}
		};
		printKeyValue();
		initView();
	}

	protected void createDialog() {
		new com.example.widgets.AlertDialog(MineAboutJalronorActivity.this)
				.builder().setTitle("版本升级？").setMsg(update_content)
				.setPositiveButton("确定", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startUpgrade();
					}
				}).setNegativeButton("取消", new View.OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				}).show();

	}

	/**
	 * Assigns this activity to the static UtilsLog.updateActivity before starting the service.
	 * Only reached after a reply has set url.
	 */
	protected void startUpgrade() {

		UtilsLog.updateActivity = this;
		Intent updateIntent = new Intent(this, UpdateService.class);
		updateIntent.putExtra("app_name", "示例出行");
		updateIntent.putExtra("url", url);
		Log.i("www", "版本升级数据" + url);
		startService(updateIntent);

	}

	/**
	 * Bundle.getString yields null for extras that are not strings, so such keys are stored with a
	 * null value; with no extras, lists stays empty.
	 */
	private void printKeyValue() {
		Bundle bun = getIntent().getExtras();
		// 获得所有的key
		if (bun != null) {
			Set<String> keySet = bun.keySet();
			Iterator<String> it = keySet.iterator();
			while (it.hasNext()) {
				String key = it.next();
				String value = bun.getString(key);
				Map<String, String> map = new HashMap<String, String>();
				map.put(key, value);
				lists.add(map);
			}
		}

	}

	private void initView() {
		title.setText("关于示例出行");
		versionText.setText("当前版本号:" + getVersion());
		back.setOnClickListener(this);
		ggLayout.setOnClickListener(this);
		helpLayout.setOnClickListener(this);
		versionLayout.setOnClickListener(this);
		kfLayout.setOnClickListener(this);
	}

	/**
	 * Returns the versionName shown on screen, or an empty string if the package lookup throws.
	 */
	public String getVersion() {
		String version = "";

		try {

			// 获取packagemanager的实例

			PackageManager pm = getPackageManager();

			// getPackageName()是你当前类的包名，0表示不附加额外标志

			PackageInfo packInfo = pm.getPackageInfo(getPackageName(), 0);

			version = packInfo.versionName;

		} catch (Exception e) {

			e.printStackTrace();
		}

		return version;
	}

	@SuppressLint("ShowToast")
	private void updata() {

		boolean isNetworkAvailable = Helper
				.checkConnection(getApplicationContext());
		// Without a connection only the toast is shown and no request is sent.
		if (!isNetworkAvailable) {
			Toast.makeText(getApplicationContext(), "网络连接失败!", 2000).show();
		} else {
			PackageInfo packageInfo = null;
			try {
				packageInfo = getApplicationContext().getPackageManager()
						.getPackageInfo(getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// Uses the integer versionCode, not the versionName shown by getVersion, because the
			// handler compares it numerically with version_id.
			localVersion = packageInfo.versionCode;

			AjaxParams params = new AjaxParams();
			params.put("meraccount", "123");
			params.put("method", "123");
			params.put("v", "123");
			params.put("refid", "123");
			params.put("secretkey", "123");
			params.put("h_type", "1");
			params.put("version_id", localVersion + "");

			FinalHttp fh = new FinalHttp();
			// The parameters are appended to the URL as a query string rather than sent as a body.
			fh.get(StringUrl.APPVersion + "?" + params.toString(),
					new AjaxCallBack<Object>() {

						@Override
						public void onSuccess(Object t) {

							// A null or empty reply ends here without posting to mHandler, so the
							// user gets no feedback.
							if (null != t && !"".equals(t.toString())) {
								List<JSONObject> lists = AnalyJson.analyJson(t
										.toString());

								// Only the first parsed object is used; any further objects are
								// ignored.
								if (!lists.isEmpty()) {
									JSONObject json = lists.get(0);
									try {
										url = json.getString("downloadurl"); // 版本升级地址
										update_content = json
												.getString("update_content"); // 显示内容
										loginexpdate = json
												.getString("loginexpdate"); // 验证时效
										updatetype = json
												.getString("updatetype"); // 更新类型
										servertime = json
												.getString("servertime"); // 当前时间
										size = json.getString("size");
										version_id = json
												.getString("version_id");
									} catch (JSONException e) {
										e.printStackTrace();
										version_id = null;
									}

								}
								// Sent even when the list was empty, in which case the handler
								// sees version_id from an earlier check, or null on the first one.
								mHandler.sendEmptyMessage(3);
							}
						}

						// A failed request is only logged; nothing is shown to the user.
						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							Log.i("www", "版本更新 = " + t.toString());
						}
					});
		}

	}

	protected void createDialogCalling() {
		new com.example.widgets.AlertDialog(MineAboutJalronorActivity.this)
				.builder().setTitle("确定拨打00123？").setMsg("确定拨打电话吗？")
				.setPositiveButton("确定", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 用intent启动拨打电话
						Intent intent = new Intent(Intent.ACTION_CALL, Uri
								.parse("tel:" + "00123"));
						startActivity(intent);
					}
				}).setNegativeButton("取消", new View.OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				}).show();

	}

	/**
	 * The shared Intent is configured and started only by the notice and help cases.
	 */
	@Override
	public void onClick(View arg0) {
		Intent intent = new Intent();
		switch (arg0.getId()) {
		case R.id.head_back:
			finish();
			break;
		case R.id.mine_ab_kf:
			createDialogCalling();
			break;
		case R.id.mine_ab_version:
			updata();
			break;
		case R.id.mine_ab_gg:
			intent.setClass(this, GongGaoActivity.class);
			startActivity(intent);
			break;
		case R.id.mine_ab_help:
			intent.setClass(getApplicationContext(), HelpActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
