/*
 * Computes a 20-byte HMAC-SHA1 of a string under the first keyLength bytes of a key.
 */
package com.quarira.transkey;

import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;

public class KeyDerivation {

	/**
	 * 암호문(hex 문자열)의 MAC. 보안키의 앞 keyLength 바이트로 HMAC-SHA1 을 계산한다 (20 bytes).
	 */
	public static byte[] deriveKey(String text, byte[] key, int keyLength) {
		HMac mac = new HMac(new SHA1Digest());
		// A keyLength larger than the array is clamped to the key's length.
		mac.init(new KeyParameter(key, 0, Math.min(keyLength, key.length)));
		// The text is encoded with the platform's default charset.
		byte[] data = text.getBytes();
		mac.update(data, 0, data.length);
		byte[] out = new byte[mac.getMacSize()];
		mac.doFinal(out, 0);
		return out;
	}
}
