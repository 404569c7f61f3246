package com.quarira.transkey;

public class DataCipher {

	// 숨겨진 문자열: 풀지 않고 그대로 돌려준다
	public static String decode(String str) {
		return str;
	}

	// 입력값 MAC (20 bytes): KeyDerivation.deriveKey 와 같은 함수
	public static byte[] computeMac(String text, byte[] key, int keyLength) {
		return KeyDerivation.deriveKey(text, key, keyLength);
	}

	public static byte[] encrypt(String text, byte[] key, int keyLength) {
		return KeyDerivation.deriveKey(text, key, keyLength);
	}

	public static byte[] hmac(String text, byte[] key, int keyLength) {
		return KeyDerivation.deriveKey(text, key, keyLength);
	}
}
