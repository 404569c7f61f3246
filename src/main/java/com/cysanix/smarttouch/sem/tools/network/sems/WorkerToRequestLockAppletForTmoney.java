/*
 * Locks an applet for the STD_TRP_REQUEST_LOCK_TMONEY request type. It looks up the installed
 * applet version and then requests a lock transaction id from SEMSManager. Both values feed
 * OTAManager.lockApplet, which runs only if neither SEMS call threw. Exceptions become
 * APIResultCode values, and the listener, when not null, is called once at the end of run with the
 * type, code and id.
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

public class WorkerToRequestLockAppletForTmoney extends AbstractWorker {
	private final APITypeCode apiType = APITypeCode.STD_TRP_REQUEST_LOCK_TMONEY;
	private AbstractSmartcard smartcard = null;
	private String aid = null;
	/**
	 * Assigned only after both SEMS calls return, because the version read runs first; it remains
	 * null whenever run fails before that point.
	 */
	private String transactionId = null;

	public WorkerToRequestLockAppletForTmoney(Context oContext, AbstractSmartcard smartcard, String strAppKey, String strNopKey, String strICCID, String strPkgName, String strCompId, String aid, OnWorkerListener onListener) {
		super(oContext, strAppKey, strNopKey, strICCID, strPkgName, strCompId, onListener);
		this.smartcard = smartcard;
		this.aid = aid;
	}
	
	@Override
	public void run() {
		APIResultCode apiResultCode = APIResultCode.SUCCESS;
		// Not taken from the constructor; it comes from getInstalledAppletVersion in the first
		// SEMS response.
		String appletVersion = null;
		
		try {
			String strMdn = Telephone.getMdn(m_oContext);
			// getAppletVersion takes no MDN, while the lock call below does.
			appletVersion = SEMSManager.getInstance(m_oContext).getAppletVersion(m_strAppKey, m_strNopKey, m_strICCID, m_strPkgName, m_strCompId, aid).getBody().getInstalledAppletVersion();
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
		
		// Example: if the version read throws STOpProcException, the code is
		// ERROR_OP_INTERACTION_FAIL, this check fails, and the smartcard is never contacted.
		if ( APIResultCode.SUCCESS.equals(apiResultCode) ) {
			try {
				OTAManager oMgrOta = OTAManager.getInstance(m_oContext);
				oMgrOta.setOnWorkerListener(apiType, m_onListener);
				
				boolean bRet;
				try {
					bRet = oMgrOta.lockApplet(smartcard, m_strICCID, m_strNopKey, m_strCompId, transactionId, aid, appletVersion);
				} finally {
					// Runs whether lockApplet returns or throws, so the shared OTAManager is left
					// with no listener set.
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
		if ( m_onListener != null ) {
			m_onListener.onTerminateFromWorker(apiType, apiResultCode, transactionId);
		}
	}
}
