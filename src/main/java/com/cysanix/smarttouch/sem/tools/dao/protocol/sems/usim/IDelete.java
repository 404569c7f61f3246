/*
 * Requests deletion of one applet on a USIM: Request builds the URL from the ICCID, AID and
 * staging flag, and Response wraps a body carrying only the transaction id of the operation.
 */
package com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.AbstractSemsResponse;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.NOPAgent;

public interface IDelete {

	public class Request extends AbstractDao {

		/**
		 * @param stagingYn		: "Y" 스테이징 / "N" 운영
		 * @param nopAgent		: 요청 주체 정보
		 */
		public String generateUrl(String stagingYn, String iccid, String aid, NOPAgent nopAgent) {

			// The staging flag goes into the query as given, so Y targets staging and N
			// production; any other value is passed through unchecked.
			return String.format("%s/nfc/usim/%s/applets/%s/delete?version=%s&staging=%s&nopAgent=%s",
					"https://nfc-gateway.example",
					iccid,
					aid,
					"1",
					stagingYn,
					nopAgent.toString());
		}
	}

	public class Response extends AbstractSemsResponse {

		protected BodyOfIDelete body = null;

		public void setBody(BodyOfIDelete body) {
			this.body = body;
		}

		public BodyOfIDelete getBody() {
			return body;
		}
	}

	public class BodyOfIDelete extends AbstractDao {

		// Response Data
		protected String tid = null;						// tid : SEMS 전송온 TID

		public void setTid(String tid) {
			this.tid = tid;
		}

		public String getTid() {
			return tid;
		}
	}
}
