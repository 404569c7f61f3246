/*
 * Integer event state codes: zero means none, negatives are errors, and the one positive value
 * means connected.
 */
package com.cysanix.smarttouch.sem;

public interface SEMConstants {

	static final int EVENT_STATE_NONE 							= 0;
	
	static final int EVENT_STATE_INVAILD_APPKEY_ERROR 			= -1;
	static final int EVENT_STATE_INVAILD_NOPKEY_ERROR			= -2;
	static final int EVENT_STATE_GET_PERMISSION_ERROR			= -10;
	static final int EVENT_STATE_COMPONENT_PERMISSION_ERROR		= -20;
	static final int EVENT_STATE_SEIOAGENT_BIND_FAIL_ERROR		= -30;
	static final int EVENT_STATE_SEIO_BIND_FAIL_ERROR			= -40;
	
	static final int EVENT_STATE_UNKNOWN_ERROR			= -99;
	
	
	/**
	 * The only positive code, so a sign test separates errors from the connected state.
	 */
	static final int EVENT_STATE_CONNECTED 						= 50;
}
