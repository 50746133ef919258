/*
 * Wraps Android's Base64 with NO_WRAP, so the encoded output is one unbroken line, as a String or
 * as ASCII bytes.
 */
package com.dalsarex.bhramar.utils.imageManagement;

/**
 * Base64 encoding without line breaks.
 */
public class Base64 {

	public static String encodeBytes(byte[] source) {
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}

	public static byte[] encodeBytesToBytes(byte[] source) {
		return android.util.Base64.encode(source, android.util.Base64.NO_WRAP);
	}
}
