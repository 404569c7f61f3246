package com.nortevia.xecure.crypto;

import com.nortevia.xecure.core.CoreWrapper;

import java.util.StringTokenizer;

/**
 * Certificate store calls of the crypto core. Each call goes to the CoreWrapper native of the same
 * job with its arguments in the caller's order; password text goes in as bytes, and a
 * (random value, encrypted data) pair from a secure keypad goes to the native's WithKDF form.
 * Strings come back as "" rather than null, because the callers parse them.
 */
public class CertMgr {

    private static CertMgr mInstance;

    public static synchronized CertMgr getInstance() {
        if (mInstance == null)
            mInstance = new CertMgr();
        return mInstance;
    }

    private static String nonNull(String aValue) {
        return aValue != null ? aValue : "";
    }

    private static byte[] bytes(String aValue) {
        return aValue != null ? aValue.getBytes() : null;
    }

    /** Records joined by "\t\n", fields by "$" (level 5: simple record, level 0: full record). */
    public String getCertTree(int aMediaID, int aCertType, int aSearchType, int aContentLevel, String aFilter, String aFilterPassword) {
        return nonNull(CoreWrapper.getCertTree(aMediaID, aCertType, aSearchType, aContentLevel, aFilter, aFilterPassword));
    }

    /** Media ids of a media group, joined by "\t\n". */
    public String getMediaList(int aMediaGroup, int aEnable, int aDown) {
        return nonNull(CoreWrapper.getMediaList(aMediaGroup, aEnable, aDown));
    }

    public int verifyPassword(int aMediaID, int aSearchType, String aSubjectDN, String aPassword) {
        return CoreWrapper.verifyPassword(aMediaID, aSearchType, aSubjectDN, bytes(aPassword));
    }

    public int verifyPassword(int aMediaID, int aSearchType, String aSubjectDN, byte[] aPassword) {
        return CoreWrapper.verifyPassword(aMediaID, aSearchType, aSubjectDN, aPassword);
    }

    public int verifyPassword(int aMediaID, String aSubjectDN, byte[] aRandomValue, String aEncryptedData) {
        return CoreWrapper.verifyPasswordWithKDF(aMediaID, aSubjectDN, aRandomValue, aEncryptedData);
    }

    public int verifyCertOwner(int aMediaID, int aSearchType, String aSubjectDN, String aPassword, String aVid) {
        return CoreWrapper.verifyCertOwner(aMediaID, aSearchType, aSubjectDN, bytes(aPassword), bytes(aVid));
    }

    public int verifyCertOwner(int aMediaID, int aSearchType, String aSubjectDN, byte[] aPassword, byte[] aVid) {
        return CoreWrapper.verifyCertOwner(aMediaID, aSearchType, aSubjectDN, aPassword, aVid);
    }

    public int verifyCertOwner(int aMediaID, String aSubjectDN, byte[] aRandomValue, String aEncryptedData, String aVidEncryptedData) {
        return CoreWrapper.verifyCertOwnerWithKDF(aMediaID, aSubjectDN, aRandomValue, aEncryptedData, aVidEncryptedData);
    }

    public int changePassword(int aMediaID, String aSubjectDN, String aOldPassword, String aNewPassword) {
        return CoreWrapper.changeCertPassword(aMediaID, aSubjectDN, bytes(aOldPassword), bytes(aNewPassword));
    }

    public int changePassword(int aMediaID, String aSubjectDN, byte[] aOldPassword, byte[] aNewPassword) {
        return CoreWrapper.changeCertPassword(aMediaID, aSubjectDN, aOldPassword, aNewPassword);
    }

    public int changePassword(int aMediaID, String aSubjectDN, byte[] aRandomValue, String aEncryptedData, String aNewEncryptedData) {
        return CoreWrapper.changeCertPasswordWithKDF(aMediaID, aSubjectDN, aRandomValue, aEncryptedData, aNewEncryptedData);
    }

    /** Writes a PKCS#12 file to aPath: aPassword opens the stored key, aPfxPassword protects the file. */
    public int exportCert(int aMediaID, String aSubjectDN, String aPassword, String aPfxPassword, String aPath) {
        return CoreWrapper.exportCert(aMediaID, aSubjectDN, bytes(aPassword), bytes(aPfxPassword), aPath);
    }

    public int deleteCertificateWithSubjectDN(int aMediaID, int aCertType, String aSubjectDN) {
        return CoreWrapper.deleteCertificateWithSubjectDN(aMediaID, aCertType, aSubjectDN);
    }

    public int deleteCertificate(int aMediaID, int aCertType, String aIssuerRDN, String aCertSerial) {
        return CoreWrapper.deleteCertificate(aMediaID, aCertType, aIssuerRDN, aCertSerial);
    }

    /** Imports a sign certificate and key (and the key-management pair, if any); -1 on failure. */
    public int importCert(int aMediaID, String aWebType, String aTokenType, String aBrowserType,
            String aSignCert, String aSignKey, String aKmCert, String aKmKey) {
        return CoreWrapper.importCert(aMediaID, null, aSignCert, aSignKey, aKmCert, aKmKey, null, null);
    }

    /** Imports a certificate and key and returns its subject DN ("" on failure). */
    public String importCertSubjectDN(int aMediaID, String aSignCert, String aSignKey, String aKmCert, String aKmKey) {
        return nonNull(CoreWrapper.importCertSubjectDN(aMediaID, aSignCert, aSignKey, aKmCert, aKmKey));
    }

    public int importCertificateWithDer(int aMediaID, String aSubjectDN, String aSignCert, String aSignKey,
            String aKmCert, String aKmKey, int aOption) {
        return CoreWrapper.importCertificateWithDer(aMediaID, aSubjectDN, aSignCert, aSignKey, aKmCert, aKmKey, aOption);
    }

    public String verifyRootCaCert(int aMediaID, int aSearchType, String aSubjectDN) {
        return nonNull(CoreWrapper.verifyRootCaCert(aMediaID, aSearchType, aSubjectDN));
    }

    /** 0 or 1: valid, 2: revoked, other: error (lastErrMsg tells). */
    public int verifyCert(int aMediaID, int aCertType, String aSubjectDN, int aOption) {
        return CoreWrapper.verifyCert(aMediaID, aCertType, aSubjectDN, aOption);
    }

    public int clearCachedData(String aXgateAddr, int aOption) {
        return CoreWrapper.clearCachedData(aXgateAddr, aOption);
    }

    /** 1 when certificate data for the gate address is cached for the session. */
    public int hasCachedData(long aSessionID, String aXgateAddr) {
        return CoreWrapper.hasCachedData(aXgateAddr, aSessionID);
    }

    /** Whether a user certificate with this subject DN is stored on any SD-card or app-data media. */
    public boolean hasCertificate(String aSubjectDN) {
        int[] aMediaGroups = {100, 1400};

        for (int aGroup : aMediaGroups) {
            StringTokenizer aMediaList = new StringTokenizer(getMediaList(aGroup, 1, 1), "\t\n");
            while (aMediaList.hasMoreTokens()) {
                if (getCertTree(Integer.parseInt(aMediaList.nextToken()), 2, 14, 5, aSubjectDN, null).length() > 0)
                    return true;
            }
        }
        return false;
    }

    public int putCACert(int aMediaID, String aCAName, String aUrl) {
        return CoreWrapper.putCACert(aMediaID, aCAName, aUrl);
    }

    public int setIssuerConvertTable(String aPolicy, String aConvertedPolicy, String aComment, int aLanguage) {
        return CoreWrapper.setIssuerConvertTable(aPolicy, aConvertedPolicy, aComment, aLanguage);
    }
}
