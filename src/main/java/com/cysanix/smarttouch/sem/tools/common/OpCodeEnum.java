/*
 * Names operations and gives each one a code string through getCode.
 */
package com.cysanix.smarttouch.sem.tools.common;

public enum OpCodeEnum {

	INSTALL("INSTALL"),
	DELETE("DELETE"),
	LOCK("LOCK"),
	UNLOCK("UNLOCK"),
	ENABLE("ENABLE"),
	BLOCKING("BLOCKING"),
	SETPPSE("SETPPSE"),
	LOCKTRANS("LOCKTRANS"),
	SETCONFIGDF("SETCONFIGDF"),
	/**
	 * The coupon, membership and ticket issue constants all map to INSTALL and their deletes map
	 * to DELETE, so a code string alone cannot identify the constant that produced it.
	 */
	COUPON_ISSUE("INSTALL"),
	COUPON_DELETE("DELETE"),
	MEMBERSHIP_ISSUE("INSTALL"),
	MEMBERSHIP_DELETE("DELETE"),
	TICKET_ISSUE("INSTALL"),
	TICKET_DELETE("DELETE");

	private String code;

	private OpCodeEnum(String code){
		this.code = code;
	}

	public String getCode() {
		return code;
	}

}
