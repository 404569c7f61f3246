package com.nortevia.xecure.crypto;

import com.nortevia.xecure.core.CoreWrapper;

/**
 * Encrypted file upload of one session to a gate server, polled by its screen. The server's answer
 * contains "OK" on success; cancel makes the running call fail.
 */
public class XSFileUpload {

    private long mSessionID;

    public XSFileUpload(long aSessionID) {
        mSessionID = aSessionID;
    }

    public String uploadFile(String aXaddr, String aPath, String aQueryString, String aHostName, int aPort,
            String aInFilePath, String aEncString, int aDRM) {
        String aResult = CoreWrapper.uploadFile(mSessionID, aXaddr, aPath, aQueryString, aHostName, aPort, aInFilePath, aEncString, aDRM);
        return aResult != null ? aResult : "";
    }

    public String uploadFile(String aXaddr, String aPath, String aQueryString, String aHostName, int aPort,
            String aInFilePath, String aEncString, String aCookie, int aDRM) {
        String aResult = CoreWrapper.uploadFileCookie(mSessionID, aXaddr, aPath, aQueryString, aHostName, aPort, aInFilePath, aEncString, aCookie, aDRM);
        return aResult != null ? aResult : "";
    }

    public String getFileName() {
        return CoreWrapper.getUploadFileName(mSessionID);
    }

    public int getPercent() {
        return CoreWrapper.getUploadPercent(mSessionID);
    }

    public void cancel() {
        CoreWrapper.setUploadIsCancel(mSessionID);
    }
}
