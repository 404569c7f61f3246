package com.cysanix.smarttouch.sem.tools.dao;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;

/**
 * Result of one library API, handed to SEManagerConnection.onResultAPI. getInstance returns a new
 * object each time, because the components fill it inside runnables posted to their handler.
 */
public class SEMResultData extends AbstractDao {

	private static final long serialVersionUID = 1L;

	private APITypeCode type = null;
	private APIResultCode resultCode = null;
	private Object data = null;

	public static SEMResultData getInstance() {
		return new SEMResultData();
	}

	public static SEMResultData getInstance(APITypeCode type, APIResultCode resultCode, Object data) {
		SEMResultData result = new SEMResultData();
		result.setType(type);
		result.setResultCode(resultCode);
		result.setData(data);
		return result;
	}

	public void setType(APITypeCode type) { this.type = type; }
	public APITypeCode getType() { return this.type; }

	public void setResultCode(APIResultCode resultCode) { this.resultCode = resultCode; }
	public APIResultCode getResultCode() { return this.resultCode; }

	public void setData(Object data) { this.data = data; }
	public Object getData() { return this.data; }
}
