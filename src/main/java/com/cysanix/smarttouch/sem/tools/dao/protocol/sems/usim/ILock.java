/*
 * Requests locking of one applet on a USIM: Request builds the URL from ICCID, AID and staging
 * flag, and Response wraps a body with only the transaction id.
 */
package com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.AbstractSemsResponse;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.NOPAgent;

public interface ILock {

	public class Request extends AbstractDao {

		/**
		 * @param stagingYn		: "Y" 스테이징 / "N" 운영
		 * @param nopAgent		: 요청 주체 정보
		 */
		public String generateUrl(String stagingYn, String iccid, String aid, NOPAgent nopAgent) {

			// Version is fixed at 1, and every argument is inserted unescaped. A null nopAgent
			// throws NullPointerException before any URL is built.
			return String.format("%s/nfc/usim/%s/applets/%s/lock?version=%s&staging=%s&nopAgent=%s",
					"https://nfc-gateway.example",
					iccid,
					aid,
					"1",
					stagingYn,
					nopAgent.toString());
		}
	}

	public class Response extends AbstractSemsResponse {

		protected BodyOfILock body = null;

		public void setBody(BodyOfILock body) {
			this.body = body;
		}

		public BodyOfILock getBody() {
			return body;
		}
	}

	public class BodyOfILock extends AbstractDao {

		// Response Data
		protected String tid = null;		// tid : SEMS 전송온 TID

		public void setTid(String tid) {
			this.tid = tid;
		}

		public String getTid() {
			return tid;
		}
	}
}
