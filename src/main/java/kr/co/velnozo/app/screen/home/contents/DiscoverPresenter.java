/*
 * Fetches discover data from the HomeDataRepository singleton and pushes it to the view. It also
 * keeps the last result so tag clicks can open the interest screen with the full list.
 * getDiscoverInfo runs on every resume. refreshDiscover shows a loading dialog, waits 500 ms,
 * clears the repository's discover data and fetches again. onPostExecute hides the dialog after
 * each request.
 */
package kr.co.velnozo.app.screen.home.contents;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

import kr.co.velnozo.app.common.ActivityUtils;
import kr.co.velnozo.app.common.CommonUtils;
import kr.co.velnozo.app.data.jackson.DiscoverRootData;
import kr.co.velnozo.app.data.jackson.InterestInfoData;
import kr.co.velnozo.app.data.source.home.HomeDataRepository;
import kr.co.velnozo.app.network.NetworkCallback;

/**
 * Discover Presenter
 */

public class DiscoverPresenter implements DiscoverContract.Presenter{

    /**
     * Fetched lazily from the singleton on first use.
     */
    private HomeDataRepository mHomeDataRepository;

    private DiscoverContract.View mView;

    /**
     * Last delivered data; startInterestInfo reads its tag list.
     */
    private DiscoverRootData mDiscoverRootData;

    public DiscoverPresenter(@NonNull DiscoverContract.View view){
        mView = view;
    }

    @Override
    public void detachView() {
    }

    @Override
    public Activity getActivity() {
        // Requires the view to be a Fragment; returns null once the fragment is detached.
        return ((Fragment)mView).getActivity();
    }

    @Override
    public Context getContext() {
        // Throws NullPointerException if the fragment is no longer attached to an Activity.
        return getActivity().getApplicationContext();
    }

    @Override
    public void getDiscoverInfo() {
        if(mHomeDataRepository == null){
            mHomeDataRepository = HomeDataRepository.getInstance();
        }

        mHomeDataRepository.getDiscoverInfo(getContext(), new NetworkCallback<DiscoverRootData>() {
            @Override
            public void onSuccess(DiscoverRootData response) {
                if(response != null){
                    // Replaced only when equals reports a difference; either way the view
                    // re-renders from the stored copy.
                    if(mDiscoverRootData == null || !mDiscoverRootData.equals(response)){
                        mDiscoverRootData = response;
                    }

                    mView.setDiscoverInfo(mDiscoverRootData);
                }
            }

            @Override
            public void onError(int result, String error) {

            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute() {
                // 프로그레스 제거
                CommonUtils.showLoadingDialog(getActivity(), false);

            }
        });
    }

    @Override
    public void checkDiscoverInfoData() {
        getDiscoverInfo();
    }

    @Override
    public void refreshDiscover() {
        // 프로그레스 실행
        CommonUtils.showLoadingDialog(getActivity(), true);

        // Handler on the calling thread's looper; after 500 ms the reload is skipped if the
        // fragment has lost its Activity.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(getActivity() == null){
                    return;
                }

                if(mHomeDataRepository == null){
                    mHomeDataRepository = HomeDataRepository.getInstance();
                }

                // Clears the repository's discover data before fetching again.
                mHomeDataRepository.removeDiscoverData();

                getDiscoverInfo();

            }
        }, 500);
    }

    @Override
    public void startInterestInfo(@NonNull int position) {
        // Does nothing until a load has succeeded.
        if(mDiscoverRootData != null){
            ActivityUtils.startInterestTag(getActivity(), (ArrayList<InterestInfoData>) mDiscoverRootData.getListInterestsInfo(), position);
        }

    }

}
