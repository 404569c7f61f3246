package com.cysanix.smarttouch.sem.tools.dao.protocol.ota;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;

/**
 * JSON messages exchanged with the OTA server; OTAManager writes a Request with Gson and reads a
 * Response. Both carry the common header and the ota_header/ota_body pair.
 * msg_type: "1" initiate (client), "2" command (server, apdu_list to run), "3" response (client,
 * rpdu_list), "4" end.
 */
public interface IOTAProtocol {

	public static final String MSG_TYPE_INITIATE = "1";
	public static final String MSG_TYPE_COMMAND = "2";
	public static final String MSG_TYPE_RESPONSE = "3";
	public static final String MSG_TYPE_END = "4";

	public class Request extends AbstractDao {

		private static final long serialVersionUID = 1L;

		protected HeaderOfOta header = null;
		protected BodyOfOta body = null;

		public Request(HeaderOfOta header, BodyOfOta body) {
			this.header = header;
			this.body = body;
		}
	}

	public class Response extends AbstractDao {

		private static final long serialVersionUID = 1L;

		protected HeaderOfOta header = null;
		protected BodyOfOta body = null;

		public HeaderOfOta getHeader() { return this.header; }

		public BodyOfOta getBody() { return this.body; }
	}
}
