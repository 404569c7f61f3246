/*
 * Sets PPSE for an applet in two stages. SEMSManager.setPpse returns a transaction id for the aid.
 * OTAManager.requestSetPpse applies the change on the smartcard with that id and the applet
 * version from the constructor. The OTA stage runs only when the SEMS stage threw nothing. At the
 * end of run the listener, when not null, gets STD_CRD_REQUEST_SET_PPSE, the result code and the
 * transaction id.
 */
package com.cysanix.smarttouch.sem.tools.network.sems;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STOpProcException;
import com.cysanix.smarttouch.sem.tools.common.STSEMSProcException;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.ota.OTAManager;
import com.cysanix.smarttouch.sem.tools.smartcard.AbstractSmartcard;

import kr.co.cymetor.utils.LOG;

public class WorkerToRequestSetPPSE extends AbstractWorker {
	private final APITypeCode apiType = APITypeCode.STD_CRD_REQUEST_SET_PPSE;

	private AbstractSmartcard smartcard = null;
	private String aid = null;
	private String appletVersion = null;
	/**
	 * Null until setPpse returns, so a failed SEMS call reports a null id to the listener.
	 */
	private String transactionId = null;

	public WorkerToRequestSetPPSE(Context oContext, AbstractSmartcard smartcard, String strAppKey, String strNopKey, String strICCID, String strPkgName, String strCompId, String aid, String appletVersion, OnWorkerListener onListener) {
		super(oContext, strAppKey, strNopKey, strICCID, strPkgName, strCompId, onListener);
		this.smartcard = smartcard;
		this.aid = aid;
		this.appletVersion = appletVersion;
	}
	
	@Override
	public void run() {
		APIResultCode apiResultCode = APIResultCode.SUCCESS;
		try {
			// No MDN is read for this request; a failure here means requestSetPpse is never
			// called.
			transactionId = SEMSManager.getInstance(m_oContext).setPpse(m_strAppKey, m_strNopKey, m_strICCID, m_strPkgName, m_strCompId, aid).getBody().getTid();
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
				// The listener is set on the shared OTAManager only around requestSetPpse and
				// reset to null in the finally block, even if that call throws.
				oMgrOta.setOnWorkerListener(apiType, m_onListener);
				
				boolean bRet;
				try {
					bRet = oMgrOta.requestSetPpse(smartcard, m_strICCID, m_strNopKey, m_strCompId, transactionId, aid, appletVersion);
				} finally {
					oMgrOta.setOnWorkerListener(null, null);
				}

				// A false result is turned into an exception so it is reported as
				// ERROR_OTA_INTERACTION_FAIL, like a thrown OTA error.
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
