package kr.co.velnozo.app.common;

import java.nio.charset.Charset;

/**
 * 이름 길이 제한(20 바이트)에 쓰는 바이트 길이 계산. 한글은 2 바이트, 영문/숫자는 1 바이트로 센다 (EUC-KR).
 */
public class ByteLengthFilter {

    private static final Charset CHARSET = Charset.forName("EUC-KR");

    public int getByteLength(String text) {
        if (text == null) {
            return 0;
        }
        return text.getBytes(CHARSET).length;
    }
}
