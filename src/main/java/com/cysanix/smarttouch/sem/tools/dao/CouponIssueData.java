package com.cysanix.smarttouch.sem.tools.dao;

/**
 * Coupon to issue through WorkerToRequestIssueCoupon; OTAManager copies every field into the OTA issue_data.
 */
public class CouponIssueData extends AbstractDao {

	private static final long serialVersionUID = 1L;

	protected String ptcode = null;			// 제휴사 코드
	protected String fsercode = null;			// 발행사 코드
	protected String fseecode = null;			// 가맹점 코드
	protected String cpid = null;			// 쿠폰 ID
	protected String property = null;			// 쿠폰 속성
	protected String validdate = null;			// 유효 기간
	protected String cpname = null;			// 쿠폰 이름
	protected String dcamount = null;			// 할인 금액
	protected String aid = null;			// 사용처 AID
	protected String guideamount = null;			// 기준 금액
	protected String availablecnt = null;			// 사용 가능 횟수
	protected String verifycode = null;			// 검증 코드
	protected String exprno = null;			// 노출 순서
	protected String status = null;			// 상태
	protected String expinfo = null;			// 부가 정보

	public void setPtcode(String ptcode) { this.ptcode = ptcode; }
	public String getPtcode() { return this.ptcode; }

	public void setFsercode(String fsercode) { this.fsercode = fsercode; }
	public String getFsercode() { return this.fsercode; }

	public void setFseecode(String fseecode) { this.fseecode = fseecode; }
	public String getFseecode() { return this.fseecode; }

	public void setCpid(String cpid) { this.cpid = cpid; }
	public String getCpid() { return this.cpid; }

	public void setProperty(String property) { this.property = property; }
	public String getProperty() { return this.property; }

	public void setValiddate(String validdate) { this.validdate = validdate; }
	public String getValiddate() { return this.validdate; }

	public void setCpname(String cpname) { this.cpname = cpname; }
	public String getCpname() { return this.cpname; }

	public void setDcamount(String dcamount) { this.dcamount = dcamount; }
	public String getDcamount() { return this.dcamount; }

	public void setAid(String aid) { this.aid = aid; }
	public String getAid() { return this.aid; }

	public void setGuideamount(String guideamount) { this.guideamount = guideamount; }
	public String getGuideamount() { return this.guideamount; }

	public void setAvailablecnt(String availablecnt) { this.availablecnt = availablecnt; }
	public String getAvailablecnt() { return this.availablecnt; }

	public void setVerifycode(String verifycode) { this.verifycode = verifycode; }
	public String getVerifycode() { return this.verifycode; }

	public void setExprno(String exprno) { this.exprno = exprno; }
	public String getExprno() { return this.exprno; }

	public void setStatus(String status) { this.status = status; }
	public String getStatus() { return this.status; }

	public void setExpinfo(String expinfo) { this.expinfo = expinfo; }
	public String getExpinfo() { return this.expinfo; }

}
