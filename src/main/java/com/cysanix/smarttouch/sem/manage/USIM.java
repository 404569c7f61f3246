/*
 * Accepts requests to read USIM card information or list every applet on the secure element, and
 * runs them on pooled background workers that report back to this singleton. Each request checks
 * the app and nop keys, then the component state, smartcard and component permission, before
 * handing a worker to WorkerPoolExecutor with this object as listener. Neither request takes
 * arguments or does an AID permission check, and the workers are not given the smartcard. A failed
 * check is posted through m_oHandler as an onResultAPI call with null data, but only if a listener
 * is set at that moment. A successful request is reported later through onTerminateFromWorker.
 */
package com.cysanix.smarttouch.sem.manage;

import android.content.Context;

import com.cysanix.smarttouch.sem.AbstractSEM;
import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STIllegarAppKeyException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarCompPermissionException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarNopKeyException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarSmartCardException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarStateException;
import com.cysanix.smarttouch.sem.tools.dao.SEMAppInfo;
import com.cysanix.smarttouch.sem.tools.dao.SEMDispatchData;
import com.cysanix.smarttouch.sem.tools.dao.SEMResultData;
import com.cysanix.smarttouch.sem.tools.dao.STAppletInfo;
import com.cysanix.smarttouch.sem.tools.dao.STUsimCardInfo;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.WorkerPoolExecutor;
import com.cysanix.smarttouch.sem.tools.network.sems.WorkerToAppletListByAll;
import com.cysanix.smarttouch.sem.tools.network.sems.WorkerToGetUsimInfo;

import java.util.List;

import kr.co.cymetor.utils.LOG;

/**
 * This interface allows developers to get USIM card information and to get
 * applets list stored on the secure element.
 *
 */
public class USIM extends AbstractSEM implements AbstractWorker.OnWorkerListener {
	/**
	 * Passed to the superclass as the component ID and given to each worker.
	 */
	public static final String COMPONENT_ID = "MGR_USIM";

	private static USIM instance = null;

	private USIM(Context context, String compId) {
		super(context, compId);
		LOG.info(">> USIM()");
		LOG.info("++ context : [%s]", context);
		LOG.info("++ compId : [%s]", compId);
	}

	/**
	 * Only the first call creates the instance with its context; later calls return it and ignore
	 * their argument.
	 */
	public static USIM getInstance(Context context) {
		LOG.info(">> getInstance()");
		LOG.info("++ context : [%s]", context);

		if (instance == null) {
			instance = new USIM(context, COMPONENT_ID);
		}

		return instance;
	}

	@Override
	public void finalize() {
		LOG.info(">> finalize()");
		super.finalize();
	}

	/**
	 * Casts resultData only for logging. The List cast is unchecked, so element types are not
	 * verified here, and a failed cast is caught and logged. The finally block always forwards the
	 * original result to the listener on the handler's thread, when a listener is set.
	 */
	@Override
	public void onTerminateFromWorker(APITypeCode api, APIResultCode result,
			Object resultData) {
		LOG.info(">> onTerminateFromWorker()");

		LOG.info("++ api : [%s]", api);
		LOG.info("++ result : [%s]", result);
		LOG.info("++ resultData : [%s]", resultData);

		try {
			if (APITypeCode.MGR_USIM_GET_USIM_INFO.equals(api)) {
				STUsimCardInfo usimCardInfo = (STUsimCardInfo) resultData;
				LOG.info("++ usimCardInfo : [%s]", usimCardInfo);
			} else if (APITypeCode.MGR_USIM_GET_APPLET_LIST_BY_ALL.equals(api)) {
				List<STAppletInfo> listAppletInfos = (List<STAppletInfo>) resultData;
				LOG.info("++ listAppletInfos : [%s]", listAppletInfos);
			}
		} catch (Exception e) {
			LOG.error(e);
		} finally {
			if (m_onSEManagerConnection != null) {
				m_oHandler.post(new Runnable() {

					@Override
					public void run() {
						SEMResultData objSEMResultData = SEMResultData
								.getInstance();
						objSEMResultData.setType(api);
						objSEMResultData.setResultCode(result);
						objSEMResultData.setData(resultData);

						m_onSEManagerConnection
								.onResultAPI(objSEMResultData);
					}
				});
			}
		}
	}

	/**
	 * Relays interim status and message from a worker to onDispatchAPI through the handler; it is
	 * dropped if no listener is set.
	 */
	@Override
	public void onDispatchFromWorker(APITypeCode api, String status,
			String message) {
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

	/**
	 * This API gets USIM information.
	 * <p>
	 * The result is delivered through onResultAPI() of the registered
	 * connection listener.
	 */
	public void getUsimInfo() {
		LOG.info(">> getUsimInfo()");

		// Stays SUCCESS only once the worker is handed off; any other value makes the finally
		// block post a failure.
		APIResultCode resultCode = APIResultCode.SUCCESS;
		
		// Key checks come before validateState, so a missing key is reported even when the
		// component is not connected.
		try {
			/**
			 * 1. Check the app key and nop key
			 * 2. Check smartcard
			 * 3. execute the worker
			 */
			
			// 1. Check the app key and nop key
			if(m_strAppKey == null || m_strAppKey.length() < 1) {
				throw new STIllegarAppKeyException("***** invalid appkey");
			}
			if(m_strNopKey == null || m_strNopKey.length() < 1) {
				throw new STIllegarNopKeyException("***** invalid nopkey");
			}
			
			// 2. Check smartcard
			validateState();	// 내부에서 스마트카드 상태 체크
			
			// 3. execute the worker
			SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo(getCompID());
			
			WorkerPoolExecutor workerExecutor = WorkerPoolExecutor.getInstance();
			// Unlike the applet lock workers, this worker gets no smartcard reference, although
			// validateState still requires a non-null smartcard before reaching this point.
			WorkerToGetUsimInfo worker = new WorkerToGetUsimInfo(m_oContext, 
					m_strAppKey, m_strNopKey, generateIccid(), 
					appInfo.getPkgName(), COMPONENT_ID, this);
			workerExecutor.execute(worker);
		} catch(STIllegarAppKeyException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_APPKEY;
		} catch(STIllegarNopKeyException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_NOPKEY;
		} catch(STIllegarStateException e) {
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
		catch(Exception e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_UNKNOWN;
		} finally {
			// The listener is checked here, at call time, and not again inside the posted task.
			// With no listener, the failure is only logged.
			if(APIResultCode.SUCCESS.equals(resultCode) == false && m_onSEManagerConnection != null) {
				final SEMResultData objSEMResultData = 
						SEMResultData.getInstance(APITypeCode.MGR_USIM_GET_USIM_INFO, 
								resultCode, null);
				
				m_oHandler.post(new Runnable() {
					
					@Override
					public void run() {
						m_onSEManagerConnection.onResultAPI(objSEMResultData);	
					}
				});
			}
		}
	}

	/**
	 * This API gets a list of applet information stored in the secure element.
	 * <p>
	 * The result is delivered through onResultAPI() of the registered
	 * connection listener.
	 */
	public void getAppletListByAll() {
		LOG.info(">> getAppletListByAll()");

		// Same flow as getUsimInfo: keys, then validateState, then the worker, reporting
		// MGR_USIM_GET_APPLET_LIST_BY_ALL on failure.
		APIResultCode resultCode = APIResultCode.SUCCESS;
		
		try {
			/**
			 * 1. Check the app key and nop key
			 * 2. Check smartcard
			 * 3. execute the worker
			 */
			
			// 1. Check the app key and nop key
			if(m_strAppKey == null || m_strAppKey.length() < 1) {
				throw new STIllegarAppKeyException("***** invalid appkey");
			}
			if(m_strNopKey == null || m_strNopKey.length() < 1) {
				throw new STIllegarNopKeyException("***** invalid nopkey");
			}
			
			// 2. Check smartcard
			validateState();	// 내부에서 스마트카드 상태 체크
			
			// 3. execute the worker
			SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo(getCompID());
			
			WorkerPoolExecutor workerExecutor = WorkerPoolExecutor.getInstance();
			WorkerToAppletListByAll worker = new WorkerToAppletListByAll(m_oContext, 
					m_strAppKey, m_strNopKey, generateIccid(), 
					appInfo.getPkgName(), COMPONENT_ID, this);
			workerExecutor.execute(worker);
		} catch(STIllegarAppKeyException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_APPKEY;
		} catch(STIllegarNopKeyException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_NOPKEY;
		} catch(STIllegarStateException e) {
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
		catch(Exception e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_UNKNOWN;
		} finally {
			// As in getUsimInfo, a failure is posted only if a listener exists when this finally
			// block runs.
			if(APIResultCode.SUCCESS.equals(resultCode) == false && m_onSEManagerConnection != null) {
				final SEMResultData objSEMResultData = 
						SEMResultData.getInstance(APITypeCode.MGR_USIM_GET_APPLET_LIST_BY_ALL, 
								resultCode, null);
				
				m_oHandler.post(new Runnable() {
					
					@Override
					public void run() {
						m_onSEManagerConnection.onResultAPI(objSEMResultData);	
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
