package com.cysanix.smarttouch.sem.tools.dao;

/**
 * SEMS body of the USIM profile query (/nfc/profiles/{cpf}/info), handed as is to the app.
 */
public class STUsimCardInfo extends AbstractDao {

	private static final long serialVersionUID = 1L;

	protected String tid = null;						// tid : SEMS 전송온 TID
	protected String cpf_id = null;						// cpf_id : 프로파일 ID
	protected String card_type = null;					// card_type : USIM 종류
	protected String card_vendor = null;				// card_vendor : 제조사
	protected String memory_size = null;				// memory_size : 가용 메모리
}
