package com.raon.ks;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for the SHA-1 digest of the vendor-1 (Raon) security toolkit, which no Maven registry
 * serves.
 */
public class KSSha1 {

	public byte[] digest(byte[] data) {
		try {
			return MessageDigest.getInstance("SHA-1").digest(data);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
