/*
 * Accepts requests to lock or unlock an applet on the secure element, checks them, and hands
 * accepted ones to a pooled background worker that reports back to this singleton. Both request
 * methods run checks in a fixed order: arguments, app and nop keys, component state and smartcard,
 * component permission, then AID permission. Only then do they build the worker with this object
 * as its listener. A failed check is turned into an APIResultCode and posted through m_oHandler as
 * an onResultAPI call with null data. An accepted request gets its result later, when the worker
 * calls onTerminateFromWorker, and interim progress arrives through onDispatchFromWorker.
 */
package com.cysanix.smarttouch.sem.manage;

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
import com.cysanix.smarttouch.sem.tools.network.sems.WorkerToRequestLockApplet;
import com.cysanix.smarttouch.sem.tools.network.sems.WorkerToRequestUnLockApplet;

import kr.co.cymetor.utils.LOG;

/**
 * The interface allows developers to lock or unlock an applet on the secure
 * element.
 */
public class Applet extends AbstractSEM implements AbstractWorker.OnWorkerListener {
	/**
	 * Passed to the superclass as the component ID, used as the key for getAppInfo, and handed to
	 * every worker, so these three uses must stay in step.
	 */
	public static final String COMPONENT_ID = "MGR_APPLET";

	/**
	 * Lazily created by getInstance and never cleared in this class.
	 */
	private static Applet instance = null;

	private Applet(Context context, String compId) {
		super(context, compId);
		LOG.info(">> Applet()");
		LOG.info("++ context : [%s]", context);
		LOG.info("++ compId : [%s]", compId);
	}

	/**
	 * Only the first call creates the instance with its context; later calls ignore the context
	 * argument and return the existing object.
	 */
	public static Applet getInstance(Context context) {
		LOG.info(">> getInstance()");
		LOG.info("++ context : [%s]", context);

		if (instance == null) {
			instance = new Applet(context, COMPONENT_ID);
		}

		return instance;
	}

	@Override
	public void finalize() {
		LOG.info(">> finalize()");
		super.finalize();
	}

	/**
	 * For the three handled API codes, the worker's resultData is cast to String only to log it. A
	 * failed cast is caught and logged, and the finally block still forwards the original api,
	 * result and resultData unchanged. Posting to m_oHandler runs the listener callback on the
	 * handler's thread rather than the worker's thread.
	 */
	@Override
	public void onTerminateFromWorker(APITypeCode api, APIResultCode result, Object resultData) {
		LOG.info(">> onTerminateFromWorker()");

		LOG.info("++ api : [%s]", api);
		LOG.info("++ result : [%s]", result);
		LOG.info("++ resultData : [%s]", resultData);
		
		try {
			if (APITypeCode.MGR_APPLET_REQUEST_LOCK_APPLET.equals(api)) {
				String tid = (String) resultData;
				LOG.info("++ tid : [%s]", tid);
			} else if (APITypeCode.MGR_APPLET_REQUEST_UNLOCK_APPLET.equals(api)) {
				String tid = (String) resultData;
				LOG.info("++ tid : [%s]", tid);
			} else if (APITypeCode.MGR_APPLET_REQUEST_ENABLE_APPLET.equals(api)) {
				String tid = (String) resultData;
				LOG.info("++ tid : [%s]", tid);
			}
			
		} catch(Exception e) {
			LOG.error(e);
		} finally {
			if (m_onSEManagerConnection != null) {
				m_oHandler.post(new Runnable() {
					
					@Override
					public void run() {
						// The result object is filled inside the posted task, so its fields are
						// set only when the handler runs it, just before onResultAPI.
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
	 * Forwards a worker's interim status and message to the listener's onDispatchAPI, using the
	 * same handler hop as results; nothing is posted if no listener is set when the worker calls.
	 */
	@Override
	public void onDispatchFromWorker(APITypeCode api, String status, String message) {
		LOG.info(">> onDispatchFromWorker()");
		LOG.info("++ api : [%s]", api);
		LOG.info("++ status : [%s]", status);
		LOG.info("++ message : [%s]", message);
		
		if (m_onSEManagerConnection != null) {
			m_oHandler.post(new Runnable() {
				
				@Override
				public void run() {
					SEMDispatchData dispatch = SEMDispatchData.getInstance();
					dispatch.setType(api);
					dispatch.setStatus(status);
					dispatch.setMessage(message);
					
					m_onSEManagerConnection.onDispatchAPI(dispatch);
				}
			});
		}
	}
	
	/*****************************************
	 * 
	 * 애플릿(어플리케이션) 라이프 사이클 관리 API
	 * 
	 * ***************************************
	 */

	/**
	 * This API requests locking of the applet on the secure element.
	 * 
	 * <p>
	 * The result is delivered through onResultAPI() of the registered
	 * connection listener.
	 * 
	 * @param aid
	 *            - the applet ID
	 * @param appletVersion
	 *            - the applet version
	 */
	public void requestLockApplet(String aid, String appletVersion) {
		LOG.info(">> requestLockApplet()");
		LOG.info("++ aid : [%s]", aid);
		LOG.info("++ appletVersion : [%s]", appletVersion);
		
		// Stays SUCCESS only when every check passes and the worker is handed to the executor. The
		// finally block uses it to decide whether to report a failure here; on success nothing is
		// posted, because the worker's own result arrives through onTerminateFromWorker.
		APIResultCode resultCode = APIResultCode.SUCCESS;
		
		try {
			/**
			 * 1. Check the paramters
			 * 2. Check the app key and nop key
			 * 3. Check smartcard
			 * 4. Check the smar-permissions
			 * 5. execute the worker
			 */
			
			// 1. Check the paramters
			if(aid == null || aid.length() < 1) {
				// An empty string counts as invalid as well as null, because length() < 1 rejects
				// "".
				throw new IllegalArgumentException("***** aid is invalid !!");
			}
			
			if(appletVersion == null || appletVersion.length() < 1) {
				throw new IllegalArgumentException("***** appletVersion is invalid !!");
			}
			
			// 2. Check the app key and nop key
			if(m_strAppKey == null || m_strAppKey.length() < 1) {
				// Keys are checked before component state, so a missing key is reported as
				// ERROR_INVALID_APPKEY or ERROR_INVALID_NOPKEY even when the component is not
				// connected.
				throw new STIllegarAppKeyException("***** invalid appkey");
			}
			if(m_strNopKey == null || m_strNopKey.length() < 1) {
				throw new STIllegarNopKeyException("***** invalid nopkey");
			}
			
			// 3. Check smartcard
			// 4. Check the smar-permissions
			checkPermissions(aid);	// 스마트카드 상태 및 컴포넌트, aid 에 대한 스마트권한체크 포함
			
			// 5. execute the worker
			SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo(COMPONENT_ID);
			
			WorkerPoolExecutor workerExecutor = WorkerPoolExecutor.getInstance();
			// The worker gets m_oSmartcard, which validateState has just reloaded from the
			// repository during checkPermissions. It also gets this object as its listener, which
			// is how results come back to onTerminateFromWorker.
			WorkerToRequestLockApplet worker = new WorkerToRequestLockApplet(m_oContext, 
					m_oSmartcard, m_strAppKey, m_strNopKey, generateIccid(), 
					appInfo.getPkgName(), COMPONENT_ID, aid, appletVersion, this);
			workerExecutor.execute(worker);
		} catch(IllegalArgumentException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_PARAM;
		} catch(STIllegarAppKeyException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_APPKEY;
		} catch(STIllegarNopKeyException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_NOPKEY;
		}
		catch(STIllegarStateException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
		}
		catch(STIllegarSmartCardException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_SMARTCARD;
		}
		catch(STIllegarCompPermissionException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
		}
		catch(STIllegarAidPermissionException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_AID_PERMISSION_FAIL;
		}
		catch(Exception e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_UNKNOWN;
		} finally {
			// The failure is posted rather than delivered inline, so the listener never runs
			// inside the caller's stack. The listener is checked only when the task runs.
			if(APIResultCode.SUCCESS.equals(resultCode) == false) {
				final SEMResultData objSEMResultData = 
						SEMResultData.getInstance(APITypeCode.MGR_APPLET_REQUEST_LOCK_APPLET, 
								resultCode, null);
				
				m_oHandler.post(new Runnable() {
					
					@Override
					public void run() {
						if (m_onSEManagerConnection != null) {
							m_onSEManagerConnection.onResultAPI(objSEMResultData);
						}
					}
				});
			}
		}
	}
	
	/**
	 * This API requests unlocking of the applet on the secure element.
	 * <p>
	 * The result is delivered through onResultAPI() of the registered
	 * connection listener.
	 * 
	 * @param aid
	 *            - the applet ID
	 * @param appletVersion
	 *            - the applet version
	 */
	public void requestUnLockApplet(final String aid, String appletVersion) {
		
		// Follows the same check, hand-off and failure-report sequence as requestLockApplet, but
		// with the unlock worker and MGR_APPLET_REQUEST_UNLOCK_APPLET as the reported type.
		LOG.info(">> requestDeleteApplet()");
		LOG.info("++ aid : [%s]", aid);
		LOG.info("++ appletVersion : [%s]", appletVersion);
		
		APIResultCode resultCode = APIResultCode.SUCCESS;
		
		try {
			/**
			 * 1. Check the paramters
			 * 2. Check the app key and nop key
			 * 3. Check smartcard
			 * 4. Check the smar-permissions
			 * 5. execute the worker
			 */
			
			// 1. Check the paramters
			if(aid == null || aid.length() < 1) {
				throw new IllegalArgumentException("***** aid is invalid !!");
			}
			
			if(appletVersion == null || appletVersion.length() < 1) {
				throw new IllegalArgumentException("***** appletVersion is invalid !!");
			}
			
			// 2. Check the app key and nop key
			if(m_strAppKey == null || m_strAppKey.length() < 1) {
				throw new STIllegarAppKeyException("***** invalid appkey");
			}
			if(m_strNopKey == null || m_strNopKey.length() < 1) {
				throw new STIllegarNopKeyException("***** invalid nopkey");
			}
			
			// 3. Check smartcard
			// 4. Check the smar-permissions
			checkPermissions(aid);	// 스마트카드 상태 및 컴포넌트, aid 에 대한 스마트권한체크 포함
			
			// 5. execute the worker
			SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo(COMPONENT_ID);
			
			WorkerPoolExecutor workerExecutor = WorkerPoolExecutor.getInstance();
			// As in the lock path, this relies on checkPermissions having refreshed m_oSmartcard
			// just before.
			WorkerToRequestUnLockApplet worker = new WorkerToRequestUnLockApplet(m_oContext, 
					m_oSmartcard, m_strAppKey, m_strNopKey, generateIccid(), 
					appInfo.getPkgName(), COMPONENT_ID, aid, appletVersion, this);
			workerExecutor.execute(worker);
		} catch(IllegalArgumentException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_PARAM;
		} catch(STIllegarAppKeyException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_APPKEY;
		} catch(STIllegarNopKeyException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_NOPKEY;
		}
		catch(STIllegarStateException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
		}
		catch(STIllegarSmartCardException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_SMARTCARD;
		}
		catch(STIllegarCompPermissionException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
		}
		catch(STIllegarAidPermissionException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_AID_PERMISSION_FAIL;
		}
		catch(Exception e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_UNKNOWN;
		} finally {
			// Only a failed check posts a result here; a successful hand-off reports later through
			// onTerminateFromWorker.
			if(APIResultCode.SUCCESS.equals(resultCode) == false) {
				final SEMResultData objSEMResultData = 
						SEMResultData.getInstance(APITypeCode.MGR_APPLET_REQUEST_UNLOCK_APPLET, 
								resultCode, null);
				
				m_oHandler.post(new Runnable() {
					
					@Override
					public void run() {
						if (m_onSEManagerConnection != null) {
							m_onSEManagerConnection.onResultAPI(objSEMResultData);
						}
					}
				});
			}
		}
	}
	
	/********************************************************************************************************
	 * 
	 * ************************************ private methods *************************************
	 * 
	 ***********************************************************************************************************/
	
	private void checkPermissions(String aid) throws Exception {
		LOG.info(">> beforeExecute()");
		
		validateState();
		
		m_oGlobalRepository.checkPermissionApplets(aid);
	}

	/**
	 * The order of checks decides the reported code: a null repository or a non-connected state
	 * gives ERROR_INVALID_COMPONENT_STATE, and a null smartcard gives ERROR_INVALID_SMARTCARD.
	 * m_oSmartcard is overwritten before the state test, so it is refreshed even when that test
	 * then throws.
	 */
	private void validateState() throws Exception {
		LOG.info(">> beforeExecute()");
		
		if(m_oGlobalRepository == null) {
			throw new STIllegarStateException("***** component state is not connected !!");
		}
		
		m_oSmartcard = m_oGlobalRepository.getISmartcard();
		// 50: connected state
		if(getState() != EVENT_STATE_CONNECTED) {
			throw new STIllegarStateException(
					"***** component state is not connected !!");
		}
		if(m_oSmartcard == null) {
			throw new STIllegarSmartCardException(
					"***** smartcard is not available !!");
		}
		
		m_oGlobalRepository.checkPermissionComponents(getCompID());
		
	}
	
}
