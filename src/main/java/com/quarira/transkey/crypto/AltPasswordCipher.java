/*
 * Reuses PasswordCipher's key handling but swaps the MAC algorithm name, which the parent uses for
 * both the MAC engine and the MAC key; copy keeps this subtype.
 */
package com.quarira.transkey.crypto;

import com.quarira.transkey.Utils;

public class AltPasswordCipher extends PasswordCipher {

	@Override
	protected String getMacAlgorithm() {
		return Pbkdf2.decode("");
	}

	@Override
	public String getName() {
		return Utils.decode("");
	}

	@Override
	public KeyedCipher copy() {
		return new AltPasswordCipher();
	}

}
