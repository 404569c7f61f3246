package com.cysanix.smarttouch.sem.tools.dao.protocol.ota;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;

/**
 * Common header of the OTA messages. As in HeaderOfSems, the client fields go out with a request
 * and result_code/result_msg come back in a response ("000" = OK).
 */
public class HeaderOfOta extends AbstractDao {

	private static final long serialVersionUID = 1L;

	// Request Param
	protected String client_type = null;						// client_type : PHONE | EMUL
	protected String client_id = null;							// client_id : MDN
	protected String package_name = null;						// package_name : 요청 앱 패키지

	// Response Data
	protected String result_code = null;						// result_code : 처리 결과 코드
	protected String result_msg = null;							// result_msg : 결과 메시지

	public void setClientType(String client_type) { this.client_type = client_type; }
	public void setClientId(String client_id) { this.client_id = client_id; }
	public void setPackageName(String package_name) { this.package_name = package_name; }

	public String getResultCode() { return this.result_code; }
	public String getResultMsg() { return this.result_msg; }
}
