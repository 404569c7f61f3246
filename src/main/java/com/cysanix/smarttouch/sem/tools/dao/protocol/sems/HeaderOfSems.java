/*
 * Holds the SEMS message header. The first four fields describe the requesting client, and the
 * last two carry the result code and message of a reply. It is reached through
 * AbstractSemsResponse.getHeader, so every response type shares this one layout.
 */
package com.cysanix.smarttouch.sem.tools.dao.protocol.sems;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;

public class HeaderOfSems extends AbstractDao {
	
	// Request Param
	protected String client_type = null;						// client_type
	protected String client_id = null;							// client_id : MDN
	protected String package_name = null;						// package_name : 업체에서 내려준 패키지네임
	protected String component_name = null;						// component_name : 업체에서 내려준 컴포넌트 이름
	
	// Response Data
	protected String result_code = null;						// result_code : SEMS 전송결과 코드
	protected String result_msg = null;							// result_msg : 결과 메시지
	
	/**
	 * Setters and getters use camel case, while the fields keep snake-case names.
	 */
	public void setClientType(String client_type) { this.client_type = client_type; }
	public String getClientType() { return this.client_type; }
	
	public void setClientId(String client_id) { this.client_id = client_id; }
	public String getClientId() { return this.client_id; }
	
	public void setPackageName(String package_name) { this.package_name = package_name; }
	public String getPackageName() { return this.package_name; }
	
	public void setComponentName(String component_name) { this.component_name = component_name; }
	public String getComponentName() { return this.component_name; }
	
	/**
	 * The result code stays a raw string; nothing here parses or checks it, so callers compare it
	 * themselves.
	 */
	public void setResultCode(String result_code) { this.result_code = result_code; }
	public String getResultCode() { return this.result_code; }
	
	public void setResultMsg(String result_msg) { this.result_msg = result_msg; }
	public String getResultMsg() { return this.result_msg; }
	
}
