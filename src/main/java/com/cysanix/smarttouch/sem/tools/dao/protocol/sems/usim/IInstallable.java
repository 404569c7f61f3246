/*
 * Asks whether an applet can be installed on a USIM: Request builds the URL from ICCID, AID and
 * staging flag, and the reply body carries a transaction id and the yes/no answer.
 */
package com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.AbstractSemsResponse;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.NOPAgent;

public interface IInstallable {

	public class Request extends AbstractDao {

		/**
		 * @param stagingYn		: "Y" 스테이징 / "N" 운영
		 * @param nopAgent		: 요청 주체 정보
		 */
		public String generateUrl(String stagingYn, String iccid, String aid, NOPAgent nopAgent) {

			// The staging flag comes first in the signature, yet it lands after version in the
			// query; the other applet operations keep this same parameter order.
			return String.format("%s/nfc/usim/%s/applets/%s/installable?version=%s&staging=%s&nopAgent=%s",
					"https://nfc-gateway.example",
					iccid,
					aid,
					"1",
					stagingYn,
					nopAgent.toString());
		}
	}

	public class Response extends AbstractSemsResponse {

		protected BodyOfIInstallable body = null;

		public void setBody(BodyOfIInstallable body) {
			this.body = body;
		}

		public BodyOfIInstallable getBody() {
			return body;
		}
	}

	public class BodyOfIInstallable extends AbstractDao {

		// Response Data
		protected String tid = null;							// tid : SEMS 전송온 TID
		protected String installable_yn = null;					// installable_yn : Applet Install 가능여부

		public void setTid(String tid) {
			this.tid = tid;
		}

		public String getTid() {
			return tid;
		}

		public void setInstallableYn(String installable_yn) {
			this.installable_yn = installable_yn;
		}

		/**
		 * Returns the raw flag string with no conversion to boolean, and null until it has been
		 * set.
		 */
		public String getInstallableYn() {
			return installable_yn;
		}
	}
}
