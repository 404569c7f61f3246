package com.lumensoft.ks;

/**
 * Stand-in for the exception of the PC-to-phone certificate relay client (vendor toolkit, not
 * served by any Maven registry): a relay call that could not give its answer.
 */
public class KSException extends Exception {
	private static final long serialVersionUID = 1L;

	public KSException(String message) {
		super(message);
	}
}
