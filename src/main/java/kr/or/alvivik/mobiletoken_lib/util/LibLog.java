/*
 * Wraps android.util.Log so that the v, d, i, w and e methods write only while the shared static
 * DEBUG_MODE flag is set, returning Log's result or 0 when it is off. Most calls use the fixed
 * TAG, while the two-string d, i and e overloads take the caller's tag instead. Object overloads
 * convert their argument through getString before logging.
 */
package kr.or.alvivik.mobiletoken_lib.util;

import android.util.Log;

public class LibLog
{
    /**
     * Default tag for every call that has no explicit name argument.
     */
    private static final String TAG = "KFTC-MobileTokenAPI";
    /**
     * Static for the whole process and false at start, so nothing is written until
     * setDebugMode(true) is called.
     */
    private static boolean DEBUG_MODE = false;

    public static void setDebugMode(boolean mode) {
    	DEBUG_MODE = mode;
    }

    public static boolean isDebugMode() { 
    	return DEBUG_MODE; 
    }

    
    public static int v(String msg) {
    	return (DEBUG_MODE ? Log.v(TAG, msg) : 0);
    }

    public static int v(Object msg) {
    	return (DEBUG_MODE ? Log.v(TAG, getString(msg)) : 0);
    }

    public static int v(String msg, Throwable tr) {
    	return (DEBUG_MODE ? Log.v(TAG, msg, tr) : 0);
    }

    public static int v(Object msg, Throwable tr) {
    	return (DEBUG_MODE ? Log.v(TAG, getString(msg), tr) : 0);
    }

    
    public static int d(String msg) {
    	return (DEBUG_MODE ? Log.d(TAG, msg) : 0);
    }

    public static int d(String name, String msg) {
    	return (DEBUG_MODE ? Log.d(name, msg) : 0);
    }

    public static int d(Object msg) {
    	return (DEBUG_MODE ? Log.d(TAG, getString(msg)) : 0);
    }

    public static int d(String msg, Throwable tr) {
    	return (DEBUG_MODE ? Log.d(TAG, msg, tr) : 0);
    }

    public static int d(Object msg, Throwable tr) {
    	return (DEBUG_MODE ? Log.d(TAG, getString(msg), tr) : 0);
    }

    
    public static int i(String msg) {
    	return (DEBUG_MODE ? Log.i(TAG, msg) : 0);
    }

    public static int i(Object msg) {
    	return (DEBUG_MODE ? Log.i(TAG, getString(msg)) : 0);
    }

    public static int i(String msg, Throwable tr) {
    	return (DEBUG_MODE ? Log.i(TAG, msg, tr) : 0);
    }

    public static int i(String name, String msg) {
    	return (DEBUG_MODE ? Log.i(name, msg) : 0);
    }

    public static int i(Object msg, Throwable tr) {
    	return (DEBUG_MODE ? Log.i(TAG, getString(msg), tr) : 0);
    }

    
    public static int w(String msg) {
    	return (DEBUG_MODE ? Log.w(TAG, msg) : 0);
    }

    public static int w(Object msg) {
    	return (DEBUG_MODE ? Log.w(TAG, getString(msg)) : 0);
    }

    public static int w(String msg, Throwable tr) {
    	return (DEBUG_MODE ? Log.w(TAG, msg, tr) : 0);
    }

    public static int w(Object msg, Throwable tr) {
    	return (DEBUG_MODE ? Log.w(TAG, getString(msg), tr) : 0);
    }

    /**
     * Unlike the level methods, this ignores DEBUG_MODE and reports the platform's per-tag level
     * setting for TAG.
     */
    public static boolean isLoggable(int level) {
    	return Log.isLoggable(TAG, level);
    }
    
    public static int w(Throwable tr) {
    	return (DEBUG_MODE ? Log.w(TAG, tr) : 0);
    }

    public static int e(String msg) {
    	return (DEBUG_MODE ? Log.e(TAG, msg) : 0);
    }

    public static int e(String name, String msg) {
    	return (DEBUG_MODE ? Log.e(name, msg) : 0);
    }


    public static int e(Object msg) {
    	return (DEBUG_MODE ? Log.e(TAG, getString(msg)) : 0);
    }

    public static int e(String msg, Throwable tr) {
    	return (DEBUG_MODE ? Log.e(TAG, msg, tr) : 0);
    }

    public static int e(Object msg, Throwable tr) {
    	return (DEBUG_MODE ? Log.e(TAG, getString(msg), tr) : 0);
    }

    /**
     * Logs the throwable with an empty message text.
     */
    public static int e(Throwable tr) {
    	return (DEBUG_MODE ? Log.e(TAG, "", tr) : 0);
    }

    /**
     * Formats the stack trace even when DEBUG_MODE is off.
     */
    public static String getStackTraceString(Throwable tr) {
    	return Log.getStackTraceString(tr);
    }

    /**
     * Writes at the given priority regardless of DEBUG_MODE.
     */
    public static int println(int priority, String msg) {
    	return Log.println(priority, TAG, msg);
    }
    
    /**
     * Only boxed Integer, Long, Float, Double and Character values become text; any other object,
     * a String or null included, yields an empty string, e.g. getString(42) gives "42" but a list
     * gives "".
     */
    public static String getString(Object msg) {
    	String stringMsg = "";
    	try
    	{
    		if (msg instanceof Integer)
    			stringMsg = Integer.toString((int)msg);
    		else if (msg instanceof Long)
    			stringMsg = Long.toString((long)msg);
    		else if (msg instanceof Float)
    			stringMsg = Float.toString((float)msg);
    		else if (msg instanceof Double)
    			stringMsg = Double.toString((double)msg);
    		else if (msg instanceof Character)
    			stringMsg = Character.toString((char)msg);
    		
    		return stringMsg;
    	}
        catch (Exception e)
        {
        	// The TAG passed here equals the default tag, so this still logs under it and only in
        	// debug mode.
        	LibLog.e(TAG, "!!!! getString Exception");
        	e.printStackTrace();
        }
        return "";
    }
}
