package com.nortevia.xecure.crypto;

import com.nortevia.xecure.core.CoreWrapper;

/**
 * Encrypted file download of one session from a gate server, polled by its screen. A non-empty
 * answer (the saved file) means success; cancel makes the running call return "".
 */
public class XSFileDownload {

    private long mSessionID;

    public XSFileDownload(long aSessionID) {
        mSessionID = aSessionID;
    }

    public String downloadFile(String aXaddr, String aPath, String aQueryString, String aHostName, int aPort,
            String aTargetFile, String aDownloadPath, String aEncString, int aDRM) {
        String aResult = CoreWrapper.downloadFile(mSessionID, aXaddr, aPath, aQueryString, aHostName, aPort, aTargetFile, aDownloadPath, aEncString, aDRM);
        return aResult != null ? aResult : "";
    }

    public String downloadFile(String aXaddr, String aPath, String aQueryString, String aHostName, int aPort,
            String aTargetFile, String aDownloadPath, String aEncString, String aCookie, int aDRM) {
        String aResult = CoreWrapper.downloadFileCookie(mSessionID, aXaddr, aPath, aQueryString, aHostName, aPort, aTargetFile, aDownloadPath, aEncString, aCookie, aDRM);
        return aResult != null ? aResult : "";
    }

    public String getFileName() {
        return CoreWrapper.getDownloadFileName(mSessionID);
    }

    public int getPercent() {
        return CoreWrapper.getDownloadPercent(mSessionID);
    }

    public void cancel() {
        CoreWrapper.setDownloadIsCancel(mSessionID);
    }
}
