/*
 * Bridges the tag screen and TagDataRepository: getInterestTag fetches the tag list for the view,
 * and setInterestTag uploads the chosen codes and reports success. Both requests show the view's
 * loading dialog while they run, and on failure the error text appears in a simple alert. The view
 * is cast to the Activity, which supplies the application context for every request.
 */
package kr.co.velnozo.app.screen.tag;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import java.util.List;

import kr.co.velnozo.app.data.jackson.InterestInfoData;
import kr.co.velnozo.app.data.source.tag.TagDataRepository;
import kr.co.velnozo.app.network.NetworkCallback;

public class TagPresenter implements TagContract.Presenter {

    private TagContract.View mView;

    public TagPresenter(@NonNull TagContract.View view) {
        this.mView = view;
    }

    @Override
    public void getInterestTag() {
        TagDataRepository.getInstance().getInterestTagInfo(getContext(), new NetworkCallback() {
            @Override
            public void onSuccess(Object response) {
                // The response is cast unchecked to the InterestInfoData list the repository
                // delivers for this request.
                List<InterestInfoData> interestInfoDataList = (List)response;

                mView.setInterestInfo(interestInfoDataList);
            }

            @Override
            public void onError(int result, String error) {
                mView.showSimpleAlert(error);
            }

            @Override
            public void onPreExecute() {
                mView.showLoadingDialog(true);
            }

            @Override
            public void onPostExecute() {
                mView.showLoadingDialog(false);
            }
        });
    }

    @Override
    public void setInterestTag(@NonNull List<String> selectedCode) {
        TagDataRepository.getInstance().setInterestTagInfo(getContext(), selectedCode, new NetworkCallback() {
            @Override
            public void onSuccess(Object response) {
                mView.successInterestTag();
            }

            @Override
            public void onError(int result, String error) {
                mView.showSimpleAlert(error);
            }

            @Override
            public void onPreExecute() {
                mView.showLoadingDialog(true);
            }

            @Override
            public void onPostExecute() {
                mView.showLoadingDialog(false);
            }
        });
    }

    @Override
    public void detachView() {
        // After this, getActivity returns null and getContext would throw, so no request may start
        // once the view is detached.
        mView = null;
    }

    @Override
    public Activity getActivity() {
        return (Activity) mView;
    }

    @Override
    public Context getContext() {
        // Repository calls get the application context, not the Activity itself.
        return getActivity().getApplicationContext();
    }
}
