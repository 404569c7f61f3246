/*
 * Stand-in for the Kakao SDK (com.kakao.auth), which no Maven registry serves: the login types.
 */
package com.kakao.auth;

public enum AuthType {
    KAKAO_TALK, KAKAO_ACCOUNT, KAKAO_LOGIN_ALL
}
