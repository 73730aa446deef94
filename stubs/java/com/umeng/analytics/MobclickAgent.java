/* Stand-in for Umeng's MobclickAgent (analytics, which reports over the network): no-ops. */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
