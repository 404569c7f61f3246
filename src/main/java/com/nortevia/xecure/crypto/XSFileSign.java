package com.nortevia.xecure.crypto;

import com.nortevia.xecure.core.CoreWrapper;

/**
 * File signing of one session, polled by its screen. The core first reads the whole file for its
 * digest, then writes the signed file; cancel makes fileSign return "CANCEL".
 */
public class XSFileSign {

    private static final int mStatusMakeDigest = 1;
    private static final int mStatusSaveFile = 2;

    private long mSessionID;

    public XSFileSign(long aSessionID) {
        mSessionID = aSessionID;
    }

    public String fileSign(int aOption, String aXaddr, String aInFilePath, String aOutFilePath,
            int aMediaID, String aSubjectDN, byte[] aPassword) {
        String aResult = CoreWrapper.fileSign(mSessionID, aMediaID, aSubjectDN, aXaddr, aInFilePath, aOutFilePath,
                String.valueOf(aOption), aPassword, null, null);
        return aResult != null ? aResult : "";
    }

    /** 1 while the digest is made (not all of the file read yet), 2 while the signed file is saved. */
    public int getProgressStatus() {
        return CoreWrapper.getSignDoneSize(mSessionID) < CoreWrapper.getSignTotalSize(mSessionID) ? mStatusMakeDigest : mStatusSaveFile;
    }

    public String getFileName() {
        return CoreWrapper.getSignFileName(mSessionID);
    }

    public int getPercent() {
        return CoreWrapper.getSignPercent(mSessionID);
    }

    public void cancel() {
        CoreWrapper.setSignIsCancel(mSessionID);
    }
}
