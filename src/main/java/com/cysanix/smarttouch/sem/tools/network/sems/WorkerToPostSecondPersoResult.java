/*
 * Reports the result of a second personalisation step to the SEMS server on a worker thread, then
 * tells the listener how it went. run() passes the inherited keys, ICCID, package name and company
 * id, plus the AID, to SEMSManager.postSecondPersoResult. Any non-null reply counts as success.
 * Each exception kind maps to its own APIResultCode.
 */
package com.cysanix.smarttouch.sem.tools.network.sems;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STOpProcException;
import com.cysanix.smarttouch.sem.tools.common.STSEMSProcException;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;

import kr.co.cymetor.utils.LOG;

public class WorkerToPostSecondPersoResult extends
		AbstractWorker {

	private final APITypeCode apiType = APITypeCode.APPLET_PERSO_POST_SECOND_PERSO_RESULT;
	
	private String aid = null;
	
	public WorkerToPostSecondPersoResult(
			Context oContext,
			String appKey,
			String nopKey,
			String strICCID,
			String strPkgName,
			String compId,
			String aid,
			OnWorkerListener onListener)
	{
		super(	oContext,
				appKey,
				nopKey,
				strICCID,
				strPkgName,
				compId,
				onListener);
		
		// Kept so run() can send it with the inherited request fields.
		this.aid = aid;
	}
	
	@Override
	public void run() {
		
		APIResultCode code	= APIResultCode.SUCCESS;
		boolean bRet 				= true;
		
		try {

			// Only the reply's null-ness decides bRet; nothing inside the reply is read here.
			if( SEMSManager.getInstance(m_oContext).postSecondPersoResult(
										m_strAppKey, 
										m_strNopKey, 
										m_strICCID, 
										m_strPkgName, 
										m_strCompId, 
										aid) != null )
			{
				bRet = true;
			}
			else
			{
				bRet = false;
			}
		 

		} catch (STSEMSProcException e) {
			LOG.error(e);
			code = APIResultCode.ERROR_SEMS_INTERACTION_FAIL;
			// The exception's error code travels to the listener inside the result code object.
			code.setMessage(e.getErrorCode());
			
			bRet = false;
		}catch (STOpProcException e) {
			LOG.error(e);
			code = APIResultCode.ERROR_OP_INTERACTION_FAIL;
			code.setMessage(e.getErrorCode());

			bRet = false;
		} catch (Exception e) {
			LOG.error(e);
			code = APIResultCode.ERROR_OP_INTERACTION_FAIL;
			
			bRet = false;
		} finally {
			// The listener is called in finally, so it gets one callback on every path. bRet is
			// false whenever code is not SUCCESS.
			if (null != m_onListener)
				m_onListener.onTerminateFromWorker(apiType, code, bRet);
		}
		
	}
	
	
	
}
