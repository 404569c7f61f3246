package com.nortevia.xecure.util;

import android.os.AsyncTask;

import java.lang.reflect.InvocationTargetException;

/**
 * Runs deferred calls off the main thread, so that a call that blocks (the JavaScript bridge waits
 * for its screens) does not stop the screens it waits for.
 */
public class XCoreWrapperAsyncCaller extends AsyncTask<XCoreWrapperAsyncParam, Void, Void> {

    @Override
    protected Void doInBackground(XCoreWrapperAsyncParam... aParams) {
        for (XCoreWrapperAsyncParam aParam : aParams) {
            try {
                aParam.invoke();
            } catch (IllegalAccessException e) {
                XSLog.e("XCoreWrapperAsyncCaller: " + e);
            } catch (InvocationTargetException e) {
                XSLog.e("XCoreWrapperAsyncCaller: " + e.getCause());
            }
        }
        return null;
    }
}
