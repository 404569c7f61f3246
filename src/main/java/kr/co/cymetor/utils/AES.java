/*
 * Encrypts and decrypts byte arrays with AES under one static key that every caller shares, so
 * setKey must run first; getKey wraps whatever bytes are stored at the time of the call. Each
 * method builds a new Cipher from the caller's transformation string and runs a single doFinal,
 * printing and swallowing any failure. Null or empty input skips the cipher.
 */
package kr.co.cymetor.utils;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AES {
	
	private static byte[] keyBytes = null;
	
	public static void setKey(byte[] key) {
		keyBytes = key;
	}
	
	public static Key getKey() {
		SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
		return key;
	}
	
	public static String encryptToString(byte[] input, String padingValue) {
		// Null or empty input returns this empty string unchanged.
		String result = "";
		
		if (input != null && input.length != 0) {
			result = "";
		    
			try {
				Cipher cipher = Cipher.getInstance(padingValue);
				cipher.init(Cipher.ENCRYPT_MODE, getKey());
				byte[] outputBytes = cipher.doFinal(input);
		 
				result = Base64.encode(outputBytes);
			} 
			catch ( Exception e ) {
				e.printStackTrace();
				// A failed cipher call gives null here, so callers can tell failure apart from
				// empty input, which gives the empty string.
				result = null;
			}
		}
		
		return result;
		
	}
	
	public static byte[] encrypt(byte[] input, String padingValue) {
		byte[] result = null;
		
		if (input != null && input.length != 0) {
			// The byte methods return null both for empty input and for failure.
			result = null;
		    
			try {
				Cipher cipher = Cipher.getInstance(padingValue);
				cipher.init(Cipher.ENCRYPT_MODE, getKey());
				result = cipher.doFinal(input);
			} 
			catch ( Exception e ) {
				e.printStackTrace();
			}
		}
		
		return result;
		
	}
	
	public static byte[] decrypt(byte[] input, String padingValue) {
		byte[] result = null;
		
		if (input != null && input.length != 0) {
			result = null;
			
			try {
				Cipher cipher = Cipher.getInstance(padingValue);
				cipher.init(Cipher.DECRYPT_MODE, getKey());
				result = cipher.doFinal(input);
			} 
			catch ( Exception e ) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
}
