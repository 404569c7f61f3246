/*
 * Checked exception carrying an optional message and nothing else; it declares its own serial ID.
 */
package com.cysanix.smarttouch.sem.tools.common;

public class STIllegarSmartCardException extends Exception {
	
	private static final long serialVersionUID = 5168371464280083468L;
	
	public STIllegarSmartCardException(){
		super();
	}

	public STIllegarSmartCardException(String message){
		super(message);
	}

}
