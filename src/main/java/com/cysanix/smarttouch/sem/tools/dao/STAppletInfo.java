package com.cysanix.smarttouch.sem.tools.dao;

/**
 * One item of the SEMS applet list (/nfc/usim/{iccid}/applets), handed as is to the app.
 */
public class STAppletInfo extends AbstractDao {

	private static final long serialVersionUID = 1L;

	protected String applet_aid = null;					// applet_aid : 인스턴스 AID
	protected String applet_name = null;				// applet_name : 애플릿 이름
	protected String applet_type = null;				// applet_type : CS_APP|SD|TRANS...
	protected String applet_version = null;				// applet_version : 탑재 버전
	protected String applet_life_cycle = null;			// applet_life_cycle : 상태
}
