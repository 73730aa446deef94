/*
 * Grants every geolocation request from a page with allow set to true and retain set to false, so
 * the grant is not remembered and each later request is answered again the same way.
 */
package com.example.newjowinway;

import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;

/**
 * WebActivity 的 WebChromeClient：网页请求定位时允许（WebActivity 已启用地理定位）
 */
public class MyAndroidWebChromeClient extends WebChromeClient {
	@Override
	public void onGeolocationPermissionsShowPrompt(String origin,
			GeolocationPermissions.Callback callback) {
		callback.invoke(origin, true, false);
	}
}
