/*
 * Encrypts a UTF-8 string with an RSA public key given as Base64 X.509 bytes, using PKCS#1 v1.5
 * padding. It returns Base64 text, or null after printing the stack trace on any failure.
 */
package talleren.kingmaker.CCA;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAUtility
{
	public static String encrypt(String plainText, String key) {
		try {
			// Reconstruct public key from Base64
			byte[] binPublicKey = Base64.decode(key, Base64.DEFAULT);
			X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(binPublicKey);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			PublicKey publicKey = keyFactory.generatePublic(publicKeySpec);

			// Perform Encryption
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);

			// PKCS#1 padding limits the plaintext to the key size in bytes minus 11, e.g. 245
			// bytes for a 2048-bit key; longer input throws, and the method returns null.
			String encryptedString = Base64.encodeToString(
					cipher.doFinal(plainText.getBytes("UTF-8")), Base64.DEFAULT);

			return encryptedString;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
