/*
 * Exposes a single shared component that reads and changes the credit card entries on a smartcard,
 * and that hands card-issuing, applet-blocking and PPSE-setting requests to background workers.
 * getCreditCards, getMainCard and setMainCard run on the caller's thread. Each checks the keys and
 * the component state through checkReadyState, connects the card, selects the payment system
 * environment AID, exchanges command APDUs, and disconnects in a finally block. getCreditCards
 * shares the fields cardAids, mainCardAid, paymentSysStatus and cardCount with its helpers, so
 * readPaymentSysStatus must fill the status table before readCardByStatus runs once per table row.
 * requestIssueMCard, requestBlockingApplet and requestSetPPSE give a worker to WorkerPoolExecutor
 * with this object as listener. The worker's outcome returns through onTerminateFromWorker and
 * onDispatchFromWorker, which repost it onto m_oHandler for the connection listener; validation
 * failures are posted on the same handler at once.
 */
package com.cysanix.smarttouch.sem.std;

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
import com.cysanix.smarttouch.sem.tools.network.sems.WorkerToRequestBlockingApplet;
import com.cysanix.smarttouch.sem.tools.network.sems.WorkerToRequestIssueMobileCard;
import com.cysanix.smarttouch.sem.tools.network.sems.WorkerToRequestSetPPSE;
import com.cysanix.smarttouch.sem.tools.smartcard.AbstractSmartcard;

import kr.co.cymetor.utils.BinaryUtil;
import kr.co.cymetor.utils.LOG;
import kr.co.cymetor.utils.Util;

/**
 * <pre>
 *  Used for interfacing of the standard credit card component API.
 * </pre>
 */
public class Credit extends AbstractSEM implements AbstractWorker.OnWorkerListener {
    /**
     * component의 식별자
     */
    public static final String COMPONENT_ID = "STD_CRD";

    /** instance of Credit */
    private static Credit instance = null;

    /**
     * 메인 신용카드 AID
     */
    private String mainCardAid = null;

    /**
     * 결제시스템 상태값 최대 카드 갯수 적용
     */
    private static final int MAX_CARDS = 10;

    /**
     * 결제시스템 상태값 비어있는 값
     */
    public static final byte BYTE_PAYMENT_SYS_NOEXIST = (byte) 0x00;

    /**
     * 결제시스템 상태값 0x0f to int
     */
    public static final byte BYTE_PAYMENT_SYS_EXIST = (byte) 0x0f;

    /**
     * 결제시스템 상태값 0xff to int
     */
    public static final byte BYTE_PAYMENT_SYS_MASTER = (byte) 0xff;

    /**
     * FCI 템플릿 태그값
     */
    public static final byte BYTE_TAG_FCI_TEMPLATE = (byte) 0xA5;

    /**
     * 결제시스템 AID(2PAY.SYS.DDF01)
     */
    private final static byte[] paymentEnvAid = {
            0x32, 0x50, 0x41, 0x59, 0x2e, 0x53, 0x59, 0x53, 0x2e, 0x44, 0x44, 0x46, 0x30, 0x31
    };

    /**
     * 신용카드 AID set
     */
    private String[] cardAids = null;

    /**
     * 결제시스템 상태값 읽을 수 있는 최대 카드 갯수
     */
    private byte[][] paymentSysStatus = new byte[MAX_CARDS][2];
    /**
     * 결제시스템 결과값 카드 갯수
     */
    private int cardCount;


    //Implements
    //====================================================================================
    /**
     * Returns the singleton Credit instance.
     *
     * @param context
     *
     * @return Credit
     */
    public static Credit getInstance(Context context) {

        // Creates the instance only on the first call. Later calls return that same instance, and
        // the context they pass is only logged.
        LOG.info(">> getInstance()");
        LOG.info("++ context : [%s]", context);

        if (instance == null) {
            instance = new Credit(context, Credit.COMPONENT_ID);
        }

        return instance;
    }


    /**
     * Constructor
     *
     * @param context
     * @param compId
     */
    private Credit(Context context, String compId) {
        // AbstractSEM receives the context together with COMPONENT_ID. The constructor is private,
        // so instances come only from getInstance.
        super(context, compId);

        LOG.info(">> Credit()");
        LOG.info("++ context : [%s]", context);
        LOG.info("++ compId : [%s]", compId);
    }


    @Override
    public void finalize() {

        // Only logs, then delegates to AbstractSEM.
        LOG.info(">> finalize()");

        super.finalize();
    }


    @Override
    public void onTerminateFromWorker(final APITypeCode api, final APIResultCode result,
            final Object resultData) {

        // Runs when a worker started by one of the request methods finishes.
        LOG.info(">> onTerminateFromWorker()");
        LOG.info("++ api : [%s]", api);
        LOG.info("++ result : [%s]", result);
        LOG.info("++ resultData : [%s]", resultData);


        try {

            // For the three request types, resultData is cast to String only so it can be logged
            // as a tid. A failed cast is caught below and does not stop delivery.
            if (APITypeCode.STD_CRD_REQUEST_ISSUE_MOBILE_CARD.equals(api)) {

                String tid = (String) resultData;

                LOG.info("++ tid : [%s]", tid);
            } else if (APITypeCode.MGR_APPLET_REQUEST_BLOCKING_APPLET.equals(api)) {

                String tid = (String) resultData;

                LOG.info("++ tid : [%s]", tid);
            } else if (APITypeCode.STD_CRD_REQUEST_SET_PPSE.equals(api)) {

                String tid = (String) resultData;

                LOG.info("++ tid : [%s]", tid);
            }
        } catch (Exception e) {

            // Logged only. The finally block still forwards api, result and resultData unchanged.
            LOG.error(e);
        } finally {

            // The result is posted to m_oHandler, so the listener runs on that handler's thread
            // and not on the worker's thread. With no listener set, the result is dropped.
            if (m_onSEManagerConnection != null) {

                //@formatter:off
                m_oHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The result object is filled and handed to the listener inside the
                        // runnable, on the handler's thread.
                        SEMResultData objSEMResultData = SEMResultData.getInstance();

                        objSEMResultData.setType(api);
                        objSEMResultData.setResultCode(result);
                        objSEMResultData.setData(resultData);

                        m_onSEManagerConnection.onResultAPI(objSEMResultData);
                    }
                });
                //@formatter:on
            }
        }
    }


    @Override
    public void onDispatchFromWorker(final APITypeCode api, final String status,
            final String message) {

        // Forwards an intermediate status and message from a running worker. It uses the same
        // handler path as results and is dropped when no listener is connected.
        LOG.info(">> onDispatchFromWorker()");
        LOG.info("++ api : [%s]", api);
        LOG.info("++ status : [%s]", status);
        LOG.info("++ message : [%s]", message);

        if (m_onSEManagerConnection != null) {

            // @formatter:off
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
            // @formatter:on
        }
    }

    //====================================================================================


    //====================================================================================
    /**
     * 신용카드 리스트를 얻어온다
     *
     */
    public String[] getCreditCards() {

        LOG.info(">> getCreditCards()");

        // Both outputs are cleared first, so any failure below returns null and no main card
        // survives from an earlier call. readCardByStatus fills both again.
        cardAids = null;
        mainCardAid = null;

        try {

            // The nopkey is checked before checkReadyState, so a missing key is reported even when
            // the component is not connected. Every exception in this block is only logged and
            // becomes a null result.
            if (m_strNopKey == null || m_strNopKey.length() < 1) {
                throw new STIllegarNopKeyException("***** invalid nopkey");
            }

            // checkReadyState also assigns m_oSmartcard, so it has to run before the smartcard is
            // used.
            checkReadyState();

            // The card is not touched while a worker from one of the request methods is running.
            if (WorkerPoolExecutor.getInstance().isWorking()) {
                throw new Exception("***** smartcard is working");
            }

            if (m_oSmartcard.connect() < 0) {
                throw new Exception("[ smartCard.connect() failed ]");
            }

            // '2PAY.SYS.DDF01'
            byte[] response = m_oSmartcard.cmdSELECT(paymentEnvAid);

            // 처음 응답
            if (response != null) {

                // 결제시스템 상태값 읽는 함수
                this.readPaymentSysStatus();

                // 상태값만큼 각 AID 얻어온다
                for (int i = 0; i < MAX_CARDS; ++i) {
                    // Rows are visited in status-table order, so cardAids keeps that order. Rows
                    // whose status byte is zero are skipped inside readCardByStatus.
                    readCardByStatus(this.paymentSysStatus[i]);
                }
            }
        } catch (Exception e) {

            LOG.error(e);
            cardAids = null;
        } finally {

            // Disconnect runs after every attempt, including when connect failed or an exception
            // was thrown.
            if (m_oSmartcard != null) {
                m_oSmartcard.disconnect();
            }
        }

        // Returns null when the select returned nothing, when the status read failed, or on any
        // error. Otherwise it holds one hex string per card read.
        return cardAids;
    }


    /**
     * 사용하고 있는 메인 신용카드 정보를 얻어온다
     *
     */
    public String getMainCard() {

        LOG.info(">> getMainCard()");

        // Cleared up front so that any failure returns null.
        mainCardAid = null;

        try {

            if (m_strNopKey == null || m_strNopKey.length() < 1) {
                throw new STIllegarNopKeyException("***** invalid nopkey");
            }

            checkReadyState();

            if (WorkerPoolExecutor.getInstance().isWorking()) {
                throw new Exception("***** smartcard is working");
            }

            if (m_oSmartcard.connect() < 0) {
                throw new Exception("[ smartCard.connect() failed ]");
            }

            // Takes the main AID straight from the select response, so no per-row reads are needed
            // as in getCreditCards. The boolean result is not used because mainCardAid carries the
            // answer.
            this.selectAndGetMainCard(paymentEnvAid);
        } catch (Exception e) {

            LOG.error(e);
            mainCardAid = null;
        } finally {

            if (m_oSmartcard != null) {
                m_oSmartcard.disconnect();
            }
        }

        return mainCardAid;
    }


    /**
     * 메인 신용카드를 변경한다
     *
     * @return boolean
     */
    public boolean setMainCard(String aid) {

        LOG.info(">> setMainCard()");
        LOG.info("++ aid : [%s]", aid);

        boolean ret = true;

        try {

            // aid must be a non-empty hex string. It is converted to raw bytes further down.
            if (aid == null || aid.length() < 1) {

                throw new IllegalArgumentException("***** aid is invalid !!");
            }

            if (m_strNopKey == null || m_strNopKey.length() < 1) {
                throw new STIllegarNopKeyException("***** invalid nopkey");
            }

            checkReadyState();

            if (WorkerPoolExecutor.getInstance().isWorking()) {
                throw new Exception("***** smartcard is working");
            }

            // 결제시스템 connect
            if (m_oSmartcard.connect() < 0) {
                throw new Exception("[ smartCard.connect() failed ]");
            }

            // The payment system environment is selected before the PUT DATA command is sent. The
            // select response itself is not checked.
            m_oSmartcard.cmdSELECT(paymentEnvAid);

            // sendSetMainCard returns 0 only when the card answers with RESULT_SUCCESS. Any other
            // code becomes an exception and therefore a false result.
            int setRet = this.sendSetMainCard(BinaryUtil.parseHexString(aid));
            if (setRet != 0) {
                throw new Exception("[ CreditcardManager::setMainCard : FALSE!!!! ]");
            }
        } catch (Exception e) {

            LOG.error(e);
            // Every failure, including a bad argument or a missing key, shows up only as false.
            // The finally block still disconnects.
            return false;
        } finally {

            if (m_oSmartcard != null) {
                m_oSmartcard.disconnect();
            }
        }

        // Reaching this point means no step failed, so the result is true.
        return ret;
    }


    /**
     * 현재 여유 레코드 사용 가능 여부를 확인한다
     *
     * @return boolean
     */
    public boolean isAvailableRecord() {

        LOG.info(">> isAvailableRecord()");

        // Does a full card read through getCreditCards, so it needs the same keys, state and idle
        // worker pool.
        String[] credits = this.getCreditCards();

        // A null list counts as room available. getCreditCards also returns null on errors.
        if (credits == null) {
            return true;
        }

        // Example: 9 cards found gives true and 10 gives false, because MAX_CARDS is the number of
        // rows in the card's status table.
        if (credits.length < MAX_CARDS) {
            return true;
        }

        return false;
    }


    /**
     * 카드발급요청 서버에 카드발급 요청한다.
     *
     * @param aid
     * @param appletVersion
     */
    public void requestIssueMCard(String aid, String appletVersion) {

        LOG.info(">> requestIssueMCard()");
        LOG.info("++ aid : [%s]", aid);
        LOG.info("++ appletVersion : [%s]", appletVersion);

        // Stays SUCCESS only when the worker was handed to the executor. In that case the finally
        // block posts nothing, and the outcome arrives later through onTerminateFromWorker.
        APIResultCode resultCode = APIResultCode.SUCCESS;

        try {

            // Both parameters must be non-empty, and an empty one of either maps to
            // ERROR_INVALID_PARAM.
            if (aid == null || aid.length() < 1) {

                throw new IllegalArgumentException("***** aid is invalid !!");
            }

            if (appletVersion == null || appletVersion.length() < 1) {

                throw new IllegalArgumentException("***** aid is invalid !!");
            }

            // The appkey is checked before the nopkey, so when both are missing
            // ERROR_INVALID_APPKEY is the code reported.
            if (m_strAppKey == null || m_strAppKey.length() < 1) {
                throw new STIllegarAppKeyException("***** invalid appkey");
            }

            if (m_strNopKey == null || m_strNopKey.length() < 1) {
                throw new STIllegarNopKeyException("***** invalid nopkey");
            }

            checkReadyState();

            // The app info registered for this component supplies the package name passed to the
            // worker.
            SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo(Credit.COMPONENT_ID);

            // TaskExecutor 객체 생성하고 쓰레드 풀 매니저에 등록 후 실행
            WorkerPoolExecutor workExecutor = WorkerPoolExecutor.getInstance();

            // The worker receives the smartcard obtained by checkReadyState and this object as its
            // listener, so its completion reaches onTerminateFromWorker.
            WorkerToRequestIssueMobileCard worker =
                    new WorkerToRequestIssueMobileCard(m_oContext, m_oSmartcard, m_strAppKey,
                            m_strNopKey, generateIccid(), appInfo.getPkgName(), Credit.COMPONENT_ID,
                            aid, appletVersion, this);

            workExecutor.execute(worker);
        } catch (IllegalArgumentException e) {

            // Each specific exception type maps to its own result code. Anything else, such as a
            // null appInfo, becomes ERROR_UNKNOWN.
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

            // Failures are posted to m_oHandler with null data under this request's API type. The
            // listener is checked inside the runnable, when it actually runs.
            if (!APIResultCode.SUCCESS.equals(resultCode)) {

                //@formatter:off
                final SEMResultData objSEMResultData = SEMResultData.getInstance(APITypeCode.STD_CRD_REQUEST_ISSUE_MOBILE_CARD, resultCode, null);

                m_oHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (m_onSEManagerConnection != null)
                        m_onSEManagerConnection.onResultAPI(objSEMResultData);
                    }
                });
                //@formatter:on
            }
        }
    }


    /**
     * Applet Active 상태 스테이트 변경을 위한 "Blocking 정책 Applet" 비활성화 기능 API
     *
     * @param aid
     * @param appletVersion
     */
    public void requestBlockingApplet(final String aid, final String appletVersion) {

        LOG.info(">> requestBlockingApplet()");
        LOG.info("++ aid : [%s]", aid);
        LOG.info("++ appletVersion : [%s]", appletVersion);

        APIResultCode resultCode = APIResultCode.SUCCESS;

        try {

            // Validation, key order and error mapping match requestIssueMCard.
            if (aid == null || aid.length() < 1) {

                throw new IllegalArgumentException("***** aid is invalid !!");
            }

            if (appletVersion == null || appletVersion.length() < 1) {

                throw new IllegalArgumentException("***** aid is invalid !!");
            }

            if (m_strAppKey == null || m_strAppKey.length() < 1) {
                throw new STIllegarAppKeyException("***** invalid appkey");
            }

            if (m_strNopKey == null || m_strNopKey.length() < 1) {
                throw new STIllegarNopKeyException("***** invalid nopkey");
            }

            checkReadyState();

            SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo(Credit.COMPONENT_ID);

            // TaskExecutor 객체 생성하고 쓰레드 풀 매니저에 등록 후 실행
            WorkerPoolExecutor workExecutor = WorkerPoolExecutor.getInstance();

            // Failures here are reported under MGR_APPLET_REQUEST_BLOCKING_APPLET, a type
            // onTerminateFromWorker also recognises for worker results.
            WorkerToRequestBlockingApplet worker =
                    new WorkerToRequestBlockingApplet(m_oContext, m_oSmartcard, m_strAppKey,
                            m_strNopKey, generateIccid(), appInfo.getPkgName(), Credit.COMPONENT_ID,
                            aid, appletVersion, this);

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

                //@formatter:off
                final SEMResultData objSEMResultData = SEMResultData.getInstance(APITypeCode.MGR_APPLET_REQUEST_BLOCKING_APPLET, resultCode, null);

                m_oHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (m_onSEManagerConnection != null)
                        m_onSEManagerConnection.onResultAPI(objSEMResultData);
                    }
                });
                //@formatter:on
            }
        }
    }


    /**
     * PPSE 설정을 요청하는 API<br>
     *
     * @param aid
     *            : 대상 SmartCard Applet Id
     *
     * @param appletVersion
     *            : 대상 SmartCard Applet 버전정보
     */
    public void requestSetPPSE(final String aid, final String appletVersion) {

        LOG.info(">> requestSetPPSE()");
        LOG.info("++ aid : [%s]", aid);
        LOG.info("++ appletVersion : [%s]", appletVersion);

        APIResultCode resultCode = APIResultCode.SUCCESS;

        try {

            // Only aid is checked here. appletVersion goes to the worker as given, even when null
            // or empty.
            if (aid == null || aid.length() < 1) {

                throw new IllegalArgumentException("***** aid is invalid !!");
            }

            if (m_strAppKey == null || m_strAppKey.length() < 1) {
                throw new STIllegarAppKeyException("***** invalid appkey");
            }

            if (m_strNopKey == null || m_strNopKey.length() < 1) {
                throw new STIllegarNopKeyException("***** invalid nopkey");
            }

            checkReadyState();

            SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo(Credit.COMPONENT_ID);

            // TaskExecutor 객체 생성하고 쓰레드 풀 매니저에 등록 후 실행
            WorkerPoolExecutor workExecutor = WorkerPoolExecutor.getInstance();

            WorkerToRequestSetPPSE worker =
                    new WorkerToRequestSetPPSE(m_oContext, m_oSmartcard, m_strAppKey, m_strNopKey,
                            generateIccid(), appInfo.getPkgName(), Credit.COMPONENT_ID, aid,
                            appletVersion, this);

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

                //@formatter:off
                final SEMResultData objSEMResultData = SEMResultData.getInstance(APITypeCode.STD_CRD_REQUEST_SET_PPSE,
                        resultCode, null);

                // Posts the failure as STD_CRD_REQUEST_SET_PPSE with null data, in the same way as
                // the other request methods.
                m_oHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (m_onSEManagerConnection != null)
                        m_onSEManagerConnection.onResultAPI(objSEMResultData);
                    }
                });
                //@formatter:on
            }
        }
    }


    //====================================================================================
    /**
     * Before Worker execute process
     *
     * @throws Exception
     */
    @SuppressWarnings("unused")
    private void checkAidPermission(String aid) throws Exception {

        // Runs the component readiness checks first, then asks the repository to check this
        // application's permission for the applet with the given aid.
        LOG.info(">> beforeExecute()");

        checkReadyState();

        m_oGlobalRepository.checkPermissionApplets(aid);
    }


    /**
     * Before Worker execute process
     *
     * @throws Exception
     */
    private void checkReadyState() throws Exception {

        LOG.info(">> beforeExecute()");

        // Without a repository none of the later checks can run, so this case is reported as a
        // state error.
        if (m_oGlobalRepository == null) {
            throw new STIllegarStateException("***** component state is not connected !!");
        }

        // m_oSmartcard is replaced from the repository on every call, before the state check. The
        // public methods therefore use the repository's current smartcard.
        m_oSmartcard = m_oGlobalRepository.getISmartcard();

        // The component must be in EVENT_STATE_CONNECTED. Otherwise STIllegarStateException is
        // thrown, which the request methods map to ERROR_INVALID_COMPONENT_STATE.
        if (this.getState() != EVENT_STATE_CONNECTED) {
            throw new STIllegarStateException("***** component state is not connected !!");
        }

        if (m_oSmartcard == null) {
            throw new STIllegarSmartCardException("***** smartcard is not available !!");
        }

        // The component permission check comes last, after the state and the smartcard are known
        // to be present.
        m_oGlobalRepository.checkPermissionComponents(this.getCompID());
    }


    /**
     * AID를 전송하며 AID가 존재하면 전송된 AID를, 없으면 null값 반환
     *
     * @param aid
     * @return
     */
    private boolean selectAndGetMainCard(byte[] aid) {

        LOG.info(">> cmdSELECTandGetMain()");
        LOG.info("++ aid : [%s]", Util.byteArrayToHexString(aid));

        boolean ret = false;

        // The select response is parsed at fixed offsets: byte 26 gives the length, and the main
        // AID bytes start at byte 27.
        byte[] response = m_oSmartcard.cmdSELECT(aid);

        // Example: a 40-byte response whose byte 26 is 7 yields the 14 hex digits of bytes 27 to
        // 33. A response of 27 bytes or fewer leaves no main card.
        if (response.length > 27) {

            mainCardAid = BinaryUtil.toHexString(response, 27, response[26]);

            ret = true;
        } else {

            mainCardAid = null;
        }

        return ret;
    }


    /**
     * 결제시스템 상태값 읽는 함수
     *
     * @return true/false
     */
    private boolean readPaymentSysStatus() {

        LOG.info(">> cmdGETDATAforPaymentSysStatus()");

        boolean ret = false;
        byte[] response = null;

        // Builds a GET DATA command with class 0, instruction 0xCA, P1 0x01, P2 0 and an expected
        // length of 0x14. That is 20 bytes, two per row for MAX_CARDS rows.
        byte[] cmdGetData = new byte[5];
        cmdGetData[1] = (byte) 0xCA;
        cmdGetData[2] = 0x01;
        cmdGetData[4] = 0x14;

        response = m_oSmartcard.transmit(cmdGetData);

        // In the reply, byte 2i of row i is a slot value and byte 2i+1 is its status. A row counts
        // as a card only when its status is BYTE_PAYMENT_SYS_EXIST or BYTE_PAYMENT_SYS_MASTER.
        if (m_oSmartcard.isResponseSuccess(response)) {

            this.cardCount = 0;

            for (int i = 0; i < MAX_CARDS; ++i) {

                if (response[(i * 2) + 1] == Credit.BYTE_PAYMENT_SYS_EXIST
                        || response[(i * 2) + 1] == Credit.BYTE_PAYMENT_SYS_MASTER) {

                    // Example: statuses 0x0f and 0xff followed by eight 0x00 give cardCount 2.
                    ++this.cardCount;
                }
            }

            LOG.info("++ mCardCount : [%s]", this.cardCount);
            LOG.info("++ cmdGETDATAforPaymentSysStatus : [%s]",
                    Util.byteArrayToHexString(response));

            // cardAids is sized to the card count, not to MAX_CARDS, and every entry starts as
            // null. readCardByStatus relies on those nulls to find the next free entry.
            cardAids = new String[this.cardCount];

            // The raw pairs are kept so that getCreditCards can pass them to readCardByStatus one
            // row at a time.
            for (int i = 0; i < MAX_CARDS; ++i) {
                paymentSysStatus[i][0] = response[i * 2];
                paymentSysStatus[i][1] = response[(i * 2) + 1];
            }

            ret = true;
        }

        // False when the status word is not a success. cardAids and the status table are then left
        // untouched.
        return ret;
    }


    /**
     * 결제시스템 (1~10) 상태값을 읽고 cardAids에 저장하는 함수
     *
     * @param status
     * @return
     */
    private boolean readCardByStatus(byte[] status) {

        LOG.info(">> cmdGETDATAforPaymentSysByIndex()");
        LOG.info("++ status : [%s]", Util.byteArrayToHexString(status));

        boolean ret = false;
        byte[] response = null;

        // A row whose status byte is zero is skipped and returns false.
        if (status[1] != 0) {
            int iSlot = status[0];
            // cardAids is sized to the number of cards, not slots, so each card takes the next
            // free entry in slot order.
            int aidIndex = 0;
            while (cardAids[aidIndex] != null) {
                ++aidIndex;
            }

            // Two GET DATA commands share P1 0x01 and use the row's slot value as P2. The first is
            // sent with expected length 0, and the second gets its length from the card.
            byte[] cmdGetData1st = new byte[5];
            cmdGetData1st[1] = (byte) 0xCA;
            cmdGetData1st[2] = 0x01;

            byte[] cmdGetData2nd = new byte[5];
            cmdGetData2nd[1] = (byte) 0xCA;
            cmdGetData2nd[2] = 0x01;
            cmdGetData1st[3] = status[0];
            cmdGetData2nd[3] = status[0];

            response = m_oSmartcard.transmit(cmdGetData1st);

            int lenAID = 0;
            int lenRes = 0;

            if (response != null) {

                // When the first reply starts with 0x6C, its second byte becomes the expected
                // length, and the second command is sent with that length.
                if (response[0] == 0x6C) {
                    cmdGetData2nd[4] = response[1];

                    // The mask gives 0 to 255 so the value can index the reply. The status word
                    // sits right after the data, so a length of 0x20 puts it at bytes 32 and 33.
                    lenRes = cmdGetData2nd[4] & 0xFF;
                    LOG.info("++ lenRes : [%s]", lenRes);

                    response = m_oSmartcard.transmit(cmdGetData2nd);

                    if (response != null) {

                        if (response[lenRes] == AbstractSmartcard.RESULT_SUCCESS[0]
                                && response[lenRes + 1] == AbstractSmartcard.RESULT_SUCCESS[1]) {
                            // The AID length is read from byte 8 and the AID from byte 9 onward.
                            // For example, a length of 7 gives the hex of bytes 9 to 15.
                            lenAID = response[8];

                            LOG.info("++ lenAID : [%s]", lenAID);
                            LOG.info("++ aidIndex : [%s]", aidIndex);

                            cardAids[aidIndex] = "";
                            cardAids[aidIndex] = BinaryUtil.toHexString(response, (9), (lenAID));

                            LOG.info("++ mCardAids[" + aidIndex + "] SUCCESS!!");

                            // A row with master status also becomes mainCardAid. If several rows
                            // have it, the last one read wins.
                            if (status[1] == Credit.BYTE_PAYMENT_SYS_MASTER) {

                                mainCardAid = cardAids[aidIndex];

                                LOG.info("++ mCardAids[" + aidIndex + "] is MAINCARD!!");
                            }

                            ret = true;
                        } else {

                            LOG.info("++ cmdGETDATAforPaymentSysByIndex-2\n"
                                    + BinaryUtil.toHexString(response, 0, response.length));
                        }
                    }
                } else {

                    // A first reply that starts with the FCI template tag already holds the data.
                    // It is parsed at the same offsets without sending the second command.
                    if (response[0] == (byte) Credit.BYTE_TAG_FCI_TEMPLATE) {
                        lenAID = response[8];

                        LOG.info("++ lenAID : [%s]", lenAID);
                        LOG.info("++ aidIndex : [%s]", aidIndex);

                        cardAids[aidIndex] = "";
                        cardAids[aidIndex] = BinaryUtil.toHexString(response, (9), (lenAID));

                        LOG.info("++ mCardAids[" + aidIndex + "] SUCCESS!!");

                        if (status[1] == Credit.BYTE_PAYMENT_SYS_MASTER) {

                            mainCardAid = cardAids[aidIndex];

                            LOG.info("++ mCardAids[" + aidIndex + "] is MAINCARD!!");
                        }

                        ret = true;
                    } else {

                        // Any other first reply is logged only, and no AID is stored for this row.
                        LOG.info("++ cmdGETDATAforPaymentSysByIndex-1\n"
                                + BinaryUtil.toHexString(response, 0, response.length));

                        ret = true;
                    }
                }
            }
        }

        return ret;
    }


    /**
     * 메인 신용카드 설정
     *
     * @param aid
     * @return 0 on success, -8 otherwise
     */
    private int sendSetMainCard(byte[] aid) {

        LOG.info(">> cmdPUTDATAforSetMainCard()");
        LOG.info("++ aid : [%s]", Util.byteArrayToHexString(aid));

        // Starts at -8, so a null response or an unlisted status word also yields -8. Only
        // RESULT_SUCCESS yields 0.
        int ret = -8;

        byte[] response = null;

        int aidLen = aid.length;
        // PUT DATA layout: class 0, instruction 0xDA, P1 and P2 0, Lc equal to the AID length,
        // then the AID bytes. Example: a 7-byte AID gives a 12-byte command with Lc 7.
        byte[] cmdPutData = new byte[5 + aidLen];

        cmdPutData[0] = (byte) 0x00;
        cmdPutData[1] = (byte) 0xDA;
        cmdPutData[2] = (byte) 0x00;
        cmdPutData[3] = (byte) 0x00;
        cmdPutData[4] = (byte) aidLen;

        for (int i = 0; i < aidLen; ++i) {
            cmdPutData[i + 5] = aid[i];
        }

        response = m_oSmartcard.transmit(cmdPutData);

        if (response != null) {

            LOG.info("++ cmdPUTDATAforSetMainCard : [%s]", Util.byteArrayToHexString(response));

            // The reply is matched from its first two bytes, so a successful PUT DATA is read as a
            // bare status word.
            if (response[0] == AbstractSmartcard.RESULT_SUCCESS[0]
                    && response[1] == AbstractSmartcard.RESULT_SUCCESS[1]) {

                ret = 0;
            } else if (response[0] == AbstractSmartcard.ERROR_LENGTH[0]
                    && response[1] == AbstractSmartcard.ERROR_LENGTH[1]) {

                // Length, P1P2 and AID-not-found errors are matched separately, but all of them
                // map to -8, the same as the default.
                ret = -8;
            } else if (response[0] == AbstractSmartcard.ERROR_P1P2[0]
                    && response[1] == AbstractSmartcard.ERROR_P1P2[1]) {

                ret = -8;
            } else if (response[0] == AbstractSmartcard.ERROR_NOT_FOUND_AID[0]
                    && response[1] == AbstractSmartcard.ERROR_NOT_FOUND_AID[1]) {

                ret = -8;
            }
        }

        return ret;
    }
    //====================================================================================
}
