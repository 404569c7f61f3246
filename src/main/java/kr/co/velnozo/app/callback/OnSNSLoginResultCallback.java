package kr.co.velnozo.app.callback;


/**
 * SNS 로그인 결과. loginType 은 Constants.LOGIN_TYPE_* 중 하나.
 */
public interface OnSNSLoginResultCallback {
    void onResult(String loginType, String id, String email, String name, String profileImage);

    void onFail(String errorMessage);
}
