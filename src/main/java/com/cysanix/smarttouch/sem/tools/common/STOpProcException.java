/*
 * Checked exception that adds a string error code to the message. The code stays "unknown" unless
 * the two-argument constructor receives a non-null one, so getErrorCode never returns null.
 */
package com.cysanix.smarttouch.sem.tools.common;

/**
 * 
 * OP처리가 실패된 경우에 발생하는 예외
 *
 *
 */
public class STOpProcException extends Exception {
	
	private static final long serialVersionUID = 5168371464280083468L;
	private String errorCode = "unknown";

	public STOpProcException() {
		super();
	}

	public STOpProcException(String message) {
		super(message);
	}
	
	public STOpProcException(String message, String errorCode) {
		super(message);
		if(errorCode != null) this.errorCode = errorCode;
	}
	
	public String getErrorCode(){
		return this.errorCode;
	}

}
