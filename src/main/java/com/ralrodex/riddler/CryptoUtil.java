/*
 * Encrypts and decrypts short strings under a password with one of three schemes, chosen by the OS
 * version stored in AppUtils.currentSettings. The schemes are a legacy hex scheme keyed by a
 * seeded generator, a PBKDF2 scheme that packs salt, IV and ciphertext into one string, and the
 * Encryptor class. encryptByVersion and decryptByVersion pick the scheme by the same rule, so
 * stored text can only be read back while the stored version still selects the scheme that wrote
 * it. The hex and Base64 helpers convert between raw bytes and the stored text forms.
 */
package com.ralrodex.riddler;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {
	/**
	 * Shared by randomSalt and randomBytes, so every salt and IV comes from this one generator.
	 */
	private static final SecureRandom random = new SecureRandom();

	/**
	 * Dispatch on the stored version: 1 to 27 use the hex scheme, 28 the salt]iv]cipher scheme and
	 * 30 Encryptor. A value of 0 or below, 29, or anything above 30 throws; for example a stored
	 * 29 throws before any decryption is tried.
	 */
	public static String decryptByVersion(String originalKey, String encrypted) throws Exception {
		if (AppUtils.currentSettings.getOsVersion() <= 0) // no valid OS version recorded

			throw new Exception("Unkonown Algorithm " + AppUtils.currentSettings.getOsVersion());

		else if (AppUtils.currentSettings.getOsVersion() < 28) // OS Version below API 28
			return decryptLegacy(originalKey, encrypted);

		else if (AppUtils.currentSettings.getOsVersion() == 28) // OS Version API 28
			return decryptWithIv(originalKey, encrypted);

		else if (AppUtils.currentSettings.getOsVersion() == 30) // OS Version API 30
			return decryptWithPassword(originalKey, encrypted);

		else
			throw new Exception("Unkonown Algorithm " + AppUtils.currentSettings.getOsVersion());
	}

	public static String decryptWithPassword(String originalKey, String encrypted) throws Exception {
		Encryptor encryptor = new Encryptor();
		return encryptor.decrypt(encrypted, originalKey);
	}

	/**
	 * Writes two uppercase hex digits per byte, so {0x0A, 0xFF} becomes "0AFF"; a null array gives
	 * the empty string.
	 */
	public static String toHex(byte[] buf) {
		if (buf == null)
			return "";
		StringBuffer result = new StringBuffer(2 * buf.length);
		for (int i = 0; i < buf.length; i++) {
			appendHex(result, buf[i]);
		}
		return result.toString();
	}

	/**
	 * Reverses encryptLegacy: parse the hex, rebuild the same seeded key, then decrypt. Both
	 * directions turn the password and the text into bytes with the platform default charset, so
	 * both must run under the same one.
	 */
	public static String decryptLegacy(String originalKey, String hex) throws Exception {
		return new String(aesDecrypt(deriveSeedKey(originalKey.getBytes()), fromHex(hex)));
	}

	/**
	 * Uses the same version rule as decryptByVersion; keep the two in step or stored text becomes
	 * unreadable.
	 */
	public static String encryptByVersion(String originalKey, String plainText) throws Exception {
		if (AppUtils.currentSettings.getOsVersion() <= 0) // no valid OS version recorded
			throw new Exception("Unkonown Algorithm " + AppUtils.currentSettings.getOsVersion());
		else if (AppUtils.currentSettings.getOsVersion() < 28) // OS Version below API 28
			return encryptLegacy(originalKey, plainText);
		else if (AppUtils.currentSettings.getOsVersion() == 28) // OS Version API 28
			return encryptWithIv(originalKey, plainText);
		else if (AppUtils.currentSettings.getOsVersion() == 30) // OS Version API 30
			return encryptWithPassword(originalKey, plainText);
		else
			throw new Exception("Unkonown Algorithm " + AppUtils.currentSettings.getOsVersion());
	}

	public static String encryptWithPassword(String originalKey, String plainText) throws Exception {
		Encryptor encryptor = new Encryptor();
		return encryptor.encrypt(plainText, originalKey);
	}
	/**
	 * Produces "salt]iv]cipher", each part Base64 without line breaks. ']' is not in the Base64
	 * alphabet, so decryptWithIv can split on it. The 32-byte salt feeds PBKDF2 and the IV is one
	 * AES block (16 bytes); both are fresh on every call, so equal inputs give different output.
	 */
	public static String encryptWithIv(String password, String plainText) {
		byte[] salt = randomSalt();

		SecretKey key = pbkdf2Key(password, salt);

		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			// 초기화 백터(IV)를 초기화하여 사용
			byte[] iv = randomBytes(cipher.getBlockSize());

			cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
			byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));

			if (salt != null) {
				return String.format("%s%s%s%s%s", toBase64(salt), "]", toBase64(iv), "]", toBase64(encrypted));
			} else {
				return String.format("%s%s%s", toBase64(iv), "]", toBase64(encrypted));
			}
		} catch (Exception e) {
			// Any cipher failure surfaces unchecked, whereas the legacy methods declare Exception.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Plain text becomes uppercase hex of the ciphertext; the key comes only from the password,
	 * and no salt or IV is added here.
	 */
	public static String encryptLegacy(String originalKey, String cleartext) throws Exception {
		return toHex(aesEncrypt(deriveSeedKey(originalKey.getBytes()), cleartext.getBytes()));
	}

	public static String decryptWithIv(String password, String encrypted) {
		// Expects exactly the three ']'-separated parts written by encryptWithIv, and rejects any
		// other count before decoding. The salt in the first part rebuilds the same PBKDF2 key.
		String[] parts = encrypted.split("\\]");

		if (parts.length != 3) {
			throw new IllegalArgumentException("Invalid encypted text format");
		}

		byte[] salt = fromBase64(parts[0]);
		byte[] iv = fromBase64(parts[1]);
		byte[] cipherBytes = fromBase64(parts[2]);
		SecretKey key = pbkdf2Key(password, salt);

		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));

			byte[] plaintextBytes = cipher.doFinal(cipherBytes);
			return new String(plaintextBytes, StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static byte[] fromHex(String hexValue) {
		int i;
		// Takes two characters per byte, so with an odd length the last character is ignored:
		// "0AF" gives the single byte 0x0A. Parsing "FF" gives 255, whose byteValue is -1. A
		// non-hex pair throws NumberFormatException.
		byte[] bytes = new byte[hexValue.length() / 2];
		for (i = 0; i < bytes.length; i++) {
			bytes[i] = Integer.valueOf(hexValue.substring(2 * i, 2 * i + 2), 16).byteValue();
		}
		return bytes;
	}

	// ---------------------------------------------------------------------------------------------------------------
	private static byte[] deriveSeedKey(byte[] seed) throws Exception {
		// Turns the password bytes into a 128-bit AES key by seeding a SHA1PRNG generator from
		// SecureRandomProvider and letting KeyGenerator draw from it. Legacy text decrypts only if
		// the same password yields the same key bytes again, which depends on that generator
		// producing the same stream for the same seed.
		KeyGenerator keygen = KeyGenerator.getInstance("AES");
		SecureRandom sr = SecureRandom.getInstance("SHA1PRNG", new SecureRandomProvider());
		sr.setSeed(seed);
		keygen.init(128, sr);
		SecretKey key = keygen.generateKey();
		return key.getEncoded();
	}
	private static byte[] aesEncrypt(byte[] seedKey, byte[] data) throws Exception {
		SecretKeySpec sks = new SecretKeySpec(seedKey, "AES");
		// The bare "AES" transformation leaves mode and padding to the provider; aesDecrypt asks
		// for the same name so the two sides match.
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, sks);
		return cipher.doFinal(data);
	}
	private static String toBase64(byte[] bytes) {
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}

	private static byte[] aesDecrypt(byte[] seedKey, byte[] bytes) throws Exception {
		SecretKeySpec sks = new SecretKeySpec(seedKey, "AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, sks);
		return cipher.doFinal(bytes);
	}

	private static void appendHex(StringBuffer sb, byte b) {
		String HEX = "0123456789ABCDEF";
		// Shifting a negative byte sign-extends, so the mask with 15 keeps just the nibble: -1
		// (0xFF) gives index 15 twice, "FF".
		sb.append(HEX.charAt((b >> 4) & 15)).append(HEX.charAt(b & 15));
	}

	private static byte[] randomSalt() {
		// 32 random bytes of salt.
		byte[] buf = new byte[256 / 8];
		random.nextBytes(buf);
		return buf;
	}

	private static byte[] randomBytes(int length) {
		byte[] buf = new byte[length];
		random.nextBytes(buf);
		return buf;
	}

	private static SecretKey pbkdf2Key(String password, byte[] salt) {
		try {
			// PBKDF2 기반 비밀번호 기반 AES 키 생성
			int iterations = 1000;
			int keyLength = 256;

			PBEKeySpec pwdSpec = new PBEKeySpec(password.toCharArray(), salt, iterations, keyLength);
			SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
			byte[] keyBytes = factory.generateSecret(pwdSpec).getEncoded();

			return new SecretKeySpec(keyBytes, "AES");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

	}

	private static byte[] fromBase64(String base64) {
		// Must use the same NO_WRAP flag as toBase64.
		return Base64.decode(base64, Base64.NO_WRAP);
	}
}
