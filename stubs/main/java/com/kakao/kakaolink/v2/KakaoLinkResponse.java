/*
 * Stand-in for the Kakao SDK (com.kakao.kakaolink.v2), which no Maven registry serves: the answer
 * to a KakaoLink send that reached KakaoTalk.
 */
package com.kakao.kakaolink.v2;

public class KakaoLinkResponse {
}
