/*
 * Computes SHA-1 digests of strings and renders them as lowercase hex or Base64. sha1Digest
 * encodes the string in the given charset and hashes it; it logs and returns null if the algorithm
 * or charset is unsupported. The hex and Base64 helpers build on it, and both return null rather
 * than a string when no digest is produced.
 */
package com.pelvalia.util;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {
	
	public static final String TAG = HashUtils.class.getSimpleName();
	
	/**
	 * Creates a hex encoded SHA-1 string. 
	 */
	public static String sha1Hex(String url) {
		return sha1HexWithCharset(url, "iso-8859-1");
	}

	public static String sha1HexWithCharset(String url, String charset) {
		return toHex(sha1Digest(url, charset));
	}
	
	private static String toHex(byte[] input) {
	    StringBuffer buf = new StringBuffer();
	    
	    if(input == null || input.length == 0)
	    	return null;
	    
	    for (int i=0 ; i<input.length; i++) {
		    // Conversion into hexadecimal format from byte arrays
	    	int halfbyte = (input[i] >>> 4) & 0x0F;
	    	int two_halfs = 0;
	    	// Each byte yields two digits, high nibble first, because the body runs twice as
	    	// two_halfs goes from 0 to 1; for example 0x3f gives '3' then 'f'.
	    	do {
	    		if (0 <= halfbyte && halfbyte <= 9)
	    			buf.append((char) ('0' + halfbyte));
	    		else
	    			buf.append((char) ('a' + (halfbyte - 10)));
	    		halfbyte = input[i] & 0x0F;
	    	} while(two_halfs++ < 1);
	    }
	    return buf.toString();
	}

	public static String sha1Base64(String str) {
		if ( TextUtils.isEmpty(str) )
			return null;
		byte[] digest = sha1Digest(str, "UTF8");
		// The hex form is built only to reject a null digest before Base64 encoding.
		if(TextUtils.isEmpty(toHex(digest)))
			return null;
		return new String( Base64.encodeToString( digest, Base64.NO_WRAP) );
	}

	public static byte[] sha1Digest(String string, String charSet) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			// Update input string in digest
			byte[] bytes = string.getBytes(charSet);
			digest.update(bytes, 0, bytes.length);
			return digest.digest();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			Log.e("HashHelper","fatal error! cannot use this phone for devl.-"+e.toString());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Log.e("HashHelper","fatal error! cannot use this phone for devl.-"+e.toString());
		}
		return null;
	}
	

}
