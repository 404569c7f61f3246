package com.cysanix.smarttouch.sem.tools.dao.protocol.ota;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;

/**
 * Progress the OTA server sends with each step: a status and a message, or an error message.
 */
public class DispData extends AbstractDao {

	private static final long serialVersionUID = 1L;

	protected String disp_stat = null;							// 진행 상태
	protected String disp_msg = null;							// 진행 메시지
	protected String disp_err = null;							// 오류 메시지

	public String getDispStat() { return this.disp_stat; }
	public String getDispMsg() { return this.disp_msg; }
	public String getDispErr() { return this.disp_err; }
}
