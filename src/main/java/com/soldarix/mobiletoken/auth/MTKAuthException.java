/*
 * Checked exception that carries one of MTKAuth's TOKENAUTH result codes as its reason; reason
 * stays 0 unless the two-argument constructor sets it.
 */
package com.soldarix.mobiletoken.auth;

public class MTKAuthException extends Exception
{
	private static final long serialVersionUID = 1L;
	
	private long	reason;
	
	public MTKAuthException()
	{
		super();
	}
	
	public MTKAuthException(String detailMessage)
	{
		super(detailMessage);
	}

	public MTKAuthException(String detailMessage, long reason)
	{
		super(detailMessage);
		this.reason	= reason;
	}
	
	public long getReason()
	{
		return reason;
	}
}
