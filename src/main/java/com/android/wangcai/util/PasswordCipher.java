/*
 * Turns text into the lowercase hex of its AES encryption and back. Both directions build their
 * Cipher through cipher(), so text decrypts only with the same key string it was encrypted with.
 */
package com.android.wangcai.util;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts passwords for local storage and for the server: AES (ECB, PKCS5 padding) with the MD5
 * of the key as AES key, written as lowercase hex. The server decrypts with the same key.
 */
public final class PasswordCipher {
	public static final String DEFAULT_KEY = "wangcai-default-key";

	private PasswordCipher() {
	}

	public static String encrypt(String plain, String key) {
		try {
			byte[] data = cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : data) {
				// The mask turns a negative byte such as -1 into 255, so every byte gives exactly
				// two digits, "ff" here.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Returns null when the text is not something encrypt produced with this key.
	 */
	public static String decrypt(String encrypted, String key) {
		try {
			byte[] data = new byte[encrypted.length() / 2];
			for (int i = 0; i < data.length; i++) {
				// Each pair of hex digits becomes one byte, so "0aff" yields {10, -1}. Bad hex, a
				// wrong key or bad padding throws, and the catch then returns null.
				data[i] = (byte) Integer.parseInt(encrypted.substring(2 * i, 2 * i + 2), 16);
			}
			return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(data), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		// MD5 always yields 16 bytes, which gives a 128-bit AES key for a key string of any
		// length.
		byte[] aesKey = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(aesKey, "AES"));
		return cipher;
	}
}
