/*
 * Holds a mutable key/value pair plus static helpers for an MD5-keyed RC4 string encryption.
 * encrypt hashes the key with MD5 and splits the result into two derived keys. It then picks a
 * random 4-character salt, RC4-encrypts a checked payload with a key built from that salt, and
 * returns the salt followed by Base64 of the ciphertext.
 */
package com.obravik.sdk;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

class KeyValue {
	/**
	 * Maps a signed byte into 0..255, so -1 gives 255 and 5 stays 5.
	 */
	private static int toUnsigned(byte b) {
		return (b + 256) % 256;
	}

	private static String md5Hex(String src) {

		StringBuffer sb = new StringBuffer();
		MessageDigest m = null;
		try {
			m = MessageDigest.getInstance("MD5");
			byte[] bb = m.digest(src.getBytes());
			int r = 0;
			for (int i = 0; i < bb.length; i++) {
				r = bb[i];
				// Masking removes sign extension: the byte -16 becomes 240, written as hex f0.
				r = 255 & r;
				String hex = Integer.toHexString(r);
				if (hex.length() == 1)
					hex = '0' + hex;
				sb.append(hex);
			}
		} catch (NoSuchAlgorithmException e) {
		}
		return sb.toString();
	}

	/**
	 * Returns at most len characters from start, clamped to the string; for example,
	 * substr("abcdef", -2, 5) cuts len to 3 from index 0 and gives "abc".
	 */
	private static String substr(String s, int start, int len) {
		if (start < 0) {
			if (start + len <= 0) {
				return "";
			}
			// a negative start shortens the length before it is clamped to zero
			len = start + len;
			start = 0;
		} else {
			if (start > s.length()) {
				return "";
			}
		}
		if (s.length() - start < len) {
			len = s.length() - start;
		}
		return s.substring(start, start + len);
	}

	static String encrypt(String data, String key) {
		if (data == null)
			return "";
		String result = "";
		try {
			String md5 = md5Hex(key);

			// 秘密鍵の加工
			String keyA = md5Hex(substr(md5, 0, 16));
			String keyB = md5Hex(substr(md5, 16, 16));

			char[] pws = { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's',
					't', 'u', 'v', 'w', 'x', 'y', 'z', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };

			int i;
			String keyC = "";
			SecureRandom rand = new SecureRandom();

			for (i = 0; i < 4; i++) {
				// nextInt(35) yields 0..34, which covers every index of the 35-character table.
				keyC += (pws[Math.abs(rand.nextInt(35))]);
			}

			// The encryption key depends on the random salt, so the same data and key encrypt
			// differently each call.
			String cryptKey = keyA + md5Hex(keyA + keyC);

			// Ten zeros and 16 hex characters of MD5(data + keyB) are prefixed to the data, giving
			// a checkable header before the plaintext.
			String strContent = "0000000000" + substr(md5Hex(data + keyB), 0, 16) + data;
			byte[] rc4crypt = rc4(strContent.getBytes("utf-8"), cryptKey);
			// The salt stays in clear as the first 4 characters, since cryptKey cannot be rebuilt
			// without it.
			result = keyC + Base64.encodeToString(rc4crypt, Base64.NO_WRAP);
		} catch (Exception e) {
		}
		return result;
	}

	private static byte[] rc4(byte[] input, String mPass) {
		if (input == null || mPass == null)
			return null;

		byte[] output = new byte[input.length];

		byte[] mBox = new byte[256];
		byte[] pwd = mPass.getBytes();
		int i = 0;
		int j = 0;
		// Key scheduling starts from the identity permutation and swaps entries driven by the
		// password bytes.
		for (i = 0; i < 256; i++) {
			mBox[i] = (byte) i;
		}

		for (i = 0; i < 256; i++) {
			j = (j + toUnsigned(mBox[i]) + pwd[i % pwd.length]) % 256;
			byte temp = mBox[i];
			mBox[i] = mBox[j];
			mBox[j] = temp;
		}

		i = 0;
		j = 0;
		int t = 0;
		for (int m = 0; m < input.length; m++) {
			i += 1;
			i = i % mBox.length;
			j = (j + toUnsigned(mBox[i])) % mBox.length;
			byte temp = mBox[i];
			mBox[i] = mBox[j];
			mBox[j] = temp;

			t = (toUnsigned(mBox[i]) + toUnsigned(mBox[j])) % mBox.length;
			// Each byte is XORed with a keystream byte, and XOR is its own inverse, so running the
			// same routine again restores the input.
			output[m] = (byte) ((toUnsigned(input[m])) ^ (toUnsigned(mBox[t])));
		}

		return output;
	}

	public KeyValue(JsBridge bridge, String key, String value) {
		super();
		this.key = key;
		this.value = value;
	}

	public String key;
	public String value;
}
