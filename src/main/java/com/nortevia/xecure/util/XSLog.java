/*
 * Filters Android log calls by a global level held in a public static field; the default NONE
 * suppresses every message.
 */
package com.nortevia.xecure.util;

import android.util.Log;

public class XSLog {

    public static final int NONE = 0;
    public static final int INFO = 1;
    public static final int ERROR = 2;
    public static final int DEBUG = 3;

    /**
     * Thresholds are cumulative because each method tests for a level at least its own constant:
     * INFO enables only i, ERROR enables i and e, and DEBUG enables all three.
     */
    public static int mLogLevel = NONE;

    public static void setLogLevel(int pLogLevel) {
        mLogLevel = pLogLevel;
    }

    public static void i(String pTag, String pMsg) {
        if (mLogLevel >= INFO) {
            Log.i(pTag, pMsg);
        }
    }

    /**
     * Tagless overloads log under the fixed tag XecureSmart.
     */
    public static void i(String pMsg) {
        if (mLogLevel >= INFO) {
            Log.i("XecureSmart", pMsg);
        }
    }
    
    public static void e(String pTag, String pMsg) {
        if (mLogLevel >= ERROR) {
            Log.e(pTag, pMsg);
        }
    }

    public static void e(String pMsg) {
        if (mLogLevel >= ERROR) {
            Log.e("XecureSmart", pMsg);
        }
    }

    public static void d(String pTag, String pMsg) {
        if (mLogLevel >= DEBUG) {
            Log.d(pTag, pMsg);
        }
    }

    public static void d(String pMsg) {
        if (mLogLevel >= DEBUG) {
            Log.d("XecureSmart", pMsg);
        }
    }
    
}
