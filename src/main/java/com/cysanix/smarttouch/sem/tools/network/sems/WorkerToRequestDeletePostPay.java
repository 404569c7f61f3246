/*
 * Handles a post-pay ticket deletion request using the same two-phase flow as the blocking worker
 * in this package. First, SEMSManager.blocking gets a transaction id (tid) from the SEMS server
 * for the AID and phone number. Then, only on success, OTAManager.blockingApplet runs on the smart
 * card with that tid and the version. It is reported under its own apiType. The worker's listener
 * is attached to the OTA manager only around the OTA call. The result code and tid go back to the
 * listener in one final callback.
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

/**
 * 후불 티켓 삭제 요청 Worker Class
 */
public class WorkerToRequestDeletePostPay extends 
		AbstractWorker {

	/**
	 * This value tells this worker's callbacks apart from the blocking worker's, since both make
	 * the same calls.
	 */
	private final APITypeCode apiType = APITypeCode.STD_TRP_REQUEST_DELETE_POST_PAY;
	
	private AbstractSmartcard smartcard = null;
	private String aid = null;
	private String version = null;
	/**
	 * Set by the server phase and used by the OTA phase. It stays null in the callback if the
	 * server phase fails before assigning it.
	 */
	private String tid = null;
	
	/**
	 * 생성자함수
	 * @param oContext - 컨텍스트 객체
	 * @param smartcard - 스마트카드 객체
	 * @param compId : manufacturer id
	 * @param aid : APPLET ID
	 * @param version : applet version
	 * @param onListener : 이벤트 리스너
	 * */
	public WorkerToRequestDeletePostPay(
									Context oContext,
									AbstractSmartcard smartcard,
									String strAppKey,
									String strNopKey,
									String strICCID,
									String strPkgName,
									String compId,
									String aid,
									String version,
									OnWorkerListener onListener)
	{
		super(	oContext, 
				strAppKey, 
				strNopKey, 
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
			
			// The phone number is sent to the server along with the AID. An exception while
			// reading it falls into the generic handler.
			String strMdn		= Telephone.getMdn(m_oContext);
			
			tid = SEMSManager.getInstance(m_oContext).blocking(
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
			code.setMessage(e.getErrorCode());
		} catch (Exception e) {
			LOG.error(e);
			code = APIResultCode.ERROR_OP_INTERACTION_FAIL;
		}
		
		// A server failure skips the OTA step and keeps its SEMS or operator code.
		if (APIResultCode.SUCCESS.equals(code)) {
			try {
				otaMgr =OTAManager.getInstance(m_oContext);
				otaMgr.setOnWorkerListener(apiType, m_onListener);
				boolean bRet = otaMgr.blockingApplet(
						smartcard,
						m_strICCID,
						m_strNopKey,
						m_strCompId,
						tid,
						aid,
						version);
				// The listener is detached right after the call, so a false return does not leave
				// it attached.
				otaMgr.setOnWorkerListener(null, null);
				
				if( !bRet )
				{
					throw new Exception("***** ota interaction fail !!");
				}
				
			} catch (Exception e) {
				LOG.error(e);
				// Detaches again for the case where the OTA call threw. otaMgr is null only when
				// getInstance failed.
				if (null != otaMgr)
					otaMgr.setOnWorkerListener(null, null);
				code = APIResultCode.ERROR_OTA_INTERACTION_FAIL;
			}
		}
		// Reached on success and on every caught failure, so exactly one callback is made.
		if (null != m_onListener)
			m_onListener.onTerminateFromWorker(apiType, code, tid);
	}
}
