package com.cysanix.smarttouch.sem.tools.dao;

/**
 * Membership to issue through Royalty.requestIssueRoyalty; OTAManager copies every field into the OTA issue_data.
 */
public class MembershipIssueData extends AbstractDao {

	private static final long serialVersionUID = 1L;

	protected String ptcode = null;			// 제휴사 코드
	protected String fsercode = null;			// 발행사 코드
	protected String trackinfo = null;			// 트랙 정보(카드 번호)
	protected String status = null;			// 상태
	protected String msname = null;			// 멤버십 이름
	protected String expinfo = null;			// 부가 정보

	public void setPtcode(String ptcode) { this.ptcode = ptcode; }
	public String getPtcode() { return this.ptcode; }

	public void setFsercode(String fsercode) { this.fsercode = fsercode; }
	public String getFsercode() { return this.fsercode; }

	public void setTrackinfo(String trackinfo) { this.trackinfo = trackinfo; }
	public String getTrackinfo() { return this.trackinfo; }

	public void setStatus(String status) { this.status = status; }
	public String getStatus() { return this.status; }

	public void setMsname(String msname) { this.msname = msname; }
	public String getMsname() { return this.msname; }

	public void setExpinfo(String expinfo) { this.expinfo = expinfo; }
	public String getExpinfo() { return this.expinfo; }

}
