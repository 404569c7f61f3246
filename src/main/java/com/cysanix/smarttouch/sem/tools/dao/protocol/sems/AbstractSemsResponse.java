/*
 * Base for every SEMS response holder in these files: it keeps the error data and header that all
 * replies share, and each subclass adds its own typed body field.
 */
package com.cysanix.smarttouch.sem.tools.dao.protocol.sems;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;

public abstract class AbstractSemsResponse extends AbstractDao {
	
	protected CGErrorData error = null;					// errorData
	protected HeaderOfSems header = null;					// headerData

	
	// -- setter / getter ----------------------------------------------------
	
	public void setSemsErrorData(CGErrorData error) {
		this.error = error;
	}
	
	public CGErrorData getSemsErrorData() {
		return this.error;
	}
	
	public void setHeader(HeaderOfSems header) {
		this.header = header;
	}
	
	public HeaderOfSems getHeader() {
		return this.header;
	}
}
