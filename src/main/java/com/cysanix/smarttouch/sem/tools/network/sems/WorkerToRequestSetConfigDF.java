/*
 * Applies a ConfigDF setting in two stages. SEMSManager.setConfigDF returns a transaction id for
 * the aid. OTAManager.requestSetConfigDF then applies configDfData on the smartcard under that id.
 * Unlike the lock and issue workers, it makes no Telephone.getMdn call. The OTA stage runs only
 * when the SEMS stage threw nothing, and the listener, when set, receives the result at the end of
 * run.
 */
package com.cysanix.smarttouch.sem.tools.network.sems;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STOpProcException;
import com.cysanix.smarttouch.sem.tools.common.STSEMSProcException;
import com.cysanix.smarttouch.sem.tools.dao.ConfigDFParamData;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.ota.OTAManager;
import com.cysanix.smarttouch.sem.tools.smartcard.AbstractSmartcard;

import kr.co.cymetor.utils.LOG;

public class WorkerToRequestSetConfigDF extends AbstractWorker {
	private final APITypeCode apiType = APITypeCode.STD_TRP_REQUEST_SET_CONFIGDF;
	
	private AbstractSmartcard smartcard = null;
	private String aid = null;
	private String appletVersion = null;
	private String transactionId = null;
	/**
	 * Given by the caller and used only in the OTA stage; the SEMS call never sees it.
	 */
	private ConfigDFParamData configDfData = null;

	public WorkerToRequestSetConfigDF(Context oContext, AbstractSmartcard smartcard, String strAppKey, String strNopKey, String strICCID, String strPkgName, String strCompId, String aid, String appletVersion, ConfigDFParamData configDFData, OnWorkerListener onListener) {
		super(oContext, strAppKey, strNopKey, strICCID, strPkgName, strCompId, onListener);
		this.smartcard = smartcard;
		this.aid = aid;
		this.appletVersion = appletVersion;
		this.configDfData = configDFData;
	}
	
	@Override
	public void run() {
		APIResultCode apiResultCode = APIResultCode.SUCCESS;
		try {
			// Only identifiers and the aid are sent here; a missing body or tid would end in the
			// generic catch as ERROR_OP_INTERACTION_FAIL.
			transactionId = SEMSManager.getInstance(m_oContext).setConfigDF(m_strAppKey, m_strNopKey, m_strICCID, m_strPkgName, m_strCompId, aid).getBody().getTid();
		} catch ( STSEMSProcException oException ) {
			LOG.error(oException);
			apiResultCode = APIResultCode.ERROR_SEMS_INTERACTION_FAIL;
			apiResultCode.setMessage(oException.getErrorCode());
		} catch ( STOpProcException oException ) {
			LOG.error(oException);
			apiResultCode = APIResultCode.ERROR_OP_INTERACTION_FAIL;
			apiResultCode.setMessage(oException.getErrorCode());
		} catch ( Exception oException ) {
			LOG.error(oException);
			apiResultCode = APIResultCode.ERROR_OP_INTERACTION_FAIL;
		}

		if ( APIResultCode.SUCCESS.equals(apiResultCode) ) {
			try {
				OTAManager oMgrOta = OTAManager.getInstance(m_oContext);
				// Registers the listener under STD_TRP_REQUEST_SET_CONFIGDF just for
				// requestSetConfigDF; the finally block below clears it again.
				oMgrOta.setOnWorkerListener(apiType, m_onListener);
				boolean bRet;
				try {
					bRet = oMgrOta.requestSetConfigDF(smartcard, m_strICCID, m_strNopKey, m_strCompId, transactionId, aid, appletVersion, configDfData);
				} finally {
					oMgrOta.setOnWorkerListener(null, null);
				}
				// Example: the SEMS stage succeeds but requestSetConfigDF returns false, so the
				// code becomes ERROR_OTA_INTERACTION_FAIL while transactionId keeps the SEMS id.
				if ( bRet == false ) {
					throw new Exception("***** ota interaction fail !!");
				}
			} catch ( Exception oException ) {
				LOG.error(oException);
				apiResultCode = APIResultCode.ERROR_OTA_INTERACTION_FAIL;
			}
		}
		
		if ( m_onListener != null ) {
			m_onListener.onTerminateFromWorker(apiType, apiResultCode, transactionId);
		}
	}
}
