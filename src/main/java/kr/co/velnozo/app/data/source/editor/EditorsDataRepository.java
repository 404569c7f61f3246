/*
 * Fetches one page of editor's pick contents for a given edrcNo through NetworkUtil, behind a
 * lazily created singleton with no cached data. Unlike the category repository, it unwraps the
 * response and hands the caller only getListContentsInfo(), so callers receive the list rather
 * than the ContentsInfoRootData root.
 */
package kr.co.velnozo.app.data.source.editor;

import android.content.Context;
import android.support.annotation.NonNull;

import kr.co.velnozo.app.data.jackson.ContentsInfoRootData;
import kr.co.velnozo.app.network.NetworkCallback;
import kr.co.velnozo.app.network.NetworkUtil;

public class EditorsDataRepository implements EditorsRemoteDataSource {

    private static EditorsDataRepository sInstance = null;

    public synchronized static EditorsDataRepository getInstance() {
        if (sInstance == null) {
            sInstance = new EditorsDataRepository();
        }

        return sInstance;
    }

    @Override
    public void clearData() {
        // Clears only the singleton reference; the next getInstance builds a new instance.
        sInstance = null;
    }

    @Override
    public void getEditorsPickInfo(@NonNull Context context, @NonNull String edrcNo, @NonNull int pageCnt, @NonNull final NetworkCallback callback) {
        NetworkUtil.getEditorsPick(context, edrcNo, pageCnt, new NetworkCallback<ContentsInfoRootData>() {

            @Override
            public void onSuccess(ContentsInfoRootData response) {
                // A null root produces no success callback at all, while a non-null root whose
                // list is null passes that null list on.
                if (callback != null && response != null) {
                    callback.onSuccess(response.getListContentsInfo());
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
