package com.nortevia.xecure.util;

/**
 * Process-wide settings of the certificate app. The fields are not final: the settings screen
 * (XecureSmartConfig) changes them while the app runs.
 */
public class EnvironmentConfig {

    // Certificate media: exactly one of the three is on.
    public static boolean mSDCardOnlyUse = false;
    public static boolean mAppDataOnlyUse = false;
    public static boolean mSDCardAppDataUse = true;

    // Optional media menus.
    public static boolean mUsimUse = true;
    public static boolean mICCardUse = true;

    // Password input: exactly one keypad kind is on; the encryption flags go with their keypad.
    public static boolean mBasicKeyUsage = true;
    public static boolean mMTransKeyUsage = false;
    public static boolean mMTransKeyEncryptionUsage = false;
    public static boolean mXecureKeypadFullViewUsage = false;
    public static boolean mXecureKeypadNormalViewUsage = false;
    public static boolean mXecureKeypadEncryptionUsage = false;
    public static boolean mNfilterUsage = false;

    public static boolean mExcludeExpiredCert = false;
    public static boolean mUseAPITestMenu = true;

    // Libraries come from the app's own library folder unless the build is preloaded in the system image.
    public static boolean mPreloaded = false;
    public static String mXecureCryptoLibFilePath = "libXecureCrypto.so";
    public static String mXWClientLibFilePath = "libXWClientSM_jni.so";
    public static String mMysignLibFilePath = null;

    public static int mLogLevel = XSLog.NONE;

    // Slide menu buttons in display order (the codes XNavigator knows).
    public static int[] mSlideMenuButtons = {0, 1, 2, 3, 10, 11, 12, 13, 14, 15, 16};
}
