/*
 * Requests the details of one applet, chosen by the AID given at construction, and reports them
 * through the listener. run() calls getAppletInfo with the app, NOP, package and component keys
 * plus the AID, without the ICC ID, and keeps the whole response body. Failures are logged and
 * mapped to an error code, and one onTerminateFromWorker call ends every run.
 */
package com.cysanix.smarttouch.sem.tools.network.sems;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STOpProcException;
import com.cysanix.smarttouch.sem.tools.common.STSEMSProcException;
import com.cysanix.smarttouch.sem.tools.dao.STAppletDetailInfo;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;

import kr.co.cymetor.utils.LOG;

public class WorkerToGetAppletInfo extends AbstractWorker
{
	private final APITypeCode apiType = APITypeCode.APPLET_INFO_GET_APPLET_INFO;
	/**
	 * The applet identifier taken from the constructor; it is the only per-request value beyond
	 * the shared keys.
	 */
	private String appletAid = null;
	
	/**
	 * @param oContext
	 * @param appKey
	 * @param nopKey
	 * @param pkgName
	 * @param compId
	 * @param oListener
	 */
	public WorkerToGetAppletInfo(Context oContext, String appKey, String nopKey, String iccId, String pkgName, String compId, String aid, OnWorkerListener oListener)
	{
		super(oContext, appKey, nopKey, iccId, pkgName, compId, oListener);
		
		this.appletAid = aid;
	}
	
	@Override
	public void run()
	{
		APIResultCode apiResultCode = APIResultCode.SUCCESS;
		// Null until the request succeeds, so every failure reaches the listener as a null result
		// with an error code.
		STAppletDetailInfo oAppletInfo = null;
		try {
			// The listener receives the whole body object, not one field of it.
			oAppletInfo = SEMSManager.getInstance(m_oContext)
					.getAppletInfo(m_strAppKey, m_strNopKey, m_strPkgName, m_strCompId, appletAid)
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
			// Catch-all for unexpected runtime errors; reported under the operator failure code
			// without an error message.
			LOG.error(e);
			apiResultCode = APIResultCode.ERROR_OP_INTERACTION_FAIL;
		}finally{
			// Guaranteed single callback per run, whether the request succeeded or threw.
			if(m_onListener != null)
			{
				m_onListener.onTerminateFromWorker(apiType, apiResultCode, oAppletInfo);
			}
		}
	}
}
