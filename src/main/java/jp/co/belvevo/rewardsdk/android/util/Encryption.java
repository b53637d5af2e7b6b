package jp.co.belvevo.rewardsdk.android.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes for the verifier fields.
 */
public class Encryption {

	/**
	 * The SHA-1 of the UTF-8 bytes of value, as lower-case hex.
	 */
	public String toHashValue(String value) {
		byte[] digest;
		try {
			digest = MessageDigest.getInstance("SHA-1").digest(value.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}

		StringBuilder sb = new StringBuilder(digest.length * 2);
		for (byte b : digest) {
			sb.append(Character.forDigit((b >> 4) & 0xf, 16));
			sb.append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}
}
