/*
 * Computes an MD5 digest of a string's bytes in the platform default charset and renders it as
 * lowercase hex; null input yields null and any digest failure is rethrown unchecked.
 */
package cn.jj.push.aggpushsdk.c;

import java.security.MessageDigest;

public class HashUtils {

	private final static char[] hexDigits = {'0','1','2','3','4','5','6','7',
		  '8','9','a','b','c','d','e','f'};

	public static String md5(String s) {
		if (s == null) {
			return null;
		}
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(s.getBytes());
			String result = new String(toHex(md.digest()));
			return result;
		} catch(Exception e){
			throw new RuntimeException(e);
		}
	}

	public static char[] toHex(byte[] bytes) {
		final int bytesCount = bytes.length;
		char buf[] = new char[bytesCount << 1];
		int index = 0;
		for (int i = 0; i < bytesCount; ++i) {
			// High nibble first, so byte 0x3C becomes "3c"; masking before the shift keeps
			// negative bytes within indices 0 to 15.
			buf[index++] = hexDigits[(bytes[i] & 0xf0) >>> 4];
			buf[index++] = hexDigits[bytes[i] & 0x0f];
		}
		return buf;
	}
}
