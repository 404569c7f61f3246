package com.cysanix.smarttouch.sem.tools.dao.protocol.ota;

import com.cysanix.smarttouch.sem.tools.dao.ConfigDFParamData;

/**
 * param_data of an OTA setConfigDF job: the ConfigDF values OTAManager copies from ConfigDFParamData.
 */
public class ParamData extends ConfigDFParamData {

	private static final long serialVersionUID = 1L;
}
