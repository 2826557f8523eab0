/*
 * Decodes a Base64 X.509 RSA public key into a shared static field that RsaCrypto's encryption
 * reads.
 */
package cn.jj.log;

import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.KeySpec;
import java.security.spec.X509EncodedKeySpec;

public class PublicKeyHolder {
	public static RSAPublicKey publicKey;
	
	public static void initPublicKey(String PUB_KEY){
		byte buffer[];
		try {
			buffer = Base64.decode(PUB_KEY);
			KeyFactory keyFactory;
			keyFactory = KeyFactory.getInstance("RSA");
			KeySpec keySpec = new X509EncodedKeySpec(buffer);
			// Any failure, including a null decode result, is printed and leaves publicKey at its
			// previous value.
			publicKey = (RSAPublicKey) keyFactory.generatePublic(keySpec);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
}
