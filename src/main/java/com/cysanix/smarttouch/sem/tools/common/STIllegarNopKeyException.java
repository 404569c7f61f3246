/*
 * Plain checked exception with a no-argument constructor and one taking a message, nothing more.
 */
package com.cysanix.smarttouch.sem.tools.common;

public class STIllegarNopKeyException extends Exception {
	
	private static final long serialVersionUID = -5386690308937765255L;

	public STIllegarNopKeyException() {
        super();
    }
    
    public STIllegarNopKeyException(final String message) {
        super(message);
    }
    
}
