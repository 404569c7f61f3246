/*
 * Derives encryption and MAC keys from a password with one 64-byte PBKDF2 run, taking the first 32
 * bytes for encryption and the last 32 for the MAC. It can also accept keys directly, as specs or
 * as one concatenated array. Like PasswordCipher, it replaces its Cipher and Mac engines on each
 * key-setting path and keeps the iteration setting only for password-derived keys. The 64-byte
 * split is fixed in deriveKeys, so overriding the key-bit getters changes loadKeys and
 * getKeyLength but not derivation.
 */
package com.quarira.transkey.crypto;

import android.annotation.SuppressLint;

import com.quarira.transkey.Utils;
import com.quarira.transkey.DisplayInfo;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SplitKeyCipher extends KeyedCipher {

	/**
	 * Last setting passed to deriveKeys, or -1 after setKeys or loadKeys; it is protected, so
	 * subclasses can read it directly.
	 */
	protected int iterationPower = -1;

	@Override
	@SuppressLint("NewApi")
	public void deriveKeys(String password, int iterationPower)
			throws NoSuchAlgorithmException, InvalidKeySpecException,
			UnsupportedEncodingException, GeneralSecurityException {

		// An empty password, or a setting below 1 or from 32 to 63, throws
		// IllegalArgumentException before any field changes.
		if (password.length() == 0) {
			throw new IllegalArgumentException(
					DisplayInfo.decode(""));
		}
		if (iterationPower < 1 || (iterationPower >= 32 && iterationPower < 64)) {
			throw new IllegalArgumentException(
					DisplayInfo.decode(""));
		}

		// Values below 64 are a power of two, larger values are the count itself
		int iterations = iterationPower >= 64 ? iterationPower
				: (1 << iterationPower);
		// One 64-byte derivation split into encryption and MAC keys
		byte[] derivedKeys = Pbkdf2.pbkdf2(getPrfAlgorithm(),
				password.getBytes(DisplayInfo.decode("")), getSalt(),
				iterations, 64);
		// A PBKDF2 failure leaves the previous keys in place, but a failure at Mac.getInstance
		// leaves cipher and encKey already replaced.
		this.cipher = Cipher.getInstance(getCipherTransformation());
		// Bytes 0 to 31 of the derived output; the MAC key takes bytes 32 to 63.
		encKey = new SecretKeySpec(Utils.copyOfRange(derivedKeys, 0, 32),
				getKeyAlgorithm());
		this.macEngine = Mac.getInstance(getMacAlgorithm());
		macKey = new SecretKeySpec(Utils.copyOfRange(derivedKeys, 32, 64),
				getMacAlgorithm());
		this.iterationPower = iterationPower;
	}

	@Override
	public boolean isAvailable() {
		boolean isAvailable = false;
		try {
			// Replaces the cipher field as a side effect; any exception counts as unavailable.
			this.cipher = Cipher.getInstance(getCipherTransformation());
			isAvailable = true;
		} catch (Exception ex) {
		}
		return isAvailable;
	}

	@Override
	public void loadKeys(byte[] keys) throws NoSuchAlgorithmException,
			InvalidKeySpecException, UnsupportedEncodingException,
			GeneralSecurityException {
		// Expects encryption key bytes then MAC key bytes, 64 in all with the default sizes; any
		// other length throws before fields change.
		int encKeyByteLen = getEncryptionKeyBits() / 8;
		int macKeyByteLen = getMacKeyBits() / 8;
		if (keys.length != encKeyByteLen + macKeyByteLen) {
			throw new InvalidKeySpecException(
					DisplayInfo.decode(""));
		}
		this.cipher = Cipher.getInstance(getCipherTransformation());
		encKey = new SecretKeySpec(keys, 0, encKeyByteLen, getKeyAlgorithm());
		this.macEngine = Mac.getInstance(getMacAlgorithm());
		macKey = new SecretKeySpec(keys, encKeyByteLen, macKeyByteLen,
				getMacAlgorithm());
		// Loaded keys carry no iteration information.
		iterationPower = -1;
	}

	protected String getKeyAlgorithm() {
		return DisplayInfo.decode("");
	}

	@Override
	public KeyedCipher copy() {
		// Returns an unkeyed instance with iterationPower at -1.
		return new SplitKeyCipher();
	}

	@Override
	public int getIterations() {
		// Returns the raw setting, so 10 means 1024 iterations.
		return iterationPower;
	}

	protected int getMacKeyBits() {
		return 256;
	}

	protected int getEncryptionKeyBits() {
		return 256;
	}

	@Override
	public void setKeys(SecretKeySpec ek, SecretKeySpec mk)
			throws NoSuchAlgorithmException, InvalidKeySpecException,
			UnsupportedEncodingException, GeneralSecurityException {
		this.cipher = Cipher.getInstance(getCipherTransformation());
		// Stored as given, with no check of key length or algorithm.
		this.encKey = ek;
		this.macEngine = Mac.getInstance(getMacAlgorithm());
		this.macKey = mk;
		this.iterationPower = -1;

	}

	protected byte[] getSalt() {
		return new byte[] {};
	}

	protected String getCipherTransformation() {
		return DisplayInfo.decode("");
	}

	protected String getPrfAlgorithm() {
		return DisplayInfo.decode("");
	}

	@Override
	public String getName() {
		return DisplayInfo.decode("");
	}

	protected String getMacAlgorithm() {
		return DisplayInfo.decode("");
	}
	
	@Override
	public int getKeyLength() {
		// 64 bytes with the default sizes, matching what loadKeys accepts.
		return (getEncryptionKeyBits() + getMacKeyBits()) / 8;
	}
}
