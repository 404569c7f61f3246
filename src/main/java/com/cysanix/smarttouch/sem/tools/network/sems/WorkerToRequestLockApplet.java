/*
 * Locks an applet in two stages. SEMSManager.lock sends the request together with the value from
 * Telephone.getMdn and returns a transaction id. OTAManager.lockApplet then performs the lock on
 * the smartcard with that id and the applet version given to the constructor. The OTA stage runs
 * only when the first stage threw nothing, and the listener, if set, receives the API type, result
 * code and transaction id at the end of run.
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

public class WorkerToRequestLockApplet extends AbstractWorker {
	private final APITypeCode apiType = APITypeCode.MGR_APPLET_REQUEST_LOCK_APPLET;
	private AbstractSmartcard smartcard = null;
	private String aid = null;
	/**
	 * Supplied by the caller and passed unchanged to lockApplet; unlike the Cashbee, Tmoney and
	 * transportation lock workers, this one makes no SEMS version lookup.
	 */
	private String appletVersion = null;
	private String transactionId = null;

	public WorkerToRequestLockApplet(Context oContext, AbstractSmartcard smartcard, String strAppKey, String strNopKey, String strICCID, String strPkgName, String strCompId, String aid, String appletVersion, OnWorkerListener onListener) {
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
			
			transactionId = SEMSManager.getInstance(m_oContext).lock(m_strAppKey, m_strNopKey, m_strICCID, m_strPkgName, m_strCompId, aid, strMdn).getBody().getTid();
			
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
				// The listener is registered under MGR_APPLET_REQUEST_LOCK_APPLET only while
				// lockApplet runs and is cleared in the finally block, so the shared manager does
				// not keep this worker's listener afterwards.
				oMgrOta.setOnWorkerListener(apiType, m_onListener);
				
				boolean bRet;
				try {
					bRet = oMgrOta.lockApplet(smartcard, m_strICCID, m_strNopKey, m_strCompId, transactionId, aid, appletVersion);
				} finally {
					oMgrOta.setOnWorkerListener(null, null);
				}
				
				if ( bRet == false ) {
					throw new Exception("***** ota interaction fail !!");
				}
			} catch ( Exception oException ) {
				LOG.error(oException);
				apiResultCode = APIResultCode.ERROR_OTA_INTERACTION_FAIL;
			}
		}
		
		// Example: if lock throws STOpProcException, transactionId is never assigned, the OTA
		// stage is skipped, and the listener gets ERROR_OP_INTERACTION_FAIL with a null id.
		if ( m_onListener != null ) {
			m_onListener.onTerminateFromWorker(apiType, apiResultCode, transactionId);
		}
	}
}
