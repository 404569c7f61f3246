/*
 * Asks SEMSManager whether one applet, identified by the AID given at construction, can be
 * installed, and reports the answer as a string. run() sends the stored keys, ICC ID and AID to
 * getInstallableYn and takes the installable flag from the body. Failures are logged, mapped to an
 * error code and reported through the same single onTerminateFromWorker call.
 */
package com.cysanix.smarttouch.sem.tools.network.sems;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STOpProcException;
import com.cysanix.smarttouch.sem.tools.common.STSEMSProcException;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;

import kr.co.cymetor.utils.LOG;

public class WorkerToGetInstallableYn extends AbstractWorker
{
	private final APITypeCode apiType = APITypeCode.APPLET_PERSO_GET_INSTALLABLE_YN;
	/**
	 * Applet identifier from the constructor, forwarded unchanged.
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
	public WorkerToGetInstallableYn(Context oContext, String appKey, String nopKey, String iccId, String pkgName, String compId, String aid, OnWorkerListener oListener)
	{
		super(oContext, appKey, nopKey, iccId, pkgName, compId, oListener);
		
		this.appletAid = aid;
	}
	
	@Override
	public void run()
	{
		APIResultCode apiResultCode = APIResultCode.SUCCESS;
		// The flag is passed on as raw text, not converted to a boolean as the auth workers do, so
		// the listener must interpret it itself.
		String strInstallableYn = null;
		try {
			
			strInstallableYn = SEMSManager.getInstance(m_oContext)
					.getInstallableYn(m_strAppKey, m_strNopKey, m_strICCID, m_strPkgName, m_strCompId, appletAid)
					.getBody().getInstallableYn();

		}catch (STSEMSProcException e){
			LOG.error(e);
			apiResultCode = APIResultCode.ERROR_SEMS_INTERACTION_FAIL;
			apiResultCode.setMessage(e.getErrorCode());
		}catch (STOpProcException e) {
			LOG.error(e);
			apiResultCode = APIResultCode.ERROR_OP_INTERACTION_FAIL;
			apiResultCode.setMessage(e.getErrorCode());
		}catch (Exception e)	 {
			// Also catches a null body or other runtime error; reported as operator failure with
			// no message.
			LOG.error(e);
			apiResultCode = APIResultCode.ERROR_OP_INTERACTION_FAIL;
		}finally{
			// One callback per run, from finally, on every path.
			if(m_onListener != null)
			{
				m_onListener.onTerminateFromWorker(apiType, apiResultCode, strInstallableYn);
			}
		}
	}
}
