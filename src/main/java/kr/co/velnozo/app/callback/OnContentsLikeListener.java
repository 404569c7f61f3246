package kr.co.velnozo.app.callback;


/**
 * 컨텐츠 좋아요 버튼이 눌렸을 때 (like 는 누른 뒤의 상태).
 */
public interface OnContentsLikeListener {
    void onClick(String contentsNo, boolean like, int position);
}
