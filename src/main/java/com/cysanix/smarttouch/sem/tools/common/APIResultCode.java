/*
 * Enum of API results, each pairing a fixed int code with a message; getCode gives the number and
 * getMessage gives the text.
 */
package com.cysanix.smarttouch.sem.tools.common;

public enum APIResultCode {
	
	/**
	 * Codes fall into ranges: 0 for success, -10 to -15 for failed interactions, -20 to -23 for
	 * permission denials, -100 to -106 for invalid state or input, and -999 as the catch-all.
	 */
	SUCCESS(0, "Success !!"),
	ERROR_NRMS_INTERACTION_FAIL(-10, "Nrms interaction fail !!"),
	ERROR_OP_INTERACTION_FAIL(-11, "OP interaction fail !!"),
	ERROR_SEMS_INTERACTION_FAIL(-12, "SEMS interaction fail !!"),
	ERROR_OTA_INTERACTION_FAIL(-13, "OTA interaction fail !!"),
	ERROR_COUPON_INTERACTION_FAIL(-14, "Second perso interaction fail !!"),
	ERROR_SEIO_INTERACTION_FAIL(-15, "SEIO interaction fail !!"),
	
	ERROR_COMPONENT_PERMISSION_FAIL(-20, "You do not have permission component !!"),
	ERROR_APPLET_PERMISSION_FAIL(-21, "You do not have permission applet !!"),
	ERROR_AID_PERMISSION_FAIL(-22, "You do not have permission aid !!"),
	ERROR_PARTNER_PERMISSION_FAIL(-23, "You don't have permission partner !!"),
	
	ERROR_INVALID_COMPONENT_STATE(-100, "invalid component state !!"),
	ERROR_INVALID_SMARTCARD(-101, "invalid smartcard state !!"),
	ERROR_INVALID_PACKAGE(-102, "invalid package name request !!"),
	ERROR_INVALID_PARAM(-103, "invalid parameter !!"),
	ERROR_INVALID_APPKEY(-104, "invalid appkey !!"),
	ERROR_INVALID_NOPKEY(-105, "invalid nopkey !!"),
	ERROR_MOBILETOUCH_RECORD_EMPTY(-106, "moblie touch records empty !!"),
	
	ERROR_UNKNOWN(-999, "unknown error !!");
	
	private int code;
	private String message;
	
	APIResultCode(int code, String message){
		this.code = code;
		this.message = message;
	}
	
	public int getCode(){
		return this.code;
	}
	
	public String getMessage(){
		return this.message;
	}
	
	/**
	 * Enum constants are single shared instances, so a message set here replaces that constant's
	 * text everywhere in the process until it is set again.
	 */
	public void setMessage(String message){
		this.message = message;
	}

}
