/*
 * Provides the string ciphers the register check uses: triple-DES with a string-derived key for
 * the key and verify exchange, single DES in CBC mode for the config file, and MD5 hashing.
 * Ciphertext and digests travel as uppercase hex strings, written by toString and read back by
 * hex2byte.
 */
package app.register2;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CryptoUtils {
	/**
	 * Fixed IV for decryptDes; the config ciphertext must have been produced with the same IV.
	 */
	public static final byte[] DEFAULT_IV = new byte[] { 1, 2, 3, 4, 5, 6, 7, 8};

	// Pads or truncates the key string to the 24 bytes a DESede key needs.
	public static byte[] asKeyBytes(String srcKey) throws Exception {
		// For example, a 32-character MD5 hex key keeps its first 24 bytes, and an 8-character key
		// is followed by 16 zero bytes.
		byte[] transKey = new byte[24];
		byte[] src = srcKey.getBytes("utf-8");
		if (24 > src.length)
			System.arraycopy(src, 0, transKey, 0, src.length);
		else
			System.arraycopy(src, 0, transKey, 0, 24);

		return transKey;
	}

	/**
	 * Writes two uppercase hex digits per byte; for example, bytes 10 and -1 give "0AFF".
	 */
	public static String toString(byte[] resource) {
		StringBuilder sb = new StringBuilder();
		String p = null;
		for (int n = 0; n < resource.length; n++) {
			p = Integer.toHexString(resource[n] & 0xff);
			if (p.length() == 1)
				sb.append("0");
			sb.append(p.toUpperCase());
		}
		return sb.toString();
	}

	public static String decryptTripleDes(String code, String src) throws Exception {
		SecretKey seckey = new SecretKeySpec(asKeyBytes(src), "DESede");
		Cipher cipher = Cipher.getInstance("DESede");
		cipher.init(Cipher.DECRYPT_MODE, seckey);
		return new String(cipher.doFinal(hex2byte(code)), "utf-8");
	}

	public static String encryptTripleDes(String text, String src) throws Exception {
		SecretKey seckey = new SecretKeySpec(asKeyBytes(src), "DESede");
		Cipher cipher = Cipher.getInstance("DESede");
		cipher.init(Cipher.ENCRYPT_MODE, seckey);
		return toString(cipher.doFinal(text.getBytes("utf-8")));
	}

	public static String decryptDes(String code, String key) throws Exception {
		// DESKeySpec reads only the first 8 of the 24 key bytes.
		DESKeySpec ds = new DESKeySpec(asKeyBytes(key));
		SecretKey k = SecretKeyFactory.getInstance("DES").generateSecret(ds);
		Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
		c.init(Cipher.DECRYPT_MODE, k, new IvParameterSpec(DEFAULT_IV));
		return new String(c.doFinal(hex2byte(code)), "utf-8");
	}

	public static String md5Hex(String src) throws Exception {
        return toString(MessageDigest.getInstance("MD5").digest(src.getBytes("utf-8")));
	}
	
	public static byte[] hex2byte(String hex) {
		// A trailing odd character is ignored, and non-hex input throws NumberFormatException.
		int iLen = hex.length() / 2;
		byte[] arrOut = new byte[iLen];
		for (int i = 0; i < iLen; i++) {
			int pos = i * 2;
			arrOut[i] = (byte) Integer.valueOf(hex.substring(pos, pos + 2), 16).intValue();
		}

		return arrOut;
	}
}
