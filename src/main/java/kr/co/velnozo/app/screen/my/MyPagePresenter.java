/*
 * Loads and pages the my-page data for MyPageActivity and writes it into the adapter through the
 * adapter's model and view contracts. getUserInformation fetches the user, resets the paging
 * cursor and loads the first page. loadMore then requests later pages, each keyed by the last item
 * of the previous one. Shared flags allow only one page request at a time and stop requests once a
 * short or missing list arrives. Page loads, the image upload and un-like requests show a loading
 * dialog while they run.
 */
package kr.co.velnozo.app.screen.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import java.util.ArrayList;

import kr.co.velnozo.app.adapter.contract.MyPageAdapterContract;
import kr.co.velnozo.app.common.ActivityUtils;
import kr.co.velnozo.app.common.CommonUtils;
import kr.co.velnozo.app.common.Constants;
import kr.co.velnozo.app.data.jackson.MyPageRootData;
import kr.co.velnozo.app.data.jackson.UserData;
import kr.co.velnozo.app.data.source.account.AccountDataRepository;
import kr.co.velnozo.app.data.source.detail.DetailDataRepository;
import kr.co.velnozo.app.network.NetworkCallback;

public class MyPagePresenter implements MyPageContract.Presenter {
    private AccountDataRepository mAccountDataRepository;
    private MyPageContract.View mView;
    private MyPageAdapterContract.Model mAdapterModel;
    private MyPageAdapterContract.View mAdapterView;
    /**
     * Number of the last requested page: 0 before any request, raised before each request.
     */
    private int mPage = 0;
    /**
     * True from the start of a page request until its onPostExecute; it blocks overlapping page
     * loads.
     */
    private boolean mIsLoading = false;
    private boolean mEndOfList = false;
    /**
     * Paging cursor: the ids of the last item of the most recent page, sent with the next request,
     * and empty strings before the first page.
     */
    private String mLatestContentsNo;
    private String mLatestCntsNo;
    /**
     * Set from the launching intent and consumed by the first successful page load that has a
     * list.
     */
    private boolean mToLike;
    /**
     * Most recent page response; startInterestInfo reads its interest list.
     */
    private MyPageRootData mMyPageRootData;

    public MyPagePresenter(@NonNull MyPageContract.View view, @NonNull MyPageAdapterContract.Model adpaterModel, @NonNull MyPageAdapterContract.View adapterView){
        mView = view;
        mAdapterModel = adpaterModel;
        mAdapterView = adapterView;
    }

    @Override
    public void getUserInformation() {
        if(mAccountDataRepository == null){
            mAccountDataRepository = AccountDataRepository.getInstance();
        }
        mAccountDataRepository.getUserInformation(getContext(), new NetworkCallback<UserData>() {
            @Override
            public void onSuccess(UserData userData) {
                if(userData != null){
                    mAdapterModel.setUserInfo(userData);
                }

                // A user reload restarts paging from page one with an empty cursor.
                mLatestContentsNo = "";
                mLatestCntsNo = "";
                mPage = 0;
                mEndOfList = false;
                getMyPageInfo();
            }

            @Override
            public void onError(int code, String message) {
                mView.showSimpleAlert(message);
            }

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute() {
            }
        });
    }

    private void getMyPageInfo(){
        if(!mIsLoading && !mEndOfList){
            // The page number is raised before the request, so the first call sends 1 and the next
            // sends 2. onError lowers it again so that a retry asks for the same page.
            mPage ++;
            mIsLoading = true;
            if(mAccountDataRepository == null){
                mAccountDataRepository = AccountDataRepository.getInstance();
            }
            mAccountDataRepository.getMyPageHomeInfo(getContext(), mLatestContentsNo, mLatestCntsNo, mPage, new NetworkCallback<MyPageRootData>() {
                @Override
                public void onSuccess(MyPageRootData myPageRootData) {
                    if(myPageRootData != null){
                        mMyPageRootData = myPageRootData;
                        // zum info 데이터가 존재하며 view 호출
                        if(mMyPageRootData.getListZumInfo() != null){
                            //최신글 데이터를 모두 가져왔으면 더이상 불러오지 않는다.
                            if(mMyPageRootData.getListZumInfo().size() < Constants.DEFAULT_PAGE_SIZE){
                                mEndOfList = true;
                            }
                            // An empty list keeps the previous cursor.
                            if(mMyPageRootData.getListZumInfo().size() > 0) {
                                mLatestContentsNo = mMyPageRootData.getListZumInfo().get(mMyPageRootData.getListZumInfo().size()-1).getContents_no();
                                mLatestCntsNo = mMyPageRootData.getListZumInfo().get(mMyPageRootData.getListZumInfo().size()-1).getIntr_cnts_no();
                            }
                            // The second argument is false for page 1 and true for every later
                            // page.
                            mAdapterModel.setMyInfo(mMyPageRootData, mPage > 1);
                            mAdapterView.notifyDataChange();
                            // 좋아요 클릭하고 들어온 경우 좋아요 목록 위치로 scroll 한다.
                            if(mToLike){
                                mView.scrollToLike(mMyPageRootData.getTotal_zum_count());
                                // Cleared so that later pages do not scroll again.
                                mToLike = false;
                            }
                        }else {
                            // A missing list is treated like the end of the data.
                            mEndOfList =true;
                        }
                    }
                }

                @Override
                public void onError(int code, String message) {
                    mPage --;
                    mView.showSimpleAlert(message);
                }

                @Override
                public void onPreExecute() {
                    mView.showLoadingDialog(true);
                }

                @Override
                public void onPostExecute() {
                    mView.showLoadingDialog(false);
                    // The loading flag is cleared only here, so further page requests wait for
                    // this callback.
                    mIsLoading = false;
                }
            });
        }
    }


    @Override
    public void loadMore() {
        getMyPageInfo();
    }

    @Override
    public void pickImage(@NonNull Intent data) {
        // The picked image's file path is uploaded; a pick without one uploads nothing. On success the list is redrawn.
        String path = CommonUtils.getFilePath(getContext(), data);
        if (path == null) {
            return;
        }
        // The repository is fetched lazily, the same way as in the other requests.
        if(mAccountDataRepository == null){
            mAccountDataRepository = AccountDataRepository.getInstance();
        }
        mAccountDataRepository.updateImage(getContext(), path, new NetworkCallback() {
            @Override
            public void onSuccess(Object response) {
                // Only a redraw is requested; no user data is fetched again after the upload.
                mAdapterView.notifyDataChange();
            }

            @Override
            public void onError(int code, String message) {
                mView.showSimpleAlert(message);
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
    public void unLike(@NonNull String contentsNo, @NonNull int position) {
        // On success the model row at position is deleted first, and then the removal is announced
        // at that same position.
        DetailDataRepository.getInstance().setLikeContents(getContext(), contentsNo, false, "2", "2", new NetworkCallback() {
            @Override
            public void onSuccess(Object response) {
                mAdapterModel.deleteItem(position);
                mAdapterView.notifyDataRemove(position);
            }

            @Override
            public void onError(int code, String message) {
                mView.showSimpleAlert(message);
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
    public void startInterestInfo(@NonNull int position) {
        //관심태그 activity 시작
        if(mMyPageRootData != null){
            // Does nothing until a page response has arrived.
            ActivityUtils.startInterestTag(getActivity(),(ArrayList) mMyPageRootData.getListInterestsInfo(), position);
        }
    }

    @Override
    public void detachView() {
        mView = null;
    }

    @Override
    public Activity getActivity() {
        // Requires the view to be an Activity; after detachView this returns null.
        return (Activity)mView;
    }

    @Override
    public Context getContext() {
        return getActivity().getApplicationContext();
    }

    @Override
    public void getType(@NonNull Intent intent) {
        // Defaults to false when the launching intent lacks the extra.
        mToLike = intent.getBooleanExtra("intent_to_like", false);
    }
}
