package com.nortevia.xecure.crypto;

import com.nortevia.xecure.core.CoreWrapper;

/**
 * File enveloping of one session: the long call runs on a worker thread while the screen polls the
 * file name and percent; cancel makes the running call return a failure.
 */
public class XSFileEnvelope {

    private long mSessionID;

    public XSFileEnvelope(long aSessionID) {
        mSessionID = aSessionID;
    }

    public int envelopeFileWithCert(String aInFilePath, String aOutFilePath, String aMediaIDList, String aSubjectDNList) {
        return CoreWrapper.envelopeFileWithCert(mSessionID, aInFilePath, aOutFilePath, aMediaIDList, aSubjectDNList);
    }

    public int envelopeFileWithPEM(String aInFilePath, String aOutFilePath, String aPEMData, String aPEMFile) {
        return CoreWrapper.envelopeFileWithPEM(mSessionID, aInFilePath, aOutFilePath, aPEMData, aPEMFile);
    }

    public int envelopeFileWithPasswd(String aInFilePath, String aOutFilePath, byte[] aPassword) {
        return CoreWrapper.envelopeFileWithPasswd(mSessionID, aInFilePath, aOutFilePath, aPassword);
    }

    /** Reads the envelope header: aType[0] (1 = to a certificate), aSerial[0], aOrgFileName[0]. */
    public int getEnvelopedFileInfo(String aInFilePath, int[] aType, String[] aSerial, String[] aOrgFileName) {
        return CoreWrapper.getEnvelopedFileInfo(mSessionID, aInFilePath, aType, aSerial, aOrgFileName);
    }

    public String getFileName() {
        return CoreWrapper.getEnvelopeFileName(mSessionID);
    }

    public int getPercent() {
        return CoreWrapper.getEnvelopePercent(mSessionID);
    }

    public void cancel() {
        CoreWrapper.setEnvelopeIsCancel(mSessionID);
    }
}
