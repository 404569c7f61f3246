/*
 * Runs one issue request in two stages. First it asks SEMSManager to install the applet named by
 * aid and keeps the transaction id from the response. Then, only if that stage threw nothing, it
 * has the shared OTAManager carry out the issue on the smartcard with that id. Each failure is
 * turned into an APIResultCode, and at the end of run the listener, when present, gets the API
 * type, that code and the id.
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
import kr.co.cymetor.utils.Telephone;

public class WorkerToRequestIssueTransportation extends AbstractWorker {
	private final APITypeCode apiType = APITypeCode.STD_TRP_REQUEST_ISSUE_TRANSPORTATION;

	private AbstractSmartcard smartcard = null;
	private String aid = null;
	private String appletVersion = null;
	/**
	 * Set by run from the install response. It stays null when the install call throws, and is
	 * still handed to the listener in that case.
	 */
	private String transactionId = null;

	public WorkerToRequestIssueTransportation(Context oContext, AbstractSmartcard smartcard, String strAppKey, String strNopKey, String strICCID, String strPkgName, String strCompId, String aid, String appletVersion, OnWorkerListener onListener) {
		super(oContext, strAppKey, strNopKey, strICCID, strPkgName, strCompId, onListener);
		this.smartcard = smartcard;
		this.aid = aid;
		this.appletVersion = appletVersion;
	}
	
	@Override
	public void run() {
		APIResultCode apiResultCode = APIResultCode.SUCCESS;
		try {
			String strMdn = Telephone.getMdn(m_oContext);
			// Any other exception from this chain, such as a NullPointerException from the chained
			// getters, falls to the last catch and reports ERROR_OP_INTERACTION_FAIL with no
			// message set.
			transactionId = SEMSManager.getInstance(m_oContext).install(m_strAppKey, m_strNopKey, m_strICCID, m_strPkgName, m_strCompId, aid, strMdn).getBody().getTid();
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

		// The code is still SUCCESS only when none of the three catches ran, so the OTA stage
		// never starts without a transaction id from SEMS.
		if ( APIResultCode.SUCCESS.equals(apiResultCode) ) {
			try {
				OTAManager oMgrOta = OTAManager.getInstance(m_oContext);
				// The listener is set on the shared OTAManager only for this call and cleared
				// after it returns or throws.
				oMgrOta.setOnWorkerListener(apiType, m_onListener);
				
				boolean bRet;
				try {
					bRet = oMgrOta.requestIssueApplet(smartcard, m_strICCID, m_strNopKey, m_strCompId, transactionId, aid, appletVersion);
				} finally {
					oMgrOta.setOnWorkerListener(null, null);
				}

				// A false result is turned into an exception so the catch below maps it to
				// ERROR_OTA_INTERACTION_FAIL, the same as a thrown OTA failure.
				if ( bRet == false ) {
					throw new Exception("***** ota interaction fail");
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
