/*
 * Requests installation of one applet on a USIM: Request builds the URL from ICCID, AID and
 * staging flag, and Response wraps a body holding the transaction id the server returns.
 */
package com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.AbstractSemsResponse;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.NOPAgent;

public interface IInstall {

	public class Request extends AbstractDao {

		/**
		 * @param stagingYn		: "Y" 스테이징 / "N" 운영
		 * @param nopAgent		: 요청 주체 정보
		 */
		public String generateUrl(String stagingYn, String iccid, String aid, NOPAgent nopAgent) {

			// ICCID and AID fill the path in that order; swapping the two arguments still yields a
			// well-formed URL that names the wrong resource.
			return String.format("%s/nfc/usim/%s/applets/%s/install?version=%s&staging=%s&nopAgent=%s",
					"https://nfc-gateway.example",
					iccid,
					aid,
					"1",
					stagingYn,
					nopAgent.toString());
		}
	}

	public class Response extends AbstractSemsResponse {

		protected BodyOfIInstall body = null;

		public void setBody(BodyOfIInstall body) {
			this.body = body;
		}

		public BodyOfIInstall getBody() {
			return body;
		}
	}

	public class BodyOfIInstall extends AbstractDao {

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
