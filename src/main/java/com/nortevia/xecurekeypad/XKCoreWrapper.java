package com.nortevia.xecurekeypad;

import java.util.ArrayList;
import java.util.List;

/**
 * 입력 필드 하나의 키패드 세션.
 * 입력된 인덱스 코드를 Java 쪽에서 보관하고(추가/삭제/초기화), 인덱스 생성과 평문/암호문 변환은
 * native 계층(XKCoreWrapperToJni)에 세션 ID 와 함께 넘긴다.
 */
public class XKCoreWrapper {

	/** E2E 세션 유지 시간(초) */
	private static final int E2E_SESSION_TIME = 300;

	private final String mSessionID;
	private final XKCoreWrapperToJni mXKCoreWrapperToJni = new XKCoreWrapperToJni();

	/** 입력된 인덱스 코드 */
	private final List<String> mIndexList = new ArrayList<String>();

	/** makeIndex / makeIndexE2E 가 돌려준 인덱스 패키지 */
	private String mIndexPackage = null;
	private String mIndexPackageE2E = null;
	/** 마지막으로 만든 인덱스 (getIndexText 용) */
	private String mCurrentPackage = null;

	private boolean mUseSessionRefresh = false;

	public XKCoreWrapper(String pSessionID) {
		mSessionID = pSessionID;
	}

	/**
	 * true 면 makeIndex 마다 새 인덱스를 만든다. false 면 이미 만든 인덱스를 다시 쓴다.
	 */
	public void setUseSessionRefresh(boolean pUseSessionRefresh) {
		mUseSessionRefresh = pUseSessionRefresh;
	}

	private static String keypadTypeName(int pKeypadType) {
		return pKeypadType == XKConstants.XKKeypadType.XKKeypadTypeNumber
				? XKConstants.XKKeypadType.NUMBER : XKConstants.XKKeypadType.QWERTY;
	}

	/**
	 * 인덱스를 만든다.
	 * @return ',' 로 구분된 인덱스 코드 (숫자 10개 / 쿼티 95개), 실패하면 null
	 */
	public String makeIndex(int pKeypadType) {
		if (mUseSessionRefresh || mIndexPackage == null) {
			String aPackage = mXKCoreWrapperToJni.makeIndex(mSessionID, keypadTypeName(pKeypadType));
			if (aPackage == null) {
				return null;
			}
			mIndexPackage = aPackage;
		}
		mCurrentPackage = mIndexPackage;
		return getIndex();
	}

	public String getIndex() {
		if (mIndexPackage == null) {
			return null;
		}
		return mXKCoreWrapperToJni.getIndex(mIndexPackage);
	}

	/**
	 * @return 인덱스와 같은 순서의 키 이름 ('\t' 로 구분)
	 */
	public String getIndexText(int pKeypadType) {
		if (mCurrentPackage == null) {
			return null;
		}
		return mXKCoreWrapperToJni.getIndexText(mCurrentPackage);
	}

	public String makeIndexE2E(int pKeypadType, String pURL) {
		String aPackage = mXKCoreWrapperToJni.makeIndexE2E(mSessionID, keypadTypeName(pKeypadType));
		if (aPackage == null) {
			return null;
		}
		mIndexPackageE2E = aPackage;
		mCurrentPackage = aPackage;
		return getIndexE2E();
	}

	public String getIndexE2E() {
		if (mIndexPackageE2E == null) {
			return null;
		}
		return mXKCoreWrapperToJni.getIndexE2E(mIndexPackageE2E);
	}

	public int getE2ESessionTime() {
		return E2E_SESSION_TIME;
	}

	public String getE2ESessionID() {
		return mSessionID;
	}

	public String getE2EToken() {
		return mIndexPackageE2E;
	}

	public void putIndex(String pIndex) {
		mIndexList.add(pIndex);
	}

	public void deleteIndex() {
		if (!mIndexList.isEmpty()) {
			mIndexList.remove(mIndexList.size() - 1);
		}
	}

	public void clearIndex() {
		mIndexList.clear();
	}

	public int getIndexCount() {
		return mIndexList.size();
	}

	private String joinIndex() {
		StringBuilder aBuilder = new StringBuilder();
		for (String aIndex : mIndexList) {
			if (aBuilder.length() > 0) aBuilder.append(',');
			aBuilder.append(aIndex);
		}
		return aBuilder.toString();
	}

	/**
	 * @return 입력된 평문, 입력이 없으면 ""
	 */
	public String getUnpackedData() {
		if (mIndexList.isEmpty()) {
			return "";
		}
		return mXKCoreWrapperToJni.getUnpackedData(joinIndex(), mSessionID);
	}

	/**
	 * @return pRandomValue 로 만든 키로 암호화한 입력값, 입력이 없으면 ""
	 */
	public String getEncryptedData(byte[] pRandomValue) {
		if (mIndexList.isEmpty()) {
			return "";
		}
		return mXKCoreWrapperToJni.getEncryptedData(joinIndex(), mSessionID, pRandomValue);
	}

	/**
	 * E2E 입력값: 서버가 E2E 인덱스로 풀도록 입력된 인덱스 코드를 그대로 넘긴다.
	 */
	public String getpackedData() {
		return joinIndex();
	}
}
