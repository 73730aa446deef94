/* Stand-in for the SwiftPass SDK's MD5: the lower-case hex MD5 of a UTF-8 string. */
package com.switfpass.pay.utils;

import java.math.BigInteger;
import java.security.MessageDigest;

public class MD5 {
	public static String md5s(String plain) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(plain.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, d));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
