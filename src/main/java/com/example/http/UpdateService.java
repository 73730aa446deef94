/*
 * Downloads an APK in a background service and reports progress in a custom notification. onStart
 * reads the file name and URL extras and calls start, which prepares the target file under the
 * external download folder, posts the notification, and launches updateThread plus a Timer that
 * animates the icon. updateThread calls downloadFile, which reports each 5% step, then success or
 * failure, as Messages to handler. The handler runs on the main thread and is the only place that
 * updates the progress bar, ends the timer and stops the service. All of them share the
 * notification, timer and file fields set in start.
 */
package com.example.http;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.example.newjowinway.MainActivity;
import com.example.newjowinway.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class UpdateService  extends Service {
	/**
	 * Icon level cycled by the timer task, kept in the range 0..3.
	 */
	private int count=0;
	private String app_name;
	private final int DOWNLOAD_PROGRESS = 1;
	private final int DOWNLOAD_FAIL = 2;
	private final int DOWNLOAD_SUCCESS = 3;
	File updateFile = null;
	NotificationManager updateNotificationMgr = null;
	Notification updateNotification = null;
	private String down_url;
	Intent updateIntent = null;
	Timer timer=null;
	public int acount =0;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// A restarted service may receive a null intent, in which case nothing is downloaded.
		if (intent != null) {
			app_name = intent.getStringExtra("app_name");
			down_url = intent.getStringExtra("url");
			Log.i("www",app_name+"---"+down_url);
			start();
		}
		super.onStart(intent, startId);
	}
	private void start() {
		showMessage(getString(R.string.downloadedone));
		String sdcard_updatePath = Environment.getExternalStorageDirectory()
				.getPath() + File.separator + "download" + File.separator;
		if (sdcard_updatePath != null) {
			File downloadDir = new File(sdcard_updatePath);
			if (!downloadDir.exists()) {
				downloadDir.mkdirs();
			}
			// The file name is fixed, so each run overwrites the same APK.
			updateFile = new File(sdcard_updatePath+"cance-v"+"交运行.apk");

			updateNotificationMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			updateNotification = new Notification();
			updateNotification.icon = R.drawable.notification_icon;
			updateNotification.defaults = Notification.DEFAULT_LIGHTS;
			updateIntent = new Intent(this, UpdateService.class);
			updateNotification.contentView = new RemoteViews(this.getPackageName(),
					R.layout.notification_view);
			// Notification id 0 is reused by every later notify call, so all updates replace this
			// one entry.
			updateNotificationMgr.notify(0, updateNotification);
			new Thread(new updateThread()).start();
			timer=new Timer();
			// cycles the notification icon level 0..3 while downloading
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					updateNotification.iconLevel=count;
					if(count==3){
						count=0;
					}else{
						count++;
					}
					try {
						updateNotificationMgr.notify(0, updateNotification);
					} catch (Exception ex) {
					}
				}
			}, 500, 500);
		}
	}


	private void showMessage(String msg) {
	}

	class updateThread implements Runnable {
		/**
		 * The message is obtained when the Runnable is built, on the thread calling start, and
		 * sent once from run.
		 */
		Message msg = handler.obtainMessage();

		@Override
		public void run() {
			try {
				if (!updateFile.exists()) {
					updateFile.createNewFile();
				}
				long downloadSize = downloadFile(down_url, updateFile);
				// A zero-byte download counts as a failure even without an exception.
				if (downloadSize > 0) {
					msg.what = DOWNLOAD_SUCCESS;
					handler.sendMessage(msg);
				} else {
					msg.what = DOWNLOAD_FAIL;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg.what = DOWNLOAD_FAIL;
				handler.sendMessage(msg);
			}
		}
	}

	public long downloadFile(final String urlStr, File file) throws Exception {
		HttpURLConnection connection = null;
		InputStream in = null;
		FileOutputStream out = null;
		int size=0;
		try {
			URL url = new URL(urlStr);
			UtilsLog.d("====", "==url="+urlStr);
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestProperty("User-Agent", "PacificHttpClient");
			int total =size;
			if (size > 0) {
				String range = "bytes=" + size + "-";
				connection.setRequestProperty("RANGE", range);
			}
			connection.setConnectTimeout(10 * 1000);// 连接超时
			connection.setReadTimeout(20 * 1000);// 读取超时
			total=connection.getContentLength();
			// Only a 404 is turned into an error here; other failure codes surface when
			// getInputStream throws.
			if (connection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND)
				throw new Exception("conection net 404！");
			in = connection.getInputStream();
			out = new FileOutputStream(file);
			int downCount = 0;
			byte[] buffer = new byte[8192];
			int readSize = 0;
			UtilsLog.d("====", "downloadcount=="+downCount+"=="+"=size="+size+"=total:="+total);
			while ((readSize = in.read(buffer)) != -1) {
				out.write(buffer, 0, readSize);
				size += readSize;
				if (total == -1 && !TextUtils.isEmpty("10")) {
					total = Integer.parseInt("10");
				}
				// The long product keeps size*100 from overflowing int for files above about 21
				// MB.
				int progress = (int) (size * 100L / total);
				// Each message advances downCount by 5: the first chunk sends 5, then a message
				// goes out only when progress exceeds downCount+5. For example, with total 1000
				// and size 120, progress 12 > 10, so downCount rises to 10. Only one step is taken
				// per chunk, so a large chunk leaves the bar behind the real progress.
				if (downCount == 0 || progress - 5 > downCount) {
					downCount += 5;
					Message msg = handler.obtainMessage();
					msg.what = DOWNLOAD_PROGRESS;
					msg.arg1 = downCount;
					handler.sendMessage(msg);
				}
			}
			// When the server sent no length, getContentLength is -1 and this check never fails.
			if (size < connection.getContentLength())
				throw new Exception("download cut short at " + size + " bytes");
			return size;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
		}
	}
	/**
	 * Created on the service's main thread, so updateThread's messages are handled there, where
	 * the notification and service calls are made.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DOWNLOAD_PROGRESS:
				updateNotification.contentView.setProgressBar(R.id.content_view_progress, 100,
						msg.arg1, false);
				updateNotification.contentView.setTextViewText(R.id.content_view_text1,
						getString(R.string.downloaded) + msg.arg1 + "%");
				try {
					updateNotificationMgr.notify(0, updateNotification);
				} catch (Exception ex) {
				}
				showMessage(getString(R.string.downloaded) + msg.arg1 + "%");
				break;
			case DOWNLOAD_FAIL:
				showMessage(getString(R.string.downloaderror));
				updateNotification.contentView.setTextViewText(R.id.content_view_text1,
						getString(R.string.downloaderror));
				try {
					updateNotificationMgr.notify(0, updateNotification);
				} catch (Exception ex) {
				}
				// Cancelling the timer stops the icon animation from re-posting the notification.
				timer.cancel();
				stopService(updateIntent);
				break;
			case DOWNLOAD_SUCCESS:
				showMessage(getString(R.string.downloadsuccess));
				Uri uri = Uri.fromFile(updateFile);
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				installIntent.setDataAndType(uri,
						"application/vnd.android.package-archive");
				updateNotification.defaults = Notification.DEFAULT_LIGHTS;
				updateNotification.flags = Notification.FLAG_AUTO_CANCEL;
				updateNotification.contentView.setTextViewText(R.id.content_view_text1,
						getString(R.string.downloadpromt));
				updateNotification.contentView.setProgressBar(R.id.content_view_progress, 100,
						100, false);
				updateNotification.iconLevel=-1;
				updateNotificationMgr.cancelAll();
				timer.cancel();
				stopService(updateIntent);
				// UtilsLog.updateActivity must hold a live Activity by now, since the installer is
				// launched from it.
				UtilsLog.updateActivity.startActivity(installIntent);
				UpdateService.this.onDestroy();
				// The process is ended right after the APK is handed to the installer.
				System.exit(0);
				break;
			default:
				stopService(updateIntent);
			}
		}
	};
}
