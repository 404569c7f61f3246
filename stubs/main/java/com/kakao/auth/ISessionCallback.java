/*
 * Stand-in for the Kakao SDK (com.kakao.auth), which no Maven registry serves: session callback.
 */
package com.kakao.auth;

import com.kakao.util.exception.KakaoException;

public interface ISessionCallback {
    void onSessionOpened();

    void onSessionOpenFailed(KakaoException exception);
}
