package com.nortevia.xecure.crypto;

import com.nortevia.xecure.core.CoreWrapper;

/**
 * Settings kept by the crypto core (1 on, 0 off).
 */
public class ConfigMgr {

    /** Whether certificates are checked for revocation. */
    public int getValidChkMode() {
        return CoreWrapper.getValidChkMode();
    }

    public int setValidChkMode(int aMode) {
        return CoreWrapper.setValidChkMode(aMode);
    }

    public int getProxyUsage() {
        return CoreWrapper.getProxyUsage();
    }

    public int setProxyUsage(int aUsage) {
        return CoreWrapper.setProxyUsage(aUsage);
    }
}
