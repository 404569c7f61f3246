/*
 * Contract for fetching a page of editor's pick contents, selected by edrcNo and page count, with
 * the result delivered through NetworkCallback.
 */
package kr.co.velnozo.app.data.source.editor;

import android.content.Context;
import android.support.annotation.NonNull;

import kr.co.velnozo.app.data.source.BaseDataSource;
import kr.co.velnozo.app.network.NetworkCallback;

public interface EditorsRemoteDataSource extends BaseDataSource {
    public void getEditorsPickInfo(@NonNull Context context, @NonNull String edrcNo, @NonNull int pageCnt, @NonNull NetworkCallback callback);
}
