/*
 * Converts strings to and from hex text of AES ciphertext, using the MD5 digest of a passphrase as
 * the key. It also builds a short device id. AdManager writes its files with encryptToHex and
 * reads them back with encrypt, which decodes the hex and decrypts.
 */
package app.ads;

import android.content.Context;
import android.provider.Settings;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {
// encrypt and decrypt hex coded aes crypted strings
	public static String encrypt(String privateKey, String input) throws Exception {
		byte[] aesKey = md5Key(privateKey.getBytes());
		byte[] decoded = hexToBytes(input);
		return new String(decryptAes(aesKey, decoded));
	}

	public static String encryptToHex(String privateKey, String input) throws Exception {
		byte[] aesKey = md5Key(privateKey.getBytes());
		byte[] xx = input.getBytes();
		return toHex(encryptAes(aesKey, xx));
	}

	/**
	 * Cipher.getInstance("AES") uses the provider's default mode and padding. decryptAes makes the
	 * same call, so the two match on the same device.
	 */
	private static byte[] encryptAes(byte[] aesKey, byte[] text) throws Exception {
		SecretKeySpec skeySpec = new SecretKeySpec(aesKey, "AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		return cipher.doFinal(text);
	}

	/**
	 * Returns the first six characters of ANDROID_ID in upper case; for example "a1b2c3d4e5" gives
	 * "A1B2C3". If the id is null or empty, a random 130-bit number in decimal is used instead,
	 * and that differs on every call.
	 */
	public static String deviceId(Context context) {
		String aid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

		if (aid == null)
			aid = "";
		SecureRandom random = new SecureRandom();
		if (aid.equals(""))
		aid = new BigInteger(130, random).toString();
		if (aid.length() > 6)
			aid = aid.substring(0, 6);
		return aid.toUpperCase();
	}

	public static String toHex(byte[] buf) {
		if (buf == null)
			return "";
		StringBuffer result = new StringBuffer(2 * buf.length);
		for (int i = 0; i < buf.length; i++) {
			appendHex(result, buf[i]);
		}
		String res = result.toString();

		return res;
	}

	/**
	 * MD5 gives 16 bytes, so the key is AES-128. The SecretKeySpec only wraps those bytes and
	 * hands them back.
	 */
	private static byte[] md5Key(byte[] privateKey) throws Exception {
		MessageDigest md = MessageDigest.getInstance("MD5");
		byte[] digestOfPassword = md.digest(privateKey);
		return new SecretKeySpec(digestOfPassword, "AES").getEncoded();
	}

	private static byte[] decryptAes(byte[] aesKey, byte[] text) throws Exception {
		SecretKeySpec skeySpec = new SecretKeySpec(aesKey, "AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec);
		return cipher.doFinal(text);
	}

	/**
	 * Reads two characters per byte and drops an odd last character. Example: "0AFF" gives {0x0A,
	 * (byte) 0xFF}.
	 */
	public static byte[] hexToBytes(String hex) {
		byte[] bts = new byte[hex.length() / 2];
		for (int i = 0; i < bts.length; i++) {
			bts[i] = (byte) Integer.valueOf(hex.substring(2 * i, 2 * i + 2), 16).intValue();

		}
		return bts;
	}

	private static void appendHex(StringBuffer sb, byte b) {
		String h = "0123456789ABCDEF";
		// The mask after the shift keeps negative bytes inside the 16-character table; for
		// example, -1 becomes "FF".
		sb.append(h.charAt((b >> 4) & 0x0f)).append(h.charAt(b & 0x0f));
	}
}
