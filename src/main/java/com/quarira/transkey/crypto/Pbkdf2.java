/*
 * Implements PBKDF2 with any JCE Mac as the pseudorandom function. pbkdf2 keys a Mac with the
 * password bytes and passes it to pbkdf2Fill, which builds the output one MAC-sized block at a
 * time. The class also holds the string decoder that AltPasswordCipher uses.
 */
package com.quarira.transkey.crypto;

import com.quarira.transkey.Utils;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Pbkdf2 {

	public static void pbkdf2Fill(Mac prfImpl, byte[] salt, int rounds,
			byte[] key, int keylen) throws GeneralSecurityException {

		// Caps the output at (2^32 - 1) blocks, the range of the block counter.
		if (keylen > (Math.pow(2, 32) - 1) * prfImpl.getMacLength())
			throw new GeneralSecurityException(Utils.decode(""));

		byte[] u = new byte[prfImpl.getMacLength()];
		byte[] t = new byte[prfImpl.getMacLength()];
		byte[] int_buf = new byte[salt.length + 4];

		// For example, a 64-byte key with a 32-byte MAC gives 2 blocks with partial_bytes 32. A
		// 40-byte key also gives 2 blocks, but takes only 8 bytes from the last one.
		int numBlocks = (int) Math.ceil((double) keylen
				/ prfImpl.getMacLength());
		int partial_bytes = keylen - (numBlocks - 1) * prfImpl.getMacLength();

		System.arraycopy(salt, 0, int_buf, 0, salt.length);

		for (int count = 1, offset = 0; count <= numBlocks; count++, offset += prfImpl
				.getMacLength()) {

			// Writes the 1-based block index after the salt as a big-endian 32-bit integer,
			// overwriting the previous block's index.
			int_buf[salt.length + 0] = (byte) ((count >> 24) & 0xff);
			int_buf[salt.length + 1] = (byte) ((count >> 16) & 0xff);
			int_buf[salt.length + 2] = (byte) ((count >> 8) & 0xff);
			int_buf[salt.length + 3] = (byte) ((count >> 0) & 0xff);

			// The first round always runs, over the salt and block index
			prfImpl.update(int_buf);
			// doFinal resets the Mac but keeps its key, so the next update starts a fresh
			// computation.
			prfImpl.doFinal(u, 0);
			System.arraycopy(u, 0, t, 0, prfImpl.getMacLength());

			// Each later round MACs the previous output and XORs it into t. With rounds of 1 or
			// less, t stays equal to the first output.
			for (int i = 1; i < rounds; i++) {
				prfImpl.update(u);
				prfImpl.doFinal(u, 0);
				for (int a = 0; a < prfImpl.getMacLength(); a++)
					t[a] = (byte) (t[a] ^ u[a]);
			}

			int bytes_to_write = (count == numBlocks ? partial_bytes
					: prfImpl.getMacLength());
			System.arraycopy(t, 0, key, offset, bytes_to_write);
		}

	}

	public static byte[] pbkdf2(String prfName, byte[] keydata, byte[] salt,
			int rounds, int keylen) throws GeneralSecurityException {
		Mac prfImpl = Mac.getInstance(prfName);
		// The password bytes become the Mac key, labelled with the PRF name.
		prfImpl.init(new SecretKeySpec(keydata, prfName));
		byte[] key = new byte[keylen];
		pbkdf2Fill(prfImpl, salt, rounds, key, keylen);
		return key;
	}

	// Undoes the alternating XOR masking, working from the last character back
	public static String decode(String str) {
		// The output has the same length as the input; the last character and every second one
		// before it share one mask, and the rest use the other.
		int len = str.length();
		char[] data = new char[len];

		int i = len - 1;
		while (i >= 0) {
			data[i] = (char) (str.charAt(i) ^ 0x21);
			int next = i - 1;
			if (next < 0) {
				break;
			}
			data[next] = (char) (str.charAt(next) ^ 0x2e);
			i = next - 1;
		}
		return new String(data);
	}
}
