/* Stand-in for the SwiftPass SDK's MainApplication (billing): the WeChat trade type it names. */
package com.switfpass.pay;

public class MainApplication {
	public static String WX_APP_TYPE = "pay.weixin.app";
}
