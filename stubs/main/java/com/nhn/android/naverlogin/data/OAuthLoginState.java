/*
 * Stand-in for the Naver login SDK (com.nhn.android.naverlogin.data), which no Maven registry serves.
 */
package com.nhn.android.naverlogin.data;

public enum OAuthLoginState {
    NEED_INIT, NEED_LOGIN, OK
}
