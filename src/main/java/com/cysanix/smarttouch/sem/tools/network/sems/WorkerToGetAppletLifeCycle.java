/*
 * Fetches the life-cycle status of one applet, identified by the AID given at construction, and
 * reports it through the listener. run() sends the stored keys, the ICC ID and the AID to
 * getAppletLifeCycle and passes on the full response body. Any failure is logged, mapped to an
 * error code and still ends in one onTerminateFromWorker call.
 */
package com.cysanix.smarttouch.sem.tools.network.sems;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STOpProcException;
import com.cysanix.smarttouch.sem.tools.common.STSEMSProcException;
import com.cysanix.smarttouch.sem.tools.dao.STAppletStatus;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;

import kr.co.cymetor.utils.LOG;

public class WorkerToGetAppletLifeCycle extends AbstractWorker
{
	private final APITypeCode apiType = APITypeCode.APPLET_INFO_GET_APPLET_LIFE_CYCLE;
	/**
	 * Applet identifier from the constructor, forwarded unchanged with the request.
	 */
	private String appletAid = null;
	
	/**
	 * @param oContext
	 * @param appKey
	 * @param nopKey
	 * @param pkgName
	 * @param compId
	 * @param aid
	 * @param oListener
	 */
	public WorkerToGetAppletLifeCycle(Context oContext, String appKey, String nopKey, String iccId, String pkgName, String compId, String aid, OnWorkerListener oListener)
	{
		super(oContext, appKey, nopKey, iccId, pkgName, compId, oListener);
		
		this.appletAid = aid;
	}
	
	@Override
	public void run()
	{
		APIResultCode apiResultCode = APIResultCode.SUCCESS;
		// Remains null on any failure, so the listener gets null plus a non-success code in that
		// case.
		STAppletStatus status = null;
		try {
			
			// The whole status body is reported; unlike the first-perso worker, no single field is
			// extracted.
			status = SEMSManager.getInstance(m_oContext)
					.getAppletLifeCycle(m_strAppKey, m_strNopKey, m_strICCID, m_strPkgName, m_strCompId, appletAid)
					.getBody();
			
		}catch (STSEMSProcException e){
			LOG.error(e);
			apiResultCode = APIResultCode.ERROR_SEMS_INTERACTION_FAIL;
			apiResultCode.setMessage(e.getErrorCode());
		}catch (STOpProcException e) {
			LOG.error(e);
			apiResultCode = APIResultCode.ERROR_OP_INTERACTION_FAIL;
			apiResultCode.setMessage(e.getErrorCode());
		}catch (Exception e)	 {
			// Catches everything else, such as a null body, and reports the operator failure code
			// with no message.
			LOG.error(e);
			apiResultCode = APIResultCode.ERROR_OP_INTERACTION_FAIL;
		}finally{
			// Placed in finally so the listener is told exactly once per run on every path.
			if(m_onListener != null)
			{
				m_onListener.onTerminateFromWorker(apiType, apiResultCode, status);
			}
		}
	}
}
