package com.nortevia.xecurekeypad;

import java.util.NoSuchElementException;
import java.util.Random;
import java.util.StringTokenizer;

/* ***************************************************************************************
 * XecureKeypad 인덱스 처리 Class 입니다.
 * ***************************************************************************************/
public class XKKeypadInterface {
	
	/** XecureKeypad Core 클래스 */
	private XKCoreWrapper mXKCoreWrapper = null;
	/** XecureKeypad EditText 클래스 **/
	private XKEditText mXKEditText = null;
	/** 임의 난수 생성용 Random Class **/
	private Random mRandom = null;

	/**
	 * XKKeypadInterface()
	 * 
	 * 생성자 함수 입니다. 
	 * @param aXKEditText : XecureKeypad EditText 클래스
	 * @param aXKCoreWrapper : XecureKeypad Core 클래스
	 */
	public XKKeypadInterface(XKEditText aXKEditText, XKCoreWrapper aXKCoreWrapper) {
		
		mXKEditText = aXKEditText;
		mXKCoreWrapper = aXKCoreWrapper;
	}

	/**
	 * Random 클래스 초기화 메소드
	 */
	public void initRandom() {
		
		// initRandom must be called before getRandom, or mRandom is still null.
		mRandom = new Random(System.currentTimeMillis());
	}

	/**
	 * Random 값 추출 메소드
	 * @param aStartNumber : 시작 값
	 * @param aEndNumber : 끝 값
	 * @return 시작값과 끝 값의 범위안에 포함되는 임의 난수
	 */
	public int getRandom(int aStartNumber, int aEndNumber) {
		
		// Both bounds are inclusive; for example, getRandom(0, 9) calls nextInt(10) and returns 0
		// to 9. An end value below the start gives nextInt a bound of 0 or less, which throws
		// IllegalArgumentException.
		return mRandom.nextInt(aEndNumber - aStartNumber + 1) + aStartNumber;
	}

	/**
	 * mXKCoreWrapper 클래스의 getIndex() 메소드 호출 결과를 배열에 저장
	 * @return 성공 0, 실패 -1
	 */
	public int getIndex(int[] aIndexArray, int aIndexArrayLength) {
		// This reads exactly aIndexArrayLength comma-separated integers, and extra tokens are
		// ignored. A null string or too few tokens returns -1 with the array partly filled. A
		// non-numeric token throws NumberFormatException, which is not caught here.
		int aResult = 0;
		String aIndex = mXKCoreWrapper.getIndex();

		try {
			/** 인덱스 데이터를 ',' 문자열 기준으로 파싱 **/
			StringTokenizer aIndexTokenizer = new StringTokenizer(aIndex, ",");

			for (int aIndexCount = 0; aIndexCount < aIndexArrayLength; aIndexCount++) {

				/** 인덱스 데이터 저장 **/
				aIndexArray[aIndexCount] = Integer.parseInt(aIndexTokenizer.nextToken());
			}
		} catch (NullPointerException e) {
			/** aIndex 값이 null 인 경우 **/
			aResult = -1;
		} catch (NoSuchElementException e) {
			/** 가져올 Element 가 없는 경우 **/
			aResult = -1;
		}

		return aResult;
	}
	
	public int getIndexText(String[] aIndexTextArray, int aIndexTextArrayLength, int aKeypadType) {

		int aResult = 0;
		// Tab and newline both split tokens, and runs of them count as one, so empty fields never
		// become entries.
		String aIndexText = mXKCoreWrapper.getIndexText(aKeypadType);

		try {
			/** 인덱스 데이터를 '\t', '\n' 문자열 기준으로 파싱 **/
			StringTokenizer aIndexTextTokenizer = new StringTokenizer(aIndexText, "\t\n");

			for (int aIndexCount = 0; aIndexCount < aIndexTextArrayLength; aIndexCount++) {

				/** 인덱스 데이터 저장 **/
				aIndexTextArray[aIndexCount] = aIndexTextTokenizer.nextToken();
			}
		} catch (NullPointerException e) {
			/** aIndex 값이 null 인 경우 **/
			aResult = -1;
		} catch (NoSuchElementException e) {
			/** 가져올 Element 가 없는 경우 **/
			aResult = -1;
		}

		return aResult;
	}
	
	public int makeIndex(int[] aIndexArray, int aIndexArrayLength, int aKeypadType) {
		int aResult = 0;
		// The stored input is cleared first, so a new index never mixes with keys entered under
		// the old one.
		mXKCoreWrapper.clearIndex();
		
		String aIndex = mXKCoreWrapper.makeIndex(aKeypadType);

		try {
			/** 인덱스 데이터를 ',' 문자열 기준으로 파싱 **/
			StringTokenizer aIndexTokenizer = new StringTokenizer(aIndex, ",");

			for (int aIndexCount = 0; aIndexCount < aIndexArrayLength; aIndexCount++) {

				/** 인덱스 데이터 저장 **/
				aIndexArray[aIndexCount] = Integer.parseInt(aIndexTokenizer.nextToken());
			}
		} catch (NullPointerException e) {
			/** aIndex 값이 null 인 경우 **/
			aResult = -1;
		} catch (NoSuchElementException e) {
			/** 가져올 Element 가 없는 경우 **/
			aResult = -1;
		}

		return aResult;
	}
	
	/**
	 * This parses with the same rules as getIndex.
	 */
	public int getIndexE2E(int[] aIndexArray, int aIndexArrayLength) {
		int aResult = 0;
		String aIndex = mXKCoreWrapper.getIndexE2E();

		try {
			/** 인덱스 데이터를 ',' 문자열 기준으로 파싱 **/
			StringTokenizer aIndexTokenizer = new StringTokenizer(aIndex, ",");

			for (int aIndexCount = 0; aIndexCount < aIndexArrayLength; aIndexCount++) {

				/** 인덱스 데이터 저장 **/
				aIndexArray[aIndexCount] = Integer.parseInt(aIndexTokenizer.nextToken());
			}
		} catch (NullPointerException e) {
			/** aIndex 값이 null 인 경우 **/
			aResult = -1;
		} catch (NoSuchElementException e) {
			/** 가져올 Element 가 없는 경우 **/
			aResult = -1;
		}

		return aResult;
	}
	
	public int makeIndexE2E(int[] aIndexArray, int aIndexArrayLength, int aKeypadType, String aURL) {
		int aResult = 0;
		// This clears the stored input first, then parses like getIndex.
		mXKCoreWrapper.clearIndex();
		
		String aIndex = mXKCoreWrapper.makeIndexE2E(aKeypadType, aURL);

		try {
			/** 인덱스 데이터를 ',' 문자열 기준으로 파싱 **/
			StringTokenizer aIndexTokenizer = new StringTokenizer(aIndex, ",");

			for (int aIndexCount = 0; aIndexCount < aIndexArrayLength; aIndexCount++) {

				/** 인덱스 데이터 저장 **/
				aIndexArray[aIndexCount] = Integer.parseInt(aIndexTokenizer.nextToken());
			}
		} catch (NullPointerException e) {
			/** aIndex 값이 null 인 경우 **/
			aResult = -1;
		} catch (NoSuchElementException e) {
			/** 가져올 Element 가 없는 경우 **/
			aResult = -1;
		}

		return aResult;
	}

	/**
	 * Key값의 데이터를 인덱스에 추가하는 메소드
	 * @param aXKKeyButton : 인덱스에 추가할 키 버튼
	 * @return 인덱스 데이터
	 */
	public int getIndexData(XKKeyButton aXKKeyButton) {

		/** 인덱스 데이터는 String 형으로 변환 **/
		String aIndex = String.valueOf(aXKKeyButton.getIndex());

		/** Key값의 데이터를 인덱스에 추가 **/
		mXKCoreWrapper.putIndex(aIndex);

		/** 인덱스에 추가한 Key값으로 상태 변경 **/
		setParentEditText();

		/** 인덱스 데이터 */
		return aXKKeyButton.getIndex();
	}

	/**
	 * 인덱스 마지막 데이터를 삭제하는 메소드
	 */
	public void deleteIndex() {

		/** 인덱스 마지막 데이터 삭제 **/
		mXKCoreWrapper.deleteIndex();

		/** 삭제된 마지막 이전 문자열로 상태 변경 **/
		setParentEditText();
	}

	/**
	 * 인덱스에 담긴 모든 데이터를 삭제하는 메소드
	 */
	public void clearIndex() {

		/** 인덱스 데이터 삭제 **/
		mXKCoreWrapper.clearIndex();

		/** 인덱스가 모두삭제된 상태 변경 **/
		setParentEditText();
	}

	/**
	 * 인덱스에 담긴 변경사항을 적용하는 메소드
	 */
	public void setParentEditText() {

		String aText = "";
		
		/** 현재 인덱스에 담긴 데이터 개수 **/
		int aIndexCount = mXKCoreWrapper.getIndexCount();

		// Zero is handled apart from the format call, because "%0s" is not a valid width.
		if (aIndexCount == 0) {

			/** 인덱스에 데이터가 없는 경우 에디트 텍스트도 문자열이 없는 상태 **/
			aText = "";
		} else {

			/** aIndexCount Space 개수만큼 생성 ( "" -> "   ") **/
			aText = String.format("%" + aIndexCount + "s", aText);

			/** 인덱스에 담긴 데이터 개수만큼 에디트 텍스트도 입력 상태 **/
			aText = aText.replace(' ', '*');
		}
		
		/** 에디트 박스에 설정 **/
		mXKEditText.setText(aText);
		/** 에디트 텍스트 커서 위치 **/
		mXKEditText.setSelection(aIndexCount);
	}
}
