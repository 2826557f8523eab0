/*
 * Holds key material and encrypts strings with RSA. selectPublicKey must run before encryptRsa,
 * because it loads one of two embedded keys into PublicKeyHolder for encryptRsa to use. initKey
 * separately fills keyBytes.
 */
package cn.jj.util;

import android.content.Context;

import javax.crypto.Cipher;

import cn.jj.log.Base64;
import cn.jj.log.Md5;
import cn.jj.log.PublicKeyHolder;

public class RsaCrypto {

	// 由固定串的MD5截取的16字节密钥
	public static byte[] keyBytes;
	public static byte[] secretBytes;

	public static String initKey(Context cont) {
		String key = "lcbxpcxz";
		// keyBytes holds sixteen ASCII hex characters, characters 10 to 25 of the MD5 hex digest.
		keyBytes = Md5.md5(key).substring(10, 26).getBytes();
		return key;
	}

	/**
	 * 选择RSA加密时使用的公钥
	 */
	public static void selectPublicKey(boolean flag) {
		if (flag) {
			//RSA public key
			String key = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC7FrNlHl1rzd+99CaPLA6R90q84wVDGqMDjQqPxe8NAbaQcsdwfIEx88F8zaw17lYvUWvxAvnI4gdXoIlFlYd8Je5tmrYJnvDIn0DG+PuFc8uTxUrUksntYnYwYkApsXKgtlQHqnBUqtmTw7l+2gJcskH9ZjazcCuWJ70GnfEjOQIDAQAB";
			PublicKeyHolder.initPublicKey(key);
		} else {
			//RSA alternate public key
			String key = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCb8beDYXKPlUWvAM6cIxLbCfPGqTzBV8Bh1K2V1RFaeeQ63ahzCWddXHFTG6F8eXQSU8tZnPmCTvl2ERcv+Un2w65ARAF+AuTuj3l6XCSfUP17Bxm+4Gtog8hb8eDjJgiaCBZFsXs6xJgpLu9igK3gjjAtnsmeTHendnkbUhnblQIDAQAB";
			PublicKeyHolder.initPublicKey(key);
		}
	}

	/**
	 * 加密方法：RSA加密
	 **/
	public static String encryptRsa(String aesKey) {
		// Returns "" for empty input, when no key is loaded, or when encryption fails. PKCS#1
		// padding limits the input to the key's byte length minus 11.
		if (CommonUtils.isNullOrEmpty(aesKey)) {
			return "";
		}
		String rsaKey = "";
		if (null != PublicKeyHolder.publicKey) {
			try {
				Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				cipher.init(Cipher.ENCRYPT_MODE, PublicKeyHolder.publicKey);
				byte[] encryptedData = cipher.doFinal(aesKey.getBytes("utf-8"));
				rsaKey = Base64.encode(encryptedData);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return rsaKey;
	}
}
