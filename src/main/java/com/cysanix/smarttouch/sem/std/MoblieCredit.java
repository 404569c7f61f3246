/*
 * Lists the payment card AIDs held on a smart card, reads which one is the main card, and sets a
 * new main card. Every public card operation runs the same sequence: check the nopkey, run
 * ensureConnected, refuse while the worker pool is busy, connect, send commands, and disconnect in
 * a finally block. getCreditCards fills the paymentSysStatus and cardAids fields through
 * readPaymentSysStatus and then readCardAidByIndex, so those two helpers must run in that order
 * within one connection. Worker callbacks are re-posted on m_oHandler so the listener receives
 * shared SEMResultData or SEMDispatchData objects on the handler's thread.
 */
package com.cysanix.smarttouch.sem.std;

import android.content.Context;

import com.cysanix.smarttouch.sem.AbstractSEM;
import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STIllegarNopKeyException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarSmartCardException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarStateException;
import com.cysanix.smarttouch.sem.tools.dao.SEMDispatchData;
import com.cysanix.smarttouch.sem.tools.dao.SEMResultData;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.WorkerPoolExecutor;
import com.cysanix.smarttouch.sem.tools.smartcard.AbstractSmartcard;

import kr.co.cymetor.utils.BinaryUtil;
import kr.co.cymetor.utils.LOG;
import kr.co.cymetor.utils.Util;

public class MoblieCredit extends AbstractSEM implements AbstractWorker.OnWorkerListener {
    /** Component ID */
    public static final String COMPONENT_ID = "STD_MCD";
    public static final byte BYTE_TAG_FCI_TEMPLATE = (byte) 0xa5;
    public static final byte BYTE_PAYMENT_SYS_EXIST = (byte) 0x0f;
    public static final byte BYTE_PAYMENT_SYS_NOEXIST = (byte) 0x00;
    public static final byte BYTE_PAYMENT_SYS_MASTER = (byte) 0xff;
    /**
     * Also fixes how many status pairs readPaymentSysStatus reads from the reply (two bytes per
     * slot, so 20 bytes for 10 slots).
     */
    private static final int MAX_CARDS = 10;
    private static MoblieCredit instance = null;
    /** paymentDirAid = "2PAY.SYS.DDF01" */
    private static final byte[] paymentDirAid = {(byte) 0x32, (byte) 0x50, (byte) 0x41, (byte) 0x59, (byte) 0x2e, (byte) 0x53, (byte) 0x59, (byte) 0x53, (byte) 0x2e, (byte) 0x44, (byte) 0x44, (byte) 0x46,
            (byte) 0x30, (byte) 0x31};
    private int cardCount;
    /**
     * Each row holds one slot's reference byte at [0], later sent as byte 3 of the per-slot read
     * command, and its status byte at [1].
     */
    private byte[][] paymentSysStatus = new byte[MAX_CARDS][2];
    private String[] cardAids;
    private String mainCardAid;

    private MoblieCredit(Context context, String compId) {
        super(context, compId);
        LOG.info(">> Credit()");
        LOG.info("++ context : [%s]", context);
        LOG.info("++ compId : [%s]", compId);
    }

    /**
     * The context is used only when the first instance is created, and later calls get that same
     * object whatever context they pass.
     */
    public static MoblieCredit getInstance(Context context) {
        LOG.info(">> getInstance()");
        LOG.info("++ context : [%s]", context);
        if (instance == null) {
            instance = new MoblieCredit(context, COMPONENT_ID);
        }
        return instance;
    }

    @Override
    public void finalize() {
        LOG.info(">> finalize()");
        super.finalize();
    }

    @Override
    public void onTerminateFromWorker(final APITypeCode api, final APIResultCode result, final Object resultData) {
        LOG.info(">> onTerminateFromWorker()");
        LOG.info("++ api : [%s]", api);
        LOG.info("++ result : [%s]", result);
        LOG.info("++ resultData : [%s]", resultData);
        // With no listener registered, the result is dropped and no Runnable is posted.
        if (m_onSEManagerConnection != null) {
            m_oHandler.post(new Runnable() {
                public void run() {
                    // The result object comes from SEMResultData.getInstance(), so its fields are
                    // set inside the posted Runnable just before it is handed to the listener.
                    SEMResultData objSEMResultData = SEMResultData.getInstance();
                    objSEMResultData.setType(api);
                    objSEMResultData.setResultCode(result);
                    objSEMResultData.setData(resultData);
                    m_onSEManagerConnection.onResultAPI(objSEMResultData);
                }
            });
        }
    }

    @Override
    public void onDispatchFromWorker(final APITypeCode api, final String status, final String message) {
        LOG.info(">> onDispatchFromWorker()");
        LOG.info("++ api : [%s]", api);
        LOG.info("++ status : [%s]", status);
        LOG.info("++ message : [%s]", message);
        if (m_onSEManagerConnection != null) {
            m_oHandler.post(new Runnable() {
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
     * Returns one AID hex string per slot marked EXIST or MASTER, in slot order, and sets
     * mainCardAid as a side effect. Returns null if any step fails or the directory SELECT gives
     * no response.
     */
    public String[] getCreditCards() {
        LOG.info(">> getCreditCards()");
        cardAids = null;
        mainCardAid = null;
        try {
            if (m_strNopKey == null || m_strNopKey.length() < 1)
                throw new STIllegarNopKeyException("***** invalid nopkey");
            ensureConnected();
            // Refuses to share the card while a background worker holds it, so these direct
            // commands never run alongside worker traffic.
            if (WorkerPoolExecutor.getInstance().isWorking())
                throw new Exception("***** smartcard is working");
            if (m_oSmartcard.connect() < 0)
                throw new Exception("[ smartCard.connect() failed ]");
            // A null SELECT reply skips both reads, leaving cardAids null after it was reset
            // above.
            if (m_oSmartcard.cmdSELECT(paymentDirAid) != null) {
                readPaymentSysStatus();
                // All slots are visited, but readCardAidByIndex sends nothing for a slot whose
                // status byte is NOEXIST.
                for (int i = 0; i < MAX_CARDS; i++) {
                    readCardAidByIndex(paymentSysStatus[i]);
                }
            }
        } catch (Exception e) {
            LOG.error(e);
            // A failure partway discards the AIDs already read.
            cardAids = null;
        } finally {
            // The null check is needed because ensureConnected can throw before it assigns
            // m_oSmartcard, and disconnect is still attempted after a failed connect.
            if (m_oSmartcard != null)
                m_oSmartcard.disconnect();
        }
        return cardAids;
    }

    public String getMainCard() {
        LOG.info(">> getMainCard()");
        mainCardAid = null;
        try {
            if (m_strNopKey == null || m_strNopKey.length() < 1)
                throw new STIllegarNopKeyException("***** invalid nopkey");
            ensureConnected();
            if (WorkerPoolExecutor.getInstance().isWorking())
                throw new Exception("***** smartcard is working");
            if (m_oSmartcard.connect() < 0)
                throw new Exception("[ smartCard.connect() failed ]");
            // The main card is taken from the directory SELECT reply itself, not from the status
            // table that getCreditCards reads.
            selectMainCard(paymentDirAid);
        } catch (Exception e) {
            LOG.error(e);
            mainCardAid = null;
        } finally {
            if (m_oSmartcard != null)
                m_oSmartcard.disconnect();
        }
        return mainCardAid;
    }

    public boolean setMainCard(String aid) {
        LOG.info(">> setMainCard()");
        LOG.info("++ aid : [%s]", aid);
        boolean bResult = true;
        try {
            if (aid == null || aid.length() < 1)
                throw new IllegalArgumentException("***** aid is invalid !!");
            if (m_strNopKey == null || m_strNopKey.length() < 1)
                throw new STIllegarNopKeyException("***** invalid nopkey");
            ensureConnected();
            if (WorkerPoolExecutor.getInstance().isWorking())
                throw new Exception("***** smartcard is working");
            if (m_oSmartcard.connect() < 0)
                throw new Exception("[ smartCard.connect() failed ]");
            // The directory SELECT reply is ignored here; only the status of the following write
            // decides the result.
            m_oSmartcard.cmdSELECT(paymentDirAid);
            int ret = transmitSetMainCard(BinaryUtil.parseHexString(aid));
            // transmitSetMainCard returns 0 only on the success status, so any other reply, or
            // none, becomes false through the catch.
            if (ret != 0)
                throw new Exception("[ CreditcardManager::setMainCard : FALSE!!!! ]");
        } catch (Exception e) {
            LOG.error(e);
            return false;
        } finally {
            if (m_oSmartcard != null)
                m_oSmartcard.disconnect();
        }

        return bResult;
    }

    /**
     * Runs the same connection checks as the public methods, then asks the repository to approve
     * the given applet AID.
     */
    private void checkAppletPermission(String aid) throws Exception {
        LOG.info(">> beforeExecute()");
        ensureConnected();
        m_oGlobalRepository.checkPermissionApplets(aid);
    }

    private void ensureConnected() throws Exception {
        LOG.info(">> beforeExecute()");

        // Checked first because the next step reads the smart card from the repository.
        if (m_oGlobalRepository == null)
            throw new STIllegarStateException("***** component state is not connected !!");
        // Assigns the shared m_oSmartcard field before the state checks, so the public methods
        // that call this use whatever card the repository currently supplies.
        m_oSmartcard = m_oGlobalRepository.getISmartcard();

        // 50 = connected state
        if (getState() != EVENT_STATE_CONNECTED)
            throw new STIllegarStateException("***** component state is not connected !!");
        if (m_oSmartcard == null)
            throw new STIllegarSmartCardException("***** smartcard is not available !!");
        // Any permission failure thrown here falls into the caller's catch, which returns null or
        // false.
        m_oGlobalRepository.checkPermissionComponents(getCompID());
    }

    private boolean selectMainCard(final byte[] aid) {
        LOG.info(">> cmdSELECTandGetMain()");
        LOG.info("++ aid : [%s]", Util.byteArrayToHexString(aid));
        boolean ret = false;
        byte[] response = m_oSmartcard.cmdSELECT(aid);
        // The main AID's length is at byte 26 and the AID starts at byte 27. For example, a
        // 40-byte reply with byte 26 equal to 7 gives the hex of bytes 27 to 33. Replies of 27
        // bytes or fewer clear mainCardAid.
        if (response.length > 27) {
            mainCardAid = BinaryUtil.toHexString(response, 27, response[26]);
            ret = true;
        } else {
            mainCardAid = null;
        }
        return ret;
    }

    private boolean readPaymentSysStatus() {
        LOG.info(">> cmdGETDATAforPaymentSysStatus()");
        boolean ret = false;
        // Asks for 0x14 (20) bytes, one reference and status pair for each of the MAX_CARDS slots.
        byte[] cmdGetData = {0x00, (byte) 0xCA, 0x01, 0x00, 0x14};

        byte[] response = m_oSmartcard.transmit(cmdGetData);
        if (m_oSmartcard.isResponseSuccess(response)) {
            // Counts slots marked EXIST or MASTER. For example, a reply starting 01 0F 02 00 03 FF
            // counts slots 0 and 2, so cardCount is 2 so far.
            cardCount = 0;
            for (int i = 0; i < MAX_CARDS; i++) {
                if (response[2 * i + 1] == BYTE_PAYMENT_SYS_EXIST || response[2 * i + 1] == BYTE_PAYMENT_SYS_MASTER) {
                    cardCount++;
                }
            }
            LOG.info("++ mCardCount : [%s]", cardCount);
            LOG.info("++ cmdGETDATAforPaymentSysStatus : [%s]", Util.byteArrayToHexString(response));
            // Sized by the number of present cards; readCardAidByIndex stores each card in the
            // next free entry.
            cardAids = new String[cardCount];
            for (int i = 0; i < MAX_CARDS; i++) {
                // Even bytes are slot references and odd bytes are statuses, matching the layout
                // used in the count above.
                paymentSysStatus[i][0] = response[2 * i];
                paymentSysStatus[i][1] = response[2 * i + 1];
            }
            ret = true;
        }
        return ret;
    }

    private boolean readCardAidByIndex(byte[] status) {
        LOG.info(">> cmdGETDATAforPaymentSysByIndex()");
        LOG.info("++ status : [%s]", Util.byteArrayToHexString(status));
        boolean ret = false;
        if (status[1] != BYTE_PAYMENT_SYS_NOEXIST) {
            // Cards take the next free entry in slot order, whatever their slot number.
            int aidIndex = 0;
            while (cardAids[aidIndex] != null) {
                ++aidIndex;
            }
            // Both commands end with a length byte of 0. The first asks without a known length,
            // and the second gets its length from the card's first reply.
            byte[] cmdGetDataFirst = {0x00, (byte) 0xCA, 0x01, 0x00, 0x00};
            byte[] cmdGetDataSecond = {0x00, (byte) 0xCA, 0x01, 0x00, 0x00};

            // The slot's reference byte is placed at byte 3 of both commands, so each command
            // targets that slot.
            cmdGetDataFirst[3] = cmdGetDataSecond[3] = status[0];
            byte[] response = m_oSmartcard.transmit(cmdGetDataFirst);
            if (response != null) {
                // A reply starting 0x6C carries the needed length in byte 1, and the command is
                // resent with that length. For example, 6C 20 resends with 0x20 and expects 32
                // data bytes followed by the two status bytes.
                if (response[0] == (byte) 0x6C) {
                    cmdGetDataSecond[4] = response[1];
                    // The mask reads the length byte as 0 to 255, so lengths of 0x80 and above are
                    // not taken as negative.
                    int lenRes = cmdGetDataSecond[4] & 0xFF;

                    LOG.info("++ lenRes : [%s]", lenRes);
                    response = m_oSmartcard.transmit(cmdGetDataSecond);
                    if (response != null) {
                        // The status bytes follow the data, so they sit at offsets lenRes and
                        // lenRes + 1.
                        if (response[lenRes] == AbstractSmartcard.RESULT_SUCCESS[0] && response[lenRes + 1] == AbstractSmartcard.RESULT_SUCCESS[1]) {
                            // The AID length is at byte 8 and the AID starts at byte 9, the same
                            // layout as the FCI branch below.
                            int lenAID = response[8];
                            LOG.info("++ lenAID : [%s]", lenAID);
                            LOG.info("++ aidIndex : [%s]", aidIndex);
                            cardAids[aidIndex] = "";
                            cardAids[aidIndex] = BinaryUtil.toHexString(response, 9, lenAID);
                            LOG.info("++ mCardAids[" + aidIndex + "] SUCCESS!!");
                            if (status[1] == BYTE_PAYMENT_SYS_MASTER) {
                                mainCardAid = cardAids[aidIndex];
                                LOG.info("++ mCardAids[" + aidIndex + "] is MAINCARD!!");
                            }
                            ret = true;
                        } else
                            LOG.info("++ cmdGETDATAforPaymentSysByIndex-2\n" + BinaryUtil.toHexString(response, 0, response.length));
                    }
                } else if (response[0] == BYTE_TAG_FCI_TEMPLATE) {
                    int lenAID = response[8];
                    LOG.info("++ lenAID : [%s]", lenAID);
                    LOG.info("++ aidIndex : [%s]", aidIndex);
                    cardAids[aidIndex] = "";
                    cardAids[aidIndex] = BinaryUtil.toHexString(response, 9, lenAID);
                    LOG.info("++ mCardAids[" + aidIndex + "] SUCCESS!!");
                    if (status[1] == BYTE_PAYMENT_SYS_MASTER) {
                        mainCardAid = cardAids[aidIndex];
                        LOG.info("++ mCardAids[" + aidIndex + "] is MAINCARD!!");
                    }
                    ret = true;
                } else {
                    LOG.info("++ cmdGETDATAforPaymentSysByIndex-1\n" + BinaryUtil.toHexString(response, 0, response.length));
                    ret = true;
                }
            }
        }
        return ret;
    }

    private int transmitSetMainCard(byte[] aid) {
        LOG.info(">> cmdPUTDATAforSetMainCard()");
        LOG.info("++ aid : [%s]", Util.byteArrayToHexString(aid));
        // Starts at -8, and every error branch below also sets -8, so anything other than the
        // success status, including a null reply, returns -8.
        int ret = -8;
        int aidLen = aid.length;
        // Builds a 5-byte header followed by the AID. For example, a 5-byte AID gives a 10-byte
        // command with byte 4 equal to 5.
        byte[] cmdPutData = new byte[aidLen + 5];
        cmdPutData[0] = 0x00;
        cmdPutData[1] = (byte) 0xDA;
        cmdPutData[2] = 0x00;
        cmdPutData[3] = 0x00;
        // The cast keeps only the low 8 bits, so an AID longer than 255 bytes would not fit in
        // this length byte.
        cmdPutData[4] = (byte) aidLen;
        for (int i = 0; i < aidLen; i++)
            cmdPutData[i + 5] = aid[i];

        byte[] response = m_oSmartcard.transmit(cmdPutData);
        if (response != null) {
            LOG.info("++ cmdPUTDATAforSetMainCard : [%s]", Util.byteArrayToHexString(response));
            // Only the first two bytes of the reply are compared, as a two-byte status word.
            if (response[0] == AbstractSmartcard.RESULT_SUCCESS[0] && response[1] == AbstractSmartcard.RESULT_SUCCESS[1])
                ret = 0;
            else if (response[0] == AbstractSmartcard.ERROR_LENGTH[0] && response[1] == AbstractSmartcard.ERROR_LENGTH[1])
                ret = -8;
            else if (response[0] == AbstractSmartcard.ERROR_P1P2[0] && response[1] == AbstractSmartcard.ERROR_P1P2[1])
                ret = -8;
            else if (response[0] == AbstractSmartcard.ERROR_NOT_FOUND_AID[0] && response[1] == AbstractSmartcard.ERROR_NOT_FOUND_AID[1])
                ret = -8;
        }
        return ret;
    }
}
