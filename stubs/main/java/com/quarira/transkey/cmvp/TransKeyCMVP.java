package com.quarira.transkey.cmvp;

import android.content.Context;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

import java.security.SecureRandom;

/**
 * Stand-in for the keypad vendor's validated (CMVP) native crypto module behind CMVP_Wrapper.
 * SEED through bcprov (mode 2 = CBC with a zero IV, otherwise ECB) and SecureRandom. It is not a
 * validated module, so InitModule never reports success; the library only uses the module when
 * Global.useModule is 1, which nothing sets.
 */
public class TransKeyCMVP {

	private static final int BLOCK = 16;
	private final SecureRandom random = new SecureRandom();

	public byte[] GenerateSeedKey() {
		return getRandom(16);
	}

	public String getModuleName(Context context) {
		return context.getApplicationInfo().nativeLibraryDir;
	}

	// 1 = validated module loaded; this stand-in is none
	public int InitModule(String moduleName) {
		return 0;
	}

	public byte[] encryptData(byte[] data, int length, int mode, byte[] key, int keySize) {
		return process(true, data, length, mode, key, keySize);
	}

	public byte[] decryptData(byte[] data, int length, int mode, byte[] key, int keySize) {
		return process(false, data, length, mode, key, keySize);
	}

	public byte[] getRandom(int length) {
		byte[] out = new byte[length];
		random.nextBytes(out);
		return out;
	}

	private byte[] process(boolean encrypt, byte[] data, int length, int mode, byte[] key, int keySize) {
		int padded = (length + BLOCK - 1) / BLOCK * BLOCK;
		byte[] in = new byte[padded];
		System.arraycopy(data, 0, in, 0, length);
		byte[] out = new byte[padded];
		BlockCipher cipher;
		KeyParameter keyParam = new KeyParameter(key, 0, keySize);
		if (mode == 2) {
			cipher = CBCBlockCipher.newInstance(new SEEDEngine());
			cipher.init(encrypt, new ParametersWithIV(keyParam, new byte[BLOCK]));
		} else {
			cipher = new SEEDEngine();
			cipher.init(encrypt, keyParam);
		}
		for (int off = 0; off < padded; off += BLOCK) {
			cipher.processBlock(in, off, out, off);
		}
		return out;
	}
}
