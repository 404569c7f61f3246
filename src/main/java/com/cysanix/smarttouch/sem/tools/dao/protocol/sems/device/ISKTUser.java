package com.cysanix.smarttouch.sem.tools.dao.protocol.sems.device;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.AbstractSemsResponse;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.NOPAgent;

/**
 * Whether the MDN belongs to a subscriber of the operator with this resident number
 * (Auth.authTelcoUser).
 */
public interface ISKTUser {

	public class Request extends AbstractDao {

		/**
		 * @param mdn			: 단말 MDN
		 * @param jumin			: 주민번호
		 * @param nopAgent		: 요청 주체 정보
		 */
		public String generateUrl(String mdn, String jumin, NOPAgent nopAgent) {

			return String.format("%s/nfc/devices/%s/user?version=%s&jumin=%s&nopAgent=%s",
					"https://nfc-gateway.example",
					mdn,
					"1",
					encodeParam(jumin),
					nopAgent.toString());
		}

		private static String encodeParam(String value) {
			try {
				return URLEncoder.encode(value, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public class Response extends AbstractSemsResponse {

		protected BodyOfISKTUser body = null;

		public BodyOfISKTUser getBody() {
			return body;
		}
	}

	public class BodyOfISKTUser extends AbstractDao {

		// Response Data
		protected String tid = null;						// tid : SEMS 전송온 TID
		protected String result_yn = null;					// result_yn : 가입자 여부

		public String getResultYn() {
			return result_yn;
		}
	}
}
