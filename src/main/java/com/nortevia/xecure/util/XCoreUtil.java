package com.nortevia.xecure.util;

import com.nortevia.xecure.core.CoreWrapper;

/**
 * Core state calls shared by the screens and the JavaScript bridge. The error state, attributes and
 * token state live in the core, so every instance sees what another (or a manager) just set.
 */
public class XCoreUtil {

    private static XCoreUtil mInstance;

    public static synchronized XCoreUtil getInstance() {
        if (mInstance == null)
            mInstance = new XCoreUtil();
        return mInstance;
    }

    public void resetError() {
        CoreWrapper.resetError();
    }

    public void setError(int aErrCode) {
        CoreWrapper.setError(aErrCode);
    }

    public int lastErrCode() {
        return CoreWrapper.lastErrCode();
    }

    public String lastErrMsg() {
        return CoreWrapper.lastErrMsg();
    }

    public String getAttribute(long aSessionID, String aName) {
        return CoreWrapper.getAttribute(aSessionID, aName);
    }

    public void setAttribute(long aSessionID, String aName, String aValue) {
        CoreWrapper.setAttribute(aSessionID, aName, aValue);
    }

    public void setHostName(long aSessionID, String aHostName) {
        CoreWrapper.setHostName(aSessionID, aHostName);
    }

    public String getExternalPath() {
        return CoreWrapper.getExternalPath();
    }

    public int setExternalPath(String aPath) {
        return CoreWrapper.setExternalPath(aPath);
    }

    /** Ends the secure session with the given gate address. */
    public int endSession(String aXaddr) {
        return CoreWrapper.deleteSession(aXaddr);
    }

    public boolean isSoftwareTokenPINLocked() {
        return CoreWrapper.isSoftwareTokenPINLocked() != 0;
    }

    public int initSoftwareToken() {
        return CoreWrapper.initSoftwareToken();
    }

    public int loginPKCS11(String aModule, String aPin) {
        return CoreWrapper.loginPKCS11(aModule, aPin);
    }

    public int lockSoftwareTokenPIN() {
        return CoreWrapper.lockSoftwareTokenPIN();
    }
}
