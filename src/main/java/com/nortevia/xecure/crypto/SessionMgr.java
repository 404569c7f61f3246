package com.nortevia.xecure.crypto;

import com.nortevia.xecure.core.CoreWrapper;

/**
 * The secure sessions the core holds with gate servers, keyed by gate address: each call goes to
 * the CoreWrapper native of the same name. Strings come back as "" rather than null.
 */
public class SessionMgr {

    private static SessionMgr mInstance;

    public static synchronized SessionMgr getInstance() {
        if (mInstance == null)
            mInstance = new SessionMgr();
        return mInstance;
    }

    private static String nonNull(String aValue) {
        return aValue != null ? aValue : "";
    }

    /** Records "xaddr$DN$CN" joined by "\t\n". */
    public String getSessionList() {
        return nonNull(CoreWrapper.getSessionList());
    }

    /** "state$time$serverCert$userCert". */
    public String getSessionDetail(String aXgateAddr) {
        return nonNull(CoreWrapper.getSessionDetail(aXgateAddr));
    }

    public String getSessionServerCert(String aXgateAddr) {
        return nonNull(CoreWrapper.getSessionServerCert(aXgateAddr));
    }

    public String getSessionClientCert(String aXgateAddr) {
        return nonNull(CoreWrapper.getSessionClientCert(aXgateAddr));
    }

    public int getSessionClientMedia(String aXgateAddr) {
        return CoreWrapper.getSessionClientMedia(aXgateAddr);
    }

    public String getSessionClientRDN(String aXgateAddr) {
        return nonNull(CoreWrapper.getSessionClientRDN(aXgateAddr));
    }

    public int deleteSession(String aXgateAddr) {
        return CoreWrapper.deleteSession(aXgateAddr);
    }
}
