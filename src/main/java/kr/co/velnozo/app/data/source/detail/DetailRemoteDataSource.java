/*
 * Contract for the detail repository: read one content's detail by its number, and set or clear
 * its like with route and function labels, with results arriving through NetworkCallback.
 */
package kr.co.velnozo.app.data.source.detail;

import android.content.Context;
import android.support.annotation.NonNull;

import kr.co.velnozo.app.data.jackson.DetailRootData;
import kr.co.velnozo.app.data.source.BaseDataSource;
import kr.co.velnozo.app.network.NetworkCallback;

public interface DetailRemoteDataSource extends BaseDataSource {
    public void getContents(@NonNull Context context, @NonNull String contentsNo, @NonNull NetworkCallback<DetailRootData> callback);
    public void setLikeContents(@NonNull Context context, @NonNull String contentsNo, @NonNull boolean la, @NonNull String exeRoute, @NonNull String appFunt, @NonNull NetworkCallback callback);
}
