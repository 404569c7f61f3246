/*
 * Reads stored-value balances and records from transit card applets on the device's smartcard,
 * without using a worker. getInstance creates one shared component, and initialize binds it
 * through GlobalRepository, reporting setup failures to the SEManagerConnection. getBalance checks
 * the key, the state, the smartcard and the worker pool (partly through prepareSmartcard), then
 * picks the TMONEY or CASHBEE reader by type. Each reader connects to the smartcard held in
 * m_oSmartcard, selects an applet by AID, sends commands and disconnects in finally. Card errors
 * are logged and come back as a -1 balance or a null or failing response rather than being thrown.
 */
package com.cysanix.smarttouch.sem.std;

import android.content.Context;

import com.cysanix.smarttouch.sem.AbstractSEM;
import com.cysanix.smarttouch.sem.GlobalRepository;
import com.cysanix.smarttouch.sem.SEManagerConnection;
import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STIllegarNopKeyException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarSmartCardException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarStateException;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.WorkerPoolExecutor;

import kr.co.cymetor.utils.BinaryUtil;
import kr.co.cymetor.utils.LOG;
import kr.co.cymetor.utils.Util;

/**
 * <pre>
 * 
 *         교통카드 component class
 * </pre>
 */
public class TransportationWithoutRight extends AbstractSEM implements
		AbstractWorker.OnWorkerListener {

	/**
	 * Component id handed to the superclass; the same literal is passed as the first argument of
	 * every cmdSELECT call below.
	 */
	public static final String COMPONENT_ID = "STD_TWR";

	/**
	 * Lazily created singleton shared by every getInstance caller.
	 */
	private static TransportationWithoutRight instance = null;

	private final String packageName = "com.ebcard.skcashbee";

	/**
	 * Values accepted by the type switch in getBalance; any other value makes getBalance return
	 * -1.
	 */
	public final static int TYPE_OF_TMONEY = 1;

	public final static int TYPE_OF_CACHBEE = 2;

	/**
	 * for tmoney
	 */
	private final static byte[] TMONEY_AID = { (byte) 0xD4, (byte) 0x10, 0, 0,
			3, 0, 1, };

	/**
	 * for cashbee
	 */
	private final static byte[] CASHBEE_AID = { (byte) 0xD4, (byte) 0x10, 0, 0,
			20, 0, 1, };

	/**
	 * for tmoney record number
	 */
	private final static byte RECORD_TRANS_ID = ((byte) 0x1C);
	/**
	 * readRecordPurse places this value in byte index 3 of the read-record command, just as
	 * readRecordTrans2 places RECORD_TRANS_ID there.
	 */
	private final static byte RECORD_PURSE_ID = ((byte) 0x24);

	private TransportationWithoutRight(Context context, String compId) {
		super(context, compId);
		LOG.info(">> TransportationWithoutRight()");
		LOG.info("++ context : [%s]", context);
		LOG.info("++ compId : [%s]", compId);
	}

	/**
	 * get instance<br>
	 * 서비스 초기화 과정중 호출하게 될 서비스 instance
	 */
	public static TransportationWithoutRight getInstance(Context context) {
		// Later calls return the instance built on the first call; their context argument is only
		// logged.
		LOG.info(">> getInstance()");
		LOG.info("++ context : [%s]", context);

		if (instance == null) {
			instance = new TransportationWithoutRight(context, COMPONENT_ID);
		}

		return instance;
	}

	/**
	 * initialize<br>
	 * 서비스 실행전 초기화과정
	 */
	@Override
	public void initialize(String appKey, String stId,
			SEManagerConnection connection) {
		LOG.info(">> initialize()");
		LOG.info("++ appKey : [%s]", appKey);
		LOG.info("++ stId : [%s]", stId);
		LOG.info("++ connection : [%s]", connection);

		// State is set to 0 before any check, and set to 0 again once the keys are stored.
		int nState = 0;
		setState(nState);
		try {
			LOG.setLogTag("SecureElementManager");
			LOG.setReleaseMode(true);

			// A null or empty stId aborts here; the catch below maps null to
			// EVENT_STATE_INVAILD_NOPKEY_ERROR and an empty string to EVENT_STATE_UNKNOWN_ERROR.
			if (stId == null || stId.length() < 1) {
				LOG.info(">> initialize 0 - stId[" + stId + "]");
				throw new IllegalArgumentException("***** nopKey is invalid !!");
			}

			m_strAppKey = appKey;
			m_strNopKey = stId;
			nState = 0;
			setState(nState);
			m_onSEManagerConnection = connection;
			
			// The repository is looked up only on the first initialize and reused on later calls.
			if (m_oGlobalRepository == null) {
				m_oGlobalRepository = GlobalRepository.getInstance(m_oContext);
			}
			m_oGlobalRepository.requestBindWithoutRight(this, m_strNopKey,
					connection);
		} catch (IllegalArgumentException e) {
			LOG.error(e);

			LOG.info(">> initialize 1 - stId[" + stId + "]");

			// Any IllegalArgumentException lands here, including one raised inside
			// requestBindWithoutRight; because stId was already checked, those cases map to the
			// unknown error.
			if (stId == null) {
				nState = EVENT_STATE_INVAILD_NOPKEY_ERROR;
			} else {
				nState = EVENT_STATE_UNKNOWN_ERROR;
			}

			setState(nState);

			// Each failure is reported through the caller's connection with this component id and
			// the error state just stored.
			connection.onServiceDisconnected(getCompID(), nState);

		} catch (Exception e) {
			LOG.error(e);

			nState = EVENT_STATE_UNKNOWN_ERROR;
			setState(nState);

			connection.onServiceDisconnected(getCompID(), nState);
		}
		return;
	}

	@Override
	public void finalize() {
		LOG.info(">> finalize()");

		super.finalize();
	}

	/**
	 * Only logs; nothing in this class starts a worker, so no result is forwarded from here.
	 */
	@Override
	public void onTerminateFromWorker(APITypeCode api, APIResultCode result,
			Object resultData) {
		LOG.info(">> onTerminateFromWorker()");
		LOG.info("++ api : [%s]", api);
		LOG.info("++ result : [%s]", result);
		LOG.info("++ resultData : [%s]", resultData);
	}

	@Override
	public void onDispatchFromWorker(APITypeCode api, String status,
			String message) {
		LOG.info(">> onDispatchFromWorker()");
		LOG.info("++ api : [%s]", api);
		LOG.info("++ status : [%s]", status);
		LOG.info("++ message : [%s]", message);
	}

	/**
	 * Get Balance
	 */
	public long getBalance(int type) {
		LOG.info(">> getBalance()");
		LOG.info("++ type : [%s]", type);
		// -1 is returned for every rejected check or card error caught below.
		long lBalance = -1;
		try {
			if (m_strNopKey == null || m_strNopKey.length() < 1) {
				throw new STIllegarNopKeyException("***** invalid nopkey");
			}

			// strong validation
			prepareSmartcard();

			// Refuses to read while the shared WorkerPoolExecutor reports work in progress; the
			// thrown Exception is caught below and -1 is returned.
			if (WorkerPoolExecutor.getInstance().isWorking()) {
				throw new Exception("***** smartcard is working");
			}

			switch (type) {
			case TYPE_OF_TMONEY:
				lBalance = getTmoneyBalance2();
				break;
			case TYPE_OF_CACHBEE:
				lBalance = getCashbeeBalance2();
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
	 * Refreshes m_oSmartcard from the repository before the state check, so the field is updated
	 * even when that check then fails. The checks run in order: repository present, state
	 * EVENT_STATE_CONNECTED, smartcard non-null.
	 */
	private void prepareSmartcard() throws Exception {
		LOG.info(">> beforeExecute()");

		if (m_oGlobalRepository == null) {
			throw new STIllegarStateException(
					"***** component state is not connected !!");
		}

		m_oSmartcard = m_oGlobalRepository.getISmartcard();
		if (getState() != EVENT_STATE_CONNECTED) {
			throw new STIllegarStateException(
					"***** component state is not connected !!");
		}

		if (m_oSmartcard == null) {
			throw new STIllegarSmartCardException(
					"***** smartcard is not available !!");
		}
	}

	private long getTmoneyBalance2() {
		LOG.info(">> getTmoneyBalance()");
		// Steps are connect, send CH3_CLOSE (its response is ignored), select the TMONEY applet,
		// then read; balance stays -1 unless the read response passes isResponseSuccess.
		long balance = -1;
		byte[] CH3_CLOSE = { (byte) 0x00, (byte) 0x70, (byte) 0x80, (byte) 0x03 };
		byte[] cmdReadBalanace = { (byte) 0x90, (byte) 0x4C, 0x00, 0x00, 0x04 /* 4 = balance length */
		};
		byte[] response = null;

		try {
			if (m_oSmartcard == null) {
				throw new Exception("[ invalid SmartCard ]");
			}

			if (m_oSmartcard.connect() <= 0) {
				throw new Exception("[ Smartcard connection failed ]");
			}

			m_oSmartcard.transmit(CH3_CLOSE);
			
			response = m_oSmartcard.cmdSELECT("STD_TWR", TMONEY_AID);
			if (!m_oSmartcard.isResponseSuccess(response)) {
				throw new Exception("[ select failed ]");
			}

			response = m_oSmartcard.transmit(cmdReadBalanace);
			if (m_oSmartcard.isResponseSuccess(response)) {
				// The first four response bytes are converted into the balance. If connect returns
				// 0 or less, no command is sent, but the finally block still disconnects.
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

	/**
	 * Same sequence as getTmoneyBalance2, except that it selects CASHBEE_AID and also logs the raw
	 * response in hex.
	 */
	private long getCashbeeBalance2() {
		LOG.info(">> getCashbeeBalance()");
		long balance = -1;
		byte[] CH3_CLOSE = { (byte) 0x00, (byte) 0x70, (byte) 0x80, (byte) 0x03 };
		byte[] cmdReadBalanace = { (byte) 0x90, (byte) 0x4C, 0x00, 0x00, 0x04 /* 4 = balance length */
		};

		byte[] response = null;

		try {
			if (m_oSmartcard == null) {
				throw new Exception("[ invalid SmartCard ]");
			}

			if (m_oSmartcard.connect() <= 0) {
				throw new Exception("[ Smartcard connection failed ]");
			}

			m_oSmartcard.transmit(CH3_CLOSE);

			response = m_oSmartcard.cmdSELECT("STD_TWR", CASHBEE_AID);
			if (!m_oSmartcard.isResponseSuccess(response)) {
				throw new Exception("[ select failed ]");
			}

			response = m_oSmartcard.transmit(cmdReadBalanace);
			if (m_oSmartcard.isResponseSuccess(response)) {
				balance = Util.BytesToIntByBidEndian(response, 0, 4);

				LOG.info("++ balance : [%s]", balance);
				LOG.info("++ response : [%s]",
						BinaryUtil.toHexString(response, 0, response.length));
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
	 * response is assigned before each status check, so a failing select or read returns that card
	 * response rather than null; null comes back only when no command was sent.
	 */
	private byte[] readRecordTrans2(int recodeNumber) {
		LOG.info(">> readRecordTrans()");
		LOG.info("++ recodeNumber : [%s]", recodeNumber);
		byte[] cmdReadBalanace = { (byte) 0x00, (byte) 0xB2, 0x00, 0x00, 26,
				};
		byte[] response = null;

		try {
			if (m_oSmartcard == null) {
				throw new Exception("[ invalid SmartCard ]");
			}

			if (m_oSmartcard.connect() <= 0) {
				throw new Exception("[ Smartcard connection failed ]");
			}

			response = m_oSmartcard.cmdSELECT("STD_TWR", TMONEY_AID);
			if (!m_oSmartcard.isResponseSuccess(response)) {
				throw new Exception("[ select failed ]");
			}
			// The record number is cast to a byte, so values outside 0..255 wrap; for example, 257
			// becomes 1.
			cmdReadBalanace[2] = (byte) recodeNumber;
			cmdReadBalanace[3] = RECORD_TRANS_ID;

			response = m_oSmartcard.transmit(cmdReadBalanace);
			if (!m_oSmartcard.isResponseSuccess(response)) {
				throw new Exception("[ select failed ]");
			}
		} catch (Exception e) {
			LOG.error(e);
		} finally {
			if (m_oSmartcard != null) {
				m_oSmartcard.disconnect();
			}
		}
		return response;
	}

	/**
	 * tmoney record read
	 */
	public byte[] readRecordPurse(int recodeNumber) {
		// Unlike getBalance, this public method runs no key, state or worker-pool check and uses
		// whatever m_oSmartcard an earlier prepareSmartcard stored; if none was stored, it returns
		// null.
		LOG.info(">> readRecordPurse()");
		LOG.info("++ recodeNumber : [%s]", recodeNumber);
		byte[] cmdReadBalanace = { (byte) 0x00, (byte) 0xB2, 0x00, 0x00, 26,
				};
		byte[] response = null;

		try {
			if (m_oSmartcard == null) {
				throw new Exception("[ invalid SmartCard ]");
			}

			if (m_oSmartcard.connect() <= 0) {
				throw new Exception("[ Smartcard connection failed ]");
			}

			response = m_oSmartcard.cmdSELECT("STD_TWR", TMONEY_AID);
			if (!m_oSmartcard.isResponseSuccess(response)) {
				throw new Exception("[ select failed ]");
			}

			// Index 2 takes the record number and index 3 takes RECORD_PURSE_ID, with the same
			// byte wrap as readRecordTrans2.
			cmdReadBalanace[2] = (byte) recodeNumber;
			cmdReadBalanace[3] = RECORD_PURSE_ID;
			response = m_oSmartcard.transmit(cmdReadBalanace);
			if (!m_oSmartcard.isResponseSuccess(response)) {
				throw new Exception("[ select failed ]");
			}
		} catch (Exception e) {
			LOG.error(e);
		} finally {
			if (m_oSmartcard != null) {
				m_oSmartcard.disconnect();
			}
		}

		return response;
	}
}
