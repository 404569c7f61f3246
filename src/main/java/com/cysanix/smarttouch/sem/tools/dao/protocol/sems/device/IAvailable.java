/*
 * Defines the availability check for one device: Request builds the URL from the device MDN, and
 * the reply lands in a Response whose body says whether the secure element can be used. Request
 * carries no state, so one instance can build any number of URLs.
 */
package com.cysanix.smarttouch.sem.tools.dao.protocol.sems.device;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.AbstractSemsResponse;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.NOPAgent;

public interface IAvailable {

	public class Request extends AbstractDao {

		/**
		 * @param mdn			: 단말 MDN
		 * @param nopAgent		: 요청 주체 정보
		 */
		public String generateUrl(String mdn, NOPAgent nopAgent) {

			// The MDN goes into the path and the agent string into the query, both unescaped, with
			// version fixed at 1. A null nopAgent throws NullPointerException, while a null MDN
			// prints as null.
			return String.format("%s/nfc/devices/%s/available?version=%s&nopAgent=%s",
					"https://nfc-gateway.example",
					mdn,
					"1",
					nopAgent.toString());
		}
	}

	public class Response extends AbstractSemsResponse {

		protected BodyOfIAvailable body = null;

		public void setBody(BodyOfIAvailable body) {
			this.body = body;
		}

		public BodyOfIAvailable getBody() {
			return body;
		}
	}

	public class BodyOfIAvailable extends AbstractDao {

		// Response Data
		protected String tid = null;						// tid : SEMS 전송온 TID
		protected String result_yn = null;					// result_yn : SE 사용 가능여부
		protected String result_msg = null;					// result_msg : 결과 오류메시지 (기본값 : null)

		public void setTid(String tid) {
			this.tid = tid;
		}

		public String getTid() {
			return tid;
		}

		public void setResultYn(String
									result_yn) {
			this.result_yn = result_yn;
		}

		public String getResultYn() {
			return result_yn;
		}

		public void setResultMsg(String result_msg) {
			this.result_msg = result_msg;
		}

		public String getResultMsg() {
			return result_msg;
		}
	}
}
