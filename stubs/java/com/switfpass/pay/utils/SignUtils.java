/* Stand-in for the SwiftPass SDK's SignUtils: the sorted k=v&k=v string a signature is made of. */
package com.switfpass.pay.utils;

import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

public class SignUtils {
	public static void buildPayParams(StringBuilder sb, Map<String, String> payParams, boolean encoding) {
		for (Map.Entry<String, String> e : new TreeMap<String, String>(payParams).entrySet()) {
			if (sb.length() > 0)
				sb.append('&');
			String v = e.getValue();
			try {
				sb.append(e.getKey()).append('=').append(encoding ? URLEncoder.encode(v, "UTF-8") : v);
			} catch (java.io.UnsupportedEncodingException ex) {
				throw new RuntimeException(ex);
			}
		}
	}
}
