/*
 * Looks up the installable version of one applet, chosen by the AID given at construction, and
 * reports it as a string. run() sends the stored keys, ICC ID and AID to getAppletVersion and
 * keeps only the installable-version field of the body. Failures are logged and turned into an
 * error code, and one onTerminateFromWorker call ends every run.
 */
package com.cysanix.smarttouch.sem.tools.network.sems;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STOpProcException;
import com.cysanix.smarttouch.sem.tools.common.STSEMSProcException;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;

import kr.co.cymetor.utils.LOG;

public class WorkerToGetAppletVersion extends AbstractWorker
{
	private final APITypeCode apiType = APITypeCode.APPLET_INFO_GET_APPLET_VERSION;
	/**
	 * Applet identifier from the constructor, forwarded unchanged to the version request.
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
	public WorkerToGetAppletVersion(Context oContext, String appKey, String nopKey, String iccId, String pkgName, String compId, String aid, OnWorkerListener oListener)
	{
		super(oContext, appKey, nopKey, iccId, pkgName, compId, oListener);
		
		this.appletAid = aid;
	}
	
	@Override
	public void run()
	{
		APIResultCode apiResultCode = APIResultCode.SUCCESS;
		// Null unless the request and both accessors succeed; failures therefore reach the
		// listener as a null string.
		String strReslt = null;
		try {
			
			// Only the installable version text is reported; other fields of the body are
			// discarded.
			strReslt = SEMSManager.getInstance(m_oContext)
					.getAppletVersion(m_strAppKey, m_strNopKey, m_strICCID, m_strPkgName, m_strCompId, appletAid)
					.getBody().getInstallableAppletVersion();
			
		}catch (STSEMSProcException e){
			LOG.error(e);
			apiResultCode = APIResultCode.ERROR_SEMS_INTERACTION_FAIL;
			apiResultCode.setMessage(e.getErrorCode());
		}catch (STOpProcException e) {
			LOG.error(e);
			apiResultCode = APIResultCode.ERROR_OP_INTERACTION_FAIL;
			apiResultCode.setMessage(e.getErrorCode());
		}catch (Exception e)	 {
			// Catch-all, for example a null body; reported with the operator failure code and no
			// message.
			LOG.error(e);
			apiResultCode = APIResultCode.ERROR_OP_INTERACTION_FAIL;
		}finally{
			// Single callback per run from finally, on success and on every caught failure.
			if(m_onListener != null)
			{
				m_onListener.onTerminateFromWorker(apiType, apiResultCode, strReslt);
			}
		}
	}
}
