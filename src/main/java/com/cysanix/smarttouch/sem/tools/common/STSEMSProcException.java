/*
 * Checked exception with an error code that stays "unknown" when it is null or absent. Unlike most
 * others here, it has no message-only constructor.
 */
package com.cysanix.smarttouch.sem.tools.common;

/**
 * 
 * SEMS 처리가 실패된 경우에 발생하는 예외
 *
 *
 */
public class STSEMSProcException extends Exception {
	
	private static final long serialVersionUID = 5168371464280083468L;
	private String errorCode = "unknown";

	public STSEMSProcException() {
		super();
	}

	public STSEMSProcException(String message, String errorCode) {
		super(message);
		if(errorCode != null) this.errorCode = errorCode;
	}
	
	public String getErrorCode(){
		return this.errorCode;
	}

}
