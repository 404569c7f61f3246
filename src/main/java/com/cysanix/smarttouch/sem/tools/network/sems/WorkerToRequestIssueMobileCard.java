/*
 * Issues a mobile card applet. A SEMS install request with the phone's MDN returns a tid, and only
 * if that request succeeds, OTAManager.requestIssueApplet loads the applet for the given aid and
 * version on the card. Install-stage exceptions set SEMS or operator failure codes, and any
 * card-stage error or false return sets ERROR_OTA_INTERACTION_FAIL. The listener, if present, gets
 * the final code and the tid.
 */
package com.cysanix.smarttouch.sem.tools.network.sems;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STOpProcException;
import com.cysanix.smarttouch.sem.tools.common.STSEMSProcException;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.ota.OTAManager;
import com.cysanix.smarttouch.sem.tools.smartcard.AbstractSmartcard;

import kr.co.cymetor.utils.LOG;
import kr.co.cymetor.utils.Telephone;

public class WorkerToRequestIssueMobileCard extends AbstractWorker
{
	private final APITypeCode 	apiType 	= APITypeCode.STD_CRD_REQUEST_ISSUE_MOBILE_CARD;
	
	private AbstractSmartcard	smartcard = null;
	
	private String 				aid	= null;
	private String 				appletVersion	= null;

	/**
	 * Set only by a successful install response. It feeds the card step and is sent to the
	 * listener, so it is null after an install failure.
	 */
	private String tid = null;

	public WorkerToRequestIssueMobileCard(Context context, AbstractSmartcard smartcard, String strAppKey, String strNopKey, String strICCID, String strPkgName, String strCompId, String aid, String appletVersion, OnWorkerListener onListener)
	{
		super(context, strAppKey, strNopKey, strICCID, strPkgName, strCompId, onListener);

		this.smartcard 			= smartcard;
		this.aid 				= aid;
		this.appletVersion 		= appletVersion;
	}
	
	@Override
	public void run()
	{
		APIResultCode 	resultCode = APIResultCode.SUCCESS;

		// request install
		try
		{
			final String strMDN = Telephone.getMdn(m_oContext);
			// An exception from the install call or from its getBody().getTid() chain skips the
			// card stage.
			this.tid = SEMSManager.getInstance(m_oContext).install(m_strAppKey, m_strNopKey, m_strICCID,
					m_strPkgName, m_strCompId, aid, strMDN).getBody().getTid();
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
			
			// Exceptions other than the two typed ones set the operator code without a message.
			resultCode = APIResultCode.ERROR_OP_INTERACTION_FAIL;
		}

		// over the air
		if(APIResultCode.SUCCESS.equals(resultCode))
		{
			try
			{
				OTAManager oMgr = OTAManager.getInstance(m_oContext);
				// The registration is scoped to the requestIssueApplet call, and the finally block
				// resets it to null even if the call throws.
				oMgr.setOnWorkerListener(apiType, m_onListener);
				boolean bRet;
				try
				{
					bRet = oMgr.requestIssueApplet(smartcard, m_strICCID, m_strNopKey, m_strCompId, tid, aid, appletVersion);
				}
				finally
				{
					oMgr.setOnWorkerListener(null, null);
				}

				// A false result is rethrown so that the catch below sets the OTA failure code.
				if(bRet !=  true)
					throw new Exception("***** ota interaction fail");
			}
			catch (Exception e)
			{
				LOG.error(e);
				resultCode = APIResultCode.ERROR_OTA_INTERACTION_FAIL;
			}
		}

		// terminate process
		if(m_onListener != null)
			m_onListener.onTerminateFromWorker(apiType, resultCode, tid);
	}
}
