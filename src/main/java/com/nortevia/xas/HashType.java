package com.nortevia.xas;

/**
 * 앱 무결성 검증에 쓰는 해시 알고리즘 (XecureAppShield.setHashFunction: SHA1 = 1, SHA256 = 2).
 */
public enum HashType {
    SHA1,
    SHA256
}
