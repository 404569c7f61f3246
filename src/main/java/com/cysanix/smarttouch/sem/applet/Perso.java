/*
 * Exposes the applet personalization operations (first-perso status, applet issue, applet delete,
 * second-perso result) of a singleton component built on AbstractSEM. Each public method checks
 * its arguments, the app and nop keys, then the component state and permissions, and on success
 * hands a network worker to the shared WorkerPoolExecutor and returns at once. The worker later
 * reports back through onDispatchFromWorker and onTerminateFromWorker, which queue SEMDispatchData
 * or SEMResultData on m_oHandler for m_onSEManagerConnection. A check that fails before submission
 * is reported the same way, with an error code and null data. The private checks refresh the
 * shared m_oSmartcard field, which the issue and delete workers then receive.
 */
package com.cysanix.smarttouch.sem.applet;

import android.content.Context;

import com.cysanix.smarttouch.sem.AbstractSEM;
import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STIllegarAidPermissionException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarAppKeyException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarCompPermissionException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarNopKeyException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarSmartCardException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarStateException;
import com.cysanix.smarttouch.sem.tools.dao.SEMAppInfo;
import com.cysanix.smarttouch.sem.tools.dao.SEMDispatchData;
import com.cysanix.smarttouch.sem.tools.dao.SEMResultData;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.WorkerPoolExecutor;
import com.cysanix.smarttouch.sem.tools.network.sems.WorkerToGetFirstPersoStatus;
import com.cysanix.smarttouch.sem.tools.network.sems.WorkerToPostSecondPersoResult;
import com.cysanix.smarttouch.sem.tools.network.sems.WorkerToRequestDeleteApplet;
import com.cysanix.smarttouch.sem.tools.network.sems.WorkerToRequestIssueApplet;

import kr.co.cymetor.utils.LOG;

public class Perso
	extends AbstractSEM
	implements AbstractWorker.OnWorkerListener
{
	/**
	 * Used as the key for the app info lookup, as the component ID passed to every worker, and by
	 * the constructor as this component's ID.
	 */
	public static final String COMPONENT_ID = "APPLET_PERSO";
	
	private static Perso instance = null;
	
	private Perso(Context a_oContext, String a_strCompID)
	{
		super(a_oContext, a_strCompID);
		
		LOG.info(">> Perso()");
		LOG.info("++ context : [%s]", a_oContext);
		LOG.info("++ compId : [%s]", a_strCompID);
	}
	
	/**
	 * Lazy singleton: the first call builds the instance with its context, and later calls return
	 * that same object and ignore the context they pass.
	 */
	public static Perso getInstance(Context a_oContext)
	{
		LOG.info(">> getInstance()");
		LOG.info("++ context : [%s]");
		
		if (instance == null)
		{
			instance = new Perso(a_oContext, COMPONENT_ID);
		}
		
		return instance;
	}
	
	/*
	 * @see java.lang.Object#finalize()
	 */
	@Override
	public void finalize()
	{
		LOG.info(">> finalize()");
		
		super.finalize();
	}
	
	/**
	 * Called by a worker when its request ends; the branch on api only logs the typed payload, and
	 * the untyped result is what reaches the listener.
	 */
	@Override
	public void onTerminateFromWorker(final APITypeCode api, final APIResultCode result, final Object resultData)
	{
		LOG.info(">> onTerminateFromWorker()");
		LOG.info("++ api : [%s]", api);
		LOG.info("++ result : [%s]", result);
		LOG.info("++ resultData : [%s]", resultData);
		
		// A payload of the wrong type, or a null payload in the Boolean branch, throws while being
		// unboxed or cast; the catch only logs it, so forwarding in finally still happens.
		try
		{
			// 탑재 가능 여부 조회
			if (APITypeCode.APPLET_PERSO_GET_INSTALLABLE_YN.equals(api))
			{
				String installableYn = (String)resultData;
				LOG.info("++ installableYn : [%s]", installableYn);
			}
			// 최초 생성 여부 조회
			else if (APITypeCode.APPLET_PERSO_GET_FIRST_PERSO_STATUS.equals(api))
			{
				String lifeCycle = (String)resultData;
				LOG.info("++ lifeCycle : [%s]", lifeCycle);
			}
			else if (APITypeCode.APPLET_PERSO_REQUEST_ISSUE_APPLET.equals(api))
			{
				String tid = (String)resultData;
				LOG.info("++ tid : [%s]", tid);
			}
			else if (APITypeCode.APPLET_PERSO_REQUEST_DELETE_APPLET.equals(api))
			{
				String tid = (String)resultData;
				LOG.info("++ tid : [%s]", tid);
			}
			else if (APITypeCode.APPLET_PERSO_POST_SECOND_PERSO_RESULT.equals(api))
			{
				boolean bResult = (Boolean)resultData;
				LOG.info("++ bResult : [%s]", bResult);
			}
		}
		catch(Exception e)
		{
			LOG.error(e);
		}
		finally
		{
			// The listener is checked here, before posting, so with no listener at this moment the
			// result is dropped rather than queued.
			if (m_onSEManagerConnection != null)
			{
				// Delivery is deferred to m_oHandler's thread, so the listener sees results in the
				// order the handler runs them, not on the worker's thread.
				m_oHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						SEMResultData objSEMResultData = SEMResultData.getInstance();
						objSEMResultData.setType(api);
						objSEMResultData.setResultCode(result);
						objSEMResultData.setData(resultData);
						m_onSEManagerConnection.onResultAPI(objSEMResultData);
					}
				});
			}
		}
	}
	
	/**
	 * Relays an intermediate status and message from a running worker to the listener; the step is
	 * skipped when no listener is set.
	 */
	@Override
	public void onDispatchFromWorker(final APITypeCode api, final String status, final String message)
	{
		LOG.info(">> onDispatchFromWorker()");
		LOG.info("++ api : [%s]", api);
		LOG.info("++ status : [%s]", status);
		LOG.info("++ message : [%s]", message);
		
		if (m_onSEManagerConnection != null)
		{
			m_oHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					SEMDispatchData dispatch = SEMDispatchData.getInstance();
					dispatch.setType(api);
					dispatch.setStatus(status);
					dispatch.setMessage(message);
					m_onSEManagerConnection.onDispatchAPI(dispatch);
				}
			});
		}
	}
	
	/**
	 * 최초 생성 여부 조회 API
	 * @param a_strAID
	 */
	public void getFirstPersoStatus(String a_strAID)
	{
		// The result is asynchronous: a return with no error posted means a
		// WorkerToGetFirstPersoStatus was queued and its outcome arrives later through
		// onTerminateFromWorker as APPLET_PERSO_GET_FIRST_PERSO_STATUS.
		LOG.info(">> getFirstPersoStatus()");
		LOG.info("++ aid : [%s]", a_strAID);
		
		// Stays SUCCESS only if every check passed and the worker was submitted; each catch
		// overwrites it, and finally posts a failure for any other value.
		APIResultCode resultCode = APIResultCode.SUCCESS;
		
		try
		{
			// Checks run in a fixed order and the first one to fail picks the code; for example, a
			// null AID together with an empty app key yields ERROR_INVALID_PARAM, never
			// ERROR_INVALID_APPKEY.
			if (a_strAID == null || a_strAID.length() < 1)
			{
				throw new IllegalArgumentException("***** aid is invalid !!");
			}
			
			if (m_strAppKey == null || m_strAppKey.length() < 1)
			{
				throw new STIllegarAppKeyException("***** invalid appkey");
			}

			if (m_strNopKey == null || m_strNopKey.length() < 1)
			{
				throw new STIllegarNopKeyException("***** invalid nopkey");
			}
			
			// Only the component state and component permission are checked here; unlike the other
			// three operations, no per-AID applet permission is required.
			checkComponentState();
			
			// If no app info is stored for COMPONENT_ID, getPkgName below throws a
			// NullPointerException, which the general catch turns into ERROR_UNKNOWN.
			SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo(COMPONENT_ID);
			WorkerPoolExecutor workerExecutor = WorkerPoolExecutor.getInstance();
			WorkerToGetFirstPersoStatus worker = new WorkerToGetFirstPersoStatus(
					m_oContext
				,	m_strAppKey
				,	m_strNopKey
				,	generateIccid()
				,	appInfo.getPkgName()
				,	COMPONENT_ID
				,	a_strAID
				,	this
			);
			// Returns as soon as the worker is queued, so exceptions the worker raises later are
			// not caught by this method.
			workerExecutor.execute(worker);
		}
		catch(IllegalArgumentException e)
		{
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_PARAM;
		}
		catch(STIllegarAppKeyException e)
		{
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_APPKEY;
		}
		catch(STIllegarNopKeyException e)
		{
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_NOPKEY;
		}
		catch(STIllegarStateException e)
		{
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
		}
		catch(STIllegarSmartCardException e)
		{
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_SMARTCARD;
		}
		catch(STIllegarCompPermissionException e)
		{
			LOG.error(e);
			resultCode = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
		}
		catch(STIllegarAidPermissionException e)
		{
			LOG.error(e);
			resultCode = APIResultCode.ERROR_AID_PERMISSION_FAIL;
		}
		catch(Exception e)
		{
			LOG.error(e);
			resultCode = APIResultCode.ERROR_UNKNOWN;
		}
		finally
		{
			// The failure is posted only when a listener is set.
			if (!APIResultCode.SUCCESS.equals(resultCode))
			{
				// A failure carries no life cycle, as the worker's own failure does.
				final SEMResultData objSEMResultData = SEMResultData.getInstance(APITypeCode.APPLET_PERSO_GET_FIRST_PERSO_STATUS, resultCode, null);
				m_oHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						if (m_onSEManagerConnection != null)
						m_onSEManagerConnection.onResultAPI(objSEMResultData);
					}
				});
			}
		}
	}
    

	/**
	 * 애플릿 발급 요청 API
	 *
	 * @param a_strAID
	 * @param a_strAppletVersion
	 */
	public void requestIssueApplet(String a_strAID, String a_strAppletVersion)
	{
		// Issues an applet through WorkerToRequestIssueApplet; the worker's result is a
		// transaction ID string delivered as APPLET_PERSO_REQUEST_ISSUE_APPLET.
		LOG.info(">> requestIssueApplet()");
		LOG.info("++ aid : [%s]", a_strAID);
		LOG.info("++ appletVersion : [%s]", a_strAppletVersion);
		
		APIResultCode resultCode = APIResultCode.SUCCESS;
		
		try
		{
			if (a_strAID == null || a_strAID.length() < 1)
			{
				throw new IllegalArgumentException("***** aid is invalid !!");
			}
			
			// The applet version is required as well; an empty version maps to
			// ERROR_INVALID_PARAM, just like an empty AID.
			if (a_strAppletVersion == null || a_strAppletVersion.length() < 1)
			{
				throw new IllegalArgumentException("***** aid is invalid !!");
			}
			
			if (m_strAppKey == null || m_strAppKey.length() < 1)
			{
				throw new STIllegarAppKeyException("***** invalid appkey");
			}
			
			if (m_strNopKey == null || m_strNopKey.length() < 1)
			{
				throw new STIllegarNopKeyException("***** invalid nopkey");
			}
			
			// Must run before the worker is built: through checkComponentState it reloads
			// m_oSmartcard from the repository, and that field is passed to the worker just below.
			checkAidPermission(a_strAID);
			
			SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo(COMPONENT_ID);
			WorkerPoolExecutor workExecutor = WorkerPoolExecutor.getInstance();
			WorkerToRequestIssueApplet worker = new WorkerToRequestIssueApplet(
					m_oContext
				,	m_oSmartcard
				,	m_strAppKey
				,	m_strNopKey
				,	generateIccid()
				,	appInfo.getPkgName()
				,	COMPONENT_ID
				,	a_strAID
				,	a_strAppletVersion
				,	this
			);
			workExecutor.execute(worker);
		}
		catch(IllegalArgumentException e)
		{
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_PARAM;
		}
		catch(STIllegarAppKeyException e)
		{
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_APPKEY;
		}
		catch(STIllegarNopKeyException e)
		{
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_NOPKEY;
		}
		catch(STIllegarStateException e)
		{
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
		}
		catch(STIllegarSmartCardException e)
		{
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_SMARTCARD;
		}
		catch(STIllegarCompPermissionException e)
		{
			LOG.error(e);
			resultCode = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
		}
		catch(STIllegarAidPermissionException e)
		{
			LOG.error(e);
			resultCode = APIResultCode.ERROR_AID_PERMISSION_FAIL;
		}
		catch(Exception e)
		{
			LOG.error(e);
			resultCode = APIResultCode.ERROR_UNKNOWN;
		}
		finally
		{
			if (!APIResultCode.SUCCESS.equals(resultCode))
			{
				final SEMResultData objSEMResultData = SEMResultData.getInstance(APITypeCode.APPLET_PERSO_REQUEST_ISSUE_APPLET, resultCode, null);
				// The listener is read when the runnable runs, so a listener set or cleared after
				// this call but before the handler runs is the one that counts.
				m_oHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						if (m_onSEManagerConnection != null)
						m_onSEManagerConnection.onResultAPI(objSEMResultData);
					}
				});
			}
		}
	}

	/**
	 * 애플릿 삭제 요청 API
	 * 
	 * @param a_strAID
	 * @param a_strAppletVersion
	 */
	public void requestDeleteApplet(String a_strAID, String a_strAppletVersion)
	{
		// Follows the same steps as requestIssueApplet, including the smartcard hand-off, but
		// queues WorkerToRequestDeleteApplet; its transaction ID arrives as
		// APPLET_PERSO_REQUEST_DELETE_APPLET.
		LOG.info(">> requestDeleteApplet()");
		LOG.info("++ aid : [%s]", a_strAID);
		LOG.info("++ appletVersion : [%s]", a_strAppletVersion);
		
		APIResultCode resultCode = APIResultCode.SUCCESS;
		
		try
		{
			if (a_strAID == null || a_strAID.length() < 1)
			{
				throw new IllegalArgumentException("***** aid is invalid !!");
			}
			
			if (a_strAppletVersion == null || a_strAppletVersion.length() < 1)
			{
				throw new IllegalArgumentException("***** aid is invalid !!");
			}
			
			if (m_strAppKey == null || m_strAppKey.length() < 1)
			{
				throw new STIllegarAppKeyException("***** invalid appkey");
			}
			
			if (m_strNopKey == null || m_strNopKey.length() < 1)
			{
				throw new STIllegarNopKeyException("***** invalid nopkey");
			}
			
			checkAidPermission(a_strAID);
			
			SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo(COMPONENT_ID);
			WorkerPoolExecutor workerExecutor = WorkerPoolExecutor.getInstance();
			WorkerToRequestDeleteApplet worker = new WorkerToRequestDeleteApplet(
					m_oContext
				,	m_oSmartcard
				,	m_strAppKey
				,	m_strNopKey
				,	generateIccid()
				,	appInfo.getPkgName()
				,	COMPONENT_ID
				,	a_strAID
				,	a_strAppletVersion
				,	this
			);
			workerExecutor.execute(worker);
		}
		catch(IllegalArgumentException e)
		{
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_PARAM;
		}
		catch(STIllegarAppKeyException e)
		{
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_APPKEY;
		}
		catch(STIllegarNopKeyException e)
		{
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_NOPKEY;
		}
		catch(STIllegarStateException e)
		{
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
		}
		catch(STIllegarSmartCardException e)
		{
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_SMARTCARD;
		}
		catch(STIllegarCompPermissionException e)
		{
			LOG.error(e);
			resultCode = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
		}
		catch(STIllegarAidPermissionException e)
		{
			LOG.error(e);
			resultCode = APIResultCode.ERROR_AID_PERMISSION_FAIL;
		}
		catch(Exception e)
		{
			LOG.error(e);
			resultCode = APIResultCode.ERROR_UNKNOWN;
		}
		finally
		{
			if (!APIResultCode.SUCCESS.equals(resultCode))
			{
				final SEMResultData objSEMResultData
					= SEMResultData.getInstance(APITypeCode.APPLET_PERSO_REQUEST_DELETE_APPLET, resultCode, null);
				m_oHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						if (m_onSEManagerConnection != null)
						m_onSEManagerConnection.onResultAPI(objSEMResultData);
					}
				});
			}
		}
	}
    
	/**
	 * 2차 개인화 결과 전송 API
	 * @param a_strAID
	 */
	public void postSecondPersoResult(String a_strAID)
	{
		// Reports the second-perso outcome for an AID; the worker is not given the smartcard, and
		// its Boolean result arrives as APPLET_PERSO_POST_SECOND_PERSO_RESULT.
		LOG.info(">> postSecondPersoResult()");
		LOG.info("++ aid : [%s]", a_strAID);
		
		APIResultCode resultCode = APIResultCode.SUCCESS;
		
		try
		{
			if (a_strAID == null || a_strAID.length() < 1)
			{
				throw new IllegalArgumentException("***** aid is invalid !!");
			}
			
			if (m_strAppKey == null || m_strAppKey.length() < 1)
			{
				throw new STIllegarAppKeyException("***** invalid appkey");
			}
			
			if (m_strNopKey == null || m_strNopKey.length() < 1)
			{
				throw new STIllegarNopKeyException("***** invalid nopkey");
			}
			
			// Requires the per-AID applet permission here, unlike getFirstPersoStatus.
			checkAidPermission(a_strAID);
			
			SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo(COMPONENT_ID);
			WorkerPoolExecutor workExecutor = WorkerPoolExecutor.getInstance();
			WorkerToPostSecondPersoResult worker = new WorkerToPostSecondPersoResult(
					m_oContext
				,	m_strAppKey
				,	m_strNopKey
				,	generateIccid()
				,	appInfo.getPkgName()
				,	COMPONENT_ID
				,	a_strAID
				,	this
			);
			workExecutor.execute(worker);
		}
		catch(IllegalArgumentException e)
		{
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_PARAM;
		}
		catch(STIllegarAppKeyException e)
		{
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_APPKEY;
		}
		catch(STIllegarNopKeyException e)
		{
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_NOPKEY;
		}
		catch(STIllegarStateException e)
		{
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
		}
		catch(STIllegarSmartCardException e)
		{
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_SMARTCARD;
		}
		catch(STIllegarCompPermissionException e)
		{
			LOG.error(e);
			resultCode = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
		}
		catch(STIllegarAidPermissionException e)
		{
			LOG.error(e);
			resultCode = APIResultCode.ERROR_AID_PERMISSION_FAIL;
		}
		catch(Exception e)
		{
			LOG.error(e);
			resultCode = APIResultCode.ERROR_UNKNOWN;
		}
		finally
		{
			if (!APIResultCode.SUCCESS.equals(resultCode))
			{
				final SEMResultData objSEMResultData = SEMResultData.getInstance(APITypeCode.APPLET_PERSO_POST_SECOND_PERSO_RESULT, resultCode, null);
				m_oHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						if (m_onSEManagerConnection != null)
						m_onSEManagerConnection.onResultAPI(objSEMResultData);
					}
				});
			}
		}
	}
    
    /**
     * 컴포넌트 상태와 애플릿 AID 권한 확인
     */
    private void checkAidPermission(String a_strAppletAID)
    	throws Exception
    {
		// Component checks come first, so an unconnected component reports
		// ERROR_INVALID_COMPONENT_STATE before any AID permission is looked at; a denial from the
		// repository surfaces as an exception that callers map to an error code.
		LOG.info(">> beforeExecute()");
		
		checkComponentState();
		m_oGlobalRepository.checkPermissionApplets(a_strAppletAID);
    }
    
    private void checkComponentState()
    	throws Exception
    {
		LOG.info(">> beforeExecute()");
		
		// With no repository nothing else can be checked, so this case is reported as a component
		// state error.
		if (m_oGlobalRepository == null)
		{
			throw new STIllegarStateException("***** component state is not connected !!");				
		}
		
		// The smartcard field is refreshed before the state test, so it is updated even when the
		// state check then throws.
		m_oSmartcard = m_oGlobalRepository.getISmartcard();
		int nState = getState();
		// Only EVENT_STATE_CONNECTED passes; every other state value fails with
		// STIllegarStateException.
		if (nState != EVENT_STATE_CONNECTED)
		{
			throw new STIllegarStateException("***** component state is not connected !!");				
		}
		
		if (m_oSmartcard == null)
		{
			throw new STIllegarSmartCardException("***** smartcard is not available !!");
		}
		
		// Runs last, so a permission failure is reported only once the component is connected and
		// a smartcard exists.
		m_oGlobalRepository.checkPermissionComponents(getCompID());
    }
    
}
