package com.cysanix.smarttouch.sem.tools.dao.protocol.ota;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;

import java.util.List;

/**
 * OTA payload. From the server: the APDUs to send to the card, issue data (csn, hrn) and the
 * progress to display. From the client: the card's answers, the result, and the issue/ConfigDF
 * data of the operation.
 */
public class OtaBody extends AbstractDao {

	private static final long serialVersionUID = 1L;

	// Response Data
	protected List<String> apdu_list = null;					// 카드로 보낼 APDU (hex)
	protected DispData disp_data = null;						// 진행 표시

	// Request Param
	protected List<Rpdu> rpdu_list = null;						// 카드 응답
	protected String result_code = null;
	protected String result_msg = null;
	protected ParamData param_data = null;						// ConfigDF

	// both
	protected IssueData issue_data = null;

	public List<String> getApduList() { return this.apdu_list; }
	public DispData getDispData() { return this.disp_data; }

	public void setRpduList(List<Rpdu> rpdu_list) { this.rpdu_list = rpdu_list; }
	public void setResultCode(String result_code) { this.result_code = result_code; }
	public void setResultMsg(String result_msg) { this.result_msg = result_msg; }
	public void setParamData(ParamData param_data) { this.param_data = param_data; }

	public void setIssueData(IssueData issue_data) { this.issue_data = issue_data; }
	public IssueData getIssueData() { return this.issue_data; }
}
