/*
 * Deletes an applet in two phases. First, SEMSManager.delete obtains a transaction id (tid) from
 * the SEMS server for the AID and phone number. Only if that call succeeds does
 * OTAManager.requestDeleteApplet act on the smart card with that tid, the AID and the applet
 * version. The worker's listener is attached to the OTA manager only around that call. The final
 * callback passes the result code and the tid to the listener, whether the run succeeded or
 * failed.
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

public class WorkerToRequestDeleteApplet extends
		AbstractWorker {

	private final APITypeCode apiType = APITypeCode.APPLET_PERSO_REQUEST_DELETE_APPLET;
	
	private AbstractSmartcard smartcard = null;
	private String aid = null;
	private String appletVersion = null;
	private String tid = null;
	
	public WorkerToRequestDeleteApplet(
									Context oContext,
									AbstractSmartcard smartcard,
									String appKey,
									String nopKey,
									String strICCID,
									String strPkgName,
									String compId,
									String aid,
									String appletVersion,
									OnWorkerListener onListener)
	{
		super(	oContext, 
				appKey, 
				nopKey, 
				strICCID, 
				strPkgName,
				compId,
				onListener);
		
		this.smartcard = smartcard;
		this.aid = aid;
		this.appletVersion = appletVersion;
	}
	
	@Override
	public void run() {
		
		APIResultCode code	= APIResultCode.SUCCESS;
		OTAManager otaMgr	= null;
		
		try {
			
			String strMdn		= Telephone.getMdn(m_oContext);
			
			// Unlike the block and enable requests in the other workers, delete takes the AID
			// before the phone number.
			tid = SEMSManager.getInstance(m_oContext).delete(
					m_strAppKey, 
					m_strNopKey, 
					m_strICCID, 
					m_strPkgName, 
					m_strCompId, 
					aid,
					strMdn).getBody().getTid();
			
		} catch (STSEMSProcException e) {
			LOG.error(e);
			code = APIResultCode.ERROR_SEMS_INTERACTION_FAIL;
			code.setMessage(e.getErrorCode());
		} catch (STOpProcException e) {
			LOG.error(e);
			code = APIResultCode.ERROR_OP_INTERACTION_FAIL;
			code.setMessage(e.getErrorCode());
		} catch (Exception e) {
			LOG.error(e);
			code = APIResultCode.ERROR_OP_INTERACTION_FAIL;
		}
		
		// After a server-side failure the OTA step is skipped and the earlier code is kept.
		if (APIResultCode.SUCCESS.equals(code)) {
			try {
				otaMgr =OTAManager.getInstance(m_oContext);
				// The listener is attached right before the OTA call and detached right after it.
				otaMgr.setOnWorkerListener(apiType, m_onListener);
				boolean bRet = otaMgr.requestDeleteApplet(
						smartcard,
						m_strICCID,
						m_strNopKey,
						m_strCompId,
						tid,
						aid,
						appletVersion);
				// Detached right after the call returns, so a false result also leaves the manager
				// without this worker's listener.
				otaMgr.setOnWorkerListener(null, null);
				
				if( !bRet )
				{
					throw new Exception("***** ota interaction fail !!");
				}
				
			} catch (Exception e) {
				// Covers the case where the OTA call threw before the detach above was reached.
				// otaMgr is null only if getInstance itself failed.
				if (null != otaMgr)
					otaMgr.setOnWorkerListener(null, null);
				LOG.error(e);
				// A false return and any thrown error both end up here with the OTA failure code.
				code = APIResultCode.ERROR_OTA_INTERACTION_FAIL;
			}
		}
		// Reached on every path, so the listener gets one callback. tid is null if the server
		// phase failed before assigning it.
		if (null != m_onListener)
			m_onListener.onTerminateFromWorker(apiType, code, tid);
		
	}

}
