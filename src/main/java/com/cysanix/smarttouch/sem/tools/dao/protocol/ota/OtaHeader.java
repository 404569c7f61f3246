package com.cysanix.smarttouch.sem.tools.dao.protocol.ota;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;

/**
 * OTA session header. The client sends the operation and its subject (op_code, tid, iccid, nop,
 * component, instance aid, version, issue type); the server answers with the next_url to post
 * the card's answers to, the msg_type and the sequence number.
 */
public class OtaHeader extends AbstractDao {

	private static final long serialVersionUID = 1L;

	protected String msg_type = null;							// IOTAProtocol.MSG_TYPE_*
	protected String seq_num = null;							// 순번
	protected String next_url = null;							// 다음 요청 URL (응답, 비면 종료)

	protected String op_code = null;							// OpCodeEnum code
	protected String tid = null;								// SEMS 에서 받은 TID
	protected String iccid = null;
	protected String nop_id = null;
	protected String comp_id = null;
	protected String instance_aid = null;
	protected String applet_version = null;
	protected String issue_type = null;							// 1 쿠폰, 2 멤버십, 3 티켓
	protected String issue_del = null;							// 1 발급, 2 삭제

	public void setMsgType(String msg_type) { this.msg_type = msg_type; }
	public String getMsgType() { return this.msg_type; }

	public void setSeqNum(String seq_num) { this.seq_num = seq_num; }
	public String getSeqNum() { return this.seq_num; }

	public String getNextUrl() { return this.next_url; }

	public void setOpCode(String op_code) { this.op_code = op_code; }
	public void setTid(String tid) { this.tid = tid; }
	public void setIccid(String iccid) { this.iccid = iccid; }
	public void setNopId(String nop_id) { this.nop_id = nop_id; }
	public void setCompId(String comp_id) { this.comp_id = comp_id; }
	public void setInstanceAid(String instance_aid) { this.instance_aid = instance_aid; }
	public void setAppletVersion(String applet_version) { this.applet_version = applet_version; }
	public void setIssueType(String issue_type) { this.issue_type = issue_type; }
	public void setIssueDel(String issue_del) { this.issue_del = issue_del; }
}
