/*
 * Callback passing the clicked detail visual as its ContentsDpenVisual data object.
 */
package kr.co.velnozo.app.callback;

import kr.co.velnozo.app.data.jackson.ContentsDpenVisual;

/**
 * 상세 화면 비주얼(이미지/동영상) 클릭.
 */
public interface OnVisualClickListener {
    void onClick(ContentsDpenVisual contentsDpenVisual);
}
