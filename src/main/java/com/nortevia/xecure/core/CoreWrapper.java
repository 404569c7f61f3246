/*
 * Declares the Java side of a native security library and starts it up. The first use of the class
 * runs a static block. That block takes the app's files directory and its "res" subdirectory from
 * XApplication's Context and passes them to load. load picks a library folder, loads up to three
 * shared libraries named in EnvironmentConfig, calls native init, then reports a storage path
 * through setSDCardPath. Every other member is a static native declaration, so each call goes
 * straight into whichever loaded library exports it, and the static block must finish first.
 */
package com.nortevia.xecure.core;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.nortevia.xecure.XApplication;
import com.nortevia.xecure.util.EnvironmentConfig;
import com.nortevia.xecure.util.XSLog;

/**
 * Has no fields and only static members, so callers use it without creating an instance.
 */
public class CoreWrapper {

    static {
        // Runs once, when the JVM first initialises the class. XApplication must already hold a
        // Context by then. A null here would throw NullPointerException, and a failed static
        // initialiser makes every later access to the class throw NoClassDefFoundError.
        Context context = XApplication.getContext();

        // getFileStreamPath resolves a name inside the app's private files directory, so "" yields
        // that directory itself and "res" a subdirectory of it.
        load(context.getFileStreamPath("").getPath(),
                context.getFileStreamPath("res").getPath());
    }

    // Calling this forces the static initializer (native library loading) to run.
    public static void load() { }

    /**
     * Each library load is tried on its own, and a failure is only logged, so the method carries
     * on to init even when a library is missing. If no loaded library exports init, that call
     * throws UnsatisfiedLinkError out of this method, and out of the static block when called from
     * there.
     */
    public static void load(String szHomePath, String szResPath) {
        String szLibPath;

        // Chooses the folder that holds the .so files in one of three ways. Each result ends with
        // "/" because the file names from EnvironmentConfig are appended to it directly. The
        // preloaded case reads them from the system image folder.
        if (EnvironmentConfig.mPreloaded) {
            szLibPath = "/system/lib/";
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) { // API Lv.9
            // GINGERBREAD is API 9, so the strict comparison sends API 10 and above here. A device
            // on API 9 itself falls through to the fixed /data/data path below.
            szLibPath = XApplication.getContext().getApplicationInfo().nativeLibraryDir + "/";
        } else {
            // Builds the legacy per-package library folder from the package name, e.g. package
            // com.example gives /data/data/com.example/lib/.
            szLibPath = "/data/data/" + XApplication.getContext().getPackageName() + "/lib/";
        }

        // The full path is kept in its own variable because, besides being loaded, it is passed to
        // init as szCMVPLibPath.
        String szCMVPPath = szLibPath + EnvironmentConfig.mXecureCryptoLibFilePath;

        try {
            // System.load requires an absolute file name, hence the folder prefix built above.
            System.load(szCMVPPath);
        } catch (UnsatisfiedLinkError ule) {
            // The error is logged and swallowed, and the next library is still tried. Any native
            // method whose symbol lived in the missing library will throw UnsatisfiedLinkError
            // when it is first called.
            XSLog.e("[libXecureCrypto.so load failed.]");
        }

        try {
            System.load(szLibPath + EnvironmentConfig.mXWClientLibFilePath);
        } catch (UnsatisfiedLinkError ule) {
            XSLog.e("[libXWClientSM_jni.so load failed.]");
        }

        // The third library is optional: a null file name skips the attempt entirely, with no log
        // entry.
        if (EnvironmentConfig.mMysignLibFilePath != null) {
            try {
                System.load(szLibPath + EnvironmentConfig.mMysignLibFilePath);
            } catch (UnsatisfiedLinkError ule) {
                XSLog.e("[libKeySharp_Android_Core.so load failed.]");
            }
        }

        // Must come after the System.load calls. init is itself native and can only be bound once
        // a library exporting it has been loaded.
        init(szHomePath, szResPath, szCMVPPath);

        String szExternalStorageState = Environment.getExternalStorageState();
        String szSdcardPath;

        // Both the writable and the read-only mounted states count as usable, so either one takes
        // the real external storage directory.
        if (szExternalStorageState.equals(Environment.MEDIA_MOUNTED) || szExternalStorageState.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            szSdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            // Fallback when storage is not mounted. For example, the state MEDIA_REMOVED or
            // MEDIA_UNMOUNTED gives the literal "/sdcard" without querying the system.
            szSdcardPath = "/sdcard";
        }

        // The int result is not checked, so a failure here does not stop load or the static block.
        setSDCardPath(szSdcardPath);
    }

    /**
     * Receives the three values prepared above: the home directory, the res directory and the
     * absolute path of the first library.
     */
    public static native void init(String szHomePath, String szResPath, String szCMVPLibPath);

    /**
     * None of these natives has a Java body. On first call the JVM binds each one to a matching
     * symbol in an already loaded library, and throws UnsatisfiedLinkError if none matches.
     */
    public static native void destroy();

    public static native String getVersion();

    public static native String getHWInfo(int nOption);

    public static native int lastErrCode();

    public static native String lastErrMsg();

    public static native void resetError();

    public static native void setError(int nErrCode);

    public static native int setLocation(int nLocation);

    public static native int setLanguage(String szLanguage);

    /**
     * Takes the byte array together with a separate length, so the native side is told how many
     * bytes to use rather than relying on the array length alone.
     */
    public static native String makeCertificateListFromByteArray(byte[] btDER, int nDERLen);

    public static native String getCertTree(int nCertStore, int nCertType, int nMediaType, int nOID, String szFilter, String szFilterPwd);

    public static native String getCertInfo(String szCertInfo, String szSubject);

    public static native String getCertInfoEx(String szCertificateList, String szPassword, int nCASI, int nKM, int nChkExpireTime);

    public static native String getUserHWInfo(int nOption, String szHash);

    public static native String hashData(String szData, int nHashLen);

    public static native String hashDataEx(String szData, int nHashLen, int nEncoding);

    public static native int clearCachedData(String szDN, int nCertStore);

    public static native int hasCachedData(String szDN, long nSessId);

    /**
     * Java passes arrays by reference, so the native side can write results into the elements of
     * szPlain and szCMS. The int return value is then free to carry a status.
     */
    public static native int getPlainData(String szEncData, String[] szPlain, String[] szCMS);

    /**
     * The int[] and String[] parameters act the same way, letting one call hand back a count and
     * several strings at once.
     */
    public static native int getEnvelopedFileInfo(long nSessID, String szInputFileName, int[] nRecipientsNum, String[] szRecipientCertSerial, String[] szRecipientDN);
    public static native int getEnvelopeTypeAndCertSerial(String szInputFileName, int[] nEnvelopeType, String[] szCertSerial);

    public static native int getDefaultStorage(int nMedia);
    public static native int getStorage(int nPolicy);

    public static native int setSDCardPath(String szSDCardPath);
    public static native String getExternalPath();

    /**
     * Each progress group here and below (envelope, de-envelope, sign, upload) is keyed by the
     * same long session id. Sizes are long, so values above Integer.MAX_VALUE (2147483647) fit,
     * while percent comes back as an int.
     */
    public static native String getEnvelopeFileName(long nSessID);
    public static native long getEnvelopeTotalSize(long nSessID);
    public static native long getEnvelopeDoneSize(long nSessID);
    public static native int getEnvelopePercent(long nSessID);
    public static native int setEnvelopeIsCancel(long nSessID);

    public static native String getDeEnvelopeFileName(long nSessID);
    public static native long getDeEnvelopeTotalSize(long nSessID);
    public static native long getDeEnvelopeDoneSize(long nSessID);
    public static native int getDeEnvelopePercent(long nSessID);
    public static native int setDeEnvelopeIsCancel(long nSessID);

    public static native String getSignFileName(long nSessID);
    public static native long getSignTotalSize(long nSessID);
    public static native long getSignDoneSize(long nSessID);
    public static native int getSignPercent(long nSessID);
    public static native int setSignIsCancel(long nSessID);

    public static native String getDownloadFileName(long nSessID);
    public static native int getDownloadPercent(long nSessID);

    /**
     * The DRM flag is an int rather than a boolean, so callers pass a number.
     */
    public static native String downloadFile(long nID, String _szURLs,
                                             String _szSDcardDir, String _szFileName, String _szHashPreview, int _nDownLoadType, String _szUserName,
                                             String _szPasswd, String _szCookie, int _bDRM);

    /**
     * Same parameters as downloadFile plus a String domain placed just before the DRM flag.
     * uploadFileCookie below extends uploadFile the same way.
     */
    public static native String downloadFileCookie(long nID, String _szURLs,
                                             String _szSDcardDir, String _szFileName, String _szHashPreview, int _nDownLoadType, String _szUserName,
                                             String _szPasswd, String _szCookie, String domain, int _bDRM);

    public static native int setDownloadIsCancel(long nID);

    public static native void setHostName(long nID, String szHostName);

    public static native String uploadFile(long nID, String _szURL, String _szSDcardDir, String _szFileName, String _szCookie, int _nUploadType,
                                           String _szUserName, String _szPasswd, int _bDRM);

    public static native String uploadFileCookie(long nID, String _szURL, String _szSDcardDir, String _szFileName, String _szCookie, int _nUploadType,
                                           String _szUserName, String _szPasswd, String domain, int _bDRM);

    public static native int setUploadIsCancel(long nID);

    public static native String getUploadFileName(long nSessID);
    public static native long getUploadTotalSize(long nSessID);
    public static native long getUploadDoneSize(long nSessID);
    public static native int getUploadPercent(long nSessID);

    /**
     * Stores and reads string key/value pairs against a long session id.
     */
    public static native void setAttribute(long sessId, String key, String value);
    public static native String getAttribute(long sessId, String key);

    public static native int setExternalPath(String szSDCardPath);
    public static native byte[] requestICCertificate(int nCAType, String nCACertID, String szECC, String szPath,
                                                     int nMode, int nMediaType, String szLoginID, String szPasswd, byte[] btCAData, byte[] btKeyData);

    /**
     * This is the first of many pairs in which the WithKDF form adds a String naming a KDF type
     * next to the secret it applies to.
     */
    public static native int setIdNum(byte[] data);
    public static native int setIdNumWithKDF(byte[] data, String kdfType);
    public static native byte[] getExportRawSignCert(int storage, String id);
    public static native byte[] getExportRawKmCert(int storage, String id);
    public static native byte[] getExportRawSignKey(int storage, String id);
    public static native byte[] getExportRawKmKey(int storage, String id);

    public static native byte[] encodeUTF8(byte[] data);

    public static native byte[] binToHex(byte[] data);

    public static native int setIssuerConvertTable(String xmlTable1, String type1, String xmlTable2,
                                                   int type2);
    public static native int setPolicyConvertTable(String xmlTable1, String type1, String xmlTable2, int type2);
    public static native void putBigBannerUrl(String rdn, String url);
    public static native String getBigBannerUrl(String rdn, int lang);

    /**
     * Takes the KDF type name together with the key bytes and returns an int.
     */
    public static native int getInputLengthWithKDF(String kdfType, byte[] key);

    public static native int getValidChkMode();
    public static native int setValidChkMode(int nMode);

    public static native int getLocation();
    public static native int getProxyUsage();
    public static native int setProxyUsage(int nProxyUsage);

    public static native String getMediaList(int nCertStore, int nEnable, int nDown);
    public static native String getVidInfo();
    public static native int setEnvelopIdNum(String idNum, byte[] User_INFO);

    public static native String deEnvelopeDataWithPasswd(String szFilePath, byte[] Password);
    public static native int deenvelopeFileWithPasswd(long nSessID, String szFilePath, String szSignedFilePath, byte[] Password);
    public static native void setLogLevel(int LogLevel);

    public static native byte[] getVIDRandom();

    /**
     * Sessions in this group are keyed by a String id, unlike the long ids used by the transfer
     * and progress methods above.
     */
    public static native String getSessionClientCert(String szSessID);
    public static native int getSessionClientMedia(String szSessID);
    public static native String getSessionClientRDN(String szSessID);
    public static native String getSessionID(String szSessID);
    public static native String getSessionServerCert(String szSessID);
    public static native String getSessionList();
    public static native String getSessionDetail(String szSessID);
    /**
     * type2 and cipherID are int arrays, so the native side can fill them as extra outputs
     * alongside the int status it returns.
     */
    public static native int getSessionCipherID(String szSessID, int type, int[] type2, int[] cipherID);
    public static native int deleteSession(String szSessID);
    public static native String encodePKCS7Init(byte[] btInputData);
    public static native String pkcs7Final(byte[] btData, byte[] btSigValue, byte[] btX509, byte[] btSignPropAttr);
    public static native String reBuilePKCS7(String szSignedData, byte[] btSigValue);

    public static native String decodePubKey(byte[] btX509);
    public static native byte[] makePublicKey(byte[] btX509, byte[] btKeyData);
    public static native String decryptPassword(String szData, byte[] btKeyData);
    public static native int lockSoftwareTokenPIN();
    public static native int isSoftwareTokenPINLocked();
    public static native int initSoftwareToken();
    public static native int getPKCS11DefaultProvider(int nCertStore);
    public static native int loginPKCS11(String szModuleFullPath, String szPasswd);
    /**
     * szData is a String array with a separate nDataLen count. The sibling signDataCMS has the
     * identical signature, and the WithCharset variant only appends a charset name.
     */
    public static native int signDataAdd(long nch, String szHashAlg, int nMediaType, String szMediaAndCertList, byte[] btPasswd, String szPasswdKDFType, String[] szData, int nDataLen, int nDataType);
    public static native int signDataCMS(long nch, String szHashAlg, int nMediaType, String szMediaAndCertList, byte[] btPasswd, String szPasswdKDFType, String[] szData, int nDataLen, int nDataType);
	public static native int signDataCMSWithCharset(long nch, String szHashAlg, int nMediaType, String szMediaAndCertList, byte[] btPasswd, String szPasswdKDFType, String[] szData, int nDataLen, int nDataType, String szCharset);
    public static native int signFileInfo(long nch, String szHashAlg, int nMediaType, String szMediaAndCertList, String szCMSFilePath, byte[] btPasswd, String szPasswdKDFType, String[] szMAC, int nMACLen);

    public static native int signDataCMSwithIssuerRDN(long nch, String szHashAlg, int nMediaType, String szMediaAndCertList, String szIssuerDN, byte[] btPasswd, String szPasswdKDFType, String[] szData, int nDataType);
    public static native String verifySignedData(String szSignedData, int nDOMVerify, String szMAC);
	/**
	 * Here the password travels as bytes with an explicit length, nPWDLength, instead of relying
	 * on the array's own size.
	 */
	public static native int checkPasswordWithKDF(String szDN, byte[] btPasswd, int nPWDLength);

	public static native String deEnvelopeDataWithCert(String decryptData, int nMediaType, String szMediaAndCertList, byte[] btPasswd);

    public static native int signDataCMSWithKDF(long nch, String szHashAlg, int nMediaType, String szMediaAndCertList, byte[] btPasswd, String szPasswdKDFType, String szUserID, String[] szData, int nDataType);

    public static native int checkPFXPwd(String szPfxData, byte[] btPasswd);
    /**
     * Takes both the new and the old password as byte arrays, plus a length for the signing
     * request.
     */
    public static native int renewCertificate(int nMediaType, String szDN, String szPfxData, int nDataLen, int nDataType, byte[] btPasswd, byte[] btOldPasswd, int nCSRSignLen);
    public static native int signDataCMSWithKDFWithCharset(long nch, String szHashAlg,    int nMediaType, String szMediaAndCertList, byte[] btPasswd, String szPasswdKDFType, String szUserID, String[] szData, int nDataType, String szCharset);
    public static native int importCert(int nMediaType, String szUserID, String szSignCert, String szSignKey, String szKmCert, String szKmKey, String szPath, String szCharset);

    /**
     * Unlike most WithKDF forms, this one takes two KDF-related strings, btKDFTypeValue and
     * szPasswdKDFType, despite the bt prefix on a String.
     */
    public static native int signDataCMSWithIssuerRDNWithKDF(long nch, String szHashAlg, int nMediaType, String szMediaAndCertList, String szIssuerDN, byte[] btPasswd, String btKDFTypeValue, String szPasswdKDFType, String[] szData, int nDataType);
    public static native int signDataCMSWithIssuerRDNWithKDFWithCharset(long nch, String szHashAlg, int nMediaType, String szMediaAndCertList, String szIssuerDN, byte[] btPasswd, String btKDFTypeValue, String szPasswdKDFType, String[] szData, int nDataType, String szCharset);
    public static native int putCertificate(int nMediaType, String szCertInfo, String szOriginData, int nLength);

    public static native int checkValidCertPair(int nMediaType, String szDN);

    public static native int renewCertificateWithKDF(int nMediaType, String szDN, String szPfxData, int nDataLen, int nDataType, byte[] btPasswd, String szKDFType, String szOldPasswd, int nCSRSignLen);

    public static native int exportCert(int nMediaType, String szDN, byte[] btOldPasswd, byte[] btPfxData, String szInputHash);

    public static native int deenvelopeFileWithCert(long nch, String szFilePath, String szSignedFilePath, int nMediaType, String szMediaAndCertList, byte[] btPasswd);

    public static native int changeCertPassword(int nMediaType, String szDN, byte[] btOldPasswd, byte[] btNewPasswd);
    public static native int changeCertPasswordWithKDF(int nMediaType, String szDN, byte[] btOldPasswd, String szKDFType, String szNewPasswdKDF);

    public static native String deEnvelopeDataWithCertWithKDF(String decryptData, int nMediaType, String szMediaAndCertList, byte[] btPasswd, String szKDFType);

    public static native String deEnvelopeDataWithPasswdWithKDF(String szEnvelopedData, byte[] btPasswd, String szKDFType);

    public static native int changeSoftwareTokenPIN(String szOldPUK, String szNewPUK);

    public static native int changeCertPasswordWithIssuerRDNWithKDF(int nMediaType, String szDN, String szIssuerDN, byte[] btOldPasswd, String szKDFType, String szNewPasswdKDF);

    /**
     * Like the other envelop/envelope methods below, this returns an int status and takes the long
     * handle first.
     */
    public static native int envelopIdNumWithKDF(long nch, String szFilevalue, int nUUID, String szExternalPath, byte[] btEnvPassword, String szKDFType, String szPolicyValue);

    public static native String deEnvelopeDataWithCertWithIssuerRDNWithKDF(String decryptData, int nMediaType, String szMediaAndCertList, String szIssuerDN, byte[] btPasswd, String szKDFType);

    public static native int envelopIdNum(long clientID, String szEnvelopedData, int nMediaType, String szMediaAndCertList, byte[] btPasswd, int nSecMode, String szKDFType);

    public static native int exportCertWithKDF(int nMediaType, String szDN, byte[] btOldPasswd, String szKDFType, String szExportCertData, String szSavedPath);
    public static native String envelopeDataWithPasswdWithKDF(String szEnvelopedData, int nValidDays, byte[] btPasswd, String szKDFType);
    public static native int importCertWithKDF(int nMediaType, byte[] btPasswd, String szKDFType, String szSignCert, String szSignKey, String szKmCert, String szKmKey, String szPath, String szCharset);

    public static native int signFileInfoWithKDF(long nch, String szHashAlg, int nMediaType, String szMediaAndCertList, String szCMSFilePath, byte[] btPasswd, String szKDFType, String szKDFTypeValue, String[] szMAC, int nMACLen);

    public static native int verifyCertOwnerWithIssuerRDNWithKDF(int nMediaType, String szDN, String szIssuerDN, byte[] btPasswd, String szKDFType, String szOutLen);

    public static native int deleteCertificate(int nMediaType, int bDelCert, String szMediaAndCertList, String szSignType);
    public static native String decodePrivKey(byte[] btPrivKey, byte[] btOldPasswd);
    public static native int installCertificate(int nMediaType, int bDelCert, String szMediaAndCertList, byte[] btOldPasswd);
    public static native int verifyCertOwnerWithKDF(int nMediaType, String szDN, byte[] btPasswd, String szKDFType, String szOutLen);
    public static native String decodePrivKeyWithKDF(byte[] pPrivKey, byte[] pPasswd, String szKDFType);
    /**
     * Passes an Android Context straight into native code, which receives it as an object
     * reference. The later blockEnc variants do the same, except blockEncBin, which takes raw
     * bytes with a length and no Context.
     */
    public static native String blockEnc(long nClientID, String szHashAlg, String szKDFType, String szData, String szDateTime, Context context);
    public static native String blockDecConstant(String szPolicyValue, String szMergerCnt);
    public static native String blockDecEx(String szData, String szDateTime, String szCharset);
    public static native String blockEncConstant(String szData);

    public static native String blockEncEx(long hClient, String szUserID, String szData, String szHashAlg, String szPolicyValue, String szKAT, Context context);
    /**
     * Unlike blockDecEx, this returns the decrypted result as a byte array rather than a String.
     */
    public static native byte[] blockDecBin(String szData, String szDateTime);

    public static native int verifyPasswordWithKDF(int nMediaType, String szDN, byte[] btPasswd, String szKDFType);
    public static native int verifyPasswordWithIssuerRDNWithKDF(int nMediaType, String szDN, String szIssuerDN, byte[] btPasswd, String szKDFType);

    public static native String blockEncAsync(long nClientID, String szHashAlg, String szUserID, String szData, String szPlatform, String szOptions, Context context);
	public static native String blockEncBinSwab(long nClientID, String szHashAlg, String szKDFType, String szData, int nAppend, String szOptions, String szIndex, int bSwab, Context context);
	public static native String blockEncBinAsync(long nClientID, String szHashAlg,    String szKDFType, String szData, int nAppend, String szOptions, String szIndex, Context context);
	public static native String blockEncSwab(long nClientID, String szHashAlg, String szKDFType, String szData, String szDateTime, String szOptions, int nAppend, Context context);
	public static native String blockEncBin(long nClientID, String szHashAlg, String szKDFType, byte[] btData, int nLength, String szOptions, String szIndex);

    public static native int deleteCertificateWithSubjectDN(int nMediaType, int bDelCert, String szSubjectDN);

    public static native int envelopIdNumWithIssuerRDNWithKDF(long nch, String szFilevalue, int nMediaType, String szMediaAndCertList, String szIssuerDN, byte[] btPasswd, String szKDFType, String szPolicyValue);

    /**
     * Each data variant here has a matching file variant below that takes a session id and
     * input/output paths and returns an int instead of the resulting String.
     */
    public static native String envelopeDataWithCert(String szData, int nValidDays, String szCert, String szCertList);
    public static native String envelopeDataWithPEM(String szData, int nValidDays, String szPEM);
    public static native String envelopeDataWithPasswd(String szData, int nValidDays, byte[] btPasswd);

    public static native int envelopeFileWithCert(long nSessID, String szInputFilePath, String szOutputFilePath, String szCert, String szCertList);
    public static native int envelopeFileWithPEM(long nSessID, String szInputFilePath, String szOutputFilePath, String szPEM, String szOptions);
    public static native int envelopeFileWithPasswd(long nSessID, String szInputFilePath, String szOutputFilePath, byte[] btPasswd);

    public static native int exportRawCert(int nMediaType, String szDN);

    public static native String fileSign(long nSessID, int nMediaType, String szMediaAndCertList, String szHashAlg, String szInputFilePath, String szOutputFilePath, String szOptions, byte[] btPasswd, String szKDFType, String szCharset);

    public static native String importCertSubjectDN(int nMediaType, String szSignCert, String szSignKey, String szKmCert, String szKmKey);

    public static native int importCertificateWithDer(int nMediaType, String szDN, String szSignCert, String szSignKey, String szKmCert, String szKmKey, int nOption);
    public static native int importCertificateWithDerWithKDF(int nMediaType, byte[] btPasswd, String szKDFType, String szSignCert, String szSignKey, String szKmCert, String szKmKey, int nOption);

    public static native int insertCert(int nFromMediaType, int nToMediaType, int nOption, String szDN, String szIssuerDN);

    public static native int isEncryptedTypeCert(int nMediaType);

    public static native byte[] makePOPOSigningKey(byte[] btData, int nDataLen);

    public static native int putCACert(int nMediaType, String szCACert, String szCAType);

    /**
     * The CA-facing calls from here on take the CA address as a host string and an int port,
     * alongside the CA type.
     */
    public static native int reissueCertificate(int nCAType, String szCAIP, int nCAPort, String szRefNum, String szAuthCode, int nMediaType, byte[] btPasswd);
    public static native int reissueCertificateWithKDF(int nCAType, String szCAIP, int nCAPort, String szRefNum, String szAuthCode, int nMediaType, byte[] btPasswd, String szKDFType);

    public static native int renewCertificateWithIssuerRDNWithKDF(int nMediaType, String szDN, String szIssuerDN, String szCAIP, int nCAPort, int nCAType, byte[] btPasswd, String szKDFType, String szNewPasswd, int nKeyLen);

    public static native int requestCertificate(int nCAType, String szCAIP, int nCAPort, String szRefNum, String szAuthCode, int nMediaType, byte[] btPasswd, int nKeyLen, String szOptions, String szCharset);
    public static native int requestCertificateWithKDF(int nCAType, String szCAIP, int nCAPort, String szRefNum, String szAuthCode, int nMediaType, byte[] btPasswd, String szKDFType, int nKeyLen, String szOptions, String szCharset);

    public static native int revokeCertificate(int nMediaType, String szDN, String szCAIP, int nCAPort, int nCAType, int nJobCode, int nReason, byte[] btPasswd);
    public static native int revokeCertificateWithIssuerRDNWithKDF(int nMediaType, String szDN, String szIssuerDN, String szCAIP, int nCAPort, int nCAType, int nJobCode, int nReason, byte[] btPasswd, String szKDFType);
    public static native int revokeCertificateWithKDF(int nMediaType, String szDN, String szCAIP, int nCAPort, int nCAType, int nJobCode, int nReason, byte[] btPasswd, String szKDFType);

    /**
     * nOverwrite is an int flag, and the WithKDF form inserts the KDF type right after the
     * password.
     */
    public static native int saveCert(String szCertData, byte[] btPasswd, int nMediaType, int nCertType, int nOption, int nOverwrite);
    public static native int saveCertWithKDF(String szCertData, byte[] btPasswd, String szKDFType, int nMediaType, int nCertType, int nOption, int nOverwrite);

    /**
     * Hands a Context to the native side. load never calls it, so any code needing it must call it
     * separately.
     */
    public static native void setContextToJNI(Context context);

    public static native String verifyAndGetVID(String szIdn, int nMediaType, String szMediaAndCertList, byte[] btPasswd, int nOption, String szServerCert, String szCharset);
    public static native String verifyAndGetVIDWithKDF(String szIdn, int nMediaType, String szMediaAndCertList, byte[] btPasswd, String szKDFType, String szServerCert, String szCharset);

    public static native int verifyCert(int nMediaType, int nCertType, String szDN, int nOption);

    public static native int verifyCertOwner(int nMediaType, int nCertType, String szDN, byte[] btPasswd, byte[] btIdn);

    public static native int verifyPassword(int nMediaType, int nCertType, String szDN, byte[] btPasswd);

    /**
     * Unlike the other verify methods, which return an int, this one returns a String.
     */
    public static native String verifyRootCaCert(int nMediaType, int nCertType, String szCACert);
}
