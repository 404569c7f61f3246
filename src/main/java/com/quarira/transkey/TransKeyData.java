/*
 * Holds one keypad session's settings and input state as plain public fields, and is Serializable
 * so the whole object can be passed as one value. It has no behaviour of its own, so every rule
 * about these values lives in the code that reads and writes them.
 */
package com.quarira.transkey;

import java.io.Serializable;

/**
 * 키패드 한 번의 입력 설정과 입력 상태 (TransKeyDialog).
 */
public class TransKeyData implements Serializable {
	private static final long serialVersionUID = 1L;

	public int keypadType;
	public int inputType;
	public int currentKeypadType;
	public int previousKeypadType;
	public int maxLength;
	public int minLength;
	public int secureKeyInputMode;
	public int hintTextSize;
	public int keypadMargin;
	public int keypadTopMargin;
	public int keypadHighestTopMargin;
	public int charReduceRate;
	public int buttonEventListenerType;
	public int language;
	public int dataLength;

	public String label;
	public String hint;
	public String maxLengthMessage;
	public String minLengthMessage;
	public String disableSymbolMessage;
	/**
	 * Starts as an empty string rather than null.
	 */
	public String dummyData = "";

	public boolean disableSymbol;
	public boolean disableSpace;
	public boolean sequentialKey;
	public boolean showCursor;
	public boolean playResButtonSound;
	public boolean useTalkBack;
	public boolean supportSpeakPassword;
	public boolean useShiftOption;
	public boolean useClearButton;
	public boolean maskImmediately;

	public byte[] cipherData;
	/**
	 * Array of length one whose single slot stays null until other code fills it.
	 */
	public StringBuffer[] keypadStates = new StringBuffer[1];
}
