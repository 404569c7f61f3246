/*
 * Loads one content's detail and sets its like state through NetworkUtil, behind a lazily created
 * singleton that keeps no cached data. Each method wraps the caller's callback in an anonymous
 * NetworkCallback that forwards all four stages whenever the caller's callback is not null.
 * setLikeContents also sends an analytics event through ZumoApplication.sendGA before the request
 * starts, and picks the event label from the requested like state.
 */
package kr.co.velnozo.app.data.source.detail;

import android.content.Context;
import android.support.annotation.NonNull;

import kr.co.velnozo.app.R;
import kr.co.velnozo.app.ZumoApplication;
import kr.co.velnozo.app.data.jackson.DetailRootData;
import kr.co.velnozo.app.network.NetworkCallback;
import kr.co.velnozo.app.network.NetworkUtil;

public class DetailDataRepository implements DetailRemoteDataSource {

    private static DetailDataRepository sInstance = null;

    public synchronized static DetailDataRepository getInstance() {
        if (sInstance == null) {
            sInstance = new DetailDataRepository();
        }

        return sInstance;
    }

    @Override
    public void clearData() {
        // Only the static reference is dropped; the next getInstance creates a fresh repository.
        sInstance = null;
    }

    @Override
    public void getContents(@NonNull Context context, @NonNull String contentsNo, @NonNull final NetworkCallback<DetailRootData> callback) {
        NetworkUtil.getContentsDetail(context, contentsNo, new NetworkCallback<DetailRootData>() {

            @Override
            public void onSuccess(DetailRootData response) {
                // Unlike the category and editor repositories, the response is forwarded even when
                // it is null, so callers must handle a null DetailRootData.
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

    @Override
    public void setLikeContents(@NonNull Context mContext, @NonNull String contentsNo,
                                @NonNull boolean la, @NonNull String exeRoute, @NonNull String appFunt, @NonNull final NetworkCallback callback) {
        // True sends the ga_do_like label and false sends ga_dont_like; the event goes out before
        // the request, whether or not the request later succeeds.
        if(la) {
            ZumoApplication.sendGA(mContext.getString(R.string.ga_do_like));
        } else {
            ZumoApplication.sendGA(mContext.getString(R.string.ga_dont_like));
        }
        // A raw NetworkCallback is used, so the response reaches the caller as a plain Object of
        // whatever type NetworkUtil.setLike delivers.
        NetworkUtil.setLike(mContext, contentsNo, la, exeRoute, appFunt, new NetworkCallback() {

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
