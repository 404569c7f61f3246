/*
 * Holds eleven text values that the app sets one by one, each with a plain getter and setter.
 * Every field starts as null and stays null unless it is set, so code that reads this object must
 * accept missing values.
 */
package com.cysanix.smarttouch.sem.tools.dao;

/**
 * ConfigDF values of a transport card for Transportation.requestSetConfigDF; OTAManager copies them into the OTA param_data.
 */
public class ConfigDFParamData extends AbstractDao {

	/**
	 * A fixed serialVersionUID keeps serialized objects readable as long as the fields stay the
	 * same.
	 */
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

	/**
	 * The setters store the value as given, null included, with no trimming or format check.
	 */
	public void setCardSpec(String cardspec) { this.cardspec = cardspec; }
	public String getCardSpec() { return this.cardspec; }

	public void setSItem(String sitem) { this.sitem = sitem; }
	public String getSItem() { return this.sitem; }

	public void setIDCenter(String idcenter) { this.idcenter = idcenter; }
	public String getIDCenter() { return this.idcenter; }

	public void setCommand(String command) { this.command = command; }
	public String getCommand() { return this.command; }

	/**
	 * Accessor capitals differ from the field name; setADFAID writes adfaid, so code that maps by
	 * field name must use the lower-case form.
	 */
	public void setADFAID(String adfaid) { this.adfaid = adfaid; }
	public String getADFAID() { return this.adfaid; }

	public void setExtraInfo(String extrainfo) { this.extrainfo = extrainfo; }
	public String getExtraInfo() { return this.extrainfo; }

	public void setCardType(String cardtype) { this.cardtype = cardtype; }
	public String getCardType() { return this.cardtype; }

	/**
	 * The date is a plain string, and no format is enforced here.
	 */
	public void setExpireDate(String expiredate) { this.expiredate = expiredate; }
	public String getExpireDate() { return this.expiredate; }

	public void setCardSerial(String cardserial) { this.cardserial = cardserial; }
	public String getCardSerial() { return this.cardserial; }

	public void setManageNumber(String managenumber) { this.managenumber = managenumber; }
	public String getManageNumber() { return this.managenumber; }

	public void setPartnerInfo(String partnerinfo) { this.partnerinfo = partnerinfo; }
	public String getPartnerInfo() { return this.partnerinfo; }

}
