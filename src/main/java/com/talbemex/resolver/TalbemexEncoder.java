/*
 * Signs a payload string with HMAC, keyed by a private key string, and returns the result as
 * unwrapped Base64. It uses SHA-256 unless SHA-512 is requested.
 */
package com.talbemex.resolver;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

class TalbemexEncoder 
{
	public enum ALGORITHM_TYPE { SHA256, SHA512 }

	protected static String encodeString(String payload, String privatekey, ALGORITHM_TYPE algType) {
		// Stays empty if the algorithm is unavailable or the key is rejected, so callers receive
		// an empty string instead of an exception.
		String encodedStr = "";
		String algStr = "HMACSHA256";

		if (algType == ALGORITHM_TYPE.SHA512)
			algStr = "HMACSHA512";

		try {
			SecretKeySpec signingKey = new SecretKeySpec(privatekey.getBytes(), algStr);
			Mac mac = Mac.getInstance(algStr);
			mac.init(signingKey);
			mac.update(payload.getBytes());
			byte[] rawHmac = mac.doFinal();

			encodedStr = HomeBrewBase64.encodeToString(rawHmac, HomeBrewBase64.NO_WRAP);

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();

		} catch (InvalidKeyException e) { 
			e.printStackTrace();
		}

		return encodedStr;
	}
}
