/*
 * Fetches one page of category contents through NetworkUtil and relays each callback stage to the
 * caller, behind a lazily created singleton that keeps no data of its own. On success the whole
 * ContentsInfoRootData is passed on, not just its list.
 */
package kr.co.velnozo.app.data.source.category;

import android.content.Context;
import android.support.annotation.NonNull;

import kr.co.velnozo.app.data.jackson.ContentsInfoRootData;
import kr.co.velnozo.app.network.NetworkCallback;
import kr.co.velnozo.app.network.NetworkUtil;

public class CategoryDataRepository implements CategoryRemoteDataSource {

    private static CategoryDataRepository sInstance = null;

    /**
     * Synchronized so that two threads calling at once cannot each build an instance; the first
     * call creates it and later calls return that same object.
     */
    public synchronized static CategoryDataRepository getInstance() {
        if (sInstance == null) {
            sInstance = new CategoryDataRepository();
        }

        return sInstance;
    }

    @Override
    public void clearData() {
        // Only drops the static reference, so the next getInstance builds a new object while
        // references already held elsewhere keep working.
        sInstance = null;
    }

    @Override
    public void getCategoryInfo(@NonNull Context context, @NonNull String macrCd, @NonNull String poliCd, @NonNull int pageCnt, @NonNull final NetworkCallback callback) {
        NetworkUtil.getCategoryInfo(context, macrCd, poliCd, pageCnt, new NetworkCallback<ContentsInfoRootData>() {

            @Override
            public void onSuccess(ContentsInfoRootData response) {
                // A null response is not forwarded, so that request ends without onSuccess or
                // onError reaching the caller.
                if (callback != null && response != null) {
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onError(int result, String errorMessage) {
                if (callback != null) {
                    callback.onError(result, errorMessage);
                }
            }

            @Override
            public void onPreExecute() {
                if (callback != null) {
                    callback.onPreExecute();
                }
            }

            @Override
            public void onPostExecute() {
                if (callback != null) {
                    callback.onPostExecute();
                }
            }
        });
    }
}
