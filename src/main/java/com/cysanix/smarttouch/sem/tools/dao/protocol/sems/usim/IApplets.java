/*
 * Lists the applets on a USIM identified by its ICCID. Request builds the URL with or without an
 * applet type filter, and Response wraps a body holding a transaction id and the list of
 * STAppletInfo entries.
 */
package com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;
import com.cysanix.smarttouch.sem.tools.dao.STAppletInfo;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.AbstractSemsResponse;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.NOPAgent;

import java.util.List;

public interface IApplets {

	public class Request extends AbstractDao {

		/**
		 * @param iccid			: USIM ICCID
		 * @param nopAgent		: 요청 주체 정보
		 */
		public String generateUrl(String iccid, NOPAgent nopAgent) {

			// Without the filter the query ends after nopAgent, so no appletType parameter is sent
			// at all.
			return String.format("%s/nfc/usim/%s/applets?version=%s&nopAgent=%s",
					"https://nfc-gateway.example",
					iccid,
					"1",
					nopAgent.toString());
		}

		/**
		 * @param iccid			: USIM ICCID
		 * @param nopAgent		: 요청 주체 정보
		 * @param appletType	: CS_APP|SD|... URLEncode 된 상태로 넘어와야한다
		 */
		public String generateUrl(String iccid, NOPAgent nopAgent, String appletType) {

			// The filter is appended last and exactly as given, so CS_APP|SD has to arrive as
			// CS_APP%7CSD.
			return String.format("%s/nfc/usim/%s/applets?version=%s&nopAgent=%s&appletType=%s",
					"https://nfc-gateway.example",
					iccid,
					"1",
					nopAgent.toString(),
					appletType);
		}
	}
	
	public class Response extends AbstractSemsResponse {
		
		protected BodyOfIApplets body = null;
		
		public void setBody(BodyOfIApplets body) {
			this.body = body;
		}
		
		public BodyOfIApplets getBody() {
			return body;
		}
	}
	
	public class BodyOfIApplets extends AbstractDao {
		
		// Response Data
		protected String tid = null;							// tid : SEMS 전송온 TID
		protected List<STAppletInfo> list = null;					// list : Applet정보

		public void setTid(String tid) { this.tid = tid; }
		public String getTid() { return this.tid; }
		
		public void setList(List<STAppletInfo> list) {
			this.list = list;
		}
		/**
		 * Returns the stored list itself, or null until setList has been called.
		 */
		public List<STAppletInfo> getList() {
			return this.list;
		}
	}
}
