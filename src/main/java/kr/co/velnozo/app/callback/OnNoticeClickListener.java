/*
 * Callback that hands the clicked notice's NoticeData object to its implementer.
 */
package kr.co.velnozo.app.callback;

import kr.co.velnozo.app.data.jackson.NoticeData;

/**
 * 공지사항 클릭.
 */
public interface OnNoticeClickListener {
    void onClick(NoticeData noticeData);
}
