package com.dalleria.api;

/**
 * Raon_Usim_Api 실패. code 는 Raon_Usim_Api 의 RESULT_* 값(또는 서비스가 준 pwd_cnt)이며
 * RaonHandleResultCode 로 공통 결과코드로 바꾼다.
 */
public class RaonException extends Exception {
	private static final long serialVersionUID = 1L;
	private int mCode;

	public RaonException(int code, String msg) {
		super(msg);
		mCode = code;
	}

	public int getCode() { return mCode; }
}
