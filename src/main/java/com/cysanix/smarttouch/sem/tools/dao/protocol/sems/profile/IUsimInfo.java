/*
 * Fetches profile information for a USIM identified by its cpfId: Request builds the URL, and
 * Response carries the reply as an STUsimCardInfo body next to the shared header and error data.
 */
package com.cysanix.smarttouch.sem.tools.dao.protocol.sems.profile;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;
import com.cysanix.smarttouch.sem.tools.dao.STUsimCardInfo;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.AbstractSemsResponse;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.NOPAgent;

public interface IUsimInfo {
	
	public class Request extends AbstractDao {
		

		/**
		 * @param cpf_id		: USIM 의 cpfId
		 * @param nopAgent		: 요청 주체 정보
		 */
		public String generateUrl(String cpf_id, NOPAgent nopAgent) {
			// Both values go in unescaped, and version is fixed at 1.
			return String.format("%s/nfc/profiles/%s/info?version=%s&nopAgent=%s",
					"https://nfc-gateway.example",
					cpf_id,
					"1",
					nopAgent.toString());
		}
	}

	public class Response extends AbstractSemsResponse {
		
		protected STUsimCardInfo body = null;
		
		public void setBody(STUsimCardInfo body) {
			this.body = body;
		}
		
		public STUsimCardInfo getBody() {
			return this.body;
		}
	}
}
