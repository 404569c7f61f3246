/*
 * Locks an applet for the STD_TRP_REQUEST_LOCK_CASHBEE request type without the caller giving a
 * version. run first reads the installed applet version from SEMSManager, then sends the lock
 * request to get a transaction id. It passes both to OTAManager.lockApplet. A failure in either
 * SEMS call stops run before the OTA stage, and the listener, when set, gets the final result code
 * and id at the end.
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

public class WorkerToRequestLockAppletForCashbee extends AbstractWorker {
	private final APITypeCode apiType = APITypeCode.STD_TRP_REQUEST_LOCK_CASHBEE;
	private AbstractSmartcard smartcard = null;
	private String aid = null;
	private String transactionId = null;

	public WorkerToRequestLockAppletForCashbee(Context oContext, AbstractSmartcard smartcard, String strAppKey, String strNopKey, String strICCID, String strPkgName, String strCompId, String aid, OnWorkerListener onListener) {
		super(oContext, strAppKey, strNopKey, strICCID, strPkgName, strCompId, onListener);
		this.smartcard = smartcard;
		this.aid = aid;
	}
	
	@Override
	public void run() {
		APIResultCode apiResultCode = APIResultCode.SUCCESS;
		// A local rather than a field, so it lives only for one run; it is filled from the version
		// response before the lock request is sent.
		String appletVersion = null;
		
		try {
			String strMdn = Telephone.getMdn(m_oContext);
			// The version read comes first, so if it throws, lock is never called and
			// transactionId stays null.
			appletVersion = SEMSManager.getInstance(m_oContext).getAppletVersion(m_strAppKey, m_strNopKey, m_strICCID, m_strPkgName, m_strCompId, aid).getBody().getInstalledAppletVersion();
			// Example: the version read succeeds but lock throws STSEMSProcException. The result
			// becomes ERROR_SEMS_INTERACTION_FAIL, and the version just read goes unused.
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
				// The listener is attached under this worker's API type only around lockApplet and
				// removed in the finally block, even when lockApplet throws.
				oMgrOta.setOnWorkerListener(apiType, m_onListener);
				
				boolean bRet;
				try {
					bRet = oMgrOta.lockApplet(smartcard, m_strICCID, m_strNopKey, m_strCompId, transactionId, aid, appletVersion);
				} finally {
					oMgrOta.setOnWorkerListener(null, null);
				}
				
				// A false return is raised as an exception so the catch below reports
				// ERROR_OTA_INTERACTION_FAIL.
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
