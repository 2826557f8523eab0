/*
 * Hashes a string's platform-default bytes with MD5 and returns the 16-byte digest as 32 lowercase
 * hex digits, or null for null input.
 */
package cn.jj.log;

import java.security.MessageDigest;

public class Md5 {
	
	public static final char HEX_DIGITS[] = {'0', '1', '2', '3', '4',
        '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

	public static String md5(String pass) {
		if (null == pass) {
			return null;
		}
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(pass.getBytes());
			byte[] bytes = digest.digest();
			
			final int nbytes = bytes.length ;
			char result[] = new char[ nbytes*2 ] ;
			
			int pos = 0 ;
		    for (int i=0; i<nbytes; i++) {
		    	// Each byte gives its high nibble, then its low nibble, so 0xA5 becomes "a5".
		    	result[pos++] = HEX_DIGITS[( bytes[i]&0xf0)>>>4];
		    	result[pos++] = HEX_DIGITS[bytes[i]&0xf];
		    }
			
			return new String(result) ;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
