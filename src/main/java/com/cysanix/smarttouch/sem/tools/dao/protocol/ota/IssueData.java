package com.cysanix.smarttouch.sem.tools.dao.protocol.ota;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;

/**
 * issue_data of an OTA coupon, membership or ticket job (issue or delete by record number); the server fills csn and hrn in its answers.
 * CouponIssueData, MembershipIssueData and TicketIssueData are the app's names for it; OTAManager copies their fields into a new one.
 */
public class IssueData extends AbstractDao {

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
	protected String trackinfo = null;			// 트랙 정보
	protected String msname = null;			// 멤버십 이름
	protected String bookingno = null;			// 예매 번호
	protected String title = null;			// 제목
	protected String pavilion = null;			// 상영관
	protected String runningtime = null;			// 상영 시간
	protected String type = null;			// 티켓 종류
	protected String seatno = null;			// 좌석 번호
	protected String ticketid = null;			// 티켓 ID
	protected String authcode = null;			// 인증 코드
	protected String status = null;			// 상태
	protected String expinfo = null;			// 부가 정보
	protected String delrno = null;			// 삭제할 Record No (hex)
	protected String csn = null;			// 카드 일련번호
	protected String hrn = null;			// 발급 번호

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

	public void setTrackinfo(String trackinfo) { this.trackinfo = trackinfo; }
	public String getTrackinfo() { return this.trackinfo; }

	public void setMsname(String msname) { this.msname = msname; }
	public String getMsname() { return this.msname; }

	public void setBookingno(String bookingno) { this.bookingno = bookingno; }
	public String getBookingno() { return this.bookingno; }

	public void setTitle(String title) { this.title = title; }
	public String getTitle() { return this.title; }

	public void setPavilion(String pavilion) { this.pavilion = pavilion; }
	public String getPavilion() { return this.pavilion; }

	public void setRunningtime(String runningtime) { this.runningtime = runningtime; }
	public String getRunningtime() { return this.runningtime; }

	public void setType(String type) { this.type = type; }
	public String getType() { return this.type; }

	public void setSeatno(String seatno) { this.seatno = seatno; }
	public String getSeatno() { return this.seatno; }

	public void setTicketid(String ticketid) { this.ticketid = ticketid; }
	public String getTicketid() { return this.ticketid; }

	public void setAuthcode(String authcode) { this.authcode = authcode; }
	public String getAuthcode() { return this.authcode; }

	public void setStatus(String status) { this.status = status; }
	public String getStatus() { return this.status; }

	public void setExpinfo(String expinfo) { this.expinfo = expinfo; }
	public String getExpinfo() { return this.expinfo; }

	public void setDelrno(String delrno) { this.delrno = delrno; }

	public void setCsn(String csn) { this.csn = csn; }
	public String getCsn() { return this.csn; }

	public void setHrn(String hrn) { this.hrn = hrn; }
	public String getHrn() { return this.hrn; }
}
