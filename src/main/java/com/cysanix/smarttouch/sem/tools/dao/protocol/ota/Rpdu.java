package com.cysanix.smarttouch.sem.tools.dao.protocol.ota;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;

/**
 * The card's answer to one APDU of apdu_list: "000" with the hex answer, or "999" when the card
 * gave none.
 */
public class Rpdu extends AbstractDao {

	private static final long serialVersionUID = 1L;

	protected String resp_code = null;
	protected String rpdu_string = null;

	public void setRespCode(String resp_code) { this.resp_code = resp_code; }
	public void setRpduString(String rpdu_string) { this.rpdu_string = rpdu_string; }
}
