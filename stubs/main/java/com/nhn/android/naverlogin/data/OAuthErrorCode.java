/*
 * Stand-in for the Naver login SDK (com.nhn.android.naverlogin.data), which no Maven registry serves.
 */
package com.nhn.android.naverlogin.data;

public enum OAuthErrorCode {
    NONE("none"), USER_CANCEL("user_cancel"), NOT_INITIALIZED("not_initialized");

    private final String code;

    OAuthErrorCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
