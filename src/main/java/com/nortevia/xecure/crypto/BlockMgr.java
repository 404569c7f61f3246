package com.nortevia.xecure.crypto;

import com.nortevia.xecure.XApplication;
import com.nortevia.xecure.core.CoreWrapper;

/**
 * Block encryption over the secure session with a gate server (xaddr): each call goes to the
 * CoreWrapper native of the same job. Strings come back as "" rather than null.
 */
public class BlockMgr {

    private static BlockMgr mInstance;

    public static synchronized BlockMgr getInstance() {
        if (mInstance == null)
            mInstance = new BlockMgr();
        return mInstance;
    }

    private static String nonNull(String aValue) {
        return aValue != null ? aValue : "";
    }

    public String blockEncEx(long aSessionID, String aXaddr, String aPath, String aPlain, String aMethod, String aCAName) {
        return nonNull(CoreWrapper.blockEncEx(aSessionID, aXaddr, aPath, aPlain, aMethod, aCAName, XApplication.getContext()));
    }

    public String blockEncBin(long aSessionID, String aXaddr, String aPath, byte[] aData, int aLength, String aMethod, String aCAName) {
        return nonNull(CoreWrapper.blockEncBin(aSessionID, aXaddr, aPath, aData, aLength, aMethod, aCAName));
    }

    public String blockDecEx(String aXaddr, String aCipher, String aCharset) {
        return nonNull(CoreWrapper.blockDecEx(aXaddr, aCipher, aCharset));
    }

    public byte[] blockDecBin(String aXaddr, String aCipher) {
        return CoreWrapper.blockDecBin(aXaddr, aCipher);
    }

    public String hashData(String aData, int aHashAlg) {
        return nonNull(CoreWrapper.hashData(aData, aHashAlg));
    }
}
