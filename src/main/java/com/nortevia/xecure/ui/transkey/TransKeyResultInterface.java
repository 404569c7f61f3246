package com.nortevia.xecure.ui.transkey;

/**
 * TransKey 키패드 결과를 받는 화면이 구현한다. TransKeyUtil 이 키패드 결과를 넘긴 뒤 doNext 를 부른다.
 */
public interface TransKeyResultInterface {
	/** 복호화한 입력값 (암호화 모드가 아닐 때); 실패하면 null */
	void setTransKeyResult(int index, byte[] result);

	/** PBKDF2 로 다시 암호화한 입력값 (암호화 모드); 실패하면 null */
	void setTransKeyResult(int index, String encryptedData);

	void doNext();
}
