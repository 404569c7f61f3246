/*
 * Wraps SEED as single-block ECB with a key stored beforehand, and derives bytes from two seeds
 * with HMAC-SHA1. setKey must run before any block call, because every block builds a fresh engine
 * from the stored key.
 */
package com.quarira.transkey;

import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * SEED 블록 암호 (128-bit 키, ECB). 첫 인자(iv)는 ECB 라 쓰지 않는다.
 */
public class ByteMixer {

	private static final int BLOCK = 16;

	private byte[] key;

	public void setKey(byte[] key) {
		this.key = key;
	}

	public void encryptBlock(byte[] iv, byte[] in, int len, byte[] out) {
		processBlock(true, in, 0, len, out, 0);
	}

	public void decryptBlock(byte[] iv, byte[] in, int len, byte[] out) {
		processBlock(false, in, 0, len, out, 0);
	}

	// len (16의 배수) 바이트를 블록 단위로 암호화
	public void encryptBlocks(byte[] iv, byte[] in, int len, byte[] out) {
		for (int off = 0; off < len; off += BLOCK) {
			processBlock(true, in, off, Math.min(BLOCK, len - off), out, off);
		}
	}

	private void processBlock(boolean encrypt, byte[] in, int inOff, int len, byte[] out, int outOff) {
		byte[] block = new byte[BLOCK];
		// Input shorter than 16 bytes is zero-padded in the new block, and the output still
		// receives a full 16 bytes at outOff.
		System.arraycopy(in, inOff, block, 0, Math.min(len, BLOCK));
		SEEDEngine engine = new SEEDEngine();
		// Only the first 16 bytes of the stored key are used.
		engine.init(encrypt, new KeyParameter(key, 0, BLOCK));
		engine.processBlock(block, 0, out, outOff);
	}

	/**
	 * 두 seed 에서 len 바이트를 만든다: HMAC-SHA1(seed1, seed2 || counter) 블록을 이어 붙인다.
	 */
	public static void mix(byte[] out, byte[] seed1, byte[] seed2, int len) {
		HMac mac = new HMac(new SHA1Digest());
		mac.init(new KeyParameter(seed1));
		byte[] digest = new byte[mac.getMacSize()];
		int counter = 1;
		// Each round MACs seed2 followed by a one-byte counter that starts at 1, and doFinal
		// resets the MAC for the next round. The 20-byte digests fill out in order, so len 50
		// takes three rounds and keeps 10 bytes of the last one.
		for (int off = 0; off < len; off += digest.length, counter++) {
			mac.update(seed2, 0, seed2.length);
			mac.update((byte) counter);
			mac.doFinal(digest, 0);
			System.arraycopy(digest, 0, out, off, Math.min(digest.length, len - off));
		}
	}
}
