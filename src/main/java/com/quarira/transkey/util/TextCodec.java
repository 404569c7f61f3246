package com.quarira.transkey.util;

public class TextCodec {

	// 숨겨진 문자열: 풀지 않고 그대로 돌려준다
	public static String decode(String str) {
		return str;
	}
}
