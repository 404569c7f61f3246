package com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.AbstractSemsResponse;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.NOPAgent;

public interface IEnable {

	public class Request extends AbstractDao {
		
		// Request Param
		public Body body = new Body();				// body : Enable 할 Applet정보
		
		/**
		 * This is a non-static inner class, so new Body() needs an enclosing Request instance.
		 */
		public class Body extends AbstractDao {
			
			// Request Param
			public String lock_instance_aid = null;			// lock_instance_aid : Enable 할 Applet Instance정보(null 값) -> SD일 경우
			
		}
		
		/**
		 * @param stagingYn		: "Y" 스테이징 / "N" 운영
		 * @param nopAgent		: 요청 주체 정보
		 */
		public String generateUrl(String stagingYn, String iccid, String aid, NOPAgent nopAgent) {
			
			return String.format("%s/nfc/usim/%s/applets/%s/enable?version=%s&staging=%s&nopAgent=%s",
					"https://nfc-gateway.example",
					iccid,
					aid,
					"1",
					stagingYn,
					nopAgent.toString());
		}
	}
	
	public class Response extends AbstractSemsResponse {
		
		protected BodyOfIEnable body = null;
		
		public void setBody(BodyOfIEnable body) {
			this.body = body;
		}
		
		public BodyOfIEnable getBody() {
			return body;
		}
	}

	/**
	 * Unlike most body types here, this one does not extend AbstractDao.
	 */
	public class BodyOfIEnable {
		
		// Response Data
		protected String tid = null;					// tid : SEMS 전송온 TID
		
		public void setTid(String tid) {
			this.tid = tid;
		}
		
		public String getTid() {
			return tid;
		}
		
	}
}
