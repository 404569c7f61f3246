package com.nortevia.xecure.core;

import android.content.Context;

import com.nortevia.xecure.XApplication;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stand-in for the certificate app's native crypto core (libXecureCrypto.so, libXWClientSM_jni.so):
 * a Robolectric shadow of CoreWrapper, registered in robolectric.properties. It keeps the core's
 * state in Java: the store paths, the log level and the error state. Natives it does not implement
 * answer 0 / null, as Robolectric makes them for an instrumented class.
 */
@Implements(CoreWrapper.class)
public class ShadowCoreWrapper {

    static final String VERSION = "XecureSmart soft core 1.0";

    /** Error codes of the core with their messages; codes not listed get a generic text. */
    static final Map<Integer, String> ERRORS = new HashMap<Integer, String>();
    static {
        ERRORS.put(0, "");
        ERRORS.put(10000006, "전자서명이 취소되었습니다.");
        ERRORS.put(10000007, "인증서 갱신/폐지가 취소되었습니다.");
        ERRORS.put(10000010, "인증서 발급이 취소되었습니다.");
        ERRORS.put(10000011, "암호화가 취소되었습니다.");
        ERRORS.put(10000013, "인증서 암호가 올바르지 않습니다.");
        ERRORS.put(10000111, "입력값이 올바르지 않습니다.");
        ERRORS.put(10000112, "입력값의 길이가 너무 깁니다.");
        ERRORS.put(10000141, "보안토큰이 잠겨 있습니다.");
        ERRORS.put(22000015, "인증서 암호 형식이 권장 형식과 다릅니다.");
    }

    static String sHomePath;
    static String sResPath;
    static String sSDCardPath;
    static int sLogLevel;
    static int sErrCode;

    /**
     * The real initializer loads the native libraries, then runs load(home, res): only the latter is
     * kept. The stand-in device has its SD card mounted, so medium 101 lives in Robolectric's
     * external storage folder rather than at the literal "/sdcard" of the machine.
     */
    @Implementation
    protected static void __staticInitializer__() {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Context context = XApplication.getContext();
        if (context == null) {
            context = RuntimeEnvironment.getApplication();
        }
        CoreWrapper.load(context.getFileStreamPath("").getPath(), context.getFileStreamPath("res").getPath());
    }

    /**
     * Clears the core's state after a test (CoreShadowProvider calls this). The paths go too: the
     * next test runs in a fresh app with its own folders, which ensureLoaded() then takes, as the
     * app's first use of CoreWrapper would in a new process.
     */
    @Resetter
    public static void reset() {
        sHomePath = sResPath = sSDCardPath = null;
        sLogLevel = 0;
        sErrCode = 0;
        resetStore();
        SoftCms.reset();
    }

    @Implementation
    public static void init(String szHomePath, String szResPath, String szCMVPLibPath) {
        // load() asks for the SD card next: mounted on every (re)load, not only the first, or it takes the machine's /sdcard
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        sHomePath = szHomePath;
        sResPath = szResPath;
        sErrCode = 0;
    }

    @Implementation
    public static int setSDCardPath(String szPath) {
        sSDCardPath = szPath;
        return 0;
    }

    @Implementation
    public static void destroy() {
        sHomePath = sResPath = null;
    }

    @Implementation
    public static String getVersion() {
        return VERSION;
    }

    @Implementation
    public static void setLogLevel(int nLevel) {
        sLogLevel = nLevel;
    }

    @Implementation
    public static int lastErrCode() {
        return sErrCode;
    }

    @Implementation
    public static String lastErrMsg() {
        String msg = ERRORS.get(sErrCode);
        return msg != null ? msg : "오류가 발생했습니다. (" + sErrCode + ")";
    }

    @Implementation
    public static void resetError() {
        sErrCode = 0;
    }

    @Implementation
    public static void setError(int nErrCode) {
        sErrCode = nErrCode;
    }

    // ---- secure keypads: the password a keypad hands over sealed with the screen's random value ----

    /** Opens the keypad's sealed password (see ShadowXKCoreWrapperToJni.open); null when it does not open. */
    @Implementation
    public static String decryptPassword(String szData, byte[] btKeyData) {
        return com.nortevia.xecurekeypad.ShadowXKCoreWrapperToJni.open(szData, btKeyData);
    }

    // ---- certificate store, passwords, soft token, config and sessions (SoftCertStore holds the files) ----

    static final int ERR_PASSWORD = 10000013;
    static final int ERR_NO_CERT = 10000101;
    static final int ERR_BAD_CERT_FILE = 10000102;
    static final int ERR_MEDIA = 10000103;
    static final int ERR_WRITE = 10000104;
    static final int ERR_OWNER = 10000016;
    static final int ERR_EXPIRED = 10000020;
    static final int ERR_CHAIN = 10000021;
    static final int ERR_TOKEN_LOCKED = 10000141;
    static final int ERR_TOKEN_PIN = 10000142;
    static final int ERR_NO_SESSION = 10000201;
    static {
        ERRORS.put(ERR_NO_CERT, "인증서를 찾을 수 없습니다.");
        ERRORS.put(ERR_BAD_CERT_FILE, "인증서 또는 개인키 파일이 올바르지 않습니다.");
        ERRORS.put(ERR_MEDIA, "지원하지 않는 저장매체입니다.");
        ERRORS.put(ERR_WRITE, "인증서를 저장하지 못했습니다.");
        ERRORS.put(ERR_OWNER, "본인확인에 실패했습니다. 주민등록번호(사업자번호)를 확인하십시오.");
        ERRORS.put(ERR_EXPIRED, "인증서의 유효기간이 만료되었습니다.");
        ERRORS.put(ERR_CHAIN, "인증서의 서명이 올바르지 않습니다.");
        ERRORS.put(ERR_TOKEN_PIN, "보안토큰 PIN이 올바르지 않습니다.");
        ERRORS.put(ERR_NO_SESSION, "세션이 존재하지 않습니다.");
    }

    /** One secure session with a gate server, as the block-crypto natives open it. */
    static class Session {
        final long started = System.currentTimeMillis();
        java.security.cert.X509Certificate serverCert;
        int clientMedia;
        java.security.cert.X509Certificate clientCert;
    }

    static final Map<String, Session> sSessions = new java.util.LinkedHashMap<String, Session>();
    static final Map<String, String> sAttributes = new HashMap<String, String>();
    static final java.util.Set<String> sCachedData = new java.util.HashSet<String>();
    static String sExternalPath;

    static void resetStore() {
        sSessions.clear();
        sAttributes.clear();
        sCachedData.clear();
        sExternalPath = null;
    }

    private static int fail(int nErrCode) {
        sErrCode = nErrCode;
        return nErrCode;
    }

    private static String text(byte[] bt) {
        return bt == null ? null : new String(bt, java.nio.charset.StandardCharsets.UTF_8);
    }

    /**
     * Opens a session for a gate address (the block-crypto natives call this once the key exchange
     * with the server is done): the server's certificate, and the client certificate on a medium
     * when the session is a user (client-authenticated) one, else anonymous.
     */
    public static void openSession(String szXaddr, byte[] btServerCert, int nClientMedia, String szClientDN) throws Exception {
        Session s = new Session();
        s.serverCert = SoftCertStore.cert(btServerCert);
        SoftCertStore.Entry client = szClientDN == null ? null : SoftCertStore.find(nClientMedia, szClientDN);
        if (client != null) {
            s.clientMedia = nClientMedia;
            s.clientCert = client.cert;
        }
        sSessions.put(szXaddr, s);
    }

    /** The store paths of the running app (load runs again after a reset, as in a new process). */
    static void ensureLoaded() {
        if (sHomePath == null) {
            org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
            Context context = RuntimeEnvironment.getApplication();
            CoreWrapper.load(context.getFileStreamPath("").getPath(), context.getFileStreamPath("res").getPath());
        }
    }

    // -- lifecycle

    /** A device id: SHA-1 over the build and the Android id, hex. */
    @Implementation
    public static String getHWInfo(int nOption) {
        Context context = RuntimeEnvironment.getApplication();
        String id = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        String source = android.os.Build.MANUFACTURER + "|" + android.os.Build.MODEL + "|" + id;
        try {
            return org.bouncycastle.util.encoders.Hex.toHexString(
                    java.security.MessageDigest.getInstance("SHA-1").digest(source.getBytes("UTF-8"))).toUpperCase();
        } catch (Exception e) {
            return "";
        }
    }

    @Implementation
    public static String getExternalPath() {
        ensureLoaded();
        return sExternalPath != null ? sExternalPath : sSDCardPath;
    }

    /** Moves the SD-card medium (101) to another folder, as setSDCardPath does. */
    @Implementation
    public static int setExternalPath(String szSDCardPath) {
        sExternalPath = szSDCardPath;
        sSDCardPath = szSDCardPath;
        return 0;
    }

    @Implementation
    public static void setAttribute(long sessId, String key, String value) {
        sAttributes.put(sessId + "\n" + key, value);
    }

    @Implementation
    public static String getAttribute(long sessId, String key) {
        return sAttributes.get(sessId + "\n" + key);
    }

    @Implementation
    public static void setHostName(long nID, String szHostName) {
        setAttribute(nID, "host_name", szHostName);
    }

    // -- store listing

    @Implementation
    public static String getMediaList(int nCertStore, int nEnable, int nDown) {
        return SoftCertStore.mediaList(nCertStore);
    }

    /** Records of a medium joined by "\t\n": level 5 simple, any other level the full record. */
    @Implementation
    public static String getCertTree(int nCertStore, int nCertType, int nMediaType, int nOID, String szFilter, String szFilterPwd) {
        StringBuilder b = new StringBuilder();
        for (SoftCertStore.Entry e : SoftCertStore.list(nCertStore, nCertType)) {
            if (!SoftCertStore.matches(e, nMediaType, szFilter))
                continue;
            try {
                b.append(b.length() > 0 ? "\t\n" : "").append(nOID == 5 ? SoftCertStore.simpleRecord(e) : SoftCertStore.fullRecord(e));
            } catch (Exception ex) {
                // a certificate this core cannot read is left out of the list
            }
        }
        return b.toString();
    }

    private static SoftCertStore.Entry findAny(int nMediaType, String szDN) {
        SoftCertStore.Entry e = SoftCertStore.find(nMediaType, szDN);
        if (e == null)
            fail(SoftCertStore.mediaRoot(nMediaType) == null ? ERR_MEDIA : ERR_NO_CERT);
        return e;
    }

    /**
     * 0 valid, 1 valid and due for renewal, 2 revoked (when revocation checking is on); an error
     * code when the certificate is missing, expired or its CA's signature does not hold.
     */
    @Implementation
    public static int verifyCert(int nMediaType, int nCertType, String szDN, int nOption) {
        SoftCertStore.Entry e = findAny(nMediaType, szDN);
        if (e == null)
            return sErrCode;
        if (e.cert.getNotAfter().before(new java.util.Date()) || e.cert.getNotBefore().after(new java.util.Date()))
            return fail(ERR_EXPIRED);
        SoftCertStore.Entry ca = SoftCertStore.find(1, e.issuer());
        try {
            e.cert.verify((ca != null ? ca.cert : e.cert).getPublicKey());
        } catch (Exception ex) {
            if (ca != null || e.subject().equals(e.issuer()))
                return fail(ERR_CHAIN);
        }
        if (getValidChkMode() == 1 && SoftCmp.revoked(e, ca != null ? ca.cert : null))
            return 2;
        return "1".equals(SoftCertStore.state(e)) ? 1 : 0;
    }

    /** The SHA-1 fingerprint (hex) of a root certificate of medium 1 whose self-signature holds; "" otherwise. */
    @Implementation
    public static String verifyRootCaCert(int nMediaType, int nSearchType, String szDN) {
        SoftCertStore.Entry e = findAny(nMediaType, szDN);
        if (e == null)
            return "";
        try {
            e.cert.verify(e.cert.getPublicKey());
            return org.bouncycastle.util.encoders.Hex.toHexString(
                    java.security.MessageDigest.getInstance("SHA-1").digest(e.cert.getEncoded())).toUpperCase();
        } catch (Exception ex) {
            fail(ERR_CHAIN);
            return "";
        }
    }

    @Implementation
    public static int clearCachedData(String szDN, int nCertStore) {
        sCachedData.remove(szDN);
        return 0;
    }

    @Implementation
    public static int hasCachedData(String szDN, long nSessId) {
        return sCachedData.contains(szDN) ? 1 : 0;
    }

    // -- store changes

    private static int importFiles(int nMediaType, String szSignCert, String szSignKey, String szKmCert, String szKmKey) {
        if (nMediaType == 401 || SoftCertStore.mediaRoot(nMediaType) == null || nMediaType == 1)
            return fail(ERR_MEDIA);
        try {
            byte[] cert = SoftCertStore.read(new java.io.File(szSignCert));
            byte[] key = SoftCertStore.read(new java.io.File(szSignKey));
            byte[] kmCert = szKmCert == null ? null : SoftCertStore.read(new java.io.File(szKmCert));
            byte[] kmKey = szKmKey == null ? null : SoftCertStore.read(new java.io.File(szKmKey));
            SoftCertStore.cert(cert);
            org.bouncycastle.asn1.pkcs.EncryptedPrivateKeyInfo.getInstance(key);
            SoftCertStore.store(nMediaType, cert, key, kmCert, kmKey);
            return 0;
        } catch (Exception e) {
            return fail(ERR_BAD_CERT_FILE);
        }
    }

    /** Imports a sign certificate and key file (and the KM pair) into a medium; -1 on failure. */
    @Implementation
    public static int importCert(int nMediaType, String szUserID, String szSignCert, String szSignKey, String szKmCert, String szKmKey, String szPath, String szCharset) {
        return importFiles(nMediaType, szSignCert, szSignKey, szKmCert, szKmKey) == 0 ? 0 : -1;
    }

    /** Same, returning the imported certificate's subject DN ("" on failure). */
    @Implementation
    public static String importCertSubjectDN(int nMediaType, String szSignCert, String szSignKey, String szKmCert, String szKmKey) {
        if (importFiles(nMediaType, szSignCert, szSignKey, szKmCert, szKmKey) != 0)
            return "";
        try {
            return SoftCertStore.dn(SoftCertStore.cert(SoftCertStore.read(new java.io.File(szSignCert))).getSubjectX500Principal().getEncoded());
        } catch (Exception e) {
            return "";
        }
    }

    @Implementation
    public static int importCertificateWithDer(int nMediaType, String szDN, String szSignCert, String szSignKey, String szKmCert, String szKmKey, int nOption) {
        return importFiles(nMediaType, szSignCert, szSignKey, szKmCert, szKmKey);
    }

    /** Deletes the certificate folder with this subject DN. */
    @Implementation
    public static int deleteCertificateWithSubjectDN(int nMediaType, int bDelCert, String szSubjectDN) {
        SoftCertStore.Entry e = findAny(nMediaType, szSubjectDN);
        if (e == null)
            return sErrCode;
        SoftCertStore.delete(e.dir);
        return 0;
    }

    /** Deletes the certificate with this issuer DN and serial number (hex). */
    @Implementation
    public static int deleteCertificate(int nMediaType, int bDelCert, String szMediaAndCertList, String szSignType) {
        for (SoftCertStore.Entry e : SoftCertStore.list(nMediaType, 3)) {
            try {
                if (SoftCertStore.sameDN(e.issuer(), szMediaAndCertList) && e.cert.getSerialNumber().equals(SoftCertStore.serial(szSignType))) {
                    SoftCertStore.delete(e.dir);
                    return 0;
                }
            } catch (RuntimeException ex) {
                break;
            }
        }
        return fail(ERR_NO_CERT);
    }

    /**
     * Copies the certificate with this subject DN (nOption 14) from medium nMediaType to medium
     * nOverwrite. A file medium's key opens with the password; the token (401) keeps keys plain, so
     * a key leaving it is encrypted with the password, and a key going to it is stored opened.
     */
    @Implementation
    public static int saveCert(String szCertData, byte[] btPasswd, int nMediaType, int nCertType, int nOption, int nOverwrite) {
        SoftCertStore.Entry e = findAny(nMediaType, szCertData);
        if (e == null)
            return sErrCode;
        if (SoftCertStore.mediaRoot(nOverwrite) == null || nOverwrite == 1)
            return fail(ERR_MEDIA);
        try {
            byte[] key = SoftCertStore.read(new java.io.File(e.dir, SoftCertStore.SIGN_KEY));
            byte[] kmKey = SoftCertStore.read(new java.io.File(e.dir, SoftCertStore.KM_KEY));
            org.bouncycastle.asn1.pkcs.PrivateKeyInfo opened = SoftCertStore.openKey(nMediaType, key, btPasswd);
            if (nMediaType == 401 || nOverwrite == 401) {
                key = SoftCertStore.keyFile(nOverwrite, opened, btPasswd);
                if (kmKey != null)
                    kmKey = SoftCertStore.keyFile(nOverwrite, SoftCertStore.openKey(nMediaType, kmKey, btPasswd), btPasswd);
            }
            SoftCertStore.store(nOverwrite, e.cert.getEncoded(), key,
                    SoftCertStore.read(new java.io.File(e.dir, SoftCertStore.KM_CERT)), kmKey);
            return 0;
        } catch (SoftCertStore.BadPassword bp) {
            return fail(ERR_PASSWORD);
        } catch (Exception ex) {
            return fail(ERR_WRITE);
        }
    }

    /** Writes a PKCS#12 file (certificate and key, protected by btPfxData) to szInputHash. */
    @Implementation
    public static int exportCert(int nMediaType, String szDN, byte[] btOldPasswd, byte[] btPfxData, String szInputHash) {
        SoftCertStore.Entry e = findAny(nMediaType, szDN);
        if (e == null)
            return sErrCode;
        try {
            java.security.PrivateKey key = SoftCertStore.privateKey(SoftCertStore.openKey(e, btOldPasswd));
            char[] pfxPassword = text(btPfxData).toCharArray();
            java.security.KeyStore p12 = java.security.KeyStore.getInstance("PKCS12");
            p12.load(null, null);
            p12.setKeyEntry(org.bouncycastle.asn1.x500.X500Name.getInstance(e.cert.getSubjectX500Principal().getEncoded()).toString(),
                    key, pfxPassword, new java.security.cert.Certificate[] {e.cert});
            java.io.File out = new java.io.File(szInputHash);
            if (out.getParentFile() != null)
                out.getParentFile().mkdirs();
            java.io.FileOutputStream stream = new java.io.FileOutputStream(out);
            try {
                p12.store(stream, pfxPassword);
            } finally {
                stream.close();
            }
            return 0;
        } catch (SoftCertStore.BadPassword bp) {
            return fail(ERR_PASSWORD);
        } catch (Exception ex) {
            return fail(ERR_WRITE);
        }
    }

    // -- password and owner

    /** 0 when the password opens the certificate's key, else the error code (also set as the last error). */
    @Implementation
    public static int verifyPassword(int nMediaType, int nSearchType, String szDN, byte[] btPasswd) {
        SoftCertStore.Entry e = findAny(nMediaType, szDN);
        if (e == null)
            return sErrCode;
        try {
            SoftCertStore.openKey(e, btPasswd);
            return 0;
        } catch (SoftCertStore.BadPassword bp) {
            return fail(ERR_PASSWORD);
        } catch (Exception ex) {
            return fail(ERR_BAD_CERT_FILE);
        }
    }

    /** Re-encrypts the sign key (and the KM key) under the new password once the old one opens them. */
    @Implementation
    public static int changeCertPassword(int nMediaType, String szDN, byte[] btOldPasswd, byte[] btNewPasswd) {
        SoftCertStore.Entry e = findAny(nMediaType, szDN);
        if (e == null)
            return sErrCode;
        if (nMediaType == 401)
            return fail(ERR_MEDIA);
        try {
            java.io.File signKey = new java.io.File(e.dir, SoftCertStore.SIGN_KEY), kmKey = new java.io.File(e.dir, SoftCertStore.KM_KEY);
            byte[] newSign = SoftCertStore.encryptKey(SoftCertStore.openKey(e, btOldPasswd).getEncoded(), btNewPasswd);
            byte[] newKm = kmKey.exists()
                    ? SoftCertStore.encryptKey(SoftCertStore.decryptKey(SoftCertStore.read(kmKey), btOldPasswd).getEncoded(), btNewPasswd) : null;
            SoftCertStore.write(signKey, newSign);
            if (newKm != null)
                SoftCertStore.write(kmKey, newKm);
            return 0;
        } catch (SoftCertStore.BadPassword bp) {
            return fail(ERR_PASSWORD);
        } catch (Exception ex) {
            return fail(ERR_WRITE);
        }
    }

    /** 0 when the ID number and the key's random value give the VID in the certificate's subjectAltName. */
    @Implementation
    public static int verifyCertOwner(int nMediaType, int nCertType, String szDN, byte[] btPasswd, byte[] btIdn) {
        SoftCertStore.Entry e = findAny(nMediaType, szDN);
        if (e == null)
            return sErrCode;
        try {
            byte[] random = SoftCertStore.randomNum(SoftCertStore.openKey(e, btPasswd));
            return SoftCertStore.ownerMatches(e.cert, text(btIdn), random) ? 0 : fail(ERR_OWNER);
        } catch (SoftCertStore.BadPassword bp) {
            return fail(ERR_PASSWORD);
        } catch (Exception ex) {
            return fail(ERR_OWNER);
        }
    }

    // -- soft token (medium 401): its PIN (a fresh token takes the first PIN it is given) and lock

    private static java.io.File tokenFile(String name) {
        ensureLoaded();
        java.io.File dir = new java.io.File(sHomePath, "token");
        dir.mkdirs();
        return new java.io.File(dir, name);
    }

    private static byte[] pinHash(String szPin) throws Exception {
        return java.security.MessageDigest.getInstance("SHA-256").digest(szPin.getBytes("UTF-8"));
    }

    @Implementation
    public static int loginPKCS11(String szModuleFullPath, String szPasswd) {
        if (isSoftwareTokenPINLocked() != 0)
            return fail(ERR_TOKEN_LOCKED);
        try {
            java.io.File pin = tokenFile("pin");
            if (!pin.exists()) {
                SoftCertStore.write(pin, pinHash(szPasswd));
                return 0;
            }
            return java.security.MessageDigest.isEqual(SoftCertStore.read(pin), pinHash(szPasswd)) ? 0 : fail(ERR_TOKEN_PIN);
        } catch (Exception e) {
            return fail(ERR_TOKEN_PIN);
        }
    }

    @Implementation
    public static int changeSoftwareTokenPIN(String szOldPUK, String szNewPUK) {
        int result = loginPKCS11(null, szOldPUK);
        if (result != 0)
            return result;
        try {
            SoftCertStore.write(tokenFile("pin"), pinHash(szNewPUK));
            return 0;
        } catch (Exception e) {
            return fail(ERR_WRITE);
        }
    }

    @Implementation
    public static int isSoftwareTokenPINLocked() {
        return tokenFile("locked").exists() ? 1 : 0;
    }

    @Implementation
    public static int lockSoftwareTokenPIN() {
        try {
            SoftCertStore.write(tokenFile("locked"), new byte[0]);
            return 0;
        } catch (java.io.IOException e) {
            return fail(ERR_WRITE);
        }
    }

    /** Empties the token: its certificates, PIN and lock go; the next login sets a new PIN. */
    @Implementation
    public static int initSoftwareToken() {
        ensureLoaded();
        SoftCertStore.delete(new java.io.File(sHomePath, "token"));
        return 0;
    }

    // -- config, kept in the core's settings file under the home folder

    private static java.util.Properties config() {
        ensureLoaded();
        java.util.Properties p = new java.util.Properties();
        try {
            byte[] data = SoftCertStore.read(new java.io.File(sHomePath, "xecure.conf"));
            if (data != null)
                p.load(new java.io.ByteArrayInputStream(data));
        } catch (java.io.IOException e) {
            // defaults
        }
        return p;
    }

    private static int setConfig(String key, int value) {
        java.util.Properties p = config();
        p.setProperty(key, String.valueOf(value));
        try {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            p.store(out, null);
            SoftCertStore.write(new java.io.File(sHomePath, "xecure.conf"), out.toByteArray());
            return 0;
        } catch (java.io.IOException e) {
            return fail(ERR_WRITE);
        }
    }

    /** 1 when certificates are checked for revocation (the default), 0 when not. */
    @Implementation
    public static int getValidChkMode() {
        return Integer.parseInt(config().getProperty("valid_chk_mode", "1"));
    }

    @Implementation
    public static int setValidChkMode(int nMode) {
        return setConfig("valid_chk_mode", nMode);
    }

    @Implementation
    public static int getProxyUsage() {
        return Integer.parseInt(config().getProperty("proxy_usage", "0"));
    }

    @Implementation
    public static int setProxyUsage(int nProxyUsage) {
        return setConfig("proxy_usage", nProxyUsage);
    }

    // -- sessions

    private static String fullRecord(java.security.cert.X509Certificate cert) {
        try {
            return SoftCertStore.fullRecord(new SoftCertStore.Entry(0, null, cert));
        } catch (Exception e) {
            return "";
        }
    }

    private static String cn(java.security.cert.X509Certificate cert) {
        return cert == null ? "" : SoftCertStore.value(
                org.bouncycastle.asn1.x500.X500Name.getInstance(cert.getSubjectX500Principal().getEncoded()), org.bouncycastle.asn1.x500.style.BCStyle.CN);
    }

    private static String subject(java.security.cert.X509Certificate cert) {
        return cert == null ? "" : SoftCertStore.dn(cert.getSubjectX500Principal().getEncoded());
    }

    /** Records "xaddr$server DN$client CN" (CN empty for an anonymous session) joined by "\t\n". */
    @Implementation
    public static String getSessionList() {
        StringBuilder b = new StringBuilder();
        for (Map.Entry<String, Session> e : sSessions.entrySet())
            b.append(b.length() > 0 ? "\t\n" : "").append(e.getKey()).append('$')
                    .append(subject(e.getValue().serverCert)).append('$').append(cn(e.getValue().clientCert));
        return b.toString();
    }

    /** "state$time$server DN$client DN": state 0 anonymous, 1 user (client-authenticated) session. */
    @Implementation
    public static String getSessionDetail(String szSessID) {
        Session s = sSessions.get(szSessID);
        if (s == null) {
            fail(ERR_NO_SESSION);
            return "";
        }
        return (s.clientCert == null ? "0" : "1") + "$" + new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(s.started))
                + "$" + subject(s.serverCert) + "$" + subject(s.clientCert);
    }

    @Implementation
    public static String getSessionServerCert(String szSessID) {
        Session s = sSessions.get(szSessID);
        return s == null ? "" : fullRecord(s.serverCert);
    }

    /** The client certificate's full record; an anonymous session gives a record of empty fields. */
    @Implementation
    public static String getSessionClientCert(String szSessID) {
        Session s = sSessions.get(szSessID);
        if (s == null)
            return "";
        return s.clientCert != null ? fullRecord(s.clientCert) : "$$$$$$$$$$$$$$$$$$$";
    }

    @Implementation
    public static int getSessionClientMedia(String szSessID) {
        Session s = sSessions.get(szSessID);
        return s == null ? fail(ERR_NO_SESSION) : s.clientMedia;
    }

    @Implementation
    public static String getSessionClientRDN(String szSessID) {
        Session s = sSessions.get(szSessID);
        return s == null ? "" : subject(s.clientCert);
    }

    @Implementation
    public static int deleteSession(String szSessID) {
        if (sSessions.remove(szSessID) == null)
            return fail(ERR_NO_SESSION);
        sCachedData.remove(szSessID);
        return 0;
    }

    // -- the same password natives for a secure keypad's sealed password (random value + sealed text, opened as decryptPassword does)

    @Implementation
    public static int verifyPasswordWithKDF(int nMediaType, String szDN, byte[] btPasswd, String szKDFType) {
        return verifyPassword(nMediaType, 14, szDN, bytes(decryptPassword(szKDFType, btPasswd)));
    }

    @Implementation
    public static int changeCertPasswordWithKDF(int nMediaType, String szDN, byte[] btOldPasswd, String szKDFType, String szNewPasswdKDF) {
        return changeCertPassword(nMediaType, szDN, bytes(decryptPassword(szKDFType, btOldPasswd)), bytes(decryptPassword(szNewPasswdKDF, btOldPasswd)));
    }

    @Implementation
    public static int verifyCertOwnerWithKDF(int nMediaType, String szDN, byte[] btPasswd, String szKDFType, String szOutLen) {
        return verifyCertOwner(nMediaType, 14, szDN, bytes(decryptPassword(szKDFType, btPasswd)), bytes(decryptPassword(szOutLen, btPasswd)));
    }

    @Implementation
    public static int saveCertWithKDF(String szCertData, byte[] btPasswd, String szKDFType, int nMediaType, int nCertType, int nOption, int nOverwrite) {
        return saveCert(szCertData, bytes(decryptPassword(szKDFType, btPasswd)), nMediaType, nCertType, nOption, nOverwrite);
    }

    private static byte[] bytes(String s) {
        return s == null ? null : s.getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    // signing, verification and envelope natives
    // (SoftCms does the CMS; the data natives return their result in szData[0])

    @Implementation
    public static int signDataCMS(long nch, String szHashAlg, int nMediaType, String szMediaAndCertList, byte[] btPasswd, String szPasswdKDFType, String[] szData, int nDataLen, int nDataType) {
        return SoftCms.sign(nch, szHashAlg, nMediaType, szMediaAndCertList, null, null, btPasswd, szData, nDataType, false);
    }

    @Implementation
    public static int signDataCMSWithKDF(long nch, String szHashAlg, int nMediaType, String szMediaAndCertList, byte[] btPasswd, String szPasswdKDFType, String szUserID, String[] szData, int nDataType) {
        return SoftCms.sign(nch, szHashAlg, nMediaType, szMediaAndCertList, null, null, bytes(decryptPassword(szPasswdKDFType, btPasswd)), szData, nDataType, false);
    }

    @Implementation
    public static int signDataAdd(long nch, String szHashAlg, int nMediaType, String szMediaAndCertList, byte[] btPasswd, String szPasswdKDFType, String[] szData, int nDataLen, int nDataType) {
        return SoftCms.sign(nch, szHashAlg, nMediaType, szMediaAndCertList, null, null, btPasswd, szData, nDataType, true);
    }

    /** The certificate is named by issuer DN (szMediaAndCertList) and serial (szCMSFilePath). */
    @Implementation
    public static int signFileInfo(long nch, String szHashAlg, int nMediaType, String szMediaAndCertList, String szCMSFilePath, byte[] btPasswd, String szPasswdKDFType, String[] szMAC, int nMACLen) {
        return SoftCms.sign(nch, szHashAlg, nMediaType, null, szMediaAndCertList == null ? "" : szMediaAndCertList, szCMSFilePath, btPasswd, szMAC, nMACLen, false);
    }

    @Implementation
    public static int signFileInfoWithKDF(long nch, String szHashAlg, int nMediaType, String szMediaAndCertList, String szCMSFilePath, byte[] btPasswd, String szKDFType, String szKDFTypeValue, String[] szMAC, int nMACLen) {
        return signFileInfo(nch, szHashAlg, nMediaType, szMediaAndCertList, szCMSFilePath, bytes(decryptPassword(szKDFType, btPasswd)), null, szMAC, nMACLen);
    }

    @Implementation
    public static String verifySignedData(String szSignedData, int nDOMVerify, String szMAC) {
        return SoftCms.verifySignedData(szSignedData);
    }

    @Implementation
    public static int getPlainData(String szEncData, String[] szPlain, String[] szCMS) {
        return SoftCms.getPlainData(szEncData, szPlain, szCMS);
    }

    @Implementation
    public static String getCertInfoEx(String szCertificateList, String szPassword, int nCASI, int nKM, int nChkExpireTime) {
        return SoftCms.certInfo(szCertificateList, nKM);
    }

    @Implementation
    public static int setIdNum(byte[] data) {
        return SoftCms.setIdNum(text(data));
    }

    @Implementation
    public static int setIdNumWithKDF(byte[] data, String kdfType) {
        return SoftCms.setIdNum(decryptPassword(kdfType, data));
    }

    /** Arguments as SignEnvelopMgr passes them: gate address, medium, subject DN, password, search type, server PEM. */
    @Implementation
    public static int envelopIdNum(long clientID, String szEnvelopedData, int nMediaType, String szMediaAndCertList, byte[] btPasswd, int nSecMode, String szKDFType) {
        return SoftCms.envelopIdNum(szEnvelopedData, nMediaType, szMediaAndCertList, btPasswd, szKDFType);
    }

    @Implementation
    public static int envelopIdNumWithKDF(long nch, String szFilevalue, int nUUID, String szExternalPath, byte[] btEnvPassword, String szKDFType, String szPolicyValue) {
        return SoftCms.envelopIdNum(szFilevalue, nUUID, szExternalPath, bytes(decryptPassword(szKDFType, btEnvPassword)), szPolicyValue);
    }

    @Implementation
    public static String getVidInfo() {
        return SoftCms.sVidInfo;
    }

    @Implementation
    public static String envelopeDataWithPEM(String szData, int nValidDays, String szPEM) {
        return SoftCms.envelopeWithPEM(szData, szPEM);
    }

    @Implementation
    public static String envelopeDataWithPasswd(String szData, int nValidDays, byte[] btPasswd) {
        return SoftCms.envelopeWithPassword(szData, btPasswd);
    }

    @Implementation
    public static String envelopeDataWithCert(String szData, int nValidDays, String szCert, String szCertList) {
        return SoftCms.envelopeWithCert(szData, szCert, szCertList);
    }

    @Implementation
    public static int getEnvelopeTypeAndCertSerial(String szInputFileName, int[] nEnvelopeType, String[] szCertSerial) {
        return SoftCms.envelopeType(szInputFileName, nEnvelopeType, szCertSerial);
    }

    @Implementation
    public static String deEnvelopeDataWithCert(String decryptData, int nMediaType, String szMediaAndCertList, byte[] btPasswd) {
        return SoftCms.deEnvelopeWithCert(decryptData, nMediaType, szMediaAndCertList, btPasswd);
    }

    @Implementation
    public static String deEnvelopeDataWithCertWithKDF(String decryptData, int nMediaType, String szMediaAndCertList, byte[] btPasswd, String szKDFType) {
        return SoftCms.deEnvelopeWithCert(decryptData, nMediaType, szMediaAndCertList, bytes(decryptPassword(szKDFType, btPasswd)));
    }

    @Implementation
    public static String deEnvelopeDataWithPasswd(String szFilePath, byte[] Password) {
        return SoftCms.deEnvelopeWithPassword(szFilePath, Password);
    }

    @Implementation
    public static String hashData(String szData, int nHashLen) {
        return SoftCms.hashData(szData, nHashLen);
    }

    /** szCACert is the CA's name, szCAType the URL its certificate is fetched from. */
    @Implementation
    public static int putCACert(int nMediaType, String szCACert, String szCAType) {
        return SoftCms.putCACert(nMediaType, szCAType);
    }

    @Implementation
    public static int setIssuerConvertTable(String xmlTable1, String type1, String xmlTable2, int type2) {
        return SoftCms.setIssuerConvertTable(xmlTable1, type1);
    }

    // CMP natives: certificate request, reissue, renewal and revocation with the CA at the address and port the
    // page passes (SoftCmp speaks CMP to it). The arguments come in the order CMPMgr passes them.

    static {
        ERRORS.put(SoftCmp.ERR_CA_CONNECT, "인증기관에 연결할 수 없습니다.");
        ERRORS.put(SoftCmp.ERR_CA_AUTH, "참조번호 또는 인가코드가 올바르지 않습니다.");
        ERRORS.put(SoftCmp.ERR_CA_REFUSED, "인증기관이 요청을 거절했습니다.");
    }

    @Implementation
    public static int requestCertificate(int nCAPort, String szCAAddr, int nMediaType, String szRefNum, String szAuthCode, int nCAType, byte[] btPasswd, int nOption, String szCAName, String szRAName) {
        return SoftCmp.request(szCAAddr, nCAPort, nMediaType, szRefNum, szAuthCode, btPasswd);
    }

    @Implementation
    public static int requestCertificateWithKDF(int nCAPort, String szCAAddr, int nMediaType, String szRefNum, String szAuthCode, int nCAType, byte[] btRandom, String szEncrypted, int nOption, String szCAName, String szRAName) {
        return SoftCmp.request(szCAAddr, nCAPort, nMediaType, szRefNum, szAuthCode, bytes(decryptPassword(szEncrypted, btRandom)));
    }

    @Implementation
    public static int reissueCertificate(int nCAPort, String szCAAddr, int nMediaType, String szRefNum, String szAuthCode, int nCAType, byte[] btPasswd) {
        return SoftCmp.request(szCAAddr, nCAPort, nMediaType, szRefNum, szAuthCode, btPasswd);
    }

    @Implementation
    public static int reissueCertificateWithKDF(int nCAPort, String szCAAddr, int nMediaType, String szRefNum, String szAuthCode, int nCAType, byte[] btRandom, String szEncrypted) {
        return SoftCmp.request(szCAAddr, nCAPort, nMediaType, szRefNum, szAuthCode, bytes(decryptPassword(szEncrypted, btRandom)));
    }

    @Implementation
    public static int renewCertificate(int nCAPort, String szCAAddr, String szDN, int nMediaType, int nCAType, byte[] btOldPasswd, byte[] btNewPasswd, int nOption) {
        return SoftCmp.renew(szCAAddr, nCAPort, szDN, nMediaType, btOldPasswd, btNewPasswd);
    }

    @Implementation
    public static int renewCertificateWithKDF(int nCAPort, String szCAAddr, String szDN, int nMediaType, int nCAType, byte[] btRandom, String szEncrypted, String szNewEncrypted, int nOption) {
        return SoftCmp.renew(szCAAddr, nCAPort, szDN, nMediaType, bytes(decryptPassword(szEncrypted, btRandom)), bytes(decryptPassword(szNewEncrypted, btRandom)));
    }

    @Implementation
    public static int revokeCertificate(int nCAPort, String szCAAddr, String szDN, int nMediaType, int nJobCode, int nReason, int nCAType, byte[] btPasswd) {
        return SoftCmp.revoke(szCAAddr, nCAPort, szDN, nMediaType, nReason, btPasswd);
    }

    @Implementation
    public static int revokeCertificateWithKDF(int nCAPort, String szCAAddr, String szDN, int nMediaType, int nJobCode, int nReason, int nCAType, byte[] btRandom, String szEncrypted) {
        return SoftCmp.revoke(szCAAddr, nCAPort, szDN, nMediaType, nReason, bytes(decryptPassword(szEncrypted, btRandom)));
    }

    // USIM natives: the stored sign certificate and its key file (encrypted as kept) of a subject DN, for copying to
    // the USIM; an empty array when the medium has none.
    @Implementation
    public static byte[] getExportRawSignCert(int storage, String id) {
        return rawFile(storage, id, SoftCertStore.SIGN_CERT);
    }

    @Implementation
    public static byte[] getExportRawSignKey(int storage, String id) {
        return rawFile(storage, id, SoftCertStore.SIGN_KEY);
    }

    private static byte[] rawFile(int storage, String id, String name) {
        SoftCertStore.Entry e = SoftCertStore.find(storage, id);
        try {
            byte[] b = e == null ? null : SoftCertStore.read(new java.io.File(e.dir, name));
            return b == null ? new byte[0] : b;
        } catch (java.io.IOException ex) {
            return new byte[0];
        }
    }

    // block-crypto, session and file natives
    // (SoftBlockCrypto agrees the session with the gateway of the gate address and does the blocks; SoftFiles the file
    // jobs. The arguments come in the order BlockMgr and the XSFile* classes pass them: gate address, path, data, method.)

    @Implementation
    public static String blockEncEx(long hClient, String szUserID, String szData, String szHashAlg, String szPolicyValue, String szKAT, Context context) {
        return SoftBlockCrypto.encrypt(szUserID, szPolicyValue, szData, szHashAlg == null ? null : bytes(szHashAlg));
    }

    @Implementation
    public static String blockEncBin(long nClientID, String szHashAlg, String szKDFType, byte[] btData, int nLength, String szOptions, String szIndex) {
        return SoftBlockCrypto.encrypt(szHashAlg, szOptions, szKDFType, btData == null ? null : java.util.Arrays.copyOf(btData, Math.min(nLength, btData.length)));
    }

    /** The gateway's answer in the charset named (UTF-8 when none). */
    @Implementation
    public static String blockDecEx(String szData, String szDateTime, String szCharset) {
        byte[] plain = SoftBlockCrypto.decrypt(szData, szDateTime);
        if (plain == null)
            return "";
        try {
            return new String(plain, szCharset == null || szCharset.length() == 0 ? "UTF-8" : szCharset);
        } catch (java.io.UnsupportedEncodingException e) {
            fail(SoftCms.ERR_ARGUMENT);
            return "";
        }
    }

    @Implementation
    public static byte[] blockDecBin(String szData, String szDateTime) {
        return SoftBlockCrypto.decrypt(szData, szDateTime);
    }

    @Implementation
    public static int envelopeFileWithCert(long nSessID, String szInputFilePath, String szOutputFilePath, String szCert, String szCertList) {
        return SoftFiles.envelope(nSessID, szInputFilePath, szOutputFilePath, szCert, szCertList, null, null, null);
    }

    @Implementation
    public static int envelopeFileWithPEM(long nSessID, String szInputFilePath, String szOutputFilePath, String szPEM, String szOptions) {
        return SoftFiles.envelope(nSessID, szInputFilePath, szOutputFilePath, null, null, szPEM, szOptions, null);
    }

    @Implementation
    public static int envelopeFileWithPasswd(long nSessID, String szInputFilePath, String szOutputFilePath, byte[] btPasswd) {
        return SoftFiles.envelope(nSessID, szInputFilePath, szOutputFilePath, null, null, null, null, btPasswd == null ? new byte[0] : btPasswd);
    }

    /** nRecipientsNum[0] the envelope kind (1 certificate, 2 password), szRecipientCertSerial[0] the serial, szRecipientDN[0] the original file name. */
    @Implementation
    public static int getEnvelopedFileInfo(long nSessID, String szInputFileName, int[] nRecipientsNum, String[] szRecipientCertSerial, String[] szRecipientDN) {
        return SoftFiles.envelopedFileInfo(szInputFileName, nRecipientsNum, szRecipientCertSerial, szRecipientDN);
    }

    @Implementation
    public static int deenvelopeFileWithCert(long nch, String szFilePath, String szSignedFilePath, int nMediaType, String szMediaAndCertList, byte[] btPasswd) {
        return SoftFiles.deenvelope(nch, szFilePath, szSignedFilePath, nMediaType, szMediaAndCertList == null ? "" : szMediaAndCertList, btPasswd);
    }

    @Implementation
    public static int deenvelopeFileWithPasswd(long nSessID, String szFilePath, String szSignedFilePath, byte[] Password) {
        return SoftFiles.deenvelope(nSessID, szFilePath, szSignedFilePath, 0, null, Password == null ? new byte[0] : Password);
    }

    @Implementation
    public static String fileSign(long nSessID, int nMediaType, String szMediaAndCertList, String szHashAlg, String szInputFilePath, String szOutputFilePath, String szOptions, byte[] btPasswd, String szKDFType, String szCharset) {
        return SoftFiles.sign(nSessID, nMediaType, szMediaAndCertList, szHashAlg, szInputFilePath, szOutputFilePath, btPasswd);
    }

    @Implementation
    public static String uploadFile(long nID, String _szURL, String _szSDcardDir, String _szFileName, String _szCookie, int _nUploadType,
            String _szUserName, String _szPasswd, int _bDRM) {
        return SoftFiles.upload(nID, _szURL, _szSDcardDir, _szCookie, _nUploadType, _szUserName, _szPasswd, null);
    }

    @Implementation
    public static String uploadFileCookie(long nID, String _szURL, String _szSDcardDir, String _szFileName, String _szCookie, int _nUploadType,
            String _szUserName, String _szPasswd, String domain, int _bDRM) {
        return SoftFiles.upload(nID, _szURL, _szSDcardDir, _szCookie, _nUploadType, _szUserName, _szPasswd, domain);
    }

    @Implementation
    public static String downloadFile(long nID, String _szURLs, String _szSDcardDir, String _szFileName, String _szHashPreview, int _nDownLoadType,
            String _szUserName, String _szPasswd, String _szCookie, int _bDRM) {
        return SoftFiles.download(nID, _szURLs, _szSDcardDir, _szHashPreview, _nDownLoadType, _szUserName, _szPasswd, _szCookie, null);
    }

    @Implementation
    public static String downloadFileCookie(long nID, String _szURLs, String _szSDcardDir, String _szFileName, String _szHashPreview, int _nDownLoadType,
            String _szUserName, String _szPasswd, String _szCookie, String domain, int _bDRM) {
        return SoftFiles.download(nID, _szURLs, _szSDcardDir, _szHashPreview, _nDownLoadType, _szUserName, _szPasswd, _szCookie, domain);
    }

    // progress and cancel of the file jobs, by session id

    @Implementation
    public static String getEnvelopeFileName(long nSessID) {
        return SoftFiles.job(SoftFiles.ENVELOPE, nSessID).name;
    }

    @Implementation
    public static long getEnvelopeTotalSize(long nSessID) {
        return SoftFiles.job(SoftFiles.ENVELOPE, nSessID).total;
    }

    @Implementation
    public static long getEnvelopeDoneSize(long nSessID) {
        return SoftFiles.job(SoftFiles.ENVELOPE, nSessID).done;
    }

    @Implementation
    public static int getEnvelopePercent(long nSessID) {
        return SoftFiles.percent(SoftFiles.ENVELOPE, nSessID);
    }

    @Implementation
    public static int setEnvelopeIsCancel(long nSessID) {
        return SoftFiles.cancel(SoftFiles.ENVELOPE, nSessID);
    }

    @Implementation
    public static String getDeEnvelopeFileName(long nSessID) {
        return SoftFiles.job(SoftFiles.DEENVELOPE, nSessID).name;
    }

    @Implementation
    public static long getDeEnvelopeTotalSize(long nSessID) {
        return SoftFiles.job(SoftFiles.DEENVELOPE, nSessID).total;
    }

    @Implementation
    public static long getDeEnvelopeDoneSize(long nSessID) {
        return SoftFiles.job(SoftFiles.DEENVELOPE, nSessID).done;
    }

    @Implementation
    public static int getDeEnvelopePercent(long nSessID) {
        return SoftFiles.percent(SoftFiles.DEENVELOPE, nSessID);
    }

    @Implementation
    public static int setDeEnvelopeIsCancel(long nSessID) {
        return SoftFiles.cancel(SoftFiles.DEENVELOPE, nSessID);
    }

    @Implementation
    public static String getSignFileName(long nSessID) {
        return SoftFiles.job(SoftFiles.SIGN, nSessID).name;
    }

    @Implementation
    public static long getSignTotalSize(long nSessID) {
        return SoftFiles.job(SoftFiles.SIGN, nSessID).total;
    }

    @Implementation
    public static long getSignDoneSize(long nSessID) {
        return SoftFiles.job(SoftFiles.SIGN, nSessID).done;
    }

    @Implementation
    public static int getSignPercent(long nSessID) {
        return SoftFiles.percent(SoftFiles.SIGN, nSessID);
    }

    @Implementation
    public static int setSignIsCancel(long nSessID) {
        return SoftFiles.cancel(SoftFiles.SIGN, nSessID);
    }

    @Implementation
    public static String getUploadFileName(long nSessID) {
        return SoftFiles.job(SoftFiles.UPLOAD, nSessID).name;
    }

    @Implementation
    public static long getUploadTotalSize(long nSessID) {
        return SoftFiles.job(SoftFiles.UPLOAD, nSessID).total;
    }

    @Implementation
    public static long getUploadDoneSize(long nSessID) {
        return SoftFiles.job(SoftFiles.UPLOAD, nSessID).done;
    }

    @Implementation
    public static int getUploadPercent(long nSessID) {
        return SoftFiles.percent(SoftFiles.UPLOAD, nSessID);
    }

    @Implementation
    public static int setUploadIsCancel(long nID) {
        return SoftFiles.cancel(SoftFiles.UPLOAD, nID);
    }

    @Implementation
    public static String getDownloadFileName(long nSessID) {
        return SoftFiles.job(SoftFiles.DOWNLOAD, nSessID).name;
    }

    @Implementation
    public static int getDownloadPercent(long nSessID) {
        return SoftFiles.percent(SoftFiles.DOWNLOAD, nSessID);
    }

    @Implementation
    public static int setDownloadIsCancel(long nID) {
        return SoftFiles.cancel(SoftFiles.DOWNLOAD, nID);
    }

    // IC-card natives: what ICCardMgr and the IC-card screens ask of the core (SoftICCard does the work).
    @Implementation
    public static String makeCertificateListFromByteArray(byte[] btDER, int nDERLen) {
        return SoftICCard.record(btDER, nDERLen);
    }

    @Implementation
    public static String decodePrivKey(byte[] btPrivKey, byte[] btOldPasswd) {
        return SoftICCard.privateKeyParts(btPrivKey, btOldPasswd);
    }

    @Implementation
    public static String decodePrivKeyWithKDF(byte[] pPrivKey, byte[] pPasswd, String szKDFType) {
        return SoftICCard.privateKeyParts(pPrivKey, bytes(decryptPassword(szKDFType, pPasswd)));
    }

    @Implementation
    public static String decodePubKey(byte[] btX509) {
        return SoftICCard.publicKeyParts(btX509);
    }

    @Implementation
    public static byte[] makePublicKey(byte[] btX509, byte[] btKeyData) throws Exception {
        return SoftICCard.publicKey(btX509, btKeyData);
    }

    @Implementation
    public static byte[] makePOPOSigningKey(byte[] btData, int nDataLen) throws Exception {
        return SoftICCard.popoToBeSigned(btData);
    }

    /** ICCardMgr passes port, address, reference number, authorisation code, CA type, option, CA and RA names, key, signature. */
    @Implementation
    public static byte[] requestICCertificate(int nCAType, String nCACertID, String szECC, String szPath,
                                              int nMode, int nMediaType, String szLoginID, String szPasswd, byte[] btCAData, byte[] btKeyData) {
        return SoftICCard.request(nCACertID, nCAType, szECC, szPath, btCAData, btKeyData);
    }

    @Implementation
    public static byte[] getVIDRandom() {
        return SoftICCard.vidRandom();
    }

    @Implementation
    public static String encodePKCS7Init(byte[] btInputData) throws Exception {
        return SoftICCard.pkcs7Init(btInputData);
    }

    /** ICCardMgr passes content, signed attributes, the card's signature, the card's certificate. */
    @Implementation
    public static String pkcs7Final(byte[] btData, byte[] btSigValue, byte[] btX509, byte[] btSignPropAttr) throws Exception {
        return SoftICCard.pkcs7Final(btSigValue, btX509, btSignPropAttr);
    }

    // import natives
    // the KM pair beside the USIM natives' sign pair, for the PC and public-app exchanges (the key stays encrypted)

    @Implementation
    public static byte[] getExportRawKmCert(int storage, String id) {
        return rawFile(storage, id, SoftCertStore.KM_CERT);
    }

    @Implementation
    public static byte[] getExportRawKmKey(int storage, String id) {
        return rawFile(storage, id, SoftCertStore.KM_KEY);
    }
}
