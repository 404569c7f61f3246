/*
 * Singleton that runs a content search through NetworkUtil.getSearchContents and passes its
 * lifecycle events back to the caller. The search type and page are required. Keyword, tag,
 * location and the combined date-and-filter value may be null and are handed over untouched, so
 * any defaults or filtering for them come from NetworkUtil.
 */
package kr.co.velnozo.app.data.source.search;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import kr.co.velnozo.app.data.jackson.SearchRootData;
import kr.co.velnozo.app.network.NetworkCallback;
import kr.co.velnozo.app.network.NetworkUtil;

public class SearchDataRepository implements SearchRemoteDataSource {

    private static SearchDataRepository sInstance = null;

    /**
     * Synchronized lazy creation, so two threads calling at the same time on first use get the
     * same instance.
     */
    public static synchronized SearchDataRepository getInstance() {
        if (sInstance == null) {
            sInstance = new SearchDataRepository();
        }

        return sInstance;
    }

    /**
     * Drops only the static reference; the next getInstance returns a fresh object.
     */
    public void clearData() {
        sInstance = null;
    }

    @Override
    public void search(@NonNull Context context,
                       @NonNull String searchType,
                       @NonNull int page,
                       @Nullable String keyword,
                       @Nullable String tag,
                       @Nullable String location,
                       @Nullable String dateAndFilter,
                       @NonNull NetworkCallback callback) {
        // The inner callback is typed to SearchRootData, so onSuccess hands the caller the parsed
        // result object. Each event reaches the caller only when its callback is non-null.
        NetworkUtil.getSearchContents(context, searchType, page, keyword, tag, location, dateAndFilter,
                new NetworkCallback<SearchRootData>() {
                    @Override
                    public void onSuccess(SearchRootData response) {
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
