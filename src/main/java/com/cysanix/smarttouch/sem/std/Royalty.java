/*
 * Provides a singleton SEM component, registered under STD_RYT, that issues, deletes and reads
 * membership records held in a smart card applet. Issue and delete requests check their input, the
 * nop key, component state and partner permission in that order, then hand a worker to the shared
 * WorkerPoolExecutor and return at once. The worker reports back through onDispatchFromWorker and
 * onTerminateFromWorker, which repost to m_oHandler for the registered m_onSEManagerConnection. A
 * failure found before a worker starts is posted as an error SEMResultData instead. Reads are
 * synchronous: checkState refreshes m_oSmartcard, then the card is connected, the applet selected
 * through CardCommands, one record read and parsed, and the card disconnected.
 */
package com.cysanix.smarttouch.sem.std;

import android.content.Context;

import com.cysanix.smarttouch.sem.AbstractSEM;
import com.cysanix.smarttouch.sem.tools.AppletFeatures;
import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STIllegarCompPermissionException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarNopKeyException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarPartnerPermissionException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarSmartCardException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarStateException;
import com.cysanix.smarttouch.sem.tools.dao.MembershipIssueData;
import com.cysanix.smarttouch.sem.tools.dao.SEMAppInfo;
import com.cysanix.smarttouch.sem.tools.dao.SEMDispatchData;
import com.cysanix.smarttouch.sem.tools.dao.SEMResultData;
import com.cysanix.smarttouch.sem.tools.dao.mtouch.MobileTouchMembership;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.WorkerPoolExecutor;
import com.cysanix.smarttouch.sem.tools.network.sems.WorkerToRequestDeleteRoyalty;
import com.cysanix.smarttouch.sem.tools.network.sems.WorkerToRequestIssueRoyalty;

import kr.co.cymetor.utils.LOG;
import kr.co.cymetor.utils.Util;

/**
 * 알뜰폰 전용 컴포넌트를 서비스 하는 클래스입니다.<br>
 * 
 * @see
 * 		AbstractSEM
 * 		AppletFeatures
 * 		OnWorkerListener
 * 
 */
public class Royalty extends AbstractSEM implements AppletFeatures, AbstractWorker.OnWorkerListener {
	
	// -------------------------------------------------------------------------
	// 상수 정의
	// -------------------------------------------------------------------------

	/** 컴포넌트 ID, 이 값을 기준으로 SDK 에서 컴포넌트 정책제어를 하게 됩니다. */
	public static final String COMPONENT_ID = "STD_RYT";

	// -------------------------------------------------------------------------
	// 인스턴스 선언부
	// -------------------------------------------------------------------------

	/** 자체 인스턴신 */
	private static Royalty instance = null;

	/**
	 * Builds command byte arrays and sends them over the outer m_oSmartcard, so the card must
	 * already be connected before any of its methods run; getMembership connects first and
	 * disconnects in its finally block.
	 */
	private CardCommands commands = null;
	// -------------------------------------------------------------------------
	// 생성자
	// -------------------------------------------------------------------------

	/**
	 * 생성자
	 * 
	 * @param context
	 *            Context
	 * @param compId
	 *            컴포넌트 ID
	 */
	private Royalty(Context context, String compId) {
		super(context, compId);
		LOG.info(">> Royalty()");
		LOG.info("++ context : [%s]", context);
		LOG.info("++ compId : [%s]", compId);

		commands = new CardCommands();
	}

	/**
	 * 인스턴스 생성 메소드
	 * @param context Context
	 * @return 기본 인스턴스
	 */
	public static Royalty getInstance(Context context)  {
		LOG.info(">> getInstance()");
		LOG.info("++ context : [%s]", context);

		// Only the first call constructs the component, so the context passed on later calls is
		// logged and otherwise ignored; every caller shares one Royalty with its listener, nop key
		// and card fields.
		if (instance == null) {
			instance = new Royalty(context, COMPONENT_ID);
		}
		return instance;
	}

	@Override
	public void finalize() {
		LOG.info(">> finalize()");
		super.finalize();
	}
	
	/**
	 * Worker 상태/결과 처리
	 * @param api API Type 정보
	 * @param result 작업 상태값(API 결과값)
	 * @param resultData
	 */
	@Override
	public void onTerminateFromWorker(APITypeCode api, APIResultCode result, Object resultData) {

		LOG.info(">> onTerminateFromWorker()");
		LOG.info("++ api : [%s]", api);
		LOG.info("++ result : [%s]", result);
		LOG.info("++ resultData : [%s]", resultData);

		// The branches only cast and log resultData, expecting a String for issue and an Integer
		// for delete. A failed cast lands in the catch, and although that returns, the finally
		// block still runs, so the outcome is forwarded to the listener in every case.
		try {
			if (APITypeCode.STD_RYT_REQUEST_ISSUE_ROYALTY.equals(api)) {
				String strPartnerId = (String)resultData;
				LOG.info("++ strPartnerId : [%s]", strPartnerId);
				
			}else if (APITypeCode.STD_RYT_REQUEST_DELETE_ROYALTY.equals(api)) {
				int nPartnerId = (Integer)resultData;
				LOG.info("++ nPartnerId : [%s]", nPartnerId);
			}
		} catch (Exception e) {
			LOG.error(e);
			return;
		} finally {

			// Final copies let the anonymous Runnable capture the values; the listener is reached
			// only when m_oHandler runs the posted task, not during this call.
			if (m_onSEManagerConnection != null) {
				final APITypeCode API = api;
				final APIResultCode RESULT = result;
				final Object RESULT_DATA = resultData;
				m_oHandler.post(new Runnable() {
					@Override
					public void run() {
						
						SEMResultData objSEMResultData = SEMResultData.getInstance();
						objSEMResultData.setType(API);
						objSEMResultData.setResultCode(RESULT);
						objSEMResultData.setData(RESULT_DATA);
						m_onSEManagerConnection.onResultAPI(objSEMResultData);
					}
				});
			}
		}
	}

	/**
	 * Worker 진행상태 처리
	 * @param api API Type 정보
	 * @param status 작업 상태값(API 진행상태)
	 * @param message 진행 메세지
	 */
	@Override
	public void onDispatchFromWorker(APITypeCode api, String status, String message) {

		LOG.info(">> onDispatchFromWorker()");
		LOG.info("++ api : [%s]", api);
		LOG.info("++ status : [%s]", status);
		LOG.info("++ message : [%s]", message);
		
		// Progress is dropped, not queued, when no connection listener is registered at the moment
		// of the call.
		if (m_onSEManagerConnection != null) {
			final APITypeCode API = api;
			final String STATUS = status;
			final String MESSAGE = message;
			m_oHandler.post(new Runnable() {
				@Override
				public void run() {
				
					SEMDispatchData objSEMDispatchData = SEMDispatchData.getInstance();
					objSEMDispatchData.setType(API);
					objSEMDispatchData.setStatus(STATUS);
					objSEMDispatchData.setMessage(MESSAGE);
					m_onSEManagerConnection.onDispatchAPI(objSEMDispatchData);
				}
			});
		}
	}
	
	// -------------------------------------------------------------------------
	// Royalty
	// -------------------------------------------------------------------------
	/**
	 * 알뜰폰 멤버십 발급 요청<br>
	 * <br>
	 * [ 참고사항 ]<br>
	 * - membership 의 getPtcode(), getFsercode(), getTrackinfo() 값이 비어 있으면 발급 요청을 하지 않습니다.<br>
	 * - 결과는 onResultAPI 로 전달 됩니다.<br>
	 * @param membership 멤버십 발급 정보
	 * @see 
	 * 		STIllegarNopKeyException nopkey 가 유효하지 않은 경우
	 *      STIllegarStateException   컴포넌트의 상태가 CONNECTED 가 아닌경우
	 *      STIllegarSmartCardException  스마트카드를 사용할 수 없는 경우
	 *      STIllegarCompPermissionException 컴포넌트의 사용권한이 없는경우
	 *      STIllegarPartnerPermissionException ID에 대한 파트너 사 권한이 없는 경우
	 *      IllegalArgumentException membership 객체 내부 정보가 누락된경우
	 *      Exception 기타 오류
	 * 
	 * @see
	 * 		APITypeCode.STD_RYT_REQUEST_ISSUE_ROYALTY
	 */
	public void requestIssueRoyalty(MembershipIssueData membership) {

		LOG.info(">> requestIssueRoyalty()");
		LOG.info("++ membership : [%s]", membership);

		// resultCode stays SUCCESS only when the worker reaches the executor; any exception below
		// replaces it with the matching error code, and the finally block then posts that error.
		// On success nothing is posted here, because the worker, given this object as its
		// listener, delivers the result later.
		APIResultCode resultCode = APIResultCode.SUCCESS;

		try {
			
			// Checks run in a fixed order and the first failure wins: a membership with an empty
			// Ptcode and no nop key reports ERROR_INVALID_PARAM, not ERROR_INVALID_NOPKEY.
			if (membership == null) {
				throw new IllegalArgumentException(
						"***** membership is invalid !!");
			}

			if (membership.getPtcode() == null || membership.getPtcode().length() < 1) {
				throw new IllegalArgumentException(
						"***** membership.getPtcode() is invalid !!");
			}

			if (membership.getFsercode() == null
					|| membership.getFsercode().length() < 1) {
				throw new IllegalArgumentException(
						"***** membership.getFsercode() is invalid !!");
			}

			if (membership.getTrackinfo() == null
					|| membership.getTrackinfo().length() < 1) {
				throw new IllegalArgumentException(
						"***** membership.getTrackinfo() is invalid !!");
			}

			// NOP KEY 체크
			if (m_strNopKey == null || m_strNopKey.length() < 1) {
				throw new STIllegarNopKeyException("***** invalid nopkey");
			}

			// 파트너 권한 체크
			checkPartner("MBS", membership.getPtcode());

			// 앱정보 구하기
			SEMAppInfo objSEMAppInfo = m_oGlobalRepository.getAppInfo(COMPONENT_ID);

			// TASK 실행
			WorkerPoolExecutor executor = WorkerPoolExecutor.getInstance();
			// checkPartner has just refreshed m_oSmartcard through checkState, so the worker
			// receives the current card handle. If getAppInfo returns null, the
			// NullPointerException from getPkgName falls to the generic catch and is reported as
			// ERROR_UNKNOWN.
			WorkerToRequestIssueRoyalty worker = new WorkerToRequestIssueRoyalty(
					m_oContext, m_oSmartcard, null, 
					m_strNopKey, generateIccid(), 
					objSEMAppInfo.getPkgName(), COMPONENT_ID,
					membership, this);

			executor.execute(worker);

		} catch (IllegalArgumentException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_PARAM;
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
		} catch (STIllegarPartnerPermissionException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_PARTNER_PERMISSION_FAIL;
		} catch (Exception e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_UNKNOWN;
		} finally {
			// Errors found synchronously are still posted through m_oHandler, so callers receive
			// every outcome through onResultAPI rather than from a return value or an exception.
			// The listener is checked inside the task, at the time it runs.
			if (!APIResultCode.SUCCESS.equals(resultCode)) {
				final SEMResultData objSEMResultData = SEMResultData.getInstance(APITypeCode.STD_RYT_REQUEST_ISSUE_ROYALTY, resultCode, null);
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
	 * 알뜰폰 멤버십 삭제 요청
	 * @param partnerId
	 * @see 
	 * 		STIllegarNopKeyException nopkey 가 유효하지 않은 경우
	 *      STIllegarStateException   컴포넌트의 상태가 CONNECTED 가 아닌경우
	 *      STIllegarSmartCardException  스마트카드를 사용할 수 없는 경우
	 *      STIllegarCompPermissionException 컴포넌트의 사용권한이 없는경우
	 *      STIllegarPartnerPermissionException ID에 대한 파트너 사 권한이 없는 경우
	 *      Exception 기타 오류
	 * @see
	 * 		APITypeCode.STD_RYT_REQUEST_DELETE_ROYALTY
	 */
	public void requestDeleteRoyalty(byte partnerId) {

		LOG.info(">> requestDeleteRoyalty()");
		LOG.info("++ partnerId : [%s]", partnerId);

		// No argument is checked here, so ERROR_INVALID_PARAM results only if a called method
		// throws IllegalArgumentException.
		APIResultCode resultCode = APIResultCode.SUCCESS;

		try {
			
			// NOP KEY 체크
			if (m_strNopKey == null || m_strNopKey.length() < 1) {
				throw new STIllegarNopKeyException("***** invalid nopkey");
			}

			// 파트너 권한 체크
			checkPartner("MBS", Util.getHexChar(partnerId));

			// 앱정보 구하기
			SEMAppInfo objSEMAppInfo = m_oGlobalRepository.getAppInfo(COMPONENT_ID);

			// TASK 실행
			WorkerPoolExecutor executor = WorkerPoolExecutor.getInstance();
			// The worker receives partnerId as the raw byte, while the permission check above used
			// its Util.getHexChar string form.
			WorkerToRequestDeleteRoyalty worker = new WorkerToRequestDeleteRoyalty(
					m_oContext, m_oSmartcard, null, 
					m_strNopKey, generateIccid(), 
					objSEMAppInfo.getPkgName(), COMPONENT_ID,
					partnerId, this);

			executor.execute(worker);

		} catch (IllegalArgumentException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_PARAM;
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
		} catch (STIllegarPartnerPermissionException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_PARTNER_PERMISSION_FAIL;
		} catch (Exception e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_UNKNOWN;
		} finally {

			// Same error delivery as requestIssueRoyalty, tagged with
			// STD_RYT_REQUEST_DELETE_ROYALTY; a worker that started posts nothing here and leaves
			// the result to its callbacks.
			if (!APIResultCode.SUCCESS.equals(resultCode)) {
				final SEMResultData objSEMResultData = SEMResultData.getInstance(APITypeCode.STD_RYT_REQUEST_DELETE_ROYALTY, resultCode, null);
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
	 * 알뜰폰 멤버십 조회
	 * @param byPartner
	 * @see STIllegarPartnerPermissionException ID에 대한 파트너 사 권한이 없는 경우
	 * @return MobileTouchMembership 발급된 멤버십 정보, 발급된 멤버십이 없거나 스마트카드를 사용할 수 없는 경우 null
	 */
	public MobileTouchMembership getRoyaltyByPartner(byte byPartner) throws STIllegarPartnerPermissionException {

		LOG.info(">> getRoyaltyByPartner()");
		LOG.info("++ byPartner : [%s]", byPartner);

		// Only a partner permission failure escapes to the caller; a missing nop key, wrong
		// component state, unavailable card, component permission failure, busy executor or absent
		// applet is logged and returned as null, the same as an empty record.
		MobileTouchMembership result = null;

		try {
			
			// NOP KEY 체크
			if (m_strNopKey == null || m_strNopKey.length() < 1) {
				throw new STIllegarNopKeyException("***** invalid nopkey");
			}

			// 파트너 권한 체크
			checkPartner("MBS", Util.getHexChar(byPartner));

			// The read is refused while the executor reports a running worker, so this synchronous
			// card access does not start while a worker is active.
			if (WorkerPoolExecutor.getInstance().isWorking()) {
				throw new Exception("***** smartcard is working");
			}

			// isAppletExist connects and disconnects on its own, and getMembership then connects
			// again for the read.
			if (false == isAppletExist()) {
				throw new Exception("[ Applet not exist ]");
			}

			// byPartner widens to int and serves directly as the record number, so partner 0x03
			// reads record 3 under sfiFirst; a negative byte such as (byte) 0x80 widens to -128,
			// is rejected in getMembership and gives null.
			result = getMembership(byPartner);

		} catch (STIllegarPartnerPermissionException e) {
			LOG.error(e);
			// A new exception is thrown, so the logged exception's message and stack trace do not
			// reach the caller.
			throw new STIllegarPartnerPermissionException();
		} catch (Exception e) {
			LOG.error(e);
			result = null;
		}

		return result;
	}
	
	/**
	 * 알뜰폰 전용 애플릿 발급 여부 확인<br>
	 * @return
	 * 		true : 발급됨, false: 미발급
	 */
	public boolean isAppletIssued() {

		// Performs no nop key, state or permission check. In this class m_oSmartcard is assigned
		// only in checkState, and the result is false whenever that field is still null.
		return isAppletExist();
	}

	/**
	 * 정책 체크 작업
	 * @param partnerType 파트너 타입
	 * @param partnerCd 파트너 CODE
	 * @throws Exception
	 */
	private void checkPartner(String partnerType, String partnerCd) throws Exception {

		LOG.info(">> beforeExecute()");

		// State is checked before partner permission, so an unconnected component reports a state
		// error even for a partner that would also fail.
		checkState();

		// 파트너 권한 체크
		m_oGlobalRepository.checkPermissionPartners(partnerType, partnerCd);
	}

	/**
	 * 컴포넌트 상태 확인
	 * @throws Exception
	 */
	private void checkState() throws Exception {

		LOG.info(">> beforeExecute()");

		if (m_oGlobalRepository == null) {
			throw new STIllegarStateException(
					"***** component state is not connected !!");
		}

		// m_oSmartcard is refreshed before the state test, so even a failing check leaves the
		// field holding the repository's current card, which workers and synchronous reads use
		// afterwards.
		m_oSmartcard = m_oGlobalRepository.getISmartcard();

		// 50 : 연결된 상태
		if (getState() != EVENT_STATE_CONNECTED) {
			throw new STIllegarStateException(
					"***** component state is not connected !!");
		}

		if (m_oSmartcard == null) {
			throw new STIllegarSmartCardException(
					"***** smartcard is not available !!");
		}

		// Component permission is checked last, by this component's ID; the type of exception
		// thrown decides the error code callers report.
		m_oGlobalRepository.checkPermissionComponents(getCompID());
	}
	
	/**
	 * 애플릿이 존재하는지 확인 하는 메소드
	 * @return boolean
	 */
	private boolean isAppletExist() {

		LOG.info(">> isExistApplet()");

		if (m_oSmartcard == null) {
			LOG.error("-- returned : [false]");
			return false;
		}

		// A negative return from connect means failure. After a successful connect, both the
		// failing and the succeeding select path disconnect before returning.
		if (0 > m_oSmartcard.connect()) {
			LOG.error("-- returned : [false]");
			return false;
		}		

		byte[] baReceivedAID = m_oSmartcard.cmdSELECT(AID_MOBILETOUCH_SMARTPAY);

		if (!m_oSmartcard.isResponseSuccess(baReceivedAID)) {

			m_oSmartcard.disconnect();
			LOG.error("-- returned : [false]");
			return false;
		}

		m_oSmartcard.disconnect();
		return true;
	}


	/**
	 * 스마트카드에서 record 데이터를 획득하는 프로세싱
	 */
	private MobileTouchMembership getMembership(int recordNo) {

		LOG.info(">> processGetMembership()");
		LOG.info("++ recordNo : [%s]", recordNo);

		MobileTouchMembership mtm = null;
		
		try {

			// recordNo comes from a signed byte, so only values 0 to 127 pass this check.
			if (recordNo < 0) {
				throw  new Exception("##### invalid recordNo #####");
			}
			
			// When m_oSmartcard is null, this call throws a NullPointerException that the catch
			// logs, and the method returns null.
			if( m_oSmartcard.connect() < 0 ){
				throw new Exception("[connect] failed");
			}

			this.commands.select();

			// Only records under sfiFirst are read here, and the response array from readRecord
			// goes unchanged to MobileTouchMembership.getParsingMembershipObject.
			byte[] record = this.commands.readRecord(CardCommands.sfiFirst, (byte) recordNo);

			 mtm = MobileTouchMembership.getParsingMembershipObject(record);
			
		} catch (Exception e) {
			LOG.error(e);
		} finally {
			// disconnect runs even when connect failed or select threw, so every exit with a card
			// releases it.
			if (m_oSmartcard != null) {
				m_oSmartcard.disconnect();
			}
		}

		return mtm;
	}
	//-----------------------------------------------------------------------\\
	// Smart Card
	//-----------------------------------------------------------------------//

	/**
	 * 알뜰폰 애플릿에게 직접 명령하는 메소드의 형식을 구분하는 내부 클래스입니다.
	 * **/
	private class CardCommands {

		/**
		 * readRecord and updateRecord pair each SFI constant with its own fixed last command byte,
		 * and reject any other SFI value before anything is sent.
		 */
		public final static byte sfiFirst = 0x0C;
		public final static byte sfiSecond = 0x14;
		public final static byte sfiThird = 0x2C;
		
		public byte[] select() throws Exception {
			
			LOG.info("###########################################################");
			LOG.info("## select ");
			LOG.info("###########################################################");
			
			// Selects the same applet AID that isAppletExist probes; a non-success response
			// becomes an exception, so a returned array always means the select succeeded.
			byte[] response = m_oSmartcard.cmdSELECT(AID_MOBILETOUCH_SMARTPAY);
			LOG.info("++ response : [%s]", Util.byteArrayToHexString(response));

			if(!m_oSmartcard.isResponseSuccess(response)) {
				throw new Exception("[select] failed");
			}

			return response;
		}
		
		public byte[] searchRecord(byte bySearchSfi, byte searchType, byte partnerID, byte status, byte affiliateID) throws Exception {
			LOG.info("###########################################################");
			LOG.info("## searchRecord ");
			LOG.info("###########################################################");
			byte[] cmdRecord = null;

			// searchType decides which of partnerID, status and affiliateID follow the fixed
			// header bytes, and parameters the chosen type does not use are ignored; for example,
			// type 1 sends only partnerID after its header.
			switch(searchType) {
				case 0:
					cmdRecord = new byte[]{(byte) 0xA0, (byte) 0xA2, bySearchSfi, 0x00};
					break;
				case 1:
					cmdRecord =  new byte[]{(byte) 0xA0, (byte) 0xA2, bySearchSfi, 0x01, 0x01, partnerID};
					break;
				case 2:
					cmdRecord = new byte[]{(byte) 0xA0, (byte) 0xA2, bySearchSfi, 0x02, 0x01, status};
					break;
				case 3:
					cmdRecord = new byte[]{(byte) 0xA0, (byte) 0xA2, bySearchSfi, 0x03, 0x02, partnerID, status};
					break;
				case 4:
					cmdRecord = new byte[]{(byte) 0xA0, (byte) 0xA2, bySearchSfi, 0x04, 0x02, partnerID, affiliateID};
					break;
				case 5:
					cmdRecord = new byte[]{(byte) 0xA0, (byte) 0xA2, bySearchSfi, 0x05, 0x03, partnerID, affiliateID, status};
					break;
				default:
					break;
			}

			byte[] response = m_oSmartcard.transmit(cmdRecord);

			if(!m_oSmartcard.isResponseSuccess(response)) {
				throw new Exception("[searchRecord] failed");
			}

			return response;
		}
		
		public byte[] readRecord(byte byReadSfi, byte byRecordNo) throws Exception{
			LOG.info("###########################################################");
			LOG.info("## Read Record ");
			LOG.info("###########################################################");

			// The five-byte command holds two fixed header bytes, then the record number, the SFI
			// and a length byte chosen by SFI; readRecord(sfiFirst, 3) builds {0x00, 0xB2, 0x03,
			// 0x0C, 0x2C}.
			byte[] cmdRecord =  new byte[5];
			cmdRecord[0] = (byte) 0x00;
			cmdRecord[1] = (byte) 0xB2;
			cmdRecord[2] = (byte) byRecordNo;
			cmdRecord[3] = (byte) byReadSfi;

			if (byReadSfi == sfiFirst) {
				cmdRecord[4] = (byte) 0x2C;
			} else if (byReadSfi == sfiSecond ) {
				cmdRecord[4] = (byte) 0x45;
			} else if (byReadSfi == sfiThird) {
				cmdRecord[4] = (byte) 0x5E;
			} else {
				throw new Exception("##### sfi is invalidate #####");
			}

			byte[] response = m_oSmartcard.transmit(cmdRecord);

			if(!m_oSmartcard.isResponseSuccess(response)) {
				throw new Exception("[readRecord] failed");
			}

			return response;
		}

		public byte[] updateRecord(byte byReadSfi, byte byRecordNo, byte[] baCouponData) throws Exception{
			LOG.info("###########################################################");
			LOG.info("## Update Record ");
			LOG.info("###########################################################");

			// The array is a fixed 74 bytes, a five-byte header plus room for 69 data bytes:
			// baCouponData longer than 69 bytes makes System.arraycopy throw, and shorter data
			// leaves the trailing bytes zero.
			byte[] cmdRecord =  new byte[74];
			cmdRecord[0] = (byte) 0x00;
			cmdRecord[1] = (byte) 0xDC;
			cmdRecord[2] = (byte) byRecordNo;
			cmdRecord[3] = (byte) byReadSfi;
			
			if (byReadSfi == sfiFirst) {
				cmdRecord[4] = (byte) 0x2C;
			} else if (byReadSfi == sfiSecond ) {
				cmdRecord[4] = (byte) 0x45;
			} else if (byReadSfi == sfiThird) {
				cmdRecord[4] = (byte) 0x5E;
			} else {
				throw new Exception("##### sfi is invalidate #####");
			}

			System.arraycopy(baCouponData, 0, cmdRecord, 5, baCouponData.length);

			byte[] response = m_oSmartcard.transmit(cmdRecord);


			if(!m_oSmartcard.isResponseSuccess(response)) {
				throw new Exception("[readRecord] failed");
			}

			return response;
		}

        public byte[] verifyAdminPin() throws Exception {
			LOG.info("###########################################################");
			LOG.info("## Verify PIN (Admin) ");
			LOG.info("###########################################################");

			// VERIFY 헤더 + 관리자 PIN 8 바이트 (placeholder)
			byte[] cmdRecord =  {0x00 , 0x20 , 0x00 , 0x0A , 0x08 , 0x30 , 0x30 , 0x30 , 0x30 , 0x30 , 0x30 , 0x30 , 0x30};
			// Unlike the other commands this one takes no arguments; the whole byte array is
			// constant, and a non-success response is turned into an exception.
			byte[] response = m_oSmartcard.transmit(cmdRecord);

			if(!m_oSmartcard.isResponseSuccess(response)) {
				throw new Exception("[readRecord] failed");
			}

			return response;
        }
    }
}
