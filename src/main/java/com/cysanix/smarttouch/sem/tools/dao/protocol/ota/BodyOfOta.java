package com.cysanix.smarttouch.sem.tools.dao.protocol.ota;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;

/**
 * Body of every OTA message in both directions: the OTA session header and its payload.
 */
public class BodyOfOta extends AbstractDao {

	private static final long serialVersionUID = 1L;

	protected OtaHeader ota_header = null;
	protected OtaBody ota_body = null;

	public BodyOfOta(OtaHeader ota_header, OtaBody ota_body) {
		this.ota_header = ota_header;
		this.ota_body = ota_body;
	}

	public OtaHeader getOtaHeader() { return this.ota_header; }

	public OtaBody getOtaBody() { return this.ota_body; }
}
