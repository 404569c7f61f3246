/*
 * Contract for fetching one page of category contents by macrCd, poliCd and page count, with
 * results delivered through NetworkCallback; clearData comes from BaseDataSource.
 */
package kr.co.velnozo.app.data.source.category;

import android.content.Context;
import android.support.annotation.NonNull;

import kr.co.velnozo.app.data.source.BaseDataSource;
import kr.co.velnozo.app.network.NetworkCallback;

public interface CategoryRemoteDataSource extends BaseDataSource {
    public void getCategoryInfo(@NonNull Context context, @NonNull String macrCd, @NonNull String poliCd, @NonNull int pageCnt, @NonNull NetworkCallback callback);
}
