/*
 * Encrypts and decrypts bytes with DES or triple DES under one static key that all callers share.
 * The key is set first through setDESKey, which stores it as given, or setKey, which expands it to
 * 24 bytes. The transformation string passed to encrypt or decrypt picks the key type through
 * getKey and decides whether a zero IV is supplied. Failures print a stack trace and yield null,
 * and null or empty input also yields null.
 */
package kr.co.cymetor.utils;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class TripleDes {
	
	private static byte[] desKey = null;
	
	public static void setDESKey(byte[] key) {
		desKey = key;
	}
	
	public static void setKey(byte[] key) {
		// Builds the 24 bytes DESedeKeySpec needs from a 16-byte two-key value by copying bytes 0
		// to 15 and then bytes 0 to 7 again as the third key; a key shorter than 16 bytes makes
		// arraycopy throw.
		byte[] thripleKey = new byte[24];
		System.arraycopy(key, 0, thripleKey, 0, 16);
		System.arraycopy(key, 0, thripleKey, 16, 8);
		desKey = thripleKey;
	}
	
	public static Key getKey(String padding) {
		Key key = null;
		try {
			// Any transformation containing "DESede" gets a triple-DES key, and every other one
			// gets a single DES key built from the first 8 key bytes.
			if (padding.contains("DESede")) {
				key = getKey2(desKey);
			} else {
				key = getKey1(desKey);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalStateException("Unable to create key for " + padding, e);
		}
		
	    return key;
	}
	
	public static Key getKey1(byte[] keyValue) throws Exception {
        DESKeySpec desKeySpec = new DESKeySpec(keyValue);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        Key key = keyFactory.generateSecret(desKeySpec);
        return key;
	}
	
	public static Key getKey2(byte[] keyValue) throws Exception {
        DESedeKeySpec desKeySpec = new DESedeKeySpec(keyValue);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
        Key key = keyFactory.generateSecret(desKeySpec);
        return key;
	}
	
	public static byte[] encrypt(byte[] input, String padingValue) {
		byte[] result = null;
		
		if (input != null && input.length != 0) {
			result = null;
		    
			try {
				Cipher cipher = Cipher.getInstance(padingValue);
				
				// Only "DESede/CBC" gets an explicit IV here, whereas decrypt supplies one for any
				// transformation containing "/CBC".
				if (padingValue.contains("DESede/CBC")) {
					IvParameterSpec iv = new IvParameterSpec(new byte[8]);
					cipher.init(Cipher.ENCRYPT_MODE, getKey(padingValue), iv);
				} else {
					cipher.init(Cipher.ENCRYPT_MODE, getKey(padingValue));
				}
				
				result = cipher.doFinal(input);
			} 
			catch ( Exception e ) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	public static byte[] decrypt(byte[] codedID, String padingValue) {
		byte[] result = null;
		
		if (codedID != null && codedID.length != 0) {
			result = null;
			
			try {
				Cipher cipher = Cipher.getInstance(padingValue);
				
				if (!padingValue.contains("/CBC")) {
					cipher.init(Cipher.DECRYPT_MODE, getKey(padingValue));
					result = cipher.doFinal(codedID);
					
				} else {
					byte[] ivBytes = new byte[8];
					IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);
					cipher.init(Cipher.DECRYPT_MODE, getKey(padingValue), ivSpec);
					result = cipher.doFinal(codedID);
				}
			} 
			catch ( Exception e ) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	public static String desPadding(String hexString) {	
		String result = hexString + "80";
		
		int hexStringLen = result.length() / 2;
		// Pads to whole 8-byte blocks after the 80 marker byte, e.g. "AABBCC" plus "80" is 4
		// bytes, so (8-4)%8=4 zero bytes follow; a full 8-byte input still gains a block.
		int padding = (8 - (hexStringLen % 8)) % 8;
		
		for (int i = 0; i < padding; i++) {
			result += "00";
		}
		
		return result;		
	}
}
