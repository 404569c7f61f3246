package com.cysanix.smarttouch.sem.tools.dao;

import kr.co.cymetor.utils.LOG;

/**
 * SEMS body of the applet information query (/nfc/applets/{aid}/info).
 */
public class STAppletDetailInfo extends AbstractDao {

	private static final long serialVersionUID = 1L;

	protected String tid = null;						// tid : SEMS 전송온 TID
	protected String applet_aid = null;					// applet_aid : 인스턴스 AID
	protected String applet_name = null;				// applet_name : 애플릿 이름
	protected String applet_type = null;				// applet_type : 애플릿 종류
	protected String applet_version = null;				// applet_version : 최신 버전
	protected String provider = null;					// provider : 제공 업체

	/**
	 * Logs the fields of info.
	 */
	public void dump(STAppletDetailInfo info) {
		LOG.info("++ applet_aid : [%s]", info.applet_aid);
		LOG.info("++ applet_name : [%s]", info.applet_name);
		LOG.info("++ applet_type : [%s]", info.applet_type);
		LOG.info("++ applet_version : [%s]", info.applet_version);
		LOG.info("++ provider : [%s]", info.provider);
	}
}
