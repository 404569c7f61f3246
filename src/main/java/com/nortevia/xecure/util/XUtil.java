package com.nortevia.xecure.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;

import com.nortevia.xecure.core.CoreWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * Helpers of the certificate app: password format rules, DN and hex helpers, and the set-up of the
 * crypto core.
 */
public class XUtil {

    // checkPasswordFormat (password change): 0 ok, 1 fewer than 8 characters, 2 no letter or no digit.
    private static final int PASSWORD_OK = 0;
    private static final int PASSWORD_LENGTH_ERROR = 1;
    private static final int PASSWORD_SYNTAX_ERROR = 2;
    // newCheckPasswordFormat (issue and renewal): 3 fewer than 10 characters, 4 not letters, digits
    // and special characters together, 5 a forbidden character (' " \ |) or one character 3 times in a row.
    private static final int NEW_PASSWORD_LENGTH_ERROR = 3;
    private static final int NEW_PASSWORD_SYNTAX_ERROR = 4;
    private static final int NEW_PASSWORD_INVALID_ERROR = 5;

    private static final int mMinPasswordLength = 8;
    private static final int mMinNewPasswordLength = 10;
    private static final String mForbiddenChars = "'\"\\|";

    private static final String mPrefName = "xecure_smart_resource";
    private static final String mPrefVersionKey = "resource_version";
    private static final String mResourceAssetDir = "res";

    public static int checkPasswordFormat(String aPassword) {
        return checkFormat(aPassword, null);
    }

    public static int checkPasswordFormat(byte[] aPassword) {
        return checkFormat(null, aPassword);
    }

    public static int newCheckPasswordFormat(String aPassword) {
        return newCheckFormat(aPassword, null);
    }

    public static int newCheckPasswordFormat(byte[] aPassword) {
        return newCheckFormat(null, aPassword);
    }

    /**
     * Format check of a password that a secure keypad handed over encrypted: the core opens it with
     * the keypad's random value. Mode 2 applies the issue/renewal rule, any other mode the change rule.
     */
    public static int checkPassword(String aEncryptedData, byte[] aRandomValue, int aMode) {
        String aPassword = CoreWrapper.decryptPassword(aEncryptedData, aRandomValue);

        if (aMode == 2) {
            return aPassword == null ? NEW_PASSWORD_INVALID_ERROR : newCheckPasswordFormat(aPassword);
        }
        return aPassword == null ? PASSWORD_SYNTAX_ERROR : checkPasswordFormat(aPassword);
    }

    private static int checkFormat(String aText, byte[] aBytes) {
        int aLength = aText != null ? aText.length() : (aBytes != null ? aBytes.length : 0);
        boolean aHasLetter = false;
        boolean aHasDigit = false;

        if (aLength < mMinPasswordLength)
            return PASSWORD_LENGTH_ERROR;

        for (int i = 0; i < aLength; i++) {
            int aChar = charAt(aText, aBytes, i);
            if (aChar <= 0x20 || aChar >= 0x7f)
                return PASSWORD_SYNTAX_ERROR;
            if (isLetter(aChar))
                aHasLetter = true;
            else if (aChar >= '0' && aChar <= '9')
                aHasDigit = true;
        }
        return (aHasLetter && aHasDigit) ? PASSWORD_OK : PASSWORD_SYNTAX_ERROR;
    }

    private static int newCheckFormat(String aText, byte[] aBytes) {
        int aLength = aText != null ? aText.length() : (aBytes != null ? aBytes.length : 0);
        boolean aHasLetter = false;
        boolean aHasDigit = false;
        boolean aHasSpecial = false;
        boolean aInvalid = false;

        if (aLength < mMinNewPasswordLength)
            return NEW_PASSWORD_LENGTH_ERROR;

        for (int i = 0; i < aLength; i++) {
            int aChar = charAt(aText, aBytes, i);
            if (aChar <= 0x20 || aChar >= 0x7f)
                return NEW_PASSWORD_SYNTAX_ERROR;
            if (isLetter(aChar))
                aHasLetter = true;
            else if (aChar >= '0' && aChar <= '9')
                aHasDigit = true;
            else
                aHasSpecial = true;

            if (mForbiddenChars.indexOf(aChar) >= 0
                    || (i >= 2 && aChar == charAt(aText, aBytes, i - 1) && aChar == charAt(aText, aBytes, i - 2)))
                aInvalid = true;
        }
        if (!(aHasLetter && aHasDigit && aHasSpecial))
            return NEW_PASSWORD_SYNTAX_ERROR;
        return aInvalid ? NEW_PASSWORD_INVALID_ERROR : PASSWORD_OK;
    }

    private static int charAt(String aText, byte[] aBytes, int aIndex) {
        return aText != null ? aText.charAt(aIndex) : (aBytes[aIndex] & 0xff);
    }

    private static boolean isLetter(int aChar) {
        return (aChar >= 'a' && aChar <= 'z') || (aChar >= 'A' && aChar <= 'Z');
    }

    /**
     * The CN value of a DN such as "cn=홍길동()0012,ou=x,o=y,c=kr"; the DN itself when it has no CN.
     */
    public static String getCNFromRDN(String aRDN) {
        if (aRDN == null)
            return "";

        for (String aPart : aRDN.split(",")) {
            int aEqual = aPart.indexOf('=');
            if (aEqual > 0 && aPart.substring(0, aEqual).trim().equalsIgnoreCase("cn"))
                return aPart.substring(aEqual + 1).trim();
        }
        return aRDN;
    }

    /** Overwrites passwords and other secrets with zeros. */
    public static void resetByteArray(byte[]... aArrays) {
        for (byte[] aArray : aArrays) {
            if (aArray != null)
                Arrays.fill(aArray, (byte) 0);
        }
    }

    public static byte[] hexStringToByteArray(String aHex) {
        int aLength = aHex.length() / 2;
        byte[] aResult = new byte[aLength];

        for (int i = 0; i < aLength; i++) {
            aResult[i] = (byte) ((Character.digit(aHex.charAt(i * 2), 16) << 4)
                    | Character.digit(aHex.charAt(i * 2 + 1), 16));
        }
        return aResult;
    }

    public static String asHex(byte[] aData) {
        StringBuilder aResult = new StringBuilder(aData.length * 2);
        for (byte aByte : aData) {
            aResult.append(Character.forDigit((aByte >> 4) & 0x0f, 16));
            aResult.append(Character.forDigit(aByte & 0x0f, 16));
        }
        return aResult.toString();
    }

    /** SHA-256 of the data (UTF-8): what the IC card signs. */
    public static byte[] makeHashReturnByte(String aData) {
        return sha256(aData.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The search hash added to a signed file info: SHA-256 (hex) over the signer's certificate info
     * followed by the file hash, so a signed file can be found by signer and content. "" when
     * either is missing.
     */
    public static String getSearchHashValue(String aCertInfo, String aFileHash) {
        if (aCertInfo == null || aCertInfo.length() == 0 || aFileHash == null || aFileHash.length() == 0)
            return "";
        return asHex(sha256((aCertInfo + aFileHash).getBytes(StandardCharsets.UTF_8)));
    }

    private static byte[] sha256(byte[] aData) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(aData);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getHWInfo(Context aContext, int aOption) {
        CoreWrapper.setContextToJNI(aContext);
        return CoreWrapper.getHWInfo(aOption);
    }

    public static String getVersion() {
        return CoreWrapper.getVersion();
    }

    public static void setLogLevel(int aLogLevel) {
        XSLog.setLogLevel(aLogLevel);
        CoreWrapper.setLogLevel(aLogLevel);
    }

    /**
     * True when the core's resource files were written by another version of the app (or never).
     */
    public static boolean checkResourcesUpdate(Context aContext) {
        SharedPreferences aPref = aContext.getSharedPreferences(mPrefName, Context.MODE_PRIVATE);
        return aPref.getLong(mPrefVersionKey, -1) != getAppVersion(aContext);
    }

    public static void initializeXecureCoreConfig(Context aContext) {
        initializeXecureCoreConfig(aContext, true);
    }

    /**
     * Writes the core's resource files (assets/res) into the app's files/res folder, then loads the
     * core over them. With aCheckUpdate the files are written only when checkResourcesUpdate asks
     * for it; without it they are always written.
     */
    public static void initializeXecureCoreConfig(Context aContext, boolean aCheckUpdate) {
        String aHomePath = aContext.getFileStreamPath("").getPath();
        File aResDir = aContext.getFileStreamPath(mResourceAssetDir);

        if (!aCheckUpdate || checkResourcesUpdate(aContext)) {
            try {
                copyAssets(aContext.getAssets(), mResourceAssetDir, aResDir);
                aContext.getSharedPreferences(mPrefName, Context.MODE_PRIVATE).edit()
                        .putLong(mPrefVersionKey, getAppVersion(aContext)).commit();
            } catch (IOException e) {
                XSLog.e("XUtil: resource copy failed: " + e);
            }
        }
        CoreWrapper.load(aHomePath, aResDir.getPath());
    }

    public static void destroyXecureCore() {
        CoreWrapper.destroy();
    }

    private static long getAppVersion(Context aContext) {
        try {
            return aContext.getPackageManager().getPackageInfo(aContext.getPackageName(), 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    private static void copyAssets(AssetManager aAssets, String aAssetPath, File aTarget) throws IOException {
        String[] aNames = aAssets.list(aAssetPath);

        aTarget.mkdirs();
        if (aNames == null)
            return;
        for (String aName : aNames) {
            String aChild = aAssetPath + "/" + aName;
            String[] aGrandChildren = aAssets.list(aChild);
            if (aGrandChildren != null && aGrandChildren.length > 0) {
                copyAssets(aAssets, aChild, new File(aTarget, aName));
                continue;
            }
            try (InputStream aIn = aAssets.open(aChild);
                 OutputStream aOut = new FileOutputStream(new File(aTarget, aName))) {
                byte[] aBuffer = new byte[8192];
                int aRead;
                while ((aRead = aIn.read(aBuffer)) > 0)
                    aOut.write(aBuffer, 0, aRead);
            }
        }
    }
}
