package com.cysanix.smarttouch.sem.tools.dao.protocol.sems;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;

/**
 * The "error" block of a failed SEMS reply: its category ("system" for the operator's system,
 * "nfc" for SEMS itself) and the server's error code.
 */
public class CGErrorData extends AbstractDao {

	private static final long serialVersionUID = 1L;

	protected String category = null;					// category : system | nfc
	protected String code = null;						// code : 오류 코드

	public String getCategory() { return this.category; }

	public String getCode() { return this.code; }
}
