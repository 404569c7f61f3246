package com.cysanix.smarttouch.sem.tools.dao;

import kr.co.cymetor.utils.LOG;

/**
 * SEMS body of the applet status query (/nfc/usim/{iccid}/applets/{aid}/status).
 */
public class STAppletStatus extends AbstractDao {

	private static final long serialVersionUID = 1L;

	protected String tid = null;						// tid : SEMS 전송온 TID
	protected String applet_aid = null;					// applet_aid : 인스턴스 AID
	protected String applet_life_cycle = null;			// applet_life_cycle : 애플릿 상태

	public String getAppletLifeCycle() { return this.applet_life_cycle; }

	/**
	 * Logs the fields of status.
	 */
	public void dump(STAppletStatus status) {
		LOG.info("++ applet_aid : [%s]", status.applet_aid);
		LOG.info("++ applet_life_cycle : [%s]", status.applet_life_cycle);
	}
}
