/*
 * Stand-in for the Kakao SDK (com.kakao.network.ErrorResult), which no Maven registry serves.
 */
package com.kakao.network;

public class ErrorResult {
    private final int mErrorCode;
    private final String mErrorMessage;

    public ErrorResult(int errorCode, String errorMessage) {
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    @Override
    public String toString() {
        return "ErrorResult{errorCode=" + mErrorCode + ", errorMessage='" + mErrorMessage + "'}";
    }
}
