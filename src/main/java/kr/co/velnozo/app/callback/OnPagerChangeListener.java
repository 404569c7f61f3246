package kr.co.velnozo.app.callback;


/**
 * 이전(false)/다음(true) 페이지로 이동 요청.
 */
public interface OnPagerChangeListener {
    void onMove(boolean next);
}
