/*
 * Checks through SEMSManager whether the device's user is confirmed as a subscriber, using the MDN
 * and the registration number given at construction. run() reads the MDN, sends it with the stored
 * keys and the number to getSktUserYn, and converts the body's result flag into a boolean. Each
 * failure is logged, given an error code and reported as false, and one onTerminateFromWorker call
 * ends every run.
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

public class WorkerToAuthTelcoUser extends AbstractWorker
{
	private final APITypeCode apiType = APITypeCode.TELCO_AUTH_AUTH_TELCO_USER;
	/**
	 * Set once in the constructor and only forwarded to the request; a null here is passed on
	 * unchanged.
	 */
	private String residentRegistrationNo = null; //주민등록번호
	
	/**
	 * @param oContext
	 * @param appKey
	 * @param nopKey
	 * @param iccId
	 * @param pkgName
	 * @param compId
	 * @param residentRegistrationNo
	 * @param oListener
	 */
	public WorkerToAuthTelcoUser(Context oContext, String appKey,String nopKey, String iccId, String pkgName, String compId, String residentRegistrationNo, OnWorkerListener oListener) {
		super(oContext, appKey, nopKey, iccId, pkgName, compId, oListener);

		this.residentRegistrationNo = residentRegistrationNo;
	}
	
	@Override
	public void run()
	{
		APIResultCode apiResultCode = APIResultCode.SUCCESS;
		boolean bRet = true;
		try {
			String mdn = Telephone.getMdn(m_oContext);
			// Case-insensitive comparison with the literal first: "Y" or "y" gives true, anything
			// else, including null, gives false.
			if("Y".equalsIgnoreCase(SEMSManager.getInstance(m_oContext).getSktUserYn(m_strAppKey, m_strNopKey, m_strPkgName, m_strCompId, mdn, residentRegistrationNo)
					.getBody().getResultYn())){
				bRet = true;
			}else{
				bRet = false;
			}
		}catch (STSEMSProcException e){
			LOG.error(e);
			apiResultCode = APIResultCode.ERROR_SEMS_INTERACTION_FAIL;
			apiResultCode.setMessage(e.getErrorCode());
			// Every failure reports false, so the listener never sees a positive answer alongside
			// an error code.
			bRet = false;
		}catch (STOpProcException e) {
			LOG.error(e);
			apiResultCode = APIResultCode.ERROR_OP_INTERACTION_FAIL;
			apiResultCode.setMessage(e.getErrorCode());
			bRet = false;
		}catch (Exception e)	 {
			// Also covers runtime failures such as a null body or a failing MDN lookup, reported
			// with the operator failure code and no message.
			LOG.error(e);
			apiResultCode = APIResultCode.ERROR_OP_INTERACTION_FAIL;
			bRet = false;
		}finally{
			// In finally so the listener hears back exactly once whatever happened above.
			if(m_onListener != null)
			{
				m_onListener.onTerminateFromWorker(apiType, apiResultCode, bRet);
			}
		}
	}
}
