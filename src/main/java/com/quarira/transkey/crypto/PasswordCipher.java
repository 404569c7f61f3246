/*
 * Turns a password into an encryption key and a MAC key by running PBKDF2 once for each key, or
 * accepts keys directly as specs or as one concatenated byte array. Every algorithm name, salt and
 * key size comes from a protected getter, so subclasses change behaviour by overriding those
 * rather than the key-setting methods. Each key-setting path also creates new Cipher and Mac
 * engines and records the iteration setting, which is reset to -1 whenever the keys did not come
 * from a password.
 */
package com.quarira.transkey.crypto;

import com.quarira.transkey.StringDecoder;
import com.quarira.transkey.Utils;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class PasswordCipher extends KeyedCipher {

	/**
	 * Last setting passed to deriveKeys; -1 means the keys were loaded or set directly, or none
	 * exist yet.
	 */
	private int iterationPower = -1;

	/**
	 * Rejects an empty password and any setting below 1 or from 32 to 63. For example, 10 gives 1
	 * << 10 = 1024 iterations, 100000 is used as 100000 iterations, and 40 throws. The output
	 * length is derivedKeyBits / 8 bytes, so 256 bits gives 32 bytes.
	 */
	private static SecretKeySpec deriveKey(String prfName, String keyAlgorithm,
			String password, byte[] salt, int iterationPower,
			int derivedKeyBits) throws NoSuchAlgorithmException,
			InvalidKeySpecException, UnsupportedEncodingException,
			GeneralSecurityException {

		if (password.length() == 0) {
			throw new IllegalArgumentException(
					Utils.decode(""));
		}
		if (iterationPower < 1 || (iterationPower >= 32 && iterationPower <64)) {
			throw new IllegalArgumentException(StringDecoder
					.decode(""));
		}

		// Values below 64 are a power of two, larger values are the count itself
		int iterations = iterationPower >= 64 ? iterationPower
				: (1 << iterationPower);
		byte[] derivedKey = Pbkdf2.pbkdf2(prfName,
				password.getBytes(Utils.decode("")), salt,
				iterations, derivedKeyBits / 8);
		return new SecretKeySpec(derivedKey, keyAlgorithm);
	}

	@Override
	public void loadKeys(byte[] keys) throws NoSuchAlgorithmException,
			InvalidKeySpecException, UnsupportedEncodingException,
			GeneralSecurityException {
		// Encryption key bytes come first, then MAC key bytes. With the default sizes that is 64
		// bytes: bytes 0 to 31 for encryption and 32 to 63 for the MAC. Any other length throws
		// before any field is replaced.
		int encKeyByteLen = getEncryptionKeyBits() / 8;
		int macKeyByteLen = getMacKeyBits() / 8;
		if (keys.length != encKeyByteLen + macKeyByteLen) {
			throw new InvalidKeySpecException(
					Utils.decode(""));
		}
		this.cipher = Cipher.getInstance(getCipherTransformation());
		encKey = new SecretKeySpec(keys, 0, encKeyByteLen, getKeyAlgorithm());
		this.macEngine = Mac.getInstance(getMacAlgorithm());
		macKey = new SecretKeySpec(keys, encKeyByteLen, macKeyByteLen,
				getMacAlgorithm());
		// Loaded keys carry no iteration information.
		iterationPower = -1;
	}

	@Override
	public int getKeyLength() {
		// 64 bytes with the default 256-bit sizes.
		return (getEncryptionKeyBits() + getMacKeyBits()) / 8;
	}

	protected int getMacKeyBits() {
		return 256;
	}

	@Override
	public void deriveKeys(String password, int iterationPower)
			throws NoSuchAlgorithmException, InvalidKeySpecException,
			UnsupportedEncodingException, GeneralSecurityException {
		// Validation happens inside deriveKey, after this line, so a rejected password or setting
		// has already replaced the Cipher instance.
		this.cipher = Cipher.getInstance(getCipherTransformation());
		encKey = deriveKey(getPrfAlgorithm(), getKeyAlgorithm(), password,
				getSalt(), iterationPower, getEncryptionKeyBits());
		this.macEngine = Mac.getInstance(getMacAlgorithm());
		macKey = deriveKey(getPrfAlgorithm(), getMacAlgorithm(), password,
				getMacSalt(), iterationPower, getMacKeyBits());
		// Recorded only after both derivations succeed.
		this.iterationPower = iterationPower;
	}

	protected int getEncryptionKeyBits() {
		return 256;
	}

	@Override
	public void setKeys(SecretKeySpec ek, SecretKeySpec mk)
			throws NoSuchAlgorithmException, InvalidKeySpecException,
			UnsupportedEncodingException, GeneralSecurityException {
		// The specs are stored as given, with no check of their length or algorithm.
		this.cipher = Cipher.getInstance(getCipherTransformation());
		this.encKey = ek;
		this.macEngine = Mac.getInstance(getMacAlgorithm());
		this.macKey = mk;
		this.iterationPower = -1;
	}

	protected String getPrfAlgorithm() {
		return Utils.decode("");
	}

	@Override
	public boolean isAvailable() {
		// Reports whether the transformation can be instantiated; as a side effect it replaces the
		// cipher field, and any exception counts as unavailable.
		boolean isAvailable = false;
		try {
			this.cipher = Cipher.getInstance(getCipherTransformation());
			isAvailable = true;
		} catch (Exception ex) {
		}
		return isAvailable;
	}

	protected byte[] getSalt() {
		return new byte[] {};
	}

	@Override
	public KeyedCipher copy() {
		// AltPasswordCipher overrides this to return its own type.
		return new PasswordCipher();
	}

	/**
	 * Overridable separately from getSalt; empty by default.
	 */
	protected byte[] getMacSalt() {
		return new byte[] {};
	}

	@Override
	public int getIterations() {
		// Returns the raw setting, not the count: 10 here means 1024 iterations.
		return iterationPower;
	}

	@Override
	public String getName() {
		return StringDecoder.decode("");
	}

	protected String getKeyAlgorithm() {
		return StringDecoder.decode("");
	}

	protected String getMacAlgorithm() {
		return StringDecoder.decode("");
	}

	protected String getCipherTransformation() {
		return Utils.decode("");
	}

}
