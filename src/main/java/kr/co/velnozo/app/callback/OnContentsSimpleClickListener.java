package kr.co.velnozo.app.callback;


/**
 * 컨텐츠 번호만 넘기는 클릭.
 */
public interface OnContentsSimpleClickListener {
    void onClick(String contentsNo);
}
