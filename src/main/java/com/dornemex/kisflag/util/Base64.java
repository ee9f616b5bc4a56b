/*
 * Wraps the platform decoder with the DEFAULT flag. Malformed text makes it throw
 * IllegalArgumentException.
 */
package com.dornemex.kisflag.util;

/**
 * Base64 decoding of the picture data the server sends (GetPicture).
 */
public class Base64 {

	/** Decodes standard Base64 text; line breaks and other whitespace are skipped. */
	public static byte[] decode(String str) {
		return android.util.Base64.decode(str, android.util.Base64.DEFAULT);
	}
}
