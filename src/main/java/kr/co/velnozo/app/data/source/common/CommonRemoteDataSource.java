/*
 * Contract for looking up the app's store-listed version asynchronously, with the result reported
 * to a NetworkCallback.
 */
package kr.co.velnozo.app.data.source.common;

import android.content.Context;
import android.support.annotation.NonNull;

import kr.co.velnozo.app.data.source.BaseDataSource;
import kr.co.velnozo.app.network.NetworkCallback;

public interface CommonRemoteDataSource extends BaseDataSource {
    public void getMarketVersion(@NonNull Context context, @NonNull NetworkCallback callback);
}
