package kr.co.velnozo.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 앱 설정 저장소.
 * 2/3 개 인자 형태는 앱 자신의 파일(PREF_NAME)을 쓰고, 파일 이름을 받는 3/4 개 인자 형태는 그 이름의
 * SharedPreferences 파일을 쓴다 ("JPP_GCM_Property" 는 JPPLib 이 직접 읽는 파일).
 * 앱 파일의 getString 은 값이 없으면 "" 를, 이름 있는 파일의 getString 은 null 을 돌려준다.
 */
public class ZumoSharedPreference {

    private static final String PREF_NAME = "ZumoPreference";

    private static SharedPreferences getPreferences(Context context, String prefsName) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return getPreferences(context, PREF_NAME).getString(key, "");
    }

    public static String getString(Context context, String prefsName, String key) {
        return getPreferences(context, prefsName).getString(key, null);
    }

    public static void setString(Context context, String key, String value) {
        setString(context, PREF_NAME, key, value);
    }

    public static void setString(Context context, String prefsName, String key, String value) {
        getPreferences(context, prefsName).edit().putString(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key) {
        return getPreferences(context, PREF_NAME).getBoolean(key, false);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        getPreferences(context, PREF_NAME).edit().putBoolean(key, value).commit();
    }

    public static void removeKey(Context context, String key) {
        removeKey(context, PREF_NAME, key);
    }

    public static void removeKey(Context context, String prefsName, String key) {
        getPreferences(context, prefsName).edit().remove(key).commit();
    }

    /**
     * 앱 파일만 비운다 (로그아웃, 탈퇴, 계정 오류). 푸시 등록 정보(JPP_GCM_Property)는 남는다.
     */
    public static void clearAll(Context context) {
        getPreferences(context, PREF_NAME).edit().clear().commit();
    }
}
