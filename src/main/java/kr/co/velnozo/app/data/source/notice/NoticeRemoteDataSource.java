/*
 * Declares how one page of notices is fetched asynchronously, with the outcome delivered through a
 * NetworkCallback instead of a return value.
 */
package kr.co.velnozo.app.data.source.notice;

import android.content.Context;
import android.support.annotation.NonNull;

import kr.co.velnozo.app.data.source.BaseDataSource;
import kr.co.velnozo.app.network.NetworkCallback;

public interface NoticeRemoteDataSource extends BaseDataSource {
    public void getNoticeInfo(@NonNull Context context,
                              @NonNull int page,
                              @NonNull NetworkCallback callback);
}
