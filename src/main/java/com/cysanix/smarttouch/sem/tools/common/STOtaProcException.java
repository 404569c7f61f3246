/*
 * Checked exception carrying only an optional message, with no error code or other fields.
 */
package com.cysanix.smarttouch.sem.tools.common;

/**
 * 
 * OTA처리가 실패된 경우에 발생하는 예외
 * 
 */
public class STOtaProcException extends Exception {

	private static final long serialVersionUID = 5168371464280083468L;

	public STOtaProcException() {
		super();
	}

	public STOtaProcException(String message) {
		super(message);
	}

}
