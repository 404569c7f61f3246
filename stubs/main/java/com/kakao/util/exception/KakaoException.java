/*
 * Stand-in for the Kakao SDK (com.kakao.util.exception), which no Maven registry serves.
 */
package com.kakao.util.exception;

public class KakaoException extends RuntimeException {
    public KakaoException(String message) {
        super(message);
    }
}
