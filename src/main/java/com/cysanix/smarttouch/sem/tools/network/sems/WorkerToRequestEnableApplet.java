/*
 * Enables an applet in two phases. First, SEMSManager.enable gets a transaction id (tid) from the
 * SEMS server for the AID and phone number. Only if that succeeds does OTAManager.enableApplet act
 * on the smart card with the tid, the AID and the version. While the OTA call runs, the worker's
 * listener and apiType are attached to the OTA manager. They are detached both right after the
 * call and again in finally. The listener gets one final callback with the result code and tid.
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

public class WorkerToRequestEnableApplet extends AbstractWorker {
	
	
	private final APITypeCode apiType = APITypeCode.MGR_APPLET_REQUEST_ENABLE_APPLET;
	
	private AbstractSmartcard smartcard = null;
	private String aid = null;
	private String version = null;
	/**
	 * Assigned by the server phase and passed to the OTA phase. It stays null in the callback if
	 * the server phase fails first.
	 */
	private String tid = null;
	
	public WorkerToRequestEnableApplet( Context oContext,
										AbstractSmartcard smartcard,
										String appKey,
										String nopKey,
										String strICCID,
										String strPkgName,
										String compId,
										String aid,
										String version,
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
		this.version = version;
	}
	
	@Override
	public void run() {
		
		APIResultCode code	= APIResultCode.SUCCESS;
		OTAManager otaMgr	= null;
		
		try {
			
			// The phone number goes to the server with the AID. If reading it throws, the generic
			// handler reports an operator failure.
			String strMdn		= Telephone.getMdn(m_oContext);
			
			tid = SEMSManager.getInstance(m_oContext).enable(
					m_strAppKey, 
					m_strNopKey, 
					m_strICCID, 
					m_strPkgName, 
					m_strCompId, 
					strMdn, 
					aid).getBody().getTid();
			
		} catch (STSEMSProcException e) {
			LOG.error(e);
			code = APIResultCode.ERROR_SEMS_INTERACTION_FAIL;
			code.setMessage(e.getErrorCode());
		} catch (STOpProcException e) {
			LOG.error(e);
			code = APIResultCode.ERROR_OP_INTERACTION_FAIL;
			// The exception's error code travels with the result code to the listener.
			code.setMessage(e.getErrorCode());
		} catch (Exception e) {
			LOG.error(e);
			code = APIResultCode.ERROR_OP_INTERACTION_FAIL;
		}
		
		// A server failure skips the OTA phase and keeps its own code.
		if (APIResultCode.SUCCESS.equals(code)) {
			try {
				otaMgr =OTAManager.getInstance(m_oContext);
				otaMgr.setOnWorkerListener(apiType, m_onListener);
				boolean bRet = otaMgr.enableApplet(
						smartcard,
						m_strICCID,
						m_strNopKey,
						m_strCompId,
						tid,
						aid,
						version);
				// The listener is detached right after the call. The finally below repeats this
				// for the path where the call threw.
				otaMgr.setOnWorkerListener(null, null);
				
				if( !bRet )
				{
					// A false return is turned into an exception, so it gets the same OTA failure
					// code as thrown errors.
					throw new Exception("***** ota interaction fail !!");
				}
				
			} catch (Exception e) {
				LOG.error(e);
				code = APIResultCode.ERROR_OTA_INTERACTION_FAIL;
			} finally {
				if (null != otaMgr)
					otaMgr.setOnWorkerListener(null, null);
			}
		}
		// Runs after both phases on every path. The tid is reported even when only the OTA phase
		// failed.
		if (null != m_onListener)
			m_onListener.onTerminateFromWorker(apiType, code, tid);
	}
	


}
