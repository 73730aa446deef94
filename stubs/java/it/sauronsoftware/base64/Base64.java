/* Stand-in for the sauronsoftware javabase64 library: handed on to java.util.Base64 (UTF-8 text). */
package it.sauronsoftware.base64;

import java.nio.charset.StandardCharsets;

public class Base64 {
	public static String encode(String s) {
		return java.util.Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}

	public static String decode(String s) {
		return new String(decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
	}

	public static byte[] decode(byte[] bytes) {
		return java.util.Base64.getMimeDecoder().decode(bytes);
	}
}
