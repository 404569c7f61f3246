/*
 * Stand-in for the Kakao SDK (com.kakao.auth), which no Maven registry serves: the login type.
 */
package com.kakao.auth;

public enum AuthType {
    KAKAO_LOGIN_ALL
}
