/*
 * Singleton that fetches one page of notices by calling NetworkUtil.getNoticeInfo and passing each
 * of its pre-execute, success, error and post-execute events on to the caller's callback
 * unchanged.
 */
package kr.co.velnozo.app.data.source.notice;

import android.content.Context;
import android.support.annotation.NonNull;

import kr.co.velnozo.app.network.NetworkCallback;
import kr.co.velnozo.app.network.NetworkUtil;

public class NoticeDataRepository implements NoticeRemoteDataSource {

    private static NoticeDataRepository sInstance = null;

    /**
     * Synchronized lazy creation, so two threads calling at the same time on first use share one
     * instance.
     */
    public static synchronized NoticeDataRepository getInstance() {
        if (sInstance == null) {
            sInstance = new NoticeDataRepository();
        }

        return sInstance;
    }

    /**
     * Only the static reference is dropped; the next getInstance builds a new object.
     */
    public void clearData() {
        sInstance = null;
    }

    @Override
    public void getNoticeInfo(@NonNull final Context context,
                       @NonNull final int page,
                       @NonNull final NetworkCallback callback) {
        // Each event is forwarded only when the caller's callback is non-null, so a null callback
        // discards the results without throwing.
        NetworkUtil.getNoticeInfo(context, page, new NetworkCallback() {
            @Override
            public void onSuccess(Object response) {
                if (callback != null) {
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
