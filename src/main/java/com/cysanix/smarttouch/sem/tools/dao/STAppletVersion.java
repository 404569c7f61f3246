package com.cysanix.smarttouch.sem.tools.dao;

/**
 * SEMS body of the applet version query (/nfc/usim/{iccid}/applets/{aid}/version).
 */
public class STAppletVersion extends AbstractDao {

	private static final long serialVersionUID = 1L;

	protected String tid = null;						// tid : SEMS 전송온 TID
	protected String installed_applet_version = null;	// 탑재된 버전
	protected String installable_applet_version = null;	// 탑재 가능한 최신 버전

	public String getInstalledAppletVersion() { return this.installed_applet_version; }

	public String getInstallableAppletVersion() { return this.installable_applet_version; }
}
