/*
 * Checks the installed version of the com.cysanix.seio package and, when it is below a requested
 * major.minor, gets it installed. It can do this by copying a bundled asset APK into app-private
 * storage and opening the system installer, or by opening a store app's payment screen with a
 * fallback to a market details page. isVersionOutdated, fed by getInstalledVersionName, is the
 * shared gate for installSEIOAgent, installSEIOAgentByStore and isNeedUpgradeSEIOAgent. It also
 * switches the SEMS and OTA managers between staging and non-staging, and reads back the app's own
 * package name. All methods are static and share only constants, and most public ones log and
 * swallow exceptions, reporting failure as false or null.
 */
package com.cysanix.smarttouch.sem.telco;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.cysanix.smarttouch.sem.tools.network.ota.OTAManager;
import com.cysanix.smarttouch.sem.tools.network.sems.SEMSManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import kr.co.cymetor.utils.LOG;

/**
 * SEIOAgent 설치 및 UTILITY
 * 
 */
public class SEUtility {

    /** SEIO Agent Apk Name */
    private static final String SEIO_APK_NAME = "SEIOAgent.apk";
    /** SEIO PKG */
    private static final String SEIO_PACKAGE_NAME = "com.cysanix.seio";
    /**
     * Product ID placed into the PRODUCT_VIEW path when installSEIOAgentByStore opens the store's
     * payment screen.
     */
    private static final String SEIO_PRODUCT_ID = "0000397902";
    /** Android Mime Type */
    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";
    /** T Store Product View DL URL Format */
    /* Product View DL 구조 (ex. PRODUCT_VIEW/0000000001/0) */
    private static final String PRODUCT_VIEW_FORMAT = "PRODUCT_VIEW/%s/0";

    /* [TSTORE] App Install */
    private static final String TSTORE_PACKAGE_NAME = "com.skt.skaf.A000Z00040";
    /**
     * Sent as the requester extra in the store launch intent, next to the product path.
     */
    private static final String TSTORE_APP_ID = "A000Z00040";	
	
	/** Google Play Details Prefix URL */
    private static final String MARKET_DETAILS_URL_PREFIX = "market://details?id=";

    /**
     * 설치 경로 (Assets, TStore, Google)
     */
    public static final byte INSTALL_FROM_ASSET = '0';
    /**
     * These hold the character codes of the digits, so INSTALL_FROM_ASSET is 48, not 0; compare
     * against '0', '1' and '2' rather than small integers.
     */
    public static final byte INSTALL_FROM_TSTORE = '1';
    public static final byte INSTALL_FROM_GOOGLE = '2';

    /**
     * Pushes the same flag as "Y" or "N" to both the SEMS and OTA managers. Returns false if the
     * context is null or either call throws. A throw from the second call leaves the first manager
     * already switched.
     */
    public static boolean setServerType(final Context objContext, final boolean isStagingYn) {
        LOG.info(">> setServerType()");

        LOG.info("++ isStaging : [%s]", isStagingYn);
        boolean bRet = true;

        try {
            if (objContext == null)
                throw new IllegalArgumentException("***** invalid context");

            SEMSManager.getInstance(objContext).setStagingYn(isStagingYn ? "Y" : "N");
            OTAManager.getInstance(objContext).setStagingYn(isStagingYn ? "Y" : "N");
        } catch (Exception e) {
            LOG.error(e);
            bRet = false;
        }
        return bRet;
    }

    /**
     * Installs from the bundled asset only when isVersionOutdated says the installed package is
     * below nMajor.nMinor. Returns false both when no install was needed and when the check or
     * copy failed (missing asset, null context), so the result alone cannot tell these apart;
     * isNeedUpgradeSEIOAgent answers the first question separately.
     */
    public static boolean installSEIOAgent(Context objContext, int nMajor, int nMinor) {
        boolean bRet = false;
        try {
            // check is upgrade
            boolean isUpgrade = isVersionOutdated(objContext, SEIO_PACKAGE_NAME, nMajor, nMinor);
            if (isUpgrade) {
                bRet = installAssetsAPK(objContext, SEIO_APK_NAME);
            }
        } catch (Exception e) {
            LOG.error(e);
        }
        return bRet;
    }

    /**
     * Uses the same version gate but installs through the store app. If the store app is absent or
     * has no launch intent, openTStorePayment throws ActivityNotFoundException and the market
     * details page is opened instead. Any other exception from the store step leaves the result
     * false with no fallback.
     */
    public static boolean installSEIOAgentByStore(Context objContext, int nMajor, int nMinor) {
        boolean bRet = false;
        try {
            // check is upgrade
            boolean isUpgrade = isVersionOutdated(objContext, SEIO_PACKAGE_NAME, nMajor, nMinor);
            if (isUpgrade) {
                try {
                    // T Store 설치 실행
                    bRet = openTStorePayment(objContext, SEIO_PRODUCT_ID);
                } catch (ActivityNotFoundException e) {
                    // T Store 실행 불가 시 Google Play로 이동
                    LOG.error(e);
                    // bRet is still false here because the store call threw before assigning it.
                    // An exception from openMarketDetails inside this catch is not caught by the
                    // sibling catch below; it reaches the outer catch, and the method returns
                    // false.
                    if (!bRet)
                        bRet = openMarketDetails(objContext, SEIO_PACKAGE_NAME);

                } catch (Exception e) {
                    LOG.error(e);
                }
            }
        } catch (Exception e) {
            LOG.error(e);
        }
        return bRet;
    }

    /**
     * Copies the named asset into app-private files and hands the copy to the system installer.
     * AssetManager.open throws IOException for a missing asset, and that exception reaches the
     * caller, as do write errors from saveStreamToFile.
     */
    public static boolean installAssetsAPK(Context objContext, String strAPKName) throws IOException {
        boolean bRet = false;

        InputStream objInputStream = objContext.getAssets().open(strAPKName);
        if (objInputStream != null) {
            File objFile = null;
            try {
                objFile = saveStreamToFile(objContext, objInputStream, strAPKName);
            } finally {
                // The finally releases the asset stream even when copying throws; the output
                // stream is closed inside saveStreamToFile after a successful copy.
                objInputStream.close();
            }
            // saveStreamToFile returns null for a blank name, and in that case no install is
            // started.
            if (objFile != null) {
                bRet = executeInstall(objContext, objFile);
            }
        }
        return bRet;
    }

    /**
     * Starts the package installer by viewing a file Uri with the APK MIME type;
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it. True means the installer screen
     * was launched, not that installation succeeded. Only ActivityNotFoundException is caught
     * here.
     */
    public static boolean executeInstall(Context objContext, File objFile) {
        boolean bRet = false;
        if (objContext != null && objFile != null) {
            Intent objIntent = new Intent(Intent.ACTION_VIEW);
            objIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            objIntent.addCategory(Intent.CATEGORY_DEFAULT);
            objIntent.setDataAndType(Uri.fromFile(objFile), APK_MIME_TYPE);
            try {
                objContext.startActivity(objIntent);
                bRet = true;
            } catch (ActivityNotFoundException e) {
                LOG.error(e);
            }
        }
        return bRet;
    }

    /**
     * 
     * <pre>
     * 	TStore 설치여부 확인
     * </pre>
     * 
     * @param objContext
     * @return
     */
    private static boolean isTStoreInstalled(Context objContext) {
        boolean bRet = false;
        PackageManager objPkgMgr = objContext.getPackageManager();

        // Scans every installed application and matches by substring, so any package whose name
        // contains TSTORE_PACKAGE_NAME counts; the loop stops at the first match.
        List<ApplicationInfo> objInstalledApplicationList = objPkgMgr.getInstalledApplications(0);
        int nSize = objInstalledApplicationList.size();
        for (int i = 0; i < nSize; i++) {
            ApplicationInfo objApplicationInfo = objInstalledApplicationList.get(i);
            if (objApplicationInfo.packageName.indexOf(TSTORE_PACKAGE_NAME) != -1) {
                // T Store 설치 되어 있음
                bRet = true;
                break;
            }
        }

        return bRet;
    }

    /**
     * Appends the type when one is given. For example, PID 0000397902 with type PAYMENT gives
     * PRODUCT_VIEW/0000397902/0/PAYMENT, while a null type leaves PRODUCT_VIEW/0000397902/0.
     */
    private static String buildProductViewUrl(String strPID, String strType) {
        /* PRODUCT_VIEW/Product ID/0/TYPE */
        String strUrl = String.format(PRODUCT_VIEW_FORMAT, strPID);

        if (strType != null) {
            strUrl += "/" + strType;
        }

        LOG.debug("-- return() strUrl : " + strUrl);
        return strUrl;
    }

    /**
     * Tstore 실행
     */
    private static boolean openTStorePayment(Context objContext, String strPID) throws Exception {
        boolean bRet = false;
        String strUrl = "";
        // The path is built before the installed check and is sent in the intent as bytes from
        // String.getBytes, using the platform default charset.
        strUrl = buildProductViewUrl(strPID, "PAYMENT");

        // A missing store package and a missing launch intent both end in
        // ActivityNotFoundException, which installSEIOAgentByStore treats as the signal to fall
        // back to the market page.
        if (isTStoreInstalled(objContext)) {
            PackageManager packageManager = objContext.getPackageManager();
            Intent objIntent = packageManager.getLaunchIntentForPackage(TSTORE_PACKAGE_NAME);
            if (objIntent != null) {
                objIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // The launch intent is kept for its flags but given a fixed component and action,
                // and the two extras carry the product path and the requester ID.
                objIntent.setClassName(TSTORE_PACKAGE_NAME, "com.skt.skaf.A000Z00040.A000Z00040");
                objIntent.setAction("COLLAB_ACTION");
                objIntent.putExtra("com.skt.skaf.COL.URI", strUrl.getBytes());
                objIntent.putExtra("com.skt.skaf.COL.REQUESTER", TSTORE_APP_ID);

                objContext.startActivity(objIntent);
            } else {
                // T Store Activity Not Found
                throw new ActivityNotFoundException("T store is not intalled");
            }
        } else {
            // T Store Install Not Found
            throw new ActivityNotFoundException("T store is not intalled");
        }

        // Reached only after startActivity returns, so true means the store screen was requested;
        // no purchase or install outcome is reported back.
        bRet = true;
        return bRet;
    }

    private static boolean openMarketDetails(Context objContext, String strPackageName) {
        boolean bRet = false;
        String strUrl = MARKET_DETAILS_URL_PREFIX + strPackageName;

        // do market activity invoke
        if (strUrl == null || strUrl.length() <= 0)
            bRet = false;
        else {
            Intent objIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
            objIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            objContext.startActivity(objIntent);
            bRet = true;
        }
        return bRet;
    }

    /**
     * <pre>
     * SEIO Agent 어플리케이션 설치 여부 판단.
     *  -- version check 하지 않음, 설치되어 있지 않으면 false 반환.
     * </pre>
     * 
     * @param objContext
     * @return
     */
    public static boolean isInstalledSeioAgent(Context objContext) {
        // A package whose version name is null or blank is reported as not installed, the same as
        // one the package manager cannot find, since getInstalledVersionName returns an empty
        // string on lookup failure.
        boolean bRet = true;

        String strInstallVersionName = getInstalledVersionName(objContext, SEIO_PACKAGE_NAME);

        // check empty or whitespace
        if (strInstallVersionName == null || strInstallVersionName.trim().length() <= 0) {
            LOG.info("-- return strInstallVersionName is [%s]..!!", strInstallVersionName);
            bRet = false;
        }

        return bRet;
    }

    /**
     * 
     * <pre>
     * 	String 패키지명
     * </pre>
     * 
     * @param objContext
     * @return
     */
    public static String getPackageName(final Context objContext) {
        // Reads the app's own package name back through PackageManager. Returns null, with the
        // error logged, when the context is null or the lookup throws.
        String strResult = null;
        try {
            if (objContext == null)
                throw new IllegalArgumentException("***** context is null");

            PackageManager pm = objContext.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(objContext.getPackageName(), 0);

            strResult = pi.packageName;
        } catch (Exception e) {
            LOG.error(e);
        }
        return strResult;
    }

    /**
     * 
     * <pre>
     *  InputStream 내용을 APK FILE로 저장
     * </pre>
     * 
     * @param objContext
     * @param objInputStream
     * @param strOutputFileName
     * @return
     * @throws IOException
     */
    private static File saveStreamToFile(Context objContext, InputStream objInputStream, String strOutputFileName)
            throws IOException {
        FileOutputStream outputStream = null;
        File objFile = null;

        // A null context or stream, or a null or blank name, skips the copy and returns null.
        if (objContext != null && objInputStream != null && strOutputFileName != null
                && strOutputFileName.trim().length() != 0) {
            // openFileOutput creates or truncates the file in the app's private files directory,
            // so an earlier copy with the same name is overwritten.
            outputStream = objContext.openFileOutput(strOutputFileName, Context.MODE_WORLD_READABLE);
            int byteRead;
            byte[] buffer = new byte[1024];

            // Copies in 1024-byte chunks until read returns -1. Only byteRead bytes are written,
            // so a short final read adds no stale buffer data.
            while ((byteRead = objInputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, byteRead);
            }

            outputStream.close();
            // getFileStreamPath gives the File for the same name that openFileOutput wrote, and
            // executeInstall turns it into a file Uri.
            objFile = objContext.getFileStreamPath(strOutputFileName);
        }

        return objFile;
    }

    /**
     * Runs only the version gate. Unlike isVersionOutdated's default of true, a thrown check (such
     * as a null context) leaves this at false, so an error reads as no upgrade needed.
     */
    public static boolean isNeedUpgradeSEIOAgent(Context objContext, int nMajor, int nMinor) {
        // true, 업데이트 필요함.
        // false, SEIO 업데이트 안해도 됨.
        boolean isUpgrade = false;
        try {
            // check is upgrade
            isUpgrade = isVersionOutdated(objContext, SEIO_PACKAGE_NAME, nMajor, nMinor);
        } catch (Exception e) {
            LOG.error(e);
        }
        return isUpgrade;
    }

    /**
     * A missing package, a blank version name, or one with no dot-separated parts (for example
     * "...") counts as outdated. Only the first two parts are read, and a part that is not a
     * number counts as 0. Example: installed "2.5.1" against 2.6 has major 2, which is not below
     * 2, then minor 5 below 6, so it is outdated. A higher major is current whatever its minor, and a
     * missing minor ("2") counts as 0.
     */
    private static boolean isVersionOutdated(Context objContext, String strPackageName, int nMajor, int nMinor)
            throws Exception {
        boolean bRet = true;

        // invalid parameter
        if (objContext == null || strPackageName == null || strPackageName.trim().length() <= 0)
            throw new IllegalArgumentException();

        // An empty string (package not found or lookup error) and a null versionName both take the
        // outdated branch below.
        String strInstallVersionName = getInstalledVersionName(objContext, strPackageName);
        // check empty or whitespace
        if (strInstallVersionName == null || strInstallVersionName.trim().length() <= 0) {
            LOG.info("-- return strInstallVersionName is [%s]..!!", strInstallVersionName);
            bRet = true;
        } else {
            int nSize = 2;
            // split takes a regex, hence the escaped dot. It drops trailing empty strings, so "2."
            // yields the single part "2".
            String[] astrInstallVersion = strInstallVersionName.split("\\.");
            if (astrInstallVersion.length <= 2)
                nSize = astrInstallVersion.length;
            else
                nSize = 2;

            // where is version string?
            if (nSize == 0) {
                LOG.info("-- return nSize is 0..!!");
                bRet = true;
            }
            // upper version?
            else {
                // An empty or non-numeric first part parses as major 0; for example, ".5" splits
                // into "" and "5", giving major 0 and minor 5.
                int nInstallMajor = parseIntOrDefault(astrInstallVersion[0], 0);
                if (nInstallMajor < nMajor) {
                    LOG.info("-- return MAJOR_VERSION..!!");
                    bRet = true;
                } else if (nInstallMajor > nMajor) {
                    bRet = false;
                } else {
                    // The nSize check keeps a one-part name such as "2" from indexing past the
                    // array.
                    int nInstallMinor = nSize > 1 ? parseIntOrDefault(astrInstallVersion[1], 0) : 0;
                    if (nInstallMinor < nMinor) {
                        LOG.info("-- return MINOR_VERSION..!!");
                        bRet = true;
                    } else
                        bRet = false;
                }
            }
        }
        return bRet;
    }

    /**
     * <pre>
     *  main version check routine API
     * </pre>
     * 
     * @param objContext
     * @return PackageManager 기록 app version 정보
     */
    private static String getInstalledVersionName(Context objContext, String strPackageName) {
        // Starts as an empty string so both catch branches return "" rather than null. A null
        // versionName from PackageInfo still comes back as null, which is why callers test for
        // both.
        String strRetVal = "";
        try {
            PackageManager objPkgMgr = objContext.getPackageManager();
            PackageInfo objPkgInfo = objPkgMgr.getPackageInfo(strPackageName, 0);

            // version name
            strRetVal = objPkgInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return strRetVal;
        } catch (Exception e) {

            return strRetVal;
        }

        // Logged only after a successful lookup; the failure paths return early without this line.
        LOG.debug("-- return() strRetVal : " + strRetVal);
        return strRetVal;
    }

    /**
     * Returns nDefault for any parse failure, including null, empty, non-digit or out-of-int-range
     * text; for example, "1a" gives nDefault.
     */
    private static int parseIntOrDefault(String strString, int nDefault) {
        int nParseData = nDefault;

        try {
            nParseData = Integer.parseInt(strString);
        } catch (Exception e) {
            nParseData = nDefault;
        }

        return nParseData;
    }
}
