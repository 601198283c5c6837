/*
 * Hashes a string with MD5 and returns 32 lowercase hex characters for the 16-byte digest.
 */
package com.vallefen.Util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Security {

	/**
	* Used to hash with MD5
	* @param String
	* @return String
	*/
	public static String hash_md5(String text) {

		try {

			String hash_text;

			MessageDigest md = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so non-ASCII text depends on it.
			byte[] array = md.digest(text.getBytes());
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < array.length; ++i) {
				// OR-ing with 0x100 forces three hex digits, so substring(1,3) keeps leading
				// zeros: byte 0x0A gives "10a", then "0a".
				sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1,3));
		   	}
			hash_text = sb.toString();

			return hash_text;

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			// null is returned only when MD5 is unavailable.
			return null;
		}
	}
}
