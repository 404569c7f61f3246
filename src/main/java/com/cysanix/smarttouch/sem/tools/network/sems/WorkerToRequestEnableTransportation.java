/*
 * Runs the transport enable request: it reads the installed applet version for the aid from
 * SEMSManager, sends the enable request with the phone's MDN and stores the tid from the response.
 * Only when both succeed does it drive OTAManager.enableApplet with that tid and version. SEMS and
 * operator exceptions in the server stage become their own codes, carrying the exception's error
 * code. Any failure in the card stage becomes ERROR_OTA_INTERACTION_FAIL. The listener, if
 * present, is then called once with the code and the tid.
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

public class WorkerToRequestEnableTransportation extends AbstractWorker
{
	private final APITypeCode 	apiType 	= APITypeCode.STD_TRP_REQUEST_ENABLE_TRANSPORTATION;

	private AbstractSmartcard 	smartcard 	= null;

	private String aid = null;
	
	/**
	 * The tid is set only by a successful enable response and is both an input to the card step
	 * and the value reported at the end.
	 */
	private String tid = null;

	public WorkerToRequestEnableTransportation(Context context, AbstractSmartcard smartcard, String strAppKey, String strNopKey, String strICCID, String strPkgName, String strCompId, String aid, OnWorkerListener onListener)
	{
		super(context, strAppKey, strNopKey, strICCID, strPkgName, strCompId, onListener);

		this.smartcard = smartcard;

		this.aid = aid;
	}

	@Override
	public void run()
	{
		APIResultCode 	resultCode = APIResultCode.SUCCESS;
		
		String installedAppletVersion = null;

		try
		{
			// This must succeed first, since its result is passed to enableApplet, and an
			// exception here leaves tid null.
			installedAppletVersion = SEMSManager.getInstance(m_oContext).getAppletVersion(m_strAppKey, m_strNopKey, m_strICCID, m_strPkgName, m_strCompId, aid).getBody().getInstalledAppletVersion();
			
			final String strMDN = Telephone.getMdn(m_oContext);
			tid = SEMSManager.getInstance(m_oContext).enable(m_strAppKey, m_strNopKey, m_strICCID, m_strPkgName, m_strCompId, strMDN, aid).getBody().getTid();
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

			// Exceptions other than the two typed ones get the operator failure code but no
			// message.
			resultCode = APIResultCode.ERROR_OP_INTERACTION_FAIL;
		}
		
		if(APIResultCode.SUCCESS.equals(resultCode))
		{
			try
			{
				OTAManager oMgr = OTAManager.getInstance(m_oContext);
				// The listener is attached to the manager only for this one call, and the finally
				// block resets both values to null whether or not enableApplet throws.
				oMgr.setOnWorkerListener(apiType, m_onListener);
				boolean bRet;
				try
				{
					bRet = oMgr.enableApplet(smartcard, m_strICCID, m_strNopKey, m_strCompId, tid, aid, installedAppletVersion);
				}
				finally
				{
					oMgr.setOnWorkerListener(null, null);
				}

				// A false result is turned into a thrown exception so that it shares the
				// OTA-failure handling.
				if(bRet !=  true)
					throw new Exception("***** ota interactioni fail !!");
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
