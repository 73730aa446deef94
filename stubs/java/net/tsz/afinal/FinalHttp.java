/*
 * Stand-in for afinal's FinalHttp: a GET on a worker thread; onStart, then onSuccess with the
 * body or onFailure, are posted to the main looper.
 */
package net.tsz.afinal;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.tsz.afinal.http.AjaxCallBack;
import android.os.Handler;
import android.os.Looper;

public class FinalHttp {
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private int timeout = 10000;
	private int retries = 5;

	public void configTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void configRequestExecutionRetryCount(int count) {
		this.retries = count;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void get(final String url, final AjaxCallBack callBack) {
		// Each get starts its own new thread, with no limit on how many run at once, unlike
		// afinal, which runs requests on a small shared thread pool.
		new Thread(new Runnable() {
			@Override
			public void run() {
				MAIN.post(new Runnable() {
					public void run() {
						callBack.onStart();
					}
				});
				for (int attempt = 0;; attempt++) {
					try {
						final String body = read(url);
						MAIN.post(new Runnable() {
							public void run() {
								callBack.onSuccess(body);
							}
						});
						return;
					} catch (final HttpStatusException e) {
						fail(callBack, e, e.code);
						return;
					} catch (final Exception e) {
						if (attempt >= retries) {
							fail(callBack, e, 0);
							return;
						}
					}
				}
			}
		}).start();
	}

	private static void fail(final AjaxCallBack<?> callBack, final Exception e, final int code) {
		MAIN.post(new Runnable() {
			public void run() {
				callBack.onFailure(e, code, String.valueOf(e.getMessage()));
			}
		});
	}

	private String read(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(timeout);
		c.setReadTimeout(timeout);
		try {
			if (c.getResponseCode() >= 300)
				throw new HttpStatusException(c.getResponseCode());
			InputStream in = c.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			return out.toString("UTF-8");
		} finally {
			c.disconnect();
		}
	}

	private static class HttpStatusException extends Exception {
		final int code;

		HttpStatusException(int code) {
			super("response status error code:" + code);
			this.code = code;
		}
	}
}
