/*
 * Holds no state. Every method returns the native's int untouched, with no checks, conversions or
 * clearing of the password bytes passed in. Each of the four operations comes as an overload pair,
 * told apart by the arguments after aCAType: either a single password byte array, or a keypad's
 * random value plus an encrypted string.
 */
package com.nortevia.xecure.crypto;

import com.nortevia.xecure.core.CoreWrapper;

/**
 * Certificate issue, renewal, reissue and revocation with a CA over CMP: each call goes to the
 * CoreWrapper native of the same job with its arguments in the caller's order (a secure keypad's
 * random value and encrypted data go to the WithKDF form). 0 means success.
 */
public class CMPMgr {

    public int requestCertificateEx(int aCAPort, String aCAAddr, int aMediaID, String aRefNum, String aAuthCode,
            int aCAType, byte[] aPassword, int aOption, String aCAName, String aRAName) {
        return CoreWrapper.requestCertificate(aCAPort, aCAAddr, aMediaID, aRefNum, aAuthCode, aCAType, aPassword, aOption, aCAName, aRAName);
    }

    /**
     * Differs from the form above only in taking the random value and encrypted data in place of
     * aPassword. aOption, aCAName and aRAName pass through the same way.
     */
    public int requestCertificateEx(int aCAPort, String aCAAddr, int aMediaID, String aRefNum, String aAuthCode,
            int aCAType, byte[] aRandomValue, String aEncryptedData, int aOption, String aCAName, String aRAName) {
        return CoreWrapper.requestCertificateWithKDF(aCAPort, aCAAddr, aMediaID, aRefNum, aAuthCode, aCAType, aRandomValue, aEncryptedData, aOption, aCAName, aRAName);
    }

    public int renewCertificateEx(int aCAPort, String aCAAddr, String aSubjectDN, int aMediaID, int aCAType,
            byte[] aOldPassword, byte[] aNewPassword, int aOption) {
        return CoreWrapper.renewCertificate(aCAPort, aCAAddr, aSubjectDN, aMediaID, aCAType, aOldPassword, aNewPassword, aOption);
    }

    /**
     * One random value serves both encrypted strings, the current password and the new one.
     */
    public int renewCertificateEx(int aCAPort, String aCAAddr, String aSubjectDN, int aMediaID, int aCAType,
            byte[] aRandomValue, String aEncryptedData, String aNewEncryptedData, int aOption) {
        return CoreWrapper.renewCertificateWithKDF(aCAPort, aCAAddr, aSubjectDN, aMediaID, aCAType, aRandomValue, aEncryptedData, aNewEncryptedData, aOption);
    }

    /**
     * Unlike requestCertificateEx, reissue takes no option, CA name or RA name.
     */
    public int reissueCertificate(int aCAPort, String aCAAddr, int aMediaID, String aRefNum, String aAuthCode,
            int aCAType, byte[] aPassword) {
        return CoreWrapper.reissueCertificate(aCAPort, aCAAddr, aMediaID, aRefNum, aAuthCode, aCAType, aPassword);
    }

    public int reissueCertificate(int aCAPort, String aCAAddr, int aMediaID, String aRefNum, String aAuthCode,
            int aCAType, byte[] aRandomValue, String aEncryptedData) {
        return CoreWrapper.reissueCertificateWithKDF(aCAPort, aCAAddr, aMediaID, aRefNum, aAuthCode, aCAType, aRandomValue, aEncryptedData);
    }

    /**
     * aJobCode and aReason go to the native unchanged, between aMediaID and aCAType, in both
     * revoke forms.
     */
    public int RevokeCertificate(int aCAPort, String aCAAddr, String aSubjectDN, int aMediaID, int aJobCode,
            int aReason, int aCAType, byte[] aPassword) {
        return CoreWrapper.revokeCertificate(aCAPort, aCAAddr, aSubjectDN, aMediaID, aJobCode, aReason, aCAType, aPassword);
    }

    public int RevokeCertificate(int aCAPort, String aCAAddr, String aSubjectDN, int aMediaID, int aJobCode,
            int aReason, int aCAType, byte[] aRandomValue, String aEncryptedData) {
        return CoreWrapper.revokeCertificateWithKDF(aCAPort, aCAAddr, aSubjectDN, aMediaID, aJobCode, aReason, aCAType, aRandomValue, aEncryptedData);
    }
}
