/*
 * Fetches detail for one applet by its AID: Request builds the URL, and Response holds an
 * STAppletDetailInfo body beside the shared header and error data.
 */
package com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;
import com.cysanix.smarttouch.sem.tools.dao.STAppletDetailInfo;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.AbstractSemsResponse;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.NOPAgent;

public interface IAppletInfo {
	
	public class Request extends AbstractDao {
		
		/**
		 * @param aid			: Applet ID
		 * @param nopAgent		: 요청 주체 정보
		 */
		public String generateUrl(String aid, NOPAgent nopAgent) {
			// The AID sits in the path as given, version is fixed at 1, and a null nopAgent throws
			// NullPointerException.
			return String.format("%s/nfc/applets/%s/info?version=%s&nopAgent=%s",
					"https://nfc-gateway.example",
					aid,
					"1",
					nopAgent.toString());
		}
	}
	
	public class Response extends AbstractSemsResponse {
		
		protected STAppletDetailInfo body = null;
		
		public void setBody(STAppletDetailInfo body) {
			this.body = body;
		}
		
		public STAppletDetailInfo getBody() {
			return this.body;
		}
	}
}
