/*
 * Starts asynchronous user authentication through a single shared component and relays the outcome
 * to the SEManagerConnection on m_oHandler. authTelcoUser validates its argument, the app key and
 * the nop key, and runs prepareSmartcard. It then hands a WorkerToAuthTelcoUser to the shared
 * WorkerPoolExecutor, with this object as listener. The worker's progress arrives in
 * onDispatchFromWorker and its final result in onTerminateFromWorker, and both post to the
 * handler. A failure before the worker is queued is reported at once through the same onResultAPI
 * callback, with false as the data.
 */
package com.cysanix.smarttouch.sem.telco;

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
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.WorkerPoolExecutor;
import com.cysanix.smarttouch.sem.tools.network.sems.WorkerToAuthTelcoUser;

import kr.co.cymetor.utils.LOG;

public class Auth extends AbstractSEM implements AbstractWorker.OnWorkerListener {

	/**
	 * Passed to the superclass, used to look up SEMAppInfo, and given to the worker.
	 */
	private static final String COMPONENT_ID = "TELCO_AUTH";

	private static Auth instance = null;

	/**
	 * <pre>
	 * 초기화
	 * </pre>
	 */
	private Auth(Context context, String compId) {
		super(context, compId);
		LOG.info(">> USIM()");
		LOG.info("++ context : [%s]", context);
		LOG.info("++ compId : [%s]", compId);
	}

	/**
	 * <pre>
	 * 객체 가져오기
	 * </pre>
	 */
	public static Auth getInstance(Context context) {
		LOG.info(">> getInstance()");
		LOG.info("++ context : [%s]");
		// Later calls return the instance built on the first call and ignore their context.
		if (instance == null) {
			instance = new Auth(context, COMPONENT_ID);
		}

		return instance;
	}


	@Override
	public void finalize() {
		LOG.info(">> finalize()");
		super.finalize();
	}

	@Override
	public void onTerminateFromWorker(APITypeCode api, APIResultCode result,
			Object resultData) {
		LOG.info(">> onTerminateFromWorker()");
		LOG.info("++ api : [%s]", api);
		LOG.info("++ result : [%s]", result);
		LOG.info("++ resultData : [%s]", resultData);

		// The Boolean cast is only for logging; a null or non-Boolean resultData throws and is
		// logged, and the finally block still forwards the original values.
		try {
			if (APITypeCode.TELCO_AUTH_AUTH_TELCO_USER.equals(api)) {
				boolean bResult = (Boolean) resultData;
				LOG.info("++ bResult : [%s]", bResult);
			}
		} catch (Exception e) {
			LOG.error(e);
		} finally {
			if (m_onSEManagerConnection != null) {
				// The result is posted to m_oHandler rather than delivered on the calling thread;
				// api, result and resultData are captured by the Runnable.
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

	@Override
	public void onDispatchFromWorker(APITypeCode api, String status,
			String message) {
		LOG.info(">> onDispatchFromWorker()");
		LOG.info("++ api : [%s]", api);
		LOG.info("++ status : [%s]", status);
		LOG.info("++ message : [%s]", message);

		// Progress is dropped when no connection is set; otherwise it is posted to the handler as
		// a SEMDispatchData.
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
	 * <pre>
	 * 인증처리
	 * </pre>
	 */
	public void authTelcoUser(String jumin) {
		LOG.info(">> authTelcoUser()");
		// the resident registration number itself is never logged
		LOG.info("++ jumin length : [%s]", jumin == null ? 0 : jumin.length());

		// Stays SUCCESS only when the worker was queued; in that case the finally block posts
		// nothing, and the outcome is reported later by onTerminateFromWorker.
		APIResultCode resultCode = APIResultCode.SUCCESS;
		try {
			// The checks run in this order, so if both jumin and the app key are missing, the
			// caller sees ERROR_INVALID_PARAM.
			if (jumin == null || jumin.length() < 1) {
				throw new IllegalArgumentException("***** invalid param");
			}

			if (m_strAppKey == null || m_strAppKey.length() < 1) {
				throw new STIllegarAppKeyException("***** invalid appkey");
			}

			if (m_strNopKey == null || m_strNopKey.length() < 1) {
				throw new STIllegarNopKeyException("***** invalid nopkey");
			}

			// strong validation
			prepareSmartcard();

			SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo(COMPONENT_ID);
			WorkerPoolExecutor workerExecutor = WorkerPoolExecutor
					.getInstance();
			WorkerToAuthTelcoUser worker = new WorkerToAuthTelcoUser(
					m_oContext, m_strAppKey, m_strNopKey,
					generateIccid(), appInfo.getPkgName(), COMPONENT_ID,
					jumin, this);
			workerExecutor.execute(worker);

		} catch (IllegalArgumentException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_PARAM;
		} catch (STIllegarAppKeyException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_APPKEY;
		} catch (STIllegarNopKeyException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_NOPKEY;
		} catch (STIllegarStateException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
		} catch (STIllegarSmartCardException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_SMARTCARD;
		} catch (STIllegarCompPermissionException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
		} catch (Exception e) {
			// Anything not matched above, including a runtime error from the repository or from
			// worker setup, ends as ERROR_UNKNOWN.
			LOG.error(e);
			resultCode = APIResultCode.ERROR_UNKNOWN;
		} finally {
			if (!APIResultCode.SUCCESS.equals(resultCode)) {
				final SEMResultData objSEMResultData = SEMResultData
						.getInstance(APITypeCode.TELCO_AUTH_AUTH_TELCO_USER,
								resultCode, false);

				m_oHandler.post(new Runnable() {

					@Override
					public void run() {
						// The connection is read when the handler runs the Runnable, not when it
						// is posted.
						if (m_onSEManagerConnection != null) {
							m_onSEManagerConnection
									.onResultAPI(objSEMResultData);
						}
					}
				});
			}
		}
	}

	/**
	 * Same order of checks as in the transport component, plus a final permission check for this
	 * component id; any failure propagates to the catch blocks in authTelcoUser.
	 */
	private void prepareSmartcard() throws Exception {
		LOG.info(">> beforeExecute()");

		if (m_oGlobalRepository == null) {
			throw new STIllegarStateException(
					"***** component state is not connected !!");
		}

		m_oSmartcard = m_oGlobalRepository.getISmartcard();
		if (getState() != EVENT_STATE_CONNECTED) {
			throw new STIllegarStateException("***** component state is not connected !!");
		}

		if (m_oSmartcard == null) {
			throw new STIllegarSmartCardException("***** smartcard is not available !!");
		}

		// check component state (permission check)
		m_oGlobalRepository.checkPermissionComponents(getCompID());
	}

}
