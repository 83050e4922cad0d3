/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the digest as hex.
 */
package com.elridex.music.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5：32位小写十六进制
 */
public class Md5Util {

	public static String getMD5Str(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder builder = new StringBuilder(32);
			for (byte b : digest) {
				// High nibble first, then low; forDigit yields lowercase and keeps leading zeros,
				// so byte 0x0A gives "0a" and the result is always 32 characters.
				builder.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return builder.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
