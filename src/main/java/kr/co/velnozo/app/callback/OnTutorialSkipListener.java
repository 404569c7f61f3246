package kr.co.velnozo.app.callback;


/**
 * 튜토리얼을 이미 본 경우 (finish = 화면을 띄우지 않고 끝남).
 */
public interface OnTutorialSkipListener {
    void onSkip(boolean finish);
}
