/*
 * Passes tag and message to android.util.Log; String.valueOf turns a null message into the text
 * "null".
 */
package kr.co.velnozo.app;

import android.util.Log;

/**
 * android.util.Log 래퍼. 태그와 메시지를 그대로 넘긴다.
 */
public class Zlog {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
