/*
 * Packages a reflected method, its receiver and its arguments so the call can be made later
 * through invoke.
 */
package com.nortevia.xecure.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class XCoreWrapperAsyncParam {

    private Method mMethod;
    private Object mReciever;
    private Object[] mParams;

    public XCoreWrapperAsyncParam(
    		Method aMethod,
    		Object aReciever,
    		Object... aParams) {

        mMethod = aMethod;
        mReciever = aReciever;
        
        // The copy keeps later changes to the caller's array out of the stored arguments.
        int aArrayLength = aParams.length; 
        mParams = new Object[aArrayLength];
        for ( int aIndexCount = 0; aIndexCount < aArrayLength; aIndexCount++ ) {
        	mParams[aIndexCount] = aParams[aIndexCount];
        }
    }
    
    public Object invoke() throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        // Allows calling non-public methods; a null receiver works only for static methods.
        mMethod.setAccessible(true);
        return mMethod.invoke(mReciever, mParams);
    }
}
