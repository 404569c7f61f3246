/*
 * Fetches USIM card information for the card behind the stored ICC ID and reports the response
 * body through the listener. run() cuts a five-character identifier out of the ICC ID, sends it
 * with the app, NOP, package and component keys to getUsimInfo, and passes on the body. Any
 * failure is logged and given an error code, and one onTerminateFromWorker call ends every run.
 */
package com.cysanix.smarttouch.sem.tools.network.sems;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STOpProcException;
import com.cysanix.smarttouch.sem.tools.common.STSEMSProcException;
import com.cysanix.smarttouch.sem.tools.dao.STUsimCardInfo;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;

import kr.co.cymetor.utils.LOG;

public class WorkerToGetUsimInfo extends AbstractWorker
{
	/**
	 * Tags the callback as MGR_USIM_GET_USIM_INFO for listeners shared across workers.
	 */
	private final APITypeCode apiType = APITypeCode.MGR_USIM_GET_USIM_INFO;
	
	/**
	 * @param oContext
	 * @param appKey
	 * @param nopKey
	 * @param strICCId
	 * @param pkgName
	 * @param compId
	 * @param oListener
	 */
	public WorkerToGetUsimInfo(Context oContext, String appKey,
			String nopKey, String strICCId, String pkgName, String compId, OnWorkerListener oListener)
	{
		super(oContext, appKey, nopKey, strICCId, pkgName, compId,oListener);
	}
	
	@Override
	public void run()
	{
		APIResultCode apiResultCode = APIResultCode.SUCCESS;
		// Null whenever a step fails, so the listener gets null plus an error code.
		STUsimCardInfo oUsimCardInfo = null;
		try {
			// Takes indexes 6 through 10, for example "ABCDEF12345XYZ" gives "12345"; the ICC ID
			// must hold at least 11 characters.
			String cpfId = m_strICCID.substring(6, 11);
			oUsimCardInfo = SEMSManager.getInstance(m_oContext)
					.getUsimInfo(m_strAppKey, m_strNopKey, m_strPkgName, m_strCompId, cpfId)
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
			// A null or shorter ICC ID throws inside the substring call and lands here, reported
			// as operator failure with no message.
			LOG.error(e);
			apiResultCode = APIResultCode.ERROR_OP_INTERACTION_FAIL;
		}finally{
			// Placed in finally so the listener receives exactly one callback per run.
			if(m_onListener != null)
			{
				m_onListener.onTerminateFromWorker(apiType, apiResultCode, oUsimCardInfo);
			}
		}
	}
}
