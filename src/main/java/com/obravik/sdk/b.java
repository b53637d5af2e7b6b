package com.obravik.sdk;

import android.util.Base64;

/**
 * Base64 text of bytes.
 */
class b {

	static String a(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
