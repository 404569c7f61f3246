/*
 * Singleton component that runs transit-card operations on a secure element through the
 * m_oSmartcard handle and the global repository it inherits from AbstractSEM. There are two kinds
 * of call. The request methods check the app and NOP keys and the component state, then queue a
 * worker on the shared WorkerPoolExecutor with this object as listener; the worker's outcome comes
 * back through onTerminateFromWorker or onDispatchFromWorker, which post it on m_oHandler to
 * m_onSEManagerConnection. If a check fails before a worker is queued, the request method posts an
 * error SEMResultData tagged with its own API code. The get and set methods talk to the card
 * synchronously: connect, select an applet, send commands, then disconnect in a finally block, and
 * each refuses to run while the executor reports it is working.
 */
package com.cysanix.smarttouch.sem.std;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.cysanix.smarttouch.sem.AbstractSEM;
import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STIllegarAidPermissionException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarAppKeyException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarCompPermissionException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarNopKeyException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarPackageNameException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarSmartCardException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarStateException;
import com.cysanix.smarttouch.sem.tools.dao.ConfigDFParamData;
import com.cysanix.smarttouch.sem.tools.dao.SEMAppInfo;
import com.cysanix.smarttouch.sem.tools.dao.SEMDispatchData;
import com.cysanix.smarttouch.sem.tools.dao.SEMResultData;
import com.cysanix.smarttouch.sem.tools.dao.TagInfo;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.WorkerPoolExecutor;
import com.cysanix.smarttouch.sem.tools.network.sems.WorkerToRequestDeletePostPay;
import com.cysanix.smarttouch.sem.tools.network.sems.WorkerToRequestEnableAppletForTrans;
import com.cysanix.smarttouch.sem.tools.network.sems.WorkerToRequestEnableTransportation;
import com.cysanix.smarttouch.sem.tools.network.sems.WorkerToRequestIsTransIssued;
import com.cysanix.smarttouch.sem.tools.network.sems.WorkerToRequestIssueTransportation;
import com.cysanix.smarttouch.sem.tools.network.sems.WorkerToRequestLockAppletForTmoney;
import com.cysanix.smarttouch.sem.tools.network.sems.WorkerToRequestLockTransporatation;
import com.cysanix.smarttouch.sem.tools.network.sems.WorkerToRequestSetConfigDF;
import com.cysanix.smarttouch.sem.tools.network.sems.WorkerToRequestTransportationList;

import java.util.ArrayList;

import kr.co.cymetor.utils.BinaryUtil;
import kr.co.cymetor.utils.LOG;
import kr.co.cymetor.utils.Util;

/**
 * Every request method passes this object as the worker callback, so both worker callbacks below
 * receive the outcomes of all transit requests queued by this component.
 */
public class Transportation extends AbstractSEM implements AbstractWorker.OnWorkerListener {
	/*
	 * 
	 * Static Members
	 * 
	 */
	public static final String COMPONENT_ID = "STD_TRP";

	/**
	 * Created by getInstance on the first call and reused after that; the context given in later
	 * calls is only logged.
	 */
	private static Transportation instance = null;

	/*
	 * 
	 * Static Constants
	 * 
	 */
	// TMoney
	private static final byte[] tmoneyAid = 
		{ (byte) 0xD4, 0x10, 0x00, 0x00, 0x03, 0x00, 0x01 };

	// Cashbee
	private static final byte[] cashbeeAid = 
		{ (byte) 0xD4, 0x10, 0x00, 0x00, 0x14, 0x00, 0x01 };
	
	// Post-Pay
	private static final byte[] postPayAid = 
		{ (byte) 0xA0, 0x00, 0x00, 0x04, 0x52, 0x00, 0x01 };
	
	/**
	 * Selector value accepted by getBalance and requestTransportationEnable; both methods reject
	 * any int other than these two constants.
	 */
	public static final int TYPE_OF_TMONEY = 1;
	
	/**
	 * Second selector value; both getBalance and requestTransportationEnable map it to the
	 * cashbeeAid applet.
	 */
	public static final int TYPE_OF_CACHBEE = 2;
	
	/**
	 * Package name the host application must have; checkAppPackage compares the running app's own
	 * package against it, and only requestLockTmoney goes through that check.
	 */
	private static final String packageName = "com.ebcard.skcashbee";
	
	/*
	 * 
	 * Members
	 * 
	 */
	private String mainAdfAid;
	
	/*
	 * 
	 * Constructors
	 * 
	 */
	private Transportation(Context context, String compID) {
		// Private, so the only instance comes from getInstance, which always passes COMPONENT_ID
		// as compID.
		super(context, compID);

		LOG.info(">> Transportation()");
		LOG.info("++ context : [%s]", context);
		LOG.info("++ compId : [%s]", compID);
	}

	/**
	 * Returns the shared instance and builds it with COMPONENT_ID on first use. The constructor
	 * receives only the first caller's context; for example, a second call with another context
	 * still returns the object built with the first one.
	 */
	public static Transportation getInstance(Context context) {

		LOG.info(">> getInstance()");
		LOG.info("++ context : [%s]", context);

		if (instance == null) {
			instance = new Transportation(context, COMPONENT_ID);
		}

		return instance;
	}
	
	/**
	 * Only logs and then defers to the superclass finalizer; this class has no cleanup of its own.
	 */
	@Override
	public void finalize() {

		LOG.info(">> finalize()");

		super.finalize();
	}

	/*
	 * 
	 * Override Methods
	 * 
	 */
	@Override
	public void onTerminateFromWorker(final APITypeCode api,
			final APIResultCode result, final Object resultData) {

		// Receives a worker's final outcome. The branches only cast resultData to String and log
		// it as a tid; they change no state. If a worker reports non-String data, the
		// ClassCastException is caught and logged. The finally block still forwards the untouched
		// api, result and resultData to the listener, so API codes that have no branch here are
		// delivered too.
		LOG.info(">> onTerminateFromWorker()");
		LOG.info("++ api : [%s]", api);
		LOG.info("++ result : [%s]", result);
		LOG.info("++ resultData : [%s]", resultData);

		try {

			if (APITypeCode.STD_TRP_REQUEST_TRANSPORTATION_ENABLE.equals(api)) {

				String tid = (String) resultData;

				LOG.info("++ tid : [%s]", tid);

			} else if (APITypeCode.STD_TRP_REQUEST_LOCK_TMONEY.equals(api)) {

				String tid = (String) resultData;

				LOG.info("++ tid : [%s]", tid);

			} else if (APITypeCode.STD_TRP_REQUEST_LOCK_CASHBEE.equals(api)) {

				String tid = (String) resultData;

				LOG.info("++ tid : [%s]", tid);

			} else if (APITypeCode.STD_TRP_REQUEST_IS_TRANS_ISSUED.equals(api)) {

				LOG.info("++ STD_TRP_REQUEST_IS_TRANS_ISSUED");

				String tid = (String) resultData;

				LOG.info("++ tid : [%s]", tid);
				
			} else if (APITypeCode.STD_TRP_REQUEST_ISSUE_TRANSPORTATION.equals(api)) {
				
				LOG.info("++ STD_TRP_REQUEST_ISSUE_TRANSPORTATION");

				String tid = (String) resultData;

				LOG.info("++ tid : [%s]", tid);
				
			} else if (APITypeCode.STD_TRP_REQUEST_LOCK_TRANSPORTATION.equals(api)) {
				
				LOG.info("++ STD_TRP_REQUEST_LOCK_TRANSPORTATION");

				String tid = (String) resultData;

				LOG.info("++ tid : [%s]", tid);
				
			} else if (APITypeCode.STD_TRP_REQUEST_ENABLE_TRANSPORTATION.equals(api)) {
				
				LOG.info("++ STD_TRP_REQUEST_ENABLE_TRANSPORTATION");

				String tid = (String) resultData;

				LOG.info("++ tid : [%s]", tid);
				
			} else if (APITypeCode.STD_TRP_REQUEST_DELETE_POST_PAY.equals(api)) {
				
				LOG.info("++ STD_TRP_REQUEST_DELETE_POST_PAY");

				String tid = (String) resultData;

				LOG.info("++ tid : [%s]", tid);
				
			} else if (APITypeCode.STD_TRP_REQUEST_SET_CONFIGDF.equals(api)) {
				
				LOG.info("++ STD_TRP_REQUEST_SET_CONFIGDF");

				String tid = (String) resultData;

				LOG.info("++ tid : [%s]", tid);
				
			}

		} catch (Exception ex) {
			
			LOG.error(ex);

		} finally {

			// The listener is checked when the callback arrives. The result is filled inside the
			// runnable, so onResultAPI runs on m_oHandler's thread and not on the thread that
			// invoked this callback.
			if (m_onSEManagerConnection != null) {
				m_oHandler.post(new Runnable() {

					@Override
					public void run() {

						SEMResultData objSEMResultData = SEMResultData
								.getInstance();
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
	 * Relays a worker's intermediate status and message unchanged to the listener's onDispatchAPI,
	 * posted through m_oHandler like final results; nothing is delivered if no listener is
	 * registered when the call arrives.
	 */
	@Override
	public void onDispatchFromWorker(final APITypeCode api,
			final String status, final String message) {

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

	/*
	 * 
	 * Public Methods
	 * 
	 */
	public long getBalance(int type) {

		// Reads a stored-value balance synchronously from one of the two applets. It returns -1
		// when a check fails (missing NOP key, bad component state, busy executor, unknown type)
		// and also when the card read fails, so the return value alone cannot tell these cases
		// apart; every error is only logged.
		LOG.info(">> getBalance()");
		LOG.info("++ type : [%s]", type);

		long lBalance = -1;

		try {

			// This synchronous read needs only the NOP key; the app key is not checked.
			if (null == m_strNopKey || m_strNopKey.length() < 1) {

				throw new STIllegarNopKeyException("***** invalid nopkey");
			}

			// Besides checking state, this refreshes m_oSmartcard, which the balance readers then
			// use.
			checkComponentState();

			final WorkerPoolExecutor workerExecutor = WorkerPoolExecutor
					.getInstance();

			// Refuses to touch the card while the executor reports a worker running, because
			// queued workers are handed the same m_oSmartcard; in that case the method returns -1.
			if (workerExecutor.isWorking()) {

				throw new Exception("***** smartcard is working");
			}

			// Example: type 1 reads through tmoneyAid and type 2 through cashbeeAid; getBalance(3)
			// reaches the default branch and returns -1.
			switch (type) {

			case TYPE_OF_TMONEY:
				lBalance = readTmoneyBalance();
				break;

			case TYPE_OF_CACHBEE:
				lBalance = readCashbeeBalance();
				break;

			default:
				throw new Exception("[ invalid parameter(type) ]");
			}

		} catch (Exception e) {
			
			LOG.error(e);

		}

		return lBalance;
	}

	/**
	 * Checks whether exactly one of the two stored-value applets can be selected. Each
	 * availability check opens and closes its own card session. Example: tmoneyAid selects and
	 * cashbeeAid fails, so the comparison is true != false, nothing throws, and the result is
	 * true. If both select or both fail, the method throws and returns false, as it does for any
	 * failed check.
	 */
	public boolean getTranitpassYn() {
		
		LOG.info(">> getTranitpassYn()");
		
		// Starts true and only the catch block clears it, so the answer is true exactly when no
		// exception occurred.
		boolean bResult = true;

		try {

			if (null == m_strNopKey || m_strNopKey.length() < 1) {
				
				throw new STIllegarNopKeyException("***** invalid nopkey");
			}

			checkComponentState();

			final WorkerPoolExecutor workerExecutor = WorkerPoolExecutor
					.getInstance();

			if (workerExecutor.isWorking()) {
				
				throw new Exception("***** smartcard is working");
			}
			
			// 둘 중 하나만 사용 가능할 때만 true를 반환
			if (isTmoneyAvailable() == isCashbeeAvailable()) {
				throw new Exception("[ isAvailableTMoney() == isAvailableCashbee() ]");
			}
			
		} catch (Exception e) {
			
			LOG.error(e);
			bResult = false;
		}
		
		return bResult;
	}

	/**
	 * Queues a worker that asks for the chosen applet to be enabled; the applet is given as the
	 * hex string of tmoneyAid or cashbeeAid. The type is checked before the keys, so a bad type
	 * reports ERROR_INVALID_PARAM even when the keys are missing too. On success nothing is posted
	 * here; the result arrives later through onTerminateFromWorker.
	 */
	public void requestTransportationEnable(int type) {
		
		// Stays SUCCESS only if the worker was handed to the executor. Every catch branch replaces
		// it, and the finally block posts a result only when it has changed.
		APIResultCode resultCode = APIResultCode.SUCCESS;

		try {
			
			if (type != TYPE_OF_TMONEY && type != TYPE_OF_CACHBEE) {
				throw new IllegalArgumentException("***** invalid type");
			}
			
			if (null == m_strAppKey || m_strAppKey.length() < 1) {

				throw new STIllegarAppKeyException("***** invalid appkey");
			}

			if (null == m_strNopKey || m_strNopKey.length() < 1) {

				throw new STIllegarNopKeyException("***** invalid nopkey");
			}

			checkComponentState();

			final WorkerPoolExecutor workerExecutor = WorkerPoolExecutor
					.getInstance();

			// A busy executor throws a plain Exception, which falls to the last catch and is
			// reported as ERROR_UNKNOWN rather than with a dedicated code.
			if (workerExecutor.isWorking()) {

				throw new Exception("***** smartcard is working");
			}

			// App info is looked up on each call by COMPONENT_ID; its package name goes to the
			// worker together with the value from generateIccid().
			SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo(COMPONENT_ID);
			
			String aid;
			
			if (type == TYPE_OF_TMONEY) {
				aid = BinaryUtil.toHexString(tmoneyAid);
			}
			else {
				aid = BinaryUtil.toHexString(cashbeeAid);
			}

			WorkerToRequestEnableAppletForTrans worker = new WorkerToRequestEnableAppletForTrans(
					m_oContext, m_oSmartcard, m_strAppKey, m_strNopKey,
					generateIccid(), appInfo.getPkgName(), COMPONENT_ID,
					aid, this);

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

		} catch (STIllegarPackageNameException e) {

			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_PACKAGE;

		} catch (Exception e) {

			LOG.error(e);
			resultCode = APIResultCode.ERROR_UNKNOWN;

		} finally {

			// The error is posted asynchronously with null data, so callers learn of both success
			// and failure only through onResultAPI and never from a return value.
			if (!APIResultCode.SUCCESS.equals(resultCode)) {

				final SEMResultData objSEMResultData = SEMResultData
						.getInstance(
								APITypeCode.STD_TRP_REQUEST_TRANSPORTATION_ENABLE,
								resultCode, null);

				m_oHandler.post(new Runnable() {

					@Override
					public void run() {

						// The listener is read when the runnable executes, not when it is posted,
						// so if the listener is cleared in between, nothing is delivered.
						if (m_onSEManagerConnection != null)
						m_onSEManagerConnection
								.onResultAPI(objSEMResultData);
					}
				});
			}
		}
	}
	
	/**
	 * Queues a lock request for the tmoneyAid applet. Instead of calling checkComponentState
	 * directly, it runs checkAppPackage, which includes the state check and fails with
	 * ERROR_INVALID_PACKAGE unless the host app's package equals packageName.
	 */
	public void requestLockTmoney() {

		LOG.info(">> requestLockTmoney()");

		APIResultCode resultCode = APIResultCode.SUCCESS;

		try {

			if (null == m_strAppKey || m_strAppKey.length() < 1) {

				throw new STIllegarAppKeyException("***** invalid appkey");
			}

			if (null == m_strNopKey || m_strNopKey.length() < 1) {

				throw new STIllegarNopKeyException("***** invalid nopkey");
			}

			checkAppPackage();

			final WorkerPoolExecutor workerExecutor = WorkerPoolExecutor
					.getInstance();

			if (workerExecutor.isWorking()) {

				throw new Exception("***** smartcard is working");
			}

			// The AID is passed as hex text because the worker's constructor takes it as a String.
			String aid = BinaryUtil.toHexString(tmoneyAid);
			
			SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo(COMPONENT_ID);

			WorkerToRequestLockAppletForTmoney worker = new WorkerToRequestLockAppletForTmoney(
					m_oContext, m_oSmartcard, m_strAppKey, m_strNopKey,
					generateIccid(), appInfo.getPkgName(), COMPONENT_ID,
					aid, this);

			workerExecutor.execute(worker);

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

		} catch (STIllegarPackageNameException e) {
			
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_PACKAGE;
			
		} catch (Exception e) {

			LOG.error(e);
			resultCode = APIResultCode.ERROR_UNKNOWN;

		} finally {

			if (!APIResultCode.SUCCESS.equals(resultCode)) {

				final SEMResultData objSEMResultData = SEMResultData
						.getInstance(
								APITypeCode.STD_TRP_REQUEST_LOCK_TMONEY,
								resultCode, null);

				m_oHandler.post(new Runnable() {

					@Override
					public void run() {

						if (m_onSEManagerConnection != null)
						m_onSEManagerConnection
								.onResultAPI(objSEMResultData);
					}
				});
			}
		}
	}

	/**
	 * Runs the component state check first, then compares the running application's own package
	 * with packageName. A lookup failure from getPackageManager().getPackageInfo is not one of the
	 * STIllegar exception types, so requestLockTmoney maps it to ERROR_UNKNOWN.
	 */
	private void checkAppPackage() throws Exception {

		checkComponentState();

		PackageManager pm = m_oContext.getPackageManager();
		PackageInfo appInfo = pm.getPackageInfo(m_oContext.getPackageName(), 0);

		if (!packageName.equals(appInfo.packageName)) {
			throw new STIllegarPackageNameException(
					"***** invalid application use");
		}
	}

	/**
	 * Runs the component state check, then the repository's permission check for the given applet
	 * AID; any exception from either propagates to the caller.
	 */
	private void checkAidPermission(String aid) throws Exception {

		LOG.info(">> beforeExecute()");

		checkComponentState();

		m_oGlobalRepository.checkPermissionApplets(aid);
	}

	/**
	 * Every public request and card method calls this check before using the card. Order matters:
	 * the repository must exist before m_oSmartcard can be refreshed from it, and the refresh
	 * happens before the connected-state test, so a call that fails that test still leaves
	 * m_oSmartcard updated. Within this class this is the only place m_oSmartcard is assigned.
	 */
	private void checkComponentState() throws Exception {

		LOG.info(">> beforeExecute()");

		if (m_oGlobalRepository == null) {

			throw new STIllegarStateException(
					"***** component state is not connected !!");
		}

		m_oSmartcard = m_oGlobalRepository.getISmartcard();

		// 50 : connected state
		if (getState() != EVENT_STATE_CONNECTED) {

			throw new STIllegarStateException(
					"***** component state is not connected !!");
		}

		if (m_oSmartcard == null) {

			throw new STIllegarSmartCardException(
					"***** smartcard is not available !!");
		}

		// Runs last, so a component permission failure is reported only after the state and card
		// checks have passed.
		m_oGlobalRepository.checkPermissionComponents(getCompID());
	}
	/*
	 * 
	 * Private Methods
	 * 
	 */
	private long readTmoneyBalance() {

		// Opens a card session, selects the tmoneyAid applet, sends the fixed balance-read command
		// and converts the first four response bytes with Util.BytesToIntByBidEndian. It returns
		// -1 if there is no card handle, connect() returns zero or less, the select fails, or the
		// read is not successful.
		LOG.info(">> getTmoneyBalance()");

		long balance = -1;

		try {

			if (m_oSmartcard == null) {
				throw new Exception("[ invalid SmartCard ]");
			}

			// Here a connect() result of zero or below counts as failure; the post-pay methods
			// further down reject only negative values.
			if (m_oSmartcard.connect() <= 0) {
				throw new Exception("[ Smartcard connection failed ]");
			}

			byte[] response;

			// This select passes COMPONENT_ID along with the AID; the availability checks use the
			// single-argument form.
			response = m_oSmartcard.cmdSELECT(COMPONENT_ID, tmoneyAid);

			if (!m_oSmartcard.isResponseSuccess(response)) {
				throw new Exception("[ select failed ]");
			}

			byte[] cmdReadBalanace = { (byte) 0x90, 0x4C, 0x00, 0x00, 0x04 };

			response = m_oSmartcard.transmit(cmdReadBalanace);

			// A failed read leaves balance at -1 without throwing, so the caller sees the same
			// value as for a failed select.
			if (m_oSmartcard.isResponseSuccess(response)) {
				balance = Util.BytesToIntByBidEndian(response, 0, 4);
				LOG.info("++ balance : [%s]", balance);

			}
		} catch (Exception e) {
			LOG.error(e);

		} finally {

			if (m_oSmartcard != null) {
				m_oSmartcard.disconnect();
			}
		}

		return balance;
	}

	private long readCashbeeBalance() {

		// Same sequence as readTmoneyBalance, but against the cashbeeAid applet and with the same
		// -1 result on any failure; after a successful read it also logs the whole raw response.
		LOG.info(">> getCashbeeBalance()");

		long balance = -1;

		try {

			if (m_oSmartcard == null) {
				throw new Exception("[ invalid SmartCard ]");
			}

			if (m_oSmartcard.connect() <= 0) {
				throw new Exception("[ Smartcard connection failed ]");
			}

			byte[] response;

			response = m_oSmartcard.cmdSELECT(COMPONENT_ID, cashbeeAid);

			if (!m_oSmartcard.isResponseSuccess(response)) {
				throw new Exception("[ select failed ]");
			}

			byte[] cmdReadBalanace = { (byte) 0x90, 0x4C, 0x00, 0x00, 0x04 };

			response = m_oSmartcard.transmit(cmdReadBalanace);

			if (m_oSmartcard.isResponseSuccess(response)) {
				balance = Util.BytesToIntByBidEndian(response, 0, 4);
				LOG.info("++ balance : [%s]", balance);
				LOG.info("++ response : [%s]", BinaryUtil.toHexString(response, 0, response.length));
			}
		} catch (Exception e) {
			LOG.error(e);

		} finally {

			if (m_oSmartcard != null) {

				m_oSmartcard.disconnect();
			}
		}

		return balance;
	}

	/**
	 * True only when a card handle exists, connect() returns a positive value and selecting
	 * tmoneyAid succeeds. No command beyond the select is sent, and the session is closed in
	 * finally.
	 */
	private boolean isTmoneyAvailable() {

		LOG.info(">> isAvailableTMoney()");

		boolean bResult = true;

		try {

			if (m_oSmartcard == null) {
				throw new Exception("[ invalid SmartCard ]");
			}

			if (m_oSmartcard.connect() <= 0) {
				throw new Exception("[ Smartcard connection failed ]");
			}

			byte[] response = m_oSmartcard.cmdSELECT(tmoneyAid);

			if (!m_oSmartcard.isResponseSuccess(response)) {
				throw new Exception("[ select failed ]");
			}
		} catch (Exception e) {
			LOG.error(e);
			bResult = false;
		} finally {

			if (m_oSmartcard != null) {
				m_oSmartcard.disconnect();
			}
		}

		return bResult;
	}

	/**
	 * Mirror of isTmoneyAvailable for cashbeeAid; getTranitpassYn compares the two results.
	 */
	private boolean isCashbeeAvailable() {

		LOG.info(">> isAvailableCashbee()");

		boolean bResult = true;

		try {

			if (m_oSmartcard == null) {
				throw new Exception("[ invalid SmartCard ]");
			}

			if (m_oSmartcard.connect() <= 0) {
				throw new Exception("[ Smartcard connection failed ]");
			}

			byte[] response = m_oSmartcard.cmdSELECT(cashbeeAid);

			if (!m_oSmartcard.isResponseSuccess(response)) {
				throw new Exception("[ select failed ]");
			}
		} catch (Exception e) {
			LOG.error(e);
			bResult = false;
		} finally {

			if (m_oSmartcard != null) {
				m_oSmartcard.disconnect();
			}
		}

		return bResult;
	}
	
	
	
	/**
	 * Queues a worker about the issuance state of the card identified by aid. It does not consult
	 * isWorking, and its worker is built without m_oSmartcard. If a failure happens before
	 * queueing, false instead of null is posted as data, so the error payload for this API type is
	 * Boolean.FALSE.
	 */
	public void requestIsTransIssued(final String aid) {
		
		LOG.info(">> requestIsTransIssued()");
		LOG.info("++ aid : [%s]", aid);

		APIResultCode resultCode = APIResultCode.SUCCESS;

		try {

			// The parameter check comes first, so a null or empty aid reports ERROR_INVALID_PARAM
			// even when the keys are also missing.
			if (null == aid || aid.length() < 1) {
				throw new IllegalArgumentException(
						"***** aid is invalid !!");
			}
			
			if (null == m_strAppKey || m_strAppKey.length() < 1) {

				throw new STIllegarAppKeyException("***** invalid appkey");
			}

			if (null == m_strNopKey || m_strNopKey.length() < 1) {

				throw new STIllegarNopKeyException("***** invalid nopkey");
			}

			checkComponentState();

			SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo(COMPONENT_ID);

			WorkerPoolExecutor workerExecutor = WorkerPoolExecutor.getInstance();

			WorkerToRequestIsTransIssued worker = new WorkerToRequestIsTransIssued(
					m_oContext, m_strAppKey, m_strNopKey, generateIccid(),
					appInfo.getPkgName(), COMPONENT_ID, aid, this);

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

		} catch (STIllegarAidPermissionException e) {

			LOG.error(e);
			resultCode = APIResultCode.ERROR_AID_PERMISSION_FAIL;

		} catch (Exception e) {

			LOG.error(e);
			resultCode = APIResultCode.ERROR_UNKNOWN;

		} finally {

			if (!APIResultCode.SUCCESS.equals(resultCode)) {

				final SEMResultData objSEMResultData = SEMResultData
						.getInstance(APITypeCode.STD_TRP_REQUEST_IS_TRANS_ISSUED,
								resultCode, false);

				m_oHandler.post(new Runnable() {

					@Override
					public void run() {

						if (m_onSEManagerConnection != null)
						m_onSEManagerConnection.onResultAPI(objSEMResultData);
					}
				});
			}
		}
	}
	
	/*
	 * 교통후불 발급
	 */
	public void requestIssueTransportation(final String aid) {
		
		// Queues the issuance worker for a non-empty aid after the same parameter, key and state
		// checks as requestIsTransIssued, also without an isWorking test. The worker receives
		// m_oSmartcard as refreshed by checkComponentState, and success is reported only later
		// through onTerminateFromWorker.
		LOG.info(">> requestIssueMCard()");
		LOG.info("++ aid : [%s]", aid);

		APIResultCode resultCode = APIResultCode.SUCCESS;

		try {

			if (null == aid || aid.length() < 1) {
				throw new IllegalArgumentException(
						"***** aid is invalid !!");
			}
			
			if (null == m_strAppKey || m_strAppKey.length() < 1) {

				throw new STIllegarAppKeyException("***** invalid appkey");
			}

			if (null == m_strNopKey || m_strNopKey.length() < 1) {

				throw new STIllegarNopKeyException("***** invalid nopkey");
			}
			
			checkComponentState();
			
			SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo(COMPONENT_ID);
			
			WorkerPoolExecutor workExecutor = WorkerPoolExecutor.getInstance();
			
			WorkerToRequestIssueTransportation worker = new WorkerToRequestIssueTransportation(
					m_oContext, m_oSmartcard, m_strAppKey, m_strNopKey,
					generateIccid(), appInfo.getPkgName(),
					COMPONENT_ID, aid, "", this);
			
			workExecutor.execute(worker); 
			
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

		} catch (STIllegarAidPermissionException e) {

			LOG.error(e);
			resultCode = APIResultCode.ERROR_AID_PERMISSION_FAIL;

		} catch (Exception e) {

			LOG.error(e);
			resultCode = APIResultCode.ERROR_UNKNOWN;

		} finally {

			if (!APIResultCode.SUCCESS.equals(resultCode)) {

				final SEMResultData objSEMResultData = SEMResultData.getInstance(
						APITypeCode.STD_TRP_REQUEST_ISSUE_TRANSPORTATION, 
						resultCode, null);

				m_oHandler.post(new Runnable() {

					@Override
					public void run() {

						if (m_onSEManagerConnection != null)
						m_onSEManagerConnection.onResultAPI(objSEMResultData);
					}
				});
			}
		}		
	}
	
	/**
	 * Queues a lock request for the given aid after the key, state and busy checks. No null or
	 * empty check is made on aid here, so it is forwarded as given; a busy executor reports
	 * ERROR_UNKNOWN.
	 */
	public void requestLockTransportation(final String aid) {
		
		LOG.info(">> requestLockTransportation()");
		LOG.info("++ aid : [%s]", aid);

		APIResultCode resultCode = APIResultCode.SUCCESS;

		try {
			
			if (null == m_strAppKey || m_strAppKey.length() < 1) {

				throw new STIllegarAppKeyException("***** invalid appkey");
			}

			if (null == m_strNopKey || m_strNopKey.length() < 1) {

				throw new STIllegarNopKeyException("***** invalid nopkey");
			}

			checkComponentState();

			final WorkerPoolExecutor workerExecutor = WorkerPoolExecutor
					.getInstance();

			if (workerExecutor.isWorking()) {

				throw new Exception("***** smartcard is working");
			}

			SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo(COMPONENT_ID);

			WorkerToRequestLockTransporatation worker = new WorkerToRequestLockTransporatation(
					m_oContext, m_oSmartcard, m_strAppKey, m_strNopKey,
					generateIccid(), appInfo.getPkgName(), COMPONENT_ID,
					aid, this);

			workerExecutor.execute(worker);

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

		} catch (STIllegarPackageNameException e) {
			
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_PACKAGE;
			
		} catch (Exception e) {

			LOG.error(e);
			resultCode = APIResultCode.ERROR_UNKNOWN;

		} finally {

			if (!APIResultCode.SUCCESS.equals(resultCode)) {

				final SEMResultData objSEMResultData = SEMResultData
						.getInstance(
								APITypeCode.STD_TRP_REQUEST_LOCK_TRANSPORTATION,
								resultCode, null);

				m_oHandler.post(new Runnable() {

					@Override
					public void run() {

						if (m_onSEManagerConnection != null)
						m_onSEManagerConnection
								.onResultAPI(objSEMResultData);
					}
				});
			}
		}
	}
	
	/**
	 * Same flow as requestLockTransportation but with the enable worker: keys, component state and
	 * busy checks, then queueing. aid is forwarded as given, and failures are posted under
	 * STD_TRP_REQUEST_ENABLE_TRANSPORTATION with null data.
	 */
	public void requestEnableTransportation(String aid) {
		
		LOG.info(">> requestEnableTransportation()");
		LOG.info("++ aid : [%s]", aid);

		APIResultCode resultCode = APIResultCode.SUCCESS;

		try {
			
			if (null == m_strAppKey || m_strAppKey.length() < 1) {

				throw new STIllegarAppKeyException("***** invalid appkey");
			}

			if (null == m_strNopKey || m_strNopKey.length() < 1) {

				throw new STIllegarNopKeyException("***** invalid nopkey");
			}

			checkComponentState();

			final WorkerPoolExecutor workerExecutor = WorkerPoolExecutor
					.getInstance();

			if (workerExecutor.isWorking()) {

				throw new Exception("***** smartcard is working");
			}

			SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo(COMPONENT_ID);

			WorkerToRequestEnableTransportation worker = new WorkerToRequestEnableTransportation(
					m_oContext, m_oSmartcard, m_strAppKey, m_strNopKey,
					generateIccid(), appInfo.getPkgName(), COMPONENT_ID,
					aid, this); 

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

		} catch (STIllegarPackageNameException e) {
			
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_PACKAGE;
			
		} catch (Exception e) {

			LOG.error(e);
			resultCode = APIResultCode.ERROR_UNKNOWN;

		} finally {

			if (!APIResultCode.SUCCESS.equals(resultCode)) {

				final SEMResultData objSEMResultData = SEMResultData
						.getInstance(
								APITypeCode.STD_TRP_REQUEST_ENABLE_TRANSPORTATION,
								resultCode, null);

				m_oHandler.post(new Runnable() {

					@Override
					public void run() {

						if (m_onSEManagerConnection != null)
						m_onSEManagerConnection
								.onResultAPI(objSEMResultData);
					}
				});
			}
		}
	}
	
	/**
	 * Queues WorkerToRequestTransportationList, which receives only the keys, the generated ICCID,
	 * the package name and the component id. It needs no aid and no card handle, so only the keys
	 * and component state are checked, and no isWorking test is made.
	 */
	public void  requestTransportationList() {
		
		LOG.info(">> requestTransportationList()");

		APIResultCode resultCode = APIResultCode.SUCCESS;

		try {

			if (null == m_strAppKey || m_strAppKey.length() < 1) {

				throw new STIllegarAppKeyException("***** invalid appkey");
			}

			if (null == m_strNopKey || m_strNopKey.length() < 1) {

				throw new STIllegarNopKeyException("***** invalid nopkey");
			}

			checkComponentState();

			SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo(getCompID());

			WorkerPoolExecutor workerExecutor = WorkerPoolExecutor.getInstance();

			WorkerToRequestTransportationList worker = new WorkerToRequestTransportationList(
					m_oContext, m_strAppKey, m_strNopKey, generateIccid(),
					appInfo.getPkgName(), COMPONENT_ID, this);

			workerExecutor.execute(worker);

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

			LOG.error(e);
			resultCode = APIResultCode.ERROR_UNKNOWN;

		} finally {

			if (!APIResultCode.SUCCESS.equals(resultCode)) {

				final SEMResultData objSEMResultData = SEMResultData.getInstance(
						APITypeCode.STD_TRP_REQUEST_TRANSPORTATION_LIST,
						resultCode, null);

				m_oHandler.post(new Runnable() {

					@Override
					public void run() {

						if (m_onSEManagerConnection != null)
						m_onSEManagerConnection.onResultAPI(objSEMResultData);
					}
				});
			}
		}
	}
	
	/**
	 * Queues the delete worker for a non-empty aid after the key and state checks; like the issue
	 * request, it skips the isWorking test. Any failure before queueing is posted as
	 * STD_TRP_REQUEST_DELETE_POST_PAY with null data.
	 */
	public void  requestDeletePostPay(final String aid) {
		
		LOG.info(">> requestBlockingApplet()");
		LOG.info("++ aid : [%s]", aid);

		APIResultCode resultCode = APIResultCode.SUCCESS;

		try {

			if (null == aid || aid.length() < 1) {
				throw new IllegalArgumentException(
						"***** aid is invalid !!");
			}
			
			if (null == m_strAppKey || m_strAppKey.length() < 1) {

				throw new STIllegarAppKeyException("***** invalid appkey");
			}

			if (null == m_strNopKey || m_strNopKey.length() < 1) {

				throw new STIllegarNopKeyException("***** invalid nopkey");
			}

			checkComponentState();
			
			SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo(COMPONENT_ID);
			
			WorkerPoolExecutor workExecutor = WorkerPoolExecutor.getInstance();
			
			WorkerToRequestDeletePostPay worker = new WorkerToRequestDeletePostPay(
					m_oContext, m_oSmartcard, m_strAppKey, m_strNopKey,
					generateIccid(), appInfo.getPkgName(),
					COMPONENT_ID, aid, "", this);
			
			workExecutor.execute(worker); 
			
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

		} catch (STIllegarAidPermissionException e) {

			LOG.error(e);
			resultCode = APIResultCode.ERROR_AID_PERMISSION_FAIL;

		} catch (Exception e) {

			LOG.error(e);
			resultCode = APIResultCode.ERROR_UNKNOWN;

		} finally {

			if (!APIResultCode.SUCCESS.equals(resultCode)) {

				final SEMResultData objSEMResultData = SEMResultData
						.getInstance(APITypeCode.STD_TRP_REQUEST_DELETE_POST_PAY,
								resultCode, null);

				m_oHandler.post(new Runnable() {

					@Override
					public void run() {

						if (m_onSEManagerConnection != null)
						m_onSEManagerConnection.onResultAPI(objSEMResultData);
					}
				});
			}
		}
	}
	
	/*
	 * ConfigDF AID 설정
	 */
	public void requestSetConfigDF(final ConfigDFParamData data) {
		
		// Queues a worker that receives both the ADF AID read from data and the whole
		// ConfigDFParamData object. Only a null data object is rejected as ERROR_INVALID_PARAM; a
		// null or empty ADF AID inside it is forwarded unchecked.
		LOG.info(">> requestSetConfigDF()");

		APIResultCode resultCode = APIResultCode.SUCCESS;

		try {

			if (null == data) {
				throw new IllegalArgumentException(
						"***** aid is invalid !!");
			}
			
			if (null == m_strAppKey || m_strAppKey.length() < 1) {

				throw new STIllegarAppKeyException("***** invalid appkey");
			}

			if (null == m_strNopKey || m_strNopKey.length() < 1) {

				throw new STIllegarNopKeyException("***** invalid nopkey");
			}
			
			// The AID is read and logged before checkComponentState, so it still appears in the
			// log when the state check then fails.
			String aid = data.getADFAID();
			
			LOG.info("++ aid : [%s]", aid);

			checkComponentState();
			
			SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo(COMPONENT_ID);
			
			WorkerPoolExecutor workExecutor = WorkerPoolExecutor.getInstance();
			
			WorkerToRequestSetConfigDF worker = new WorkerToRequestSetConfigDF(
					m_oContext, m_oSmartcard, m_strAppKey, m_strNopKey,
					generateIccid(), appInfo.getPkgName(),
					COMPONENT_ID, aid, "", data, this);
			
			workExecutor.execute(worker); 
			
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

		} catch (STIllegarAidPermissionException e) {

			LOG.error(e);
			resultCode = APIResultCode.ERROR_AID_PERMISSION_FAIL;

		} catch (Exception e) {

			LOG.error(e);
			resultCode = APIResultCode.ERROR_UNKNOWN;

		} finally {

			if (!APIResultCode.SUCCESS.equals(resultCode)) {

				final SEMResultData objSEMResultData = SEMResultData
						.getInstance(APITypeCode.STD_TRP_REQUEST_SET_CONFIGDF,
								resultCode, null);

				m_oHandler.post(new Runnable() {

					@Override
					public void run() {

						if (m_onSEManagerConnection != null)
						m_onSEManagerConnection.onResultAPI(objSEMResultData);
					}
				});
			}
		}
	}
	
	/**
	 * Lists the AIDs registered under the post-pay applet. After selecting postPayAid, it sends
	 * the list command and parses the reply as records made of a one-byte tag, a one-byte length
	 * and a value, collecting the value of each 4F record as a hex string. It returns null on any
	 * failure and also when no 4F record is found, never an empty array.
	 */
	public String[] getPostPayTransList() {
		
		LOG.info(">> getPostPayTransList()");

		// Stays null unless at least one AID is collected.
		String[] cardAids = null;
		ArrayList<String> listAID = new ArrayList<String>();
		
		try {
			if (null == m_strNopKey || m_strNopKey.length() < 1) {

				throw new STIllegarNopKeyException("***** invalid nopkey");
			}

			checkComponentState();
			
			final WorkerPoolExecutor workerExecutor = WorkerPoolExecutor.getInstance();
			
			if (workerExecutor.isWorking()) {
				throw new Exception("***** smartcard is working");
			}
			
			// m_oSmartcard is used without a null test here because checkComponentState has
			// already thrown if it was null.
			if (m_oSmartcard.connect() < 0) {
				throw new Exception("[ smartCard.connect() failed ]");
			}

			byte[] response;
			response = m_oSmartcard.cmdSELECT(postPayAid);
			if (!m_oSmartcard.isResponseSuccess(response)) {
				throw new Exception("[ select failed ]");
			}

			// command has no length byte; command2 is the same header plus a trailing
			// expected-length byte, which is filled only on a retry.
			byte[] command = {(byte)0x80, 0x42, 0x00, 0x01};
			byte[] command2 = {(byte)0x80, 0x42, 0x00, 0x01, 0x00};
			
			response = m_oSmartcard.transmit(command);
			// If transmit returns null, parsing is skipped and the method returns null without
			// logging an error.
			if (response != null) {
				
				// 6C xx 응답이면 xx를 Le로 넣어 다시 요청
				if (response[0] == 0x6C) {
					// Example: a first reply of 6C 12 makes command2 end in 0x12, and lenRes logs
					// 18.
					command2[4] = response[1];
					int lenRes = command2[4];
					
					LOG.info("++ lenRes : [%s]", lenRes);
					
					response = m_oSmartcard.transmit(command2);
				}
				
				// When a retry happened, success is judged on the retried reply; otherwise on the
				// first reply.
				if (!m_oSmartcard.isResponseSuccess(response)) {
					throw new Exception("[ read failed ]");
				}
				
				int offset = 0;
				// The trailing two bytes (the status word) are kept out of the scan. Example: 4F
				// 03 A1 B2 C3 followed by two status bytes has length 7, so the loop runs while
				// offset < 5. It reads tag 4F at 0 and length 3, records A1B2C3 and moves offset
				// to 5, which ends the loop.
				while (offset < (response.length - 2)) {

					if (response[offset++] == 0x4F) {

						int lenAID = response[offset++];

						String aid = BinaryUtil.toHexString(response, offset, lenAID);
						LOG.info("++ aid : [%s]", aid);
						
						listAID.add(aid);
						offset += lenAID;
					} else {
						// A record with any other tag is skipped by its length byte; for example,
						// 50 02 xx xx advances offset by four bytes in total.
						int lenAID = response[offset++];
						offset += lenAID;
					}
				}

				if (listAID.size() > 0) {
					cardAids = listAID.toArray(new String[listAID.size()]);
				}
			}
			
		} catch (Exception e) {
			LOG.error(e);
			cardAids = null;
			
		} finally {
			if (m_oSmartcard != null) {
				m_oSmartcard.disconnect();
			}
		}
		
		return cardAids;
	}
	
	/**
	 * Selects the post-pay applet and sends one command carrying the given AID, returning true
	 * only when the card reports success. Any failure, including a missing NOP key, a busy
	 * executor, a failed connect or select, or a rejected command, is logged and gives false.
	 */
	public boolean setPostPayTransportation(String aid) {
		
		boolean result = false;
		
		LOG.info(">> setPostPayTransportation()");
		LOG.info("++ aid : [%s]", aid);

		try {
			if (null == m_strNopKey || m_strNopKey.length() < 1) {
				
				throw new STIllegarNopKeyException("***** invalid nopkey");
			}
			
			checkComponentState();
			
			if (WorkerPoolExecutor.getInstance().isWorking()) {
				
				throw new Exception("***** smartcard is working");
			}

			if (m_oSmartcard.connect() < 0) 
				throw new Exception("[ smartCard.connect() failed ]");

			byte[] response;
			response = m_oSmartcard.cmdSELECT(postPayAid);
			if (!m_oSmartcard.isResponseSuccess(response)) {
				throw new Exception("[ select failed ]");
			}
			
			byte[] bAid = BinaryUtil.parseHexString(aid);
			int aidLen = bAid.length;
			// Command layout is four header bytes, one length byte, then the AID. Example: aid
			// "A1B2C3" parses to 3 bytes, so command is 8 bytes long, with command[4] = 3 and A1
			// B2 C3 in positions 5 to 7.
			byte[] command = new byte[5 + aidLen];
			
			command[0] = (byte) 0x80;
			command[1] = (byte) 0x48;
			command[2] = (byte) 0x00;
			command[3] = (byte) 0x00;
			command[4] = (byte) aidLen;
			
			for (int i=0; i<aidLen; i++) {
				command[i+5] = bAid[i]; 
			}
			
			response = m_oSmartcard.transmit(command);
			
			if (!m_oSmartcard.isResponseSuccess(response)) {
				throw new Exception("[ read failed ]");
			}
			
			// Reached only when both the select and the set command succeeded.
			result = true;
			
		} catch (Exception e) {
			LOG.error(e);
			
		} finally {
			if (m_oSmartcard != null) {
				m_oSmartcard.disconnect();
			}
		}
		
		return result;
	}
	
	/**
	 * Returns the main ADF AID as a hex string, or null on any failure; the value is found by
	 * selecting postPayAid and parsing the select response in selectAndParseMain. The value
	 * travels through the mainAdfAid field rather than a return value, so the field is reset here
	 * first and again in the catch block; without these resets a previous call's AID could be
	 * returned.
	 */
	public String getMainPostPayTrans() {
		
		LOG.info(">> getMainPostPayTrans()");

		mainAdfAid = null;
		
		try {
			if (null == m_strNopKey || m_strNopKey.length() < 1) {

				throw new STIllegarNopKeyException("***** invalid nopkey");
			}

			checkComponentState();
			
			final WorkerPoolExecutor workerExecutor = WorkerPoolExecutor.getInstance();
			
			if (workerExecutor.isWorking()) {
				throw new Exception("***** smartcard is working");
			}

			if (m_oSmartcard.connect() < 0) 
				throw new Exception("[ smartCard.connect() failed ]");

			// mainAdfAid 는 selectAndParseMain 에서 설정됨
			selectAndParseMain(postPayAid);

		} catch (Exception e) {
			LOG.error(e);
			mainAdfAid = null;
			
		} finally {
			if (m_oSmartcard != null) {
				m_oSmartcard.disconnect();
			}
		}

		return mainAdfAid;
	}
	
	// 성공여부는 mainAdfAid에 값이 있고 없고로 판단
	private boolean selectAndParseMain(byte[] aid) {
		
		// Sends a SELECT for aid and walks the response record by record through getTagInfo,
		// logging each recognised tag by name. Only tag 4F has an effect: its value becomes
		// mainAdfAid and the result turns true; if several 4F records appear, the last one wins.
		// The walk covers the whole response length, including the trailing bytes, and the card is
		// disconnected in finally.
		LOG.info(">> cmdSELECTandGetMain()");
		LOG.info("++ aid : [%s]", Util.byteArrayToHexString(aid));

		boolean ret = false;

		try {
			byte[] response = m_oSmartcard.cmdSELECT(aid);

			if (!m_oSmartcard.isResponseSuccess(response)) {
				throw new Exception("[ select failed ]");
			}

			int totalLen = response.length;
			String tag;
			TagInfo ti;
			int offset = 0;

			while (totalLen > offset) {
				ti = getTagInfo(response, offset);
				tag = ti.getTagStr();

				if (tag != null) {
					if (tag.equals("84")) {
						tag = BinaryUtil.toHexString(ti.getBody());
						LOG.info("[" + ti.getTagStr() + "] DF Name : " + tag);
					} else if (tag.equals("50")) {
						tag = BinaryUtil.toHexString(ti.getBody());
						LOG.info("[" + ti.getTagStr() + "] PayType : " + tag);
					} else if (tag.equals("47")) {
						tag = BinaryUtil.toHexString(ti.getBody());
						LOG.info("[" + ti.getTagStr() + "] 지원항목 : " + tag);
					} else if (tag.equals("43")) {
						tag = BinaryUtil.toHexString(ti.getBody());
						LOG.info("[" + ti.getTagStr() + "] ID Center : " + tag);
					} else if (tag.equals("11")) {
						tag = BinaryUtil.toHexString(ti.getBody());
						LOG.info("[" + ti.getTagStr() + "] 잔액조회 명령 : " + tag);
					} else if (tag.equals("4F")) {
						tag = BinaryUtil.toHexString(ti.getBody());
						LOG.info("[" + ti.getTagStr() + "] 교통호환 ADF AID : " + tag);
						mainAdfAid = tag;
						ret = true;
					} else if (tag.equals("9F10")) {
						tag = BinaryUtil.toHexString(ti.getBody());
						LOG.info("[" + ti.getTagStr() + "] 부가정보파일 : " + tag);
					} else if (tag.equals("45")) {
						tag = BinaryUtil.toHexString(ti.getBody());
						LOG.info("[" + ti.getTagStr() + "] 카드 소지자 정보 : " + tag);
					} else if (tag.equals("5F24")) {
						tag = BinaryUtil.toHexString(ti.getBody());
						LOG.info("[" + ti.getTagStr() + "] 유효기간 : " + tag);
					} else if (tag.equals("12")) {
						tag = BinaryUtil.toHexString(ti.getBody());
						LOG.info("[" + ti.getTagStr() + "] 카드일련번호 : " + tag);
					} else if (tag.equals("13")) {
						tag = BinaryUtil.toHexString(ti.getBody());
						LOG.info("[" + ti.getTagStr() + "] 카드관리번호 : " + tag);
					} else if (tag.equals("bF0C")) {
						tag = BinaryUtil.toHexString(ti.getBody());
						LOG.info("[" + ti.getTagStr() + "] 카드사업자 임의정보 : " + tag);
					}

					// The offset always advances past the tag header (tag and length byte),
					// getTagGbn() + 2 bytes. The value is skipped too only when getHasTag() is
					// false. When getHasTag() is true, the next pass reads from the start of the
					// value, so tags nested inside it are visited as well.
					if (ti.getHasTag()) {
						offset += ti.getTagGbn() + 2;
					} else {
						offset += ti.getTagGbn() + ti.getLen() + 2;
					}

					// When getSkipLen is true, one more byte is skipped on top of the advance
					// chosen above.
					if (ti.getSkipLen()) {
						offset += 1;
					}
				}
			}

			// getMainPostPayTrans ignores this return value and reads mainAdfAid instead.
			return ret;
			
		} catch (Exception e) {

			LOG.error(e);
			return ret;
			
		} finally {

			if (m_oSmartcard != null) {
				m_oSmartcard.disconnect();
			}
		}
	}
}
