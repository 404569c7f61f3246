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

    /** The real initializer loads the native libraries, then runs load(home, res): only the latter is kept. */
    @Implementation
    protected static void __staticInitializer__() {
        Context context = XApplication.getContext();
        if (context == null) {
            context = RuntimeEnvironment.getApplication();
        }
        CoreWrapper.load(context.getFileStreamPath("").getPath(), context.getFileStreamPath("res").getPath());
    }

    @Resetter
    public static void reset() {
        sHomePath = sResPath = sSDCardPath = null;
        sLogLevel = 0;
        sErrCode = 0;
    }

    @Implementation
    public static void init(String szHomePath, String szResPath, String szCMVPLibPath) {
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
}
