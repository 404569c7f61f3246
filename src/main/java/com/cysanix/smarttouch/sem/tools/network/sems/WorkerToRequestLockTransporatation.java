/*
 * Locks a transportation applet. It reads the installed applet version from SEMSManager, then
 * calls lockTrans there to obtain a transaction id. It passes both to OTAManager.lockTrans, rather
 * than the lockApplet used by the other lock workers. The OTA stage is reached only when both SEMS
 * calls finished without an exception, and the listener, if any, receives the API type, result
 * code and transaction id once run ends.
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

public class WorkerToRequestLockTransporatation extends AbstractWorker {
	private final APITypeCode apiType = APITypeCode.STD_TRP_REQUEST_LOCK_TRANSPORTATION;
	private AbstractSmartcard smartcard = null;
	private String aid = null;
	/**
	 * Stays null if either SEMS call throws, since the assignment happens only after lockTrans
	 * returns.
	 */
	private String transactionId = null;

	public WorkerToRequestLockTransporatation(Context oContext, AbstractSmartcard smartcard, String strAppKey, String strNopKey, String strICCID, String strPkgName, String strCompId, String aid, OnWorkerListener onListener) {
		super(oContext, strAppKey, strNopKey, strICCID, strPkgName, strCompId, onListener);
		this.smartcard = smartcard;
		this.aid = aid;
	}
	
	@Override
	public void run() {
		APIResultCode apiResultCode = APIResultCode.SUCCESS;
		String appletVersion = null;
		
		try {
			String strMdn = Telephone.getMdn(m_oContext);
			// Must succeed before lockTrans is sent; a throw here skips the SEMS lock request and
			// the OTA stage.
			appletVersion = SEMSManager.getInstance(m_oContext).getAppletVersion(m_strAppKey, m_strNopKey, m_strICCID, m_strPkgName, m_strCompId, aid).getBody().getInstalledAppletVersion();
			// Goes through SEMSManager.lockTrans, not lock, and pairs with OTAManager.lockTrans
			// below.
			transactionId = SEMSManager.getInstance(m_oContext).lockTrans(m_strAppKey, m_strNopKey, m_strICCID, m_strPkgName, m_strCompId, aid, strMdn).getBody().getTid();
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
				// The listener is set on the shared manager under
				// STD_TRP_REQUEST_LOCK_TRANSPORTATION and cleared in the finally block after
				// lockTrans.
				oMgrOta.setOnWorkerListener(apiType, m_onListener);
				
				boolean bRet;
				try {
					bRet = oMgrOta.lockTrans(smartcard, m_strICCID, m_strNopKey, m_strCompId, transactionId, aid, appletVersion);
				} finally {
					oMgrOta.setOnWorkerListener(null, null);
				}
				
				// Example: lockTrans returns false, the exception thrown here is caught, and the
				// listener gets ERROR_OTA_INTERACTION_FAIL together with the transaction id from
				// SEMS.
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
