package kr.co.velnozo.app.callback;

import android.view.View;

/**
 * 컨텐츠 셀 클릭 (view 는 공유 요소 전환에 쓰이는 이미지 뷰).
 */
public interface OnContentsClickListener {
    void onClick(String contentsNo, String contentImageUrl, View view, int position);
}
