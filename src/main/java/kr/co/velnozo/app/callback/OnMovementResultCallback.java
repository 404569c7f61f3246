package kr.co.velnozo.app.callback;

import android.content.Intent;

/**
 * 링크 클릭 시 실행할 Intent 를 화면에 넘긴다.
 */
public interface OnMovementResultCallback {
    void onMovementResult(Intent intent);
}
