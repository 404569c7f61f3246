/*
 * Binds file de-enveloping to one core session. Each method forwards the stored session ID and its
 * own arguments to CoreWrapper, so the screen can poll the file name and percent and send a cancel
 * while a de-envelope call runs.
 */
package com.nortevia.xecure.crypto;

import com.nortevia.xecure.core.CoreWrapper;

/**
 * File de-enveloping of one session, polled by its screen; cancel makes the running call fail.
 */
public class XSFileDeEnvelope {

    /**
     * Set once in the constructor and passed first to every core call, so the progress, name and
     * cancel calls all refer to the same running operation.
     */
    private long mSessionID;

    public XSFileDeEnvelope(long aSessionID) {
        mSessionID = aSessionID;
    }

    public int deenvelopeFileWithCert(String aInFilePath, String aOutFilePath, int aMediaID, String aSubjectDN, byte[] aPassword) {
        return CoreWrapper.deenvelopeFileWithCert(mSessionID, aInFilePath, aOutFilePath, aMediaID, aSubjectDN, aPassword);
    }

    public int deenvelopeFileWithPasswd(String aInFilePath, String aOutFilePath, byte[] aPassword) {
        return CoreWrapper.deenvelopeFileWithPasswd(mSessionID, aInFilePath, aOutFilePath, aPassword);
    }

    public String getFileName() {
        return CoreWrapper.getDeEnvelopeFileName(mSessionID);
    }

    public int getPercent() {
        return CoreWrapper.getDeEnvelopePercent(mSessionID);
    }

    public void cancel() {
        CoreWrapper.setDeEnvelopeIsCancel(mSessionID);
    }
}
