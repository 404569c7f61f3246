/*
 * Singleton that loads the native XAS libraries and runs their CheckApp integrity check against a
 * server. Callers configure it with setXASContext (domain, app id and version, live-update flag)
 * and optionally setHashFunction, then call checkApp. checkApp records the SDK level, loads
 * libXecureCrypto and libXAS_jni through loadXAS, and passes the service URL, "id|version", the
 * APK and library paths, the hash id and the Base64 flag to the native method. With live update
 * on, libXAS_jni.so is kept as a copy under the app data directory, versioned by a
 * library.properties file, and loaded from there by absolute path. A load failure or exception
 * makes checkApp return -100.
 */
package com.nortevia.xas;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class XecureAppShield {
    /**
     * Created eagerly at class load, so getInstance never returns null and every caller shares the
     * same configuration and paths.
     */
    private static XecureAppShield xasInstance = new XecureAppShield();

    private String XAS_DOMAIN = null;
    private String XAS_APP_ID = null;
    private String XAS_APP_VER = null;

    private int nSID = 0;
    /**
     * Live update stays on until setXASContext sets it.
     */
    private boolean SO_LIVE_UPDATE = true;

    private String strToken;
    private String mSOPath;
    private String mCMVPPath;
    private String mAPKPath;
    private String identifier;
    private String soUpdateUrl;
    private int mSDKVersion;

    public final int SUCCESS_CODE = 0;
    public final int UPDATE_CODE = -1;
    public final int ROOTED_KERNEL_STATUS = 1;

    public boolean UPDATE_RESULT = false;
    public boolean LOGIN_SUCCESS = false;
    public boolean SHOW_RESULT = false;
    /**
     * COPY_PATH is appended to the app data directory to hold the copied library and its version
     * file; TEMP_PATH under it holds a pending replacement that the next copy picks up.
     */
    public final String COPY_PATH = "/files";
    public final String TEMP_PATH = "/temp";
    public final String LIB_NAME = "libXAS_jni.so";
    public final String LIB_VERSION = "library.properties";


    /**
     * Set once the copied library is loaded with System.load, so later checkApp calls in the same
     * process skip that load.
     */
    private boolean mLoadLibrary = false;

    private String mPhone_number = null;
    private String mPhone_imei = null;
    private String mIdentifier = null;
    // 1 = SHA1, 2 = SHA256
    private int mHashID = 2;
    private boolean mBase64Enable = false;

    private XecureAppShield() {
    }

    public synchronized static XecureAppShield getInstance() {
        return xasInstance;
    }

    public void setXASContext(String pDomain, String pAppId, String pAppver, boolean pIsLiveUpdateOn) {
        XAS_DOMAIN = pDomain;
        XAS_APP_ID = pAppId;
        XAS_APP_VER = pAppver;
        SO_LIVE_UPDATE = pIsLiveUpdateOn;
    }

    /**
     * Any value other than SHA1 falls back to 2, the same as SHA256.
     */
    public void setHashFunction(HashType hashtype) {
        switch (hashtype) {
            case SHA1:
                mHashID = 1;
                break;
            case SHA256:
                mHashID = 2;
                break;
            default:
                mHashID = 2;
                break;
        }
    }

    /**
     * Needs mSDKVersion set beforehand (checkApp sets it first), because getSOPath depends on it.
     * XecureCrypto is always loaded from the packaged libraries; libXAS_jni comes from the private
     * copy under live update, otherwise from the package. Returns true only when no exception or
     * link error escapes the loads.
     */
    private boolean loadXAS(Context pContext, boolean pUseLiveUpdate) {
        String aLibraryPath = null;
        boolean aResult = false;

        if (pUseLiveUpdate) {
            aLibraryPath = copyLibraryToPrivate(pContext);
        }

        try {
            System.loadLibrary("XecureCrypto");
            mCMVPPath = getSOPath(pContext) + "/libXecureCrypto.so";

            if (pUseLiveUpdate) {
                if (aLibraryPath != null) {

                    if (!mLoadLibrary) {
                        System.load(aLibraryPath);
                        mLoadLibrary = true;
                        mSOPath = aLibraryPath;
                    }
                } else {
                    Log.d("XecureAppShield", "library copy process failed!");
                }
            } else {
                // Without live update, any private copy of the library is removed, so a later
                // switch back to live update makes a fresh copy instead of reusing it.
                File aFilesLibrary = new File(pContext.getApplicationInfo().dataDir + COPY_PATH + "/" + LIB_NAME);
                if (aFilesLibrary.exists()) {
                    aFilesLibrary.delete();
                }
                System.loadLibrary("XAS_jni");
                mSOPath = getSOPath(pContext) + "/libXAS_jni.so";
            }

            mAPKPath = getAPKPath(pContext);
            aResult = true;
        } catch (SecurityException e) {
            Log.d("XecureAppShield", "security exception occurred. loading library failed.");
        } catch (UnsatisfiedLinkError e) {
            Log.d("XecureAppShield", "unsatisfied link error. loading library failed.");
        } catch (Exception e) {
            Log.d("XecureAppShield", "Exception occurred. loading library failed.");
        }
        return aResult;
    }

    /**
     * Reads so.version from the bundled library.properties asset as the latest version, keeps
     * dataDir/files/libXAS_jni.so current and returns its path. Returns null only when a failure
     * happens before the directory File is built, such as a missing asset; later failures are
     * logged and the path is still returned.
     */
    private String copyLibraryToPrivate(Context pContext) {
        File aCopyFile = null;
        AssetManager aAssetManager = pContext.getResources().getAssets();
        try {
            BufferedInputStream aBufferedInputStream = new BufferedInputStream(aAssetManager.open(LIB_VERSION));
            Properties aVersionProperties = new Properties();
            aVersionProperties.load(aBufferedInputStream);
            String aLatestVersion = aVersionProperties.getProperty("so.version");
            aBufferedInputStream.close();
            aCopyFile = new File(pContext.getApplicationInfo().dataDir + COPY_PATH);
            if (!aCopyFile.exists()) aCopyFile.mkdirs();

            // When both files exist, a pending temp folder takes priority: it replaces the library
            // without a version check and is then deleted. Otherwise the stored version is
            // compared numerically. For example, latest "1.2" against stored "1.1" gives 1.2 >
            // 1.1, so the library is recopied and the version rewritten; an equal or lower version
            // changes nothing.
            if (new File(aCopyFile.getPath(), LIB_NAME).exists() && new File(aCopyFile.getPath(), LIB_VERSION).exists()) {
                File aFile = new File(aCopyFile.getPath() + TEMP_PATH);
                if (aFile.exists()) {
                    copyFile(new FileInputStream(aCopyFile.getPath() + TEMP_PATH + "/" + LIB_NAME), aCopyFile.getPath() + "/" + LIB_NAME);
                    deleteFolder(aFile);
                } else {
                    BufferedInputStream aBufferedInputStream1 = new BufferedInputStream(new FileInputStream(new File(aCopyFile.getPath(), LIB_VERSION)));
                    // Loading into the same Properties object overwrites so.version with the
                    // stored value; the latest value was already saved in aLatestVersion.
                    aVersionProperties.load(aBufferedInputStream1);
                    String aCurrentVersion = aVersionProperties.getProperty("so.version");
                    aBufferedInputStream1.close();
                    if (Double.parseDouble(aLatestVersion) > Double.parseDouble(aCurrentVersion)) {
                        // From SDK 9 the source is the installed native library directory; lower
                        // levels copy the asset of the same name.
                        if (mSDKVersion >= 9) {
                            copyFile(new FileInputStream(getSOPath(pContext) + "/" + LIB_NAME), aCopyFile.getPath() + "/" + LIB_NAME);
                        } else {
                            copyFile(aAssetManager.open(LIB_NAME), aCopyFile.getPath() + "/" + LIB_NAME);
                        }
                        BufferedOutputStream aBufferedOutputStream = new BufferedOutputStream(new FileOutputStream(new File(aCopyFile.getPath(), LIB_VERSION)));
                        aVersionProperties.setProperty("so.version", aLatestVersion);
                        aVersionProperties.store(aBufferedOutputStream, null);
                        aBufferedOutputStream.close();
                        Log.d("XecureAppShield", "[ xas library updated as latest version ]");
                    }
                }
            } else {
                // If either the library or its version file is missing, both are written fresh
                // with the latest version.
                if (mSDKVersion >= 9) {
                    copyFile(new FileInputStream(getSOPath(pContext) + "/" + LIB_NAME), aCopyFile.getPath() + "/" + LIB_NAME);
                } else {
                    copyFile(aAssetManager.open(LIB_NAME), aCopyFile.getPath() + "/" + LIB_NAME);
                }
                BufferedOutputStream aBufferedOutputStream = new BufferedOutputStream(new FileOutputStream(new File(aCopyFile.getPath(), LIB_VERSION)));
                aVersionProperties.setProperty("so.version", aLatestVersion);
                aVersionProperties.store(aBufferedOutputStream, null);
                aBufferedOutputStream.close();
            }
        } catch (IOException e) {
            Log.d("XecureAppShield", "IO exception occurred. Copy library failed.");
        } catch (Exception e) {
            Log.d("XecureAppShield", "Exception occurred. Copy library failed.");
        }
        if (aCopyFile == null) {
            return null;
        }
        return aCopyFile.getPath() + "/" + LIB_NAME;
    }

    /**
     * Deletes files, recurses into subfolders, then deletes the folder itself; the return value
     * reflects only that last delete.
     */
    private boolean deleteFolder(File pTargetFolder) {
        File[] aChildFile = pTargetFolder.listFiles();
        int aSize = aChildFile.length;
        if (aSize > 0) {
            for (int i = 0; i < aSize; i++) {
                if (aChildFile[i].isFile()) {
                    aChildFile[i].delete();
                } else {
                    deleteFolder(aChildFile[i]);
                }
            }
        }
        return pTargetFolder.delete();
    }

    /**
     * Returns the public APK path, or null if the package lookup fails.
     */
    private String getAPKPath(Context pContext) {
        String aResult = null;
        PackageManager pm = pContext.getPackageManager();
        try {
            ApplicationInfo ai = pm.getApplicationInfo(pContext.getApplicationContext().getPackageName(), 0);
            aResult = ai.publicSourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("XecureAppShield", "Name Not Found exception occurred.");
        } catch (Exception e) {
            Log.d("XecureAppShield", "Exception occurred.");
        }
        return aResult;
    }

    private String getSOPath(Context pContext) {
        // Below SDK 9 there is no nativeLibraryDir, so this returns null, and only the SDK 9+ path
        // passes library paths to the native check.
        return mSDKVersion >= 9 ? pContext.getApplicationInfo().nativeLibraryDir : null;
    }

    public int checkApp(Context pContext) {
        int aResult = 0;
        // Set before loadXAS because both loading and the choice of CheckApp overload depend on
        // it.
        mSDKVersion = Build.VERSION.SDK_INT;
        if (loadXAS(pContext, SO_LIVE_UPDATE)) {
            try {
                if (mSDKVersion >= 9) {
                    // The URL is the domain plus "xasservice.do", so the domain must end with its
                    // separator; a domain ending in "/" gives ".../xasservice.do". The app info
                    // joins id and version with a bar, so "demo" and "1.0" become "demo|1.0".
                    aResult = CheckApp(XAS_DOMAIN + "xasservice.do", XAS_APP_ID + "|" + XAS_APP_VER, mAPKPath, mSOPath, mCMVPPath, mHashID, mBase64Enable);
                } else {
                    aResult = CheckApp(XAS_DOMAIN + "xasservice.do", XAS_APP_ID + "|" + XAS_APP_VER, mAPKPath, mHashID, mBase64Enable);
                }
            } catch (Exception e) {
                Log.d("XecureAppShield", "CheckApp Error");
                aResult = -100;
            }
        } else {
            aResult = -100;
        }
        return aResult;
    }

    /**
     * Performs the same steps and returns the same codes as checkApp(Context).
     */
    public int checkApp(Context pContext, String pIdentifier) {
        int aResult = 0;
        mSDKVersion = Build.VERSION.SDK_INT;
        if (loadXAS(pContext, SO_LIVE_UPDATE)) {
            try {
                if (mSDKVersion >= 9) {
                    aResult = CheckApp(XAS_DOMAIN + "xasservice.do", XAS_APP_ID + "|" + XAS_APP_VER, mAPKPath, mSOPath, mCMVPPath, mHashID, mBase64Enable);
                } else {
                    aResult = CheckApp(XAS_DOMAIN + "xasservice.do", XAS_APP_ID + "|" + XAS_APP_VER, mAPKPath, mHashID, mBase64Enable);
                }
            } catch (Exception e) {
                Log.d("XecureAppShield", "CheckApp Error");
                aResult = -100;
            }
        } else {
            aResult = -100;
        }
        return aResult;
    }

    public String getAppId() {
        return XAS_APP_ID;
    }

    public String getAppver() {
        return XAS_APP_VER;
    }

    public String getCheckSecureSessioinUrl() {
        if (XAS_DOMAIN == null) {
            return null;
        }
        // Plain concatenation, so the same trailing-separator rule as in checkApp applies.
        return XAS_DOMAIN + "jsp/checkSecureSession.jsp";
    }

    public String getXASDomain() {
        return XAS_DOMAIN;
    }

    public String getSID() {
        // Formats the id as eight zero-padded uppercase hex digits; for example, 255 becomes
        // "000000FF".
        return String.format("%08X", nSID);
    }

    public String getToken() {
        return strToken;
    }

    public String getUpdateURL() {
        return XAS_DOMAIN + soUpdateUrl;
    }

    /**
     * Copies in 1024-byte chunks and overwrites the target. It takes ownership of the input stream
     * and closes it in the finally even when the copy fails.
     */
    private void copyFile(InputStream file, String target) throws IOException {
        int aReadByte = 0, aBufferSize = 1024;
        FileOutputStream aOutputStream = null;
        try {
            aOutputStream = new FileOutputStream(target);
            BufferedInputStream aBufferedInputStream = new BufferedInputStream(file);
            BufferedOutputStream aBufferedOutputStream = new BufferedOutputStream(aOutputStream);

            byte[] aByteBuffer = new byte[aBufferSize];
            while ((aReadByte = aBufferedInputStream.read(aByteBuffer, 0, aBufferSize)) != -1) {
                aBufferedOutputStream.write(aByteBuffer, 0, aReadByte);
            }
            aBufferedOutputStream.close();
            aBufferedInputStream.close();
        } finally {
            if (aOutputStream != null) {
                aOutputStream.close();
            }
            file.close();
        }
    }

    /**
     * Overload used below SDK 9, where no library paths are passed.
     */
    private native int CheckApp(String pUrl, String pAppInfo, String pApkPath, int pHashId, boolean pBase64Enable);

    private native int CheckApp(String pUrl, String pAppInfo, String pApkPath, String pSoPath, String pCmvpPath, int pHashId, boolean pBase64Enable);

    public native String GetErrorMsg(int pErrorCode);

    public native int SOUpdate(String pSOPath);

}
