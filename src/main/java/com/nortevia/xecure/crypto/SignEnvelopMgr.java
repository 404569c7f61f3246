package com.nortevia.xecure.crypto;

import com.nortevia.xecure.core.CoreWrapper;

/**
 * Signing and enveloping calls of the crypto core. Each call goes to the CoreWrapper native of the
 * same job with its arguments in the caller's order. The natives that produce data take it in a
 * one-element array and write the result back into it, returning 0 on success. Password text goes
 * in as bytes; a (random value, encrypted data) pair from a secure keypad goes to the WithKDF form.
 * Strings come back as "" rather than null.
 */
public class SignEnvelopMgr {

    private static String nonNull(String aValue) {
        return aValue != null ? aValue : "";
    }

    private static byte[] bytes(String aValue) {
        return aValue != null ? aValue.getBytes() : null;
    }

    private static String result(int aReturn, String[] aData) {
        return aReturn == 0 ? nonNull(aData[0]) : "";
    }

    public String signDataCMS(long aSessionID, String aXaddr, int aMediaID, String aSubjectDN, byte[] aPassword,
            String aData, int aSearchCondition, int aOption) {
        String[] aInOut = {aData};
        return result(CoreWrapper.signDataCMS(aSessionID, aXaddr, aMediaID, aSubjectDN, aPassword, null, aInOut, aSearchCondition, aOption), aInOut);
    }

    public String signDataCMS(long aSessionID, String aXaddr, int aMediaID, String aSubjectDN, byte[] aRandomValue,
            String aEncryptedData, String aData, int aOption) {
        String[] aInOut = {aData};
        return result(CoreWrapper.signDataCMSWithKDF(aSessionID, aXaddr, aMediaID, aSubjectDN, aRandomValue, aEncryptedData, null, aInOut, aOption), aInOut);
    }

    /** Adds this signer to the signed data in aData. */
    public String signDataAdd(long aSessionID, String aXaddr, int aMediaID, String aSubjectDN, byte[] aPassword,
            String aData, int aSearchCondition, int aOption) {
        String[] aInOut = {aData};
        return result(CoreWrapper.signDataAdd(aSessionID, aXaddr, aMediaID, aSubjectDN, aPassword, null, aInOut, aSearchCondition, aOption), aInOut);
    }

    public String signFileInfo(long aSessionID, String aXaddr, int aMediaID, String aIssuerRDN, String aCertSerial,
            byte[] aPassword, String aData, int aOption) {
        String[] aInOut = {aData};
        return result(CoreWrapper.signFileInfo(aSessionID, aXaddr, aMediaID, aIssuerRDN, aCertSerial, aPassword, null, aInOut, aOption), aInOut);
    }

    public String signFileInfo(long aSessionID, String aXaddr, int aMediaID, String aIssuerRDN, String aCertSerial,
            byte[] aRandomValue, String aEncryptedData, String aData, int aOption) {
        String[] aInOut = {aData};
        return result(CoreWrapper.signFileInfoWithKDF(aSessionID, aXaddr, aMediaID, aIssuerRDN, aCertSerial, aRandomValue, aEncryptedData, null, aInOut, aOption), aInOut);
    }

    public int setIdNum(String aIdNum) {
        return CoreWrapper.setIdNum(bytes(aIdNum));
    }

    public int setIdNum(byte[] aIdNum) {
        return CoreWrapper.setIdNum(aIdNum);
    }

    public int setIdNum(byte[] aRandomValue, String aEncryptedData) {
        return CoreWrapper.setIdNumWithKDF(aRandomValue, aEncryptedData);
    }

    /** Envelopes the certificate key's random value (set with setIdNum) to the server certificate. */
    public int envelopIdNum(long aSessionID, String aXaddr, int aMediaID, String aSubjectDN, byte[] aPassword,
            int aSearchCondition, String aServerCert) {
        return CoreWrapper.envelopIdNum(aSessionID, aXaddr, aMediaID, aSubjectDN, aPassword, aSearchCondition, aServerCert);
    }

    public int envelopIdNum(long aSessionID, String aXaddr, int aMediaID, String aSubjectDN, byte[] aRandomValue,
            String aEncryptedData, String aServerCert) {
        return CoreWrapper.envelopIdNumWithKDF(aSessionID, aXaddr, aMediaID, aSubjectDN, aRandomValue, aEncryptedData, aServerCert);
    }

    public String getVidInfo() {
        return nonNull(CoreWrapper.getVidInfo());
    }

    /** Fills aPlain[0] with the signed content and aCert[0] with the signer certificate. */
    public int getPlainData(String aSignedData, String[] aPlain, String[] aCert) {
        return CoreWrapper.getPlainData(aSignedData, aPlain, aCert);
    }

    public String verifySignedData(String aSignedData, int aOption, String aDirServer) {
        return nonNull(CoreWrapper.verifySignedData(aSignedData, aOption, aDirServer));
    }

    public String getCertInfoEx(String aSignedData, String aPassword, int aOpOption, int aInfoOption, int aCheckExpire) {
        return nonNull(CoreWrapper.getCertInfoEx(aSignedData, aPassword, aOpOption, aInfoOption, aCheckExpire));
    }

    public String envelopeDataWithPEM(String aData, int aOption, String aPEM) {
        return nonNull(CoreWrapper.envelopeDataWithPEM(aData, aOption, aPEM));
    }

    public String envelopeDataWithPasswd(String aData, int aOption, String aPassword) {
        return nonNull(CoreWrapper.envelopeDataWithPasswd(aData, aOption, bytes(aPassword)));
    }

    public String envelopeDataWithCert(String aData, int aOption, String aMediaIDList, String aSubjectDNList) {
        return nonNull(CoreWrapper.envelopeDataWithCert(aData, aOption, aMediaIDList, aSubjectDNList));
    }

    /** aType[0] is 1 for data enveloped to a certificate, whose serial goes to aSerial[0]. */
    public int getEnvelopeTypeAndCertSerial(String aData, int[] aType, String[] aSerial) {
        return CoreWrapper.getEnvelopeTypeAndCertSerial(aData, aType, aSerial);
    }

    public String deEnvelopeDataWithCert(String aData, int aMediaID, String aSubjectDN, byte[] aPassword) {
        return nonNull(CoreWrapper.deEnvelopeDataWithCert(aData, aMediaID, aSubjectDN, aPassword));
    }

    public String deEnvelopeDataWithCert(String aData, int aMediaID, String aSubjectDN, byte[] aRandomValue, String aEncryptedData) {
        return nonNull(CoreWrapper.deEnvelopeDataWithCertWithKDF(aData, aMediaID, aSubjectDN, aRandomValue, aEncryptedData));
    }

    public String deEnvelopeDataWithPasswd(String aData, String aPassword) {
        return nonNull(CoreWrapper.deEnvelopeDataWithPasswd(aData, bytes(aPassword)));
    }
}
