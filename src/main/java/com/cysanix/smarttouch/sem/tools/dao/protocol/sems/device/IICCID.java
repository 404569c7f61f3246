package com.cysanix.smarttouch.sem.tools.dao.protocol.sems.device;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.AbstractSemsResponse;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.NOPAgent;

public interface IICCID {

	public class Request extends AbstractDao {
		
		/**
		 * @param mdn			: 단말 MDN
		 * @param nopAgent		: 요청 주체 정보
		 */
		public String generateUrl(String mdn, NOPAgent nopAgent) {
			
			// mdn and the NOPAgent string are inserted verbatim, e.g. mdn "M" and agent "A;B;p;c"
			// give ".../nfc/devices/M/iccid?version=1&nopAgent=A;B;p;c".
			return String.format("%s/nfc/devices/%s/iccid?version=%s&nopAgent=%s",
					"https://nfc-gateway.example",
					mdn,
					"1",
					nopAgent.toString());
		}
	}
	
	public class Response extends AbstractSemsResponse {
		
		protected BodyOfIICCID body = null;
		
		public void setBody(BodyOfIICCID body) {
			this.body = body;
		}
		
		public BodyOfIICCID getBody() {
			return this.body;
		}
	}
	
	public class BodyOfIICCID extends AbstractDao {
		
		// Response Data
		protected String tid = null;			// tid : SEMS 전송온 TID
		protected String iccid = null;			// iccid : 단말 기본 USIM ICCID (실제 ICCID의 02H ~ 0BH값으로, 단말에서 넘어온 ICCID 값)

		public void setTid(String tid) {
			this.tid = tid;
		}

		public String getTid() {
			return this.tid;
		}

		public void setIccid(String iccid) {
			this.iccid = iccid;
		}

		public String getIccid() {
			return this.iccid;
		}
	}
}
