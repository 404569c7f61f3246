/*
 * Supplies tag lists through callbacks: interest tags are saved and read through NetworkUtil,
 * while term and area tags are built locally once and reused.
 */
package kr.co.velnozo.app.data.source.tag;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import kr.co.velnozo.app.data.jackson.InterestInfoData;
import kr.co.velnozo.app.data.jackson.InterestRootData;
import kr.co.velnozo.app.network.NetworkCallback;
import kr.co.velnozo.app.network.NetworkUtil;

public class TagDataRepository implements TagRemoteDataSource  {

    private static TagDataRepository sInstance = null;
    private InterestRootData mInterestRootData = null;
    private List<InterestInfoData> mTermAndAreaTagData = null;
    /**
     * Synchronized so two threads calling this at the same time still get one instance.
     */
    public static synchronized TagDataRepository getInstance() {
        if(sInstance == null) {
            sInstance = new TagDataRepository();
        }
        return sInstance;
    }

    @Override
    public void clearData() {
        // Clears the instance and both lists together, so the next getInstance starts empty.
        sInstance = null;
        mInterestRootData = null;
        mTermAndAreaTagData = null;
    }

    @Override
    public void setInterestTagInfo(
            @NonNull Context context,
            @NonNull List<String> interestCode,
            @NonNull final NetworkCallback callback) {

        // Forwards each phase to the caller; onSuccess passes null instead of the server response,
        // so callers learn only that the save succeeded. The null checks guard callbacks, since
        // @NonNull is not enforced at runtime.
        NetworkUtil.setInterestInfo(context, interestCode, new NetworkCallback() {
            @Override
            public void onSuccess(Object response) {
                if (callback != null)
                    callback.onSuccess(null);
            }

            @Override
            public void onError(int result, String error) {
                if (callback != null)
                    callback.onError(result, error);
            }

            @Override
            public void onPreExecute() {
                if (callback != null)
                    callback.onPreExecute();
            }

            @Override
            public void onPostExecute() {
                if (callback != null)
                    callback.onPostExecute();
            }
        });
    }

    @Override
    public void getInterestTagInfo(@NonNull Context context, @NonNull final NetworkCallback callback) {
        // This branch calls onSuccess directly on the caller's thread without onPreExecute or
        // onPostExecute, and the callback is not null-checked.
        if (mInterestRootData != null) {
            callback.onSuccess(mInterestRootData.getListInterestsInfo());
        } else {
            NetworkUtil.getInterestInfo(context, new NetworkCallback<InterestRootData>() {
                @Override
                public void onSuccess(InterestRootData response) {
                    // Passes the list rather than the root object, so both branches give callers
                    // the same type.
                    if (callback != null)
                        callback.onSuccess(response.getListInterestsInfo());
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    if (callback != null)
                        callback.onError(errorCode, errorMessage);
                }

                @Override
                public void onPreExecute() {
                    if (callback != null)
                        callback.onPreExecute();
                }

                @Override
                public void onPostExecute() {
                    if (callback != null)
                        callback.onPostExecute();
                }
            });
        }
    }

    @Override
    public void getTermAndAreaTagInfo(@NonNull NetworkCallback callback) {
        // Built on the first call with four entries, codes "10" to "13". Later calls return the
        // same list object, so a caller's change to it is seen by every later caller.
        if (mTermAndAreaTagData == null) {
            mTermAndAreaTagData = new ArrayList<>();
            InterestInfoData interestInfoData = new InterestInfoData();
            interestInfoData.setCode("10");
            interestInfoData.setTitle("이번주말");
            mTermAndAreaTagData.add(interestInfoData);

            interestInfoData = new InterestInfoData();
            interestInfoData.setCode("11");
            interestInfoData.setTitle("다음주말");
            mTermAndAreaTagData.add(interestInfoData);

            interestInfoData = new InterestInfoData();
            interestInfoData.setCode("12");
            interestInfoData.setTitle("기간지정");
            mTermAndAreaTagData.add(interestInfoData);

            interestInfoData = new InterestInfoData();
            interestInfoData.setCode("13");
            interestInfoData.setTitle("지역선택");
            mTermAndAreaTagData.add(interestInfoData);
        }

        // Synchronous; onPreExecute and onPostExecute are never called here.
        callback.onSuccess(mTermAndAreaTagData);
    }
}
