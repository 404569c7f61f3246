package com.privinex.smartusim;

/**
 * SmartUsim 호출 결과.
 * resultCode 는 두 업체에 공통인 결과코드(0 성공), resultCodeVendor 는 조회서비스가 돌려준 원래 코드이다.
 */
public class SmartUsimResultCode {
	private int mResultCode = 0;
	private int mResultCodeVendor = 0;

	public void setResultCode(int resultCode, int resultCodeVendor) {
		mResultCode = resultCode;
		mResultCodeVendor = resultCodeVendor;
	}

	public int getResultCode() { return mResultCode; }

	public int getResultCodeVendor() { return mResultCodeVendor; }
}
