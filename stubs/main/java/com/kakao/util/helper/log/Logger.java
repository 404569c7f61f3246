/*
 * Stand-in for the Kakao SDK's logger (com.kakao.util.helper.log), which no Maven registry serves.
 */
package com.kakao.util.helper.log;

import android.util.Log;

public class Logger {
    public static void d(String message) {
        Log.d("KakaoSDK", String.valueOf(message));
    }

    public static void e(String message) {
        Log.e("KakaoSDK", String.valueOf(message));
    }
}
