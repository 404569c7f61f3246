/*
 * Asks SEMSManager whether NFC is authorised for the device's MDN and reports the answer as a
 * boolean. run() reads the MDN through Telephone, sends it with the app, NOP, package and
 * component keys, and turns the body's result flag into true or false. Failures are logged, mapped
 * to an error code and always reported as false through one onTerminateFromWorker call.
 */
package com.cysanix.smarttouch.sem.tools.network.sems;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STOpProcException;
import com.cysanix.smarttouch.sem.tools.common.STSEMSProcException;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;

import kr.co.cymetor.utils.LOG;
import kr.co.cymetor.utils.Telephone;

public class WorkerToAuthNfcYn extends AbstractWorker
{
	/**
	 * Tags the callback as NFC_AUTH_AUTH_NFC_YN for a listener that handles several request types.
	 */
	private APITypeCode apiType = APITypeCode.NFC_AUTH_AUTH_NFC_YN;
	
	/**
	 * @param oContext
	 * @param appKey
	 * @param nopKey
	 * @param pkgName
	 * @param compId
	 * @param oListener
	 */
	public WorkerToAuthNfcYn(Context oContext, String appKey, String nopKey, String iccId, String pkgName, String compId, OnWorkerListener oListener)
	{
		super(oContext, appKey, nopKey, iccId, pkgName, compId, oListener);
	}
	
	@Override
	public void run()
	{
		APIResultCode apiResultCode = APIResultCode.SUCCESS;
		// The initial true is overwritten on every path, either by the flag check or by a catch
		// block.
		boolean bRet = true;
		try {
			String mdn = Telephone.getMdn(m_oContext);
			// The literal is on the left so a null flag yields false instead of throwing; case is
			// ignored, so "Y" and "y" both mean true and any other value means false.
			if("Y".equalsIgnoreCase(SEMSManager.getInstance(m_oContext)
					.authNfcYn(m_strAppKey, m_strNopKey, m_strPkgName, m_strCompId, mdn)
					.getBody().getResultYn())){
				bRet = true;
			}else{
				bRet = false;
			}
		}catch (STSEMSProcException e){
			LOG.error(e);
			apiResultCode = APIResultCode.ERROR_SEMS_INTERACTION_FAIL;
			apiResultCode.setMessage(e.getErrorCode());
			// An error never reports true; the listener gets false with a non-success code.
			bRet = false;
		}catch (STOpProcException e) {
			LOG.error(e);
			apiResultCode = APIResultCode.ERROR_OP_INTERACTION_FAIL;
			apiResultCode.setMessage(e.getErrorCode());
			bRet = false;
		}catch (Exception e)	 {
			LOG.error(e);
			apiResultCode = APIResultCode.ERROR_OP_INTERACTION_FAIL;
			bRet = false;
		}finally{
			// Runs on success and on every caught failure, giving one callback per run when a
			// listener is set.
			if(m_onListener != null)
			{
				m_onListener.onTerminateFromWorker(apiType, apiResultCode, bRet);
			}
		}
	}
}
