/*
 * Fetches the transportation applet list for this ICCID from SEMSManager and reports the outcome
 * once to the listener. SEMS and operator failures keep the exception's error code as the result
 * message. Any other exception maps to ERROR_OP_INTERACTION_FAIL with no message. The list travels
 * with the code and stays null when the request threw.
 */
package com.cysanix.smarttouch.sem.tools.network.sems;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STOpProcException;
import com.cysanix.smarttouch.sem.tools.common.STSEMSProcException;
import com.cysanix.smarttouch.sem.tools.dao.STAppletInfo;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;

import java.util.List;

import kr.co.cymetor.utils.LOG;

/**
 * Fetches the transport applets of this ICCID and hands their list to the listener, tagged with
 * STD_TRP_REQUEST_TRANSPORTATION_LIST.
 */
public class WorkerToRequestTransportationList extends AbstractWorker
{
	private final APITypeCode apiType = APITypeCode.STD_TRP_REQUEST_TRANSPORTATION_LIST;
	
	/**
	 * @param oContext
	 * @param appKey
	 * @param nopKey
	 * @param pkgName
	 * @param compId
	 */
	public WorkerToRequestTransportationList(Context oContext, String appKey, String nopKey, String iccId, String pkgName, String compId, OnWorkerListener oListener)
	{
		super(oContext, appKey, nopKey, iccId, pkgName, compId, oListener);
	}
	
	@Override
	public void run()
	{
		APIResultCode apiResultCode = APIResultCode.SUCCESS;
		List<STAppletInfo> listAppletInfos = null;
		try {
			
			// A missing body or list throws NullPointerException here, which lands in the generic
			// catch below.
			listAppletInfos = SEMSManager.getInstance(m_oContext)
					.requestTransportationList(m_strAppKey, m_strNopKey, m_strICCID, m_strPkgName, m_strCompId)
					.getBody().getList();
			
		}catch (STSEMSProcException e){
			LOG.error(e);
			apiResultCode = APIResultCode.ERROR_SEMS_INTERACTION_FAIL;
			apiResultCode.setMessage(e.getErrorCode());
		}catch (STOpProcException e) {
			LOG.error(e);
			apiResultCode = APIResultCode.ERROR_OP_INTERACTION_FAIL;
			apiResultCode.setMessage(e.getErrorCode());
		}catch (Exception e)	 {
			LOG.error(e);
			apiResultCode = APIResultCode.ERROR_OP_INTERACTION_FAIL;
		}finally{
			// Reporting from finally means the listener hears back after every catch path; with no
			// listener set, the result is dropped.
			if(m_onListener != null)
			{
				m_onListener.onTerminateFromWorker(apiType, apiResultCode, listAppletInfos);
			}
		}
	}
}
