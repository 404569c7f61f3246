/*
 * Asks SEMSManager for the life-cycle value of the applet with the given aid and passes that
 * string to the listener. SEMS and operator exceptions set their own failure codes with the error
 * code as message, and other exceptions set the operator code.
 */
package com.cysanix.smarttouch.sem.tools.network.sems;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STOpProcException;
import com.cysanix.smarttouch.sem.tools.common.STSEMSProcException;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;

import kr.co.cymetor.utils.LOG;

public class WorkerToRequestIsTransIssued extends AbstractWorker
{
	private final APITypeCode 	apiType	= APITypeCode.STD_TRP_REQUEST_IS_TRANS_ISSUED;
	
	private String aid = null;

	public WorkerToRequestIsTransIssued(Context context, String strAppKey, String strNopKey, String strICCID, String strPkgName, String strCompId, String aid, OnWorkerListener onListener)
	{
		super(context, strAppKey, strNopKey, strICCID, strPkgName, strCompId, onListener);

		this.aid = aid;
	}

	@Override
	public void run()
	{
		APIResultCode 	resultCode 	= APIResultCode.SUCCESS;

		// Stays null unless the lookup completes, so on any failure the listener receives null.
		String strResult = null;

		try
		{
			strResult = SEMSManager.getInstance(m_oContext).getAppletLifeCycle(m_strAppKey, m_strNopKey, m_strICCID, m_strPkgName, m_strCompId, aid).getBody().getAppletLifeCycle();
		}
		catch(STSEMSProcException e)
		{
			LOG.error(e);

			resultCode = APIResultCode.ERROR_SEMS_INTERACTION_FAIL;
			resultCode.setMessage(e.getErrorCode());
		}
		catch(STOpProcException e)
		{
			LOG.error(e);

			resultCode = APIResultCode.ERROR_OP_INTERACTION_FAIL;
			resultCode.setMessage(e.getErrorCode());
		}
		catch(Exception e)
		{
			LOG.error(e);

			resultCode = APIResultCode.ERROR_OP_INTERACTION_FAIL;
		}
		finally
		{
			// Placed in finally, so the listener is notified after success and after every caught
			// failure.
			if(m_onListener != null)
				m_onListener.onTerminateFromWorker(apiType, resultCode, strResult);
		}
	}
}
