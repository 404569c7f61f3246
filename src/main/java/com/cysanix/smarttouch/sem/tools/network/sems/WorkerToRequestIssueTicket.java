/*
 * Issues ticket data to the card through OTAManager.requestIsuueTicket, targeting the fixed
 * smart-pay AID with an empty tid and with no server stage. A thrown exception or false return
 * sets ERROR_COUPON_INTERACTION_FAIL. The single finally block first clears the manager's
 * listener, then reports the code with the ticket's ptcode.
 */
package com.cysanix.smarttouch.sem.tools.network.sems;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.AppletFeatures;
import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.dao.TicketIssueData;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.ota.OTAManager;
import com.cysanix.smarttouch.sem.tools.smartcard.AbstractSmartcard;

import kr.co.cymetor.utils.BinaryUtil;
import kr.co.cymetor.utils.LOG;

public class WorkerToRequestIssueTicket extends AbstractWorker
{
	private final APITypeCode 	apiType = APITypeCode.STD_TKT_REQUEST_ISSUE_TICKET;

	private AbstractSmartcard 	smartcard 	= null;

	private TicketIssueData ticket = null;

	public WorkerToRequestIssueTicket(Context context, AbstractSmartcard smartcard, String strAppKey, String strNopKey, String strICCID, String strPkgName, String strCompId, TicketIssueData ticket, OnWorkerListener onListener)
	{
		super(context, strAppKey, strNopKey, strICCID, strPkgName, strCompId, onListener);

		this.smartcard 	= smartcard;

		this.ticket 	= ticket;
	}

	@Override
	public void run()
	{
		APIResultCode 	resultCode = APIResultCode.SUCCESS;
		// Declared outside the try so the finally block can reach it and clear the listener.
		OTAManager 		oMgr = null;

		try
		{
			oMgr = OTAManager.getInstance(m_oContext);
			oMgr.setOnWorkerListener(apiType, m_onListener);
			// The tid argument is an empty string because no SEMS transaction precedes the issue.
			boolean bRet = oMgr.requestIsuueTicket(smartcard, m_strICCID, m_strNopKey, m_strCompId, BinaryUtil.toHexString(AppletFeatures.AID_MOBILETOUCH_SMARTPAY), "", ticket);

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
			// The null check covers the case where getInstance throws before oMgr is assigned.
			if(oMgr != null)
				oMgr.setOnWorkerListener(null, null);

			// terminate process
			if(m_onListener != null)
				m_onListener.onTerminateFromWorker(apiType, resultCode, ticket.getPtcode());
		}
	}
}
