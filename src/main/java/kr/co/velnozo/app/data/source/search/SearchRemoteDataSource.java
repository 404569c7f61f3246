/*
 * Declares the asynchronous search: a required type and page, four optional filter strings, and a
 * NetworkCallback that receives the pre-execute, success, error and post-execute events.
 */
package kr.co.velnozo.app.data.source.search;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import kr.co.velnozo.app.data.source.BaseDataSource;
import kr.co.velnozo.app.network.NetworkCallback;

public interface SearchRemoteDataSource extends BaseDataSource {
    public void search(@NonNull Context context,
                       @NonNull String searchType,
                       @NonNull int page,
                       @Nullable String keyword,
                       @Nullable String tag,
                       @Nullable String location,
                       @Nullable String dateAndFilter,
                       @NonNull NetworkCallback callback);
}
