/*
 * Issues membership data to the card through OTAManager.requestIsuueMembership, targeting the
 * smart-pay applet's AID as hex with an empty tid, and with no SEMS request first. Every thrown
 * exception or false return gives ERROR_COUPON_INTERACTION_FAIL, the same code the coupon worker
 * uses. The finally block then reports the code with the membership's ptcode.
 */
package com.cysanix.smarttouch.sem.tools.network.sems;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.AppletFeatures;
import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.dao.MembershipIssueData;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.ota.OTAManager;
import com.cysanix.smarttouch.sem.tools.smartcard.AbstractSmartcard;

import kr.co.cymetor.utils.BinaryUtil;
import kr.co.cymetor.utils.LOG;

public class WorkerToRequestIssueRoyalty extends AbstractWorker
{
	private APITypeCode 		apiType 	= APITypeCode.STD_RYT_REQUEST_ISSUE_ROYALTY;

	private AbstractSmartcard 	smartcard 	= null;

	private MembershipIssueData membership = null;

	public WorkerToRequestIssueRoyalty(Context context, AbstractSmartcard smartcard, String strAppKey, String strNopKey, String strICCID, String strPkgName, String strCompId, MembershipIssueData membership, OnWorkerListener onListener)
	{
		super(context, strAppKey, strNopKey, strICCID, strPkgName, strCompId, onListener);

		this.smartcard = smartcard;

		this.membership = membership;
	}

	@Override
	public void run()
	{
		APIResultCode 	resultCode = APIResultCode.SUCCESS;

		try
		{
			OTAManager oMgr = OTAManager.getInstance(m_oContext);
			oMgr.setOnWorkerListener(apiType, m_onListener);
			boolean bRet = false;
			try
			{
				// The AID is fixed rather than passed in, so every membership issued by this
				// worker goes to the same applet.
				bRet = oMgr.requestIsuueMembership(smartcard, m_strICCID, m_strNopKey, m_strCompId, BinaryUtil.toHexString(AppletFeatures.AID_MOBILETOUCH_SMARTPAY), "", membership);
			}
			finally
			{
				// The listener is cleared in finally so that it is not left on the manager when
				// the call throws.
				oMgr.setOnWorkerListener(null, null);
			}

			if(bRet !=  true)
				throw new Exception("***** coupon server interaction fail !!");
		}
		catch (Exception e)
		{
			LOG.error(e);
			resultCode = APIResultCode.ERROR_COUPON_INTERACTION_FAIL;
		}
		finally
		{
			// terminate process
			if(m_onListener != null)
				m_onListener.onTerminateFromWorker(apiType, resultCode, membership.getPtcode());
		}
	}
}
