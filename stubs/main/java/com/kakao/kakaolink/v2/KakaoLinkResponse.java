/*
 * Stand-in for the Kakao SDK (com.kakao.kakaolink.v2), which no Maven registry serves: the answer
 * to a KakaoLink send, holding the message JSON handed to KakaoTalk.
 */
package com.kakao.kakaolink.v2;

public class KakaoLinkResponse {
    private final String templateMsg;

    public KakaoLinkResponse(String templateMsg) {
        this.templateMsg = templateMsg;
    }

    public String getTemplateMsg() {
        return templateMsg;
    }
}
