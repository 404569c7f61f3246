package com.cysanix.smarttouch.sem.tools.dao.protocol.ota;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;

/**
 * param_data of an OTA setConfigDF job, copied from ConfigDFParamData.
 */
public class ParamData extends AbstractDao {

	private static final long serialVersionUID = 1L;

	protected String cardspec = null;			// 카드 규격
	protected String sitem = null;			// 지원 항목
	protected String idcenter = null;			// ID Center
	protected String command = null;			// 잔액조회 명령
	protected String adfaid = null;			// 교통호환 ADF AID
	protected String extrainfo = null;			// 부가정보파일
	protected String cardtype = null;			// 카드 종류
	protected String expiredate = null;			// 유효기간
	protected String cardserial = null;			// 카드일련번호
	protected String managenumber = null;			// 카드관리번호
	protected String partnerinfo = null;			// 카드사업자 임의정보

	public void setCardSpec(String cardspec) { this.cardspec = cardspec; }
	public void setSItem(String sitem) { this.sitem = sitem; }
	public void setIDCenter(String idcenter) { this.idcenter = idcenter; }
	public void setCommand(String command) { this.command = command; }
	public void setADFAID(String adfaid) { this.adfaid = adfaid; }
	public void setExtraInfo(String extrainfo) { this.extrainfo = extrainfo; }
	public void setCardType(String cardtype) { this.cardtype = cardtype; }
	public void setExpireDate(String expiredate) { this.expiredate = expiredate; }
	public void setCardSerial(String cardserial) { this.cardserial = cardserial; }
	public void setManageNumber(String managenumber) { this.managenumber = managenumber; }
	public void setPartnerInfo(String partnerinfo) { this.partnerinfo = partnerinfo; }
}
