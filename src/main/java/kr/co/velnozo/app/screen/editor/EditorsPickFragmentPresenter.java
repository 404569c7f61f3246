/*
 * Loads, pages and keeps in sync the content list of one editor's pick. getEditorsInfo(Bundle)
 * sets the adapter header and pager position, resets paging and requests page 1, and loadMore asks
 * for the next page. Both go through one guard that allows a single request at a time and none
 * after the end is reached. mNetworkCallback appends each page to mContentsInfoList, which is
 * handed to the adapter after every change. Likes come either from the adapter's click listener,
 * which calls the like API before changing the item, or from updateLike, which applies a result
 * reported from elsewhere.
 */
package kr.co.velnozo.app.screen.editor;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import kr.co.velnozo.app.adapter.contract.EditorsPickRecyclerAdapterContract;
import kr.co.velnozo.app.callback.OnContentsLikeListener;
import kr.co.velnozo.app.common.Constants;
import kr.co.velnozo.app.data.jackson.ContentsInfo;
import kr.co.velnozo.app.data.jackson.DiscoverEditorsData;
import kr.co.velnozo.app.data.source.detail.DetailDataRepository;
import kr.co.velnozo.app.data.source.editor.EditorsDataRepository;
import kr.co.velnozo.app.network.NetworkCallback;

/**
 * 에디터스픽 Fragment Presenter
 */

public class EditorsPickFragmentPresenter implements EditorsPickFragmentContract.Presenter,
                                                    OnContentsLikeListener {
    private EditorsPickFragmentContract.View mView;

    private EditorsPickRecyclerAdapterContract.Model mAdapterModel;
    private EditorsPickRecyclerAdapterContract.View mAdapterView;

    private List<ContentsInfo> mContentsInfoList;
    private DiscoverEditorsData mDiscoverEditorsData;

    /**
     * mPage is the last requested page (0 before any load). mIsLoading is true while a request is
     * in flight. mEndOfList is set once a page comes back short or null.
     */
    private int mPage = 0;
    private boolean mIsLoading = false;
    private boolean mEndOfList = false;

    public EditorsPickFragmentPresenter(@NonNull EditorsPickFragmentContract.View view,
                                        @NonNull EditorsPickRecyclerAdapterContract.Model adapterModel,
                                        @NonNull EditorsPickRecyclerAdapterContract.View adapterView) {
        mView = view;
        mAdapterModel = adapterModel;
        mAdapterView = adapterView;

        // Registering here routes like taps in the list to onClick.
        mAdapterModel.setOnContentsLikeListener(this);
    }

    @Override
    public void detachView() {
        mView = null;
    }

    @Override
    public Activity getActivity() {
        // This works only when the view passed in is a support Fragment.
        return ((Fragment) mView).getActivity();
    }

    @Override
    public Context getContext() {
        return getActivity().getApplicationContext();
    }

    @Override
    public void getEditorsInfo(@NonNull Bundle bundle) {
        mDiscoverEditorsData = bundle.getParcelable("intent_editors_data");
        // Both ints default to 0 when the Bundle does not carry them.
        int pagerPosition = bundle.getInt("intent_position", 0);
        int totalCount = bundle.getInt("intent_total_count", 0);

        mAdapterModel.setHeader(mDiscoverEditorsData);
        mAdapterModel.setPagerPosition(pagerPosition, totalCount);
        mAdapterView.notifyDataChange();

        // A new Bundle restarts paging from page 1, but mIsLoading is left as it is, so a request
        // already in flight makes this load skip.
        mPage = 0;
        mEndOfList = false;
        //조회
        getEditorsInfo();
    }

    @Override
    public void loadMore() {
        getEditorsInfo();
    }

    private void getEditorsInfo() {
        if (!mIsLoading && !mEndOfList) {
            // The page counter is raised before the request so the callback sees it; the first
            // call goes from 0 to 1, and onSuccess then starts a fresh list.
            mPage++;
            mIsLoading = true;
            // Needs mDiscoverEditorsData, so getEditorsInfo(Bundle) has to run before loadMore.
            EditorsDataRepository.getInstance().getEditorsPickInfo(getContext(), mDiscoverEditorsData.getEdrc_no(), mPage, mNetworkCallback);
        }
    }

    @Override
    public void onClick(@NonNull String contentsNo, @NonNull boolean like, @NonNull int position) {
        //like api call
        DetailDataRepository.getInstance().setLikeContents(getContext(), contentsNo, like, "3", like ? "1" : "2", new NetworkCallback() {
            @Override
            public void onSuccess(Object response) {
                // position indexes mContentsInfoList directly, without the header offset used in
                // updateLike.
                mContentsInfoList.get(position).setZum_YN(like ? "Y" : "N");
                mAdapterModel.setItems(mContentsInfoList);
            }

            @Override
            public void onError(int result, String error) {
            }

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute() {
            }
        });
    }

    @Override
    public void updateLike(@NonNull int position, @NonNull boolean isLike) {
        //header position 조정
        if (mContentsInfoList.size() > position) {
            mContentsInfoList.get(position).setZum_YN(isLike ? "Y" : "N");
            mAdapterModel.setItems(mContentsInfoList);
            mAdapterView.notifyDataChange(position + 1);
        }
    }

    private NetworkCallback mNetworkCallback = new NetworkCallback() {
        @Override
        public void onSuccess(Object response) {
            List<ContentsInfo> contentsInfoList = (List<ContentsInfo>) response;
            if(contentsInfoList != null) {
                // A short page marks the end; for example, with a page size of 20, a reply of 12
                // items stops any further requests.
                if(contentsInfoList.size() < Constants.DEFAULT_PAGE_SIZE) {
                    mEndOfList = true;
                }

                // Page 1 replaces the list, so reloading does not duplicate items; later pages
                // append to it.
                if (mPage == 1) {
                    mContentsInfoList = new ArrayList<>();
                }
                mContentsInfoList.addAll(contentsInfoList);

                mAdapterModel.setItems(mContentsInfoList);
                mAdapterView.notifyDataChange();
            } else {
                // A null reply also ends paging.
                mEndOfList = true;
            }
        }

        @Override
        public void onError(int result, String error) {
            // Step back so the failed page is requested again on the next load.
            mPage--;
            // Makes sure the list exists after a failed first page, so updateLike can still read
            // its size.
            if (mContentsInfoList == null) {
                mContentsInfoList = new ArrayList<>();
            }
        }

        @Override
        public void onPreExecute() {
            // The indicator is shown only for pages after the first.
            if(mPage > 1 && mView != null) {
                mView.showLoading(true);
            }
        }

        @Override
        public void onPostExecute() {
            if(mPage > 1 && mView != null) {
                mView.showLoading(false);
            }
            // Further loads stay blocked until this clears the flag.
            mIsLoading = false;
        }
    };
}
