/*
 * AES/CBC encryption of strings, keyed by a password hash and used by CryptoUtil's version-30
 * scheme. encrypt prefixes the text with 16 random hex characters, derives a 32-character key from
 * the start of the password's SHA-256 hex, and returns Base64 of the ciphertext. decrypt derives
 * the same key and strips those 16 characters. runCipher does the work in both directions, reusing
 * the key and iv arrays and the single Cipher held by the instance.
 */
package com.ralrodex.riddler;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Encryptor {
    private enum CipherMode {
        ENCRYPT, DECRYPT
    }

    /**
     * One Cipher per instance, re-initialised on every runCipher call; CryptoUtil creates a new
     * Encryptor for each call.
     */
    private Cipher cipher;
    /**
     * 32 bytes for AES-256. runCipher overwrites it from the seed on each call, and bytes past a
     * shorter seed keep their earlier contents.
     */
    private byte[] key = new byte[256 / 8];
    /**
     * One AES block, filled from the salt string's bytes.
     */
    private byte[] iv = new byte[128 / 8];

    public Encryptor() throws NoSuchAlgorithmException, NoSuchPaddingException {
        cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    }

    private byte[] runCipher(String input, String seed, CipherMode cipherMode, String salt) throws UnsupportedEncodingException,
            InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        // Determine how much of the seed will be used
        // as the key (maximum key size is 256 bits).
        int keySizeAvailable = seed.getBytes("UTF-8").length;
        // Only the first 32 bytes of the seed count; sha256Hex(password, 32) gives 32 ASCII hex
        // characters, which fill the key exactly.
        if (keySizeAvailable > key.length)
            keySizeAvailable = key.length;

        // Set up the key based on the seed provided.
        System.arraycopy(seed.getBytes("UTF-8"), 0, key, 0, keySizeAvailable);

        // The salt string's UTF-8 bytes become the IV; randomHex returns 16 ASCII characters,
        // exactly one block.
        int ivSizeAvailable = salt.getBytes("UTF-8").length;
        if (ivSizeAvailable > iv.length)
            ivSizeAvailable = iv.length;

        // Set up the algorithm parameters.
        System.arraycopy(salt.getBytes("UTF-8"), 0, iv, 0, ivSizeAvailable);

        // Create encryption/decryption key.
        Key cryptographicKey = new SecretKeySpec(key, "AES");

        // Create algorithm parameters.
        AlgorithmParameterSpec parameterSpec = new IvParameterSpec(iv);

        // Run encryption or decryption routine.
        byte[] result;

        // Encrypt takes raw UTF-8 text, while decrypt expects Base64 text and decodes it first,
        // matching encrypt's Base64 output.
        if (cipherMode.equals(CipherMode.ENCRYPT)) {
            // Initialize Cipher for ENCRYPT_MODE.
            cipher.init(Cipher.ENCRYPT_MODE, cryptographicKey, parameterSpec);

            // Encrypt input string.
            result = cipher.doFinal(input.getBytes("UTF-8"));
        } else {
            // Initialize Cipher for DECRYPT_MODE.
            cipher.init(Cipher.DECRYPT_MODE, cryptographicKey, parameterSpec);

            // Decode base64 to get bytes.
            byte[] dec = Base64.decode(input.getBytes(), Base64.DEFAULT);
            // Decrypt bytes.
            result = cipher.doFinal(dec);
        }

        // Return processing result.
        return result;
    }

    public String encrypt(String plainText, String password) throws Exception {
        String saltHex = randomHex();
        // The 16-character prefix fills exactly the first 16-byte block of the plain text.
        String saltedPlainText = saltHex + plainText;
        String sha256 = sha256Hex(password, 32);
        // The IV is a second random value, independent of the text prefix
        byte[] result = runCipher(saltedPlainText, sha256, CipherMode.ENCRYPT, randomHex());
        // Base64.DEFAULT inserts line breaks in long output; decrypt decodes with the same flag.
        return Base64.encodeToString(result, Base64.DEFAULT);
    }

    private static String sha256Hex(String data, int length) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        // MessageDigest instance for SHA-256.
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        md.update(data.getBytes("UTF-8"));
        byte[] digest = md.digest();
        // Building up the hexadecimal digest
        StringBuilder bu = new StringBuilder();
        for (byte b : digest) {
            // Each of the 32 digest bytes becomes two lowercase hex digits, 64 characters in all.
            bu.append(String.format("%02x", b));
        }
        // Returns the first length characters, or all 64 if more are asked for; length 32 keeps
        // the first 16 digest bytes as text.
        if (length > bu.toString().length())
            return bu.toString();
        else
            return bu.toString().substring(0, length);
    }

    public String decrypt(String encryptedText, String password) throws Exception {
        String sha256 = sha256Hex(password, 32);
        // A fresh random value is passed as the IV. In CBC decryption the IV only affects the
        // first 16-byte block, which holds the prefix added by encrypt.
        byte[] result = runCipher(encryptedText, sha256, CipherMode.DECRYPT, randomHex());
        String rs = new String(result);
        // Drops the 16-character prefix that encrypt added.
        return rs.substring(16, rs.length());
    }

    public String randomHex() {
        SecureRandom random = new SecureRandom();
        // 16 random bytes give 32 hex characters, of which only the first 16 are returned, so each
        // result carries 8 bytes of randomness.
        byte bytes[] = new byte[16];
        random.nextBytes(bytes);
        StringBuilder bu = new StringBuilder();
        for (byte b : bytes) {
            bu.append(String.format("%02x", b));
        }
        if (16 > bu.toString().length())
            return bu.toString();
        else
            return bu.toString().substring(0, 16);
    }
}
