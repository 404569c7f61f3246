package com.cysanix.smarttouch.sem.tools.dao;

import com.cysanix.smarttouch.sem.tools.common.APITypeCode;

/**
 * Progress of a running OTA job (the server's disp_stat and message), handed to
 * SEManagerConnection.onDispatchAPI. getInstance returns a new object each time.
 */
public class SEMDispatchData extends AbstractDao {

	private static final long serialVersionUID = 1L;

	private APITypeCode type = null;
	private String status = null;
	private String message = null;

	public static SEMDispatchData getInstance() {
		return new SEMDispatchData();
	}

	public void setType(APITypeCode type) { this.type = type; }
	public APITypeCode getType() { return this.type; }

	public void setStatus(String status) { this.status = status; }
	public String getStatus() { return this.status; }

	public void setMessage(String message) { this.message = message; }
	public String getMessage() { return this.message; }
}
