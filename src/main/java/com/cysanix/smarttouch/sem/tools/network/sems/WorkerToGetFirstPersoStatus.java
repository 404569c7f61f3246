/*
 * Reports one applet's life-cycle value, identified by the AID given at construction, under the
 * APPLET_PERSO_GET_FIRST_PERSO_STATUS tag. run() issues the getAppletLifeCycle request with the
 * stored keys, ICC ID and AID and keeps only the life-cycle string from the body. Failures are
 * logged, mapped to an error code and still end in one onTerminateFromWorker call.
 */
package com.cysanix.smarttouch.sem.tools.network.sems;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STOpProcException;
import com.cysanix.smarttouch.sem.tools.common.STSEMSProcException;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;

import kr.co.cymetor.utils.LOG;

public class WorkerToGetFirstPersoStatus extends AbstractWorker
{
	private final APITypeCode apiType = APITypeCode.APPLET_PERSO_GET_FIRST_PERSO_STATUS;
	/**
	 * Applet identifier from the constructor, sent with the life-cycle request.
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
	public WorkerToGetFirstPersoStatus(Context oContext, String appKey,	String nopKey, String iccId, String pkgName, String compId, String aid, OnWorkerListener oListener)
	{
		super(oContext, appKey, nopKey, iccId, pkgName, compId, oListener);
		
		this.appletAid = aid;
	}
	
	@Override
	public void run()
	{
		APIResultCode apiResultCode = APIResultCode.SUCCESS;
		// Null on any failure, so the listener then receives null with a non-success code.
		String strResult = null;
		try {
			
			// Same request as the life-cycle worker, but only the life-cycle string is passed on,
			// not the whole body.
			strResult = SEMSManager.getInstance(m_oContext)
					.getAppletLifeCycle(m_strAppKey, m_strNopKey, m_strICCID, m_strPkgName, m_strCompId, appletAid)
					.getBody().getAppletLifeCycle();

		}catch (STSEMSProcException e){
			LOG.error(e);
			apiResultCode = APIResultCode.ERROR_SEMS_INTERACTION_FAIL;
			apiResultCode.setMessage(e.getErrorCode());
		}catch (STOpProcException e) {
			LOG.error(e);
			apiResultCode = APIResultCode.ERROR_OP_INTERACTION_FAIL;
			apiResultCode.setMessage(e.getErrorCode());
		}catch (Exception e)	 {
			// Covers runtime failures such as a null body; reported as operator failure without a
			// message.
			LOG.error(e);
			apiResultCode = APIResultCode.ERROR_OP_INTERACTION_FAIL;
		}finally{
			// In finally so exactly one callback is made per run, whatever happened above.
			if(m_onListener != null)
			{
				m_onListener.onTerminateFromWorker(apiType, apiResultCode, strResult);
			}
		}
	}
}
