/*
 * Defines ciphers that hold an encryption key and a MAC key, each paired with its JCE engine in
 * the protected fields below. The keys are filled in one of three ways: derived from a password,
 * set from ready key specs, or loaded from raw key bytes.
 */
package com.quarira.transkey.crypto;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public abstract class KeyedCipher {
	public abstract String getName();

	/**
	 * iterationPower below 64 is read by implementations as an exponent, and 64 or more as the
	 * literal iteration count.
	 */
	public abstract void deriveKeys(String password, int iterationPower)
			throws NoSuchAlgorithmException, InvalidKeySpecException,
			UnsupportedEncodingException, GeneralSecurityException;

	public abstract void setKeys(SecretKeySpec encryptKeySpec,
			SecretKeySpec macKeySpec) throws NoSuchAlgorithmException,
			InvalidKeySpecException, UnsupportedEncodingException,
			GeneralSecurityException;

	/**
	 * Holds the encryption key bytes followed by the MAC key bytes; its length must equal
	 * getKeyLength().
	 */
	public abstract void loadKeys(byte[] keyMatrixValue)
			throws NoSuchAlgorithmException, InvalidKeySpecException,
			UnsupportedEncodingException, GeneralSecurityException;

	public abstract int getKeyLength();

	public abstract boolean isAvailable();

	/**
	 * Returns a fresh, unkeyed instance of the same kind.
	 */
	public abstract KeyedCipher copy();

	/**
	 * Returns the setting last passed to deriveKeys, or -1 when keys came from setKeys or
	 * loadKeys.
	 */
	public abstract int getIterations();

	protected Cipher cipher;
	protected SecretKeySpec encKey;
	protected Mac macEngine;
	protected SecretKeySpec macKey;
}
