package com.cysanix.smarttouch.sem.tools.dao;

/**
 * Ticket to issue through Ticket.requestIssueTicket; OTAManager copies every field into the OTA issue_data.
 */
public class TicketIssueData extends AbstractDao {

	private static final long serialVersionUID = 1L;

	protected String ptcode = null;			// 제휴사 코드
	protected String fsercode = null;			// 발행사 코드
	protected String fseecode = null;			// 가맹점 코드
	protected String bookingno = null;			// 예매 번호
	protected String title = null;			// 공연/영화 제목
	protected String pavilion = null;			// 상영관
	protected String runningtime = null;			// 상영 시간
	protected String type = null;			// 티켓 종류
	protected String seatno = null;			// 좌석 번호
	protected String ticketid = null;			// 티켓 ID
	protected String authcode = null;			// 인증 코드
	protected String status = null;			// 상태
	protected String expinfo = null;			// 부가 정보

	public void setPtcode(String ptcode) { this.ptcode = ptcode; }
	public String getPtcode() { return this.ptcode; }

	public void setFsercode(String fsercode) { this.fsercode = fsercode; }
	public String getFsercode() { return this.fsercode; }

	public void setFseecode(String fseecode) { this.fseecode = fseecode; }
	public String getFseecode() { return this.fseecode; }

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

}
