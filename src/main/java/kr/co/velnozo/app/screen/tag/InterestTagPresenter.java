/*
 * Drives the interest-tag screen: it reads the tag list from the intent, runs a paged search for
 * the selected tag's code and feeds the accumulated results to the list adapter. mPage, mIsLoading
 * and mEndOfList gate paging, so loadMore neither overlaps a running page nor continues past the
 * last one. Each search raises mRequestId, and its callbacks compare the captured id, so a slow
 * response for an earlier tag cannot overwrite the current one. Like changes from list taps or
 * from the detail screen are written into the loaded items.
 */
package kr.co.velnozo.app.screen.tag;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import kr.co.velnozo.app.R;
import kr.co.velnozo.app.ZumoApplication;
import kr.co.velnozo.app.adapter.contract.InterestAdapterContract;
import kr.co.velnozo.app.adapter.contract.InterestTagAdapterContract;
import kr.co.velnozo.app.callback.OnContentsLikeListener;
import kr.co.velnozo.app.common.CommonUtils;
import kr.co.velnozo.app.common.Constants;
import kr.co.velnozo.app.data.jackson.ContentsInfo;
import kr.co.velnozo.app.data.jackson.InterestInfoData;
import kr.co.velnozo.app.data.jackson.SearchRootData;
import kr.co.velnozo.app.data.jackson.UserData;
import kr.co.velnozo.app.data.source.account.AccountDataRepository;
import kr.co.velnozo.app.data.source.detail.DetailDataRepository;
import kr.co.velnozo.app.data.source.search.SearchDataRepository;
import kr.co.velnozo.app.network.NetworkCallback;

public class InterestTagPresenter implements InterestTagContract.Presenter, OnContentsLikeListener {

    private InterestTagContract.View mView;
    private InterestTagAdapterContract.Model mTagAdapterModel;
    private InterestTagAdapterContract.View mTagAdapterView;
    private InterestAdapterContract.Model mAdapterModel;
    private InterestAdapterContract.View mAdapterView;
    private SearchDataRepository mSearchDataRepository;
    /**
     * Tag list from the intent; selectItem indexes into it, so getInterestTag must run first.
     */
    private ArrayList<InterestInfoData> mInterestInfoDatas;
    private String mSelectedCode;
    private String mSelectedTagName;
    /**
     * Last requested page: doSearch sets it to 0 and each search raises it before the request, so
     * the first page is 1.
     */
    private int mPage = 0;
    private boolean mIsLoading = false;
    /**
     * Set when a page comes back shorter than DEFAULT_PAGE_SIZE or without a list.
     */
    private boolean mEndOfList = false;
    /**
     * All pages loaded for the current tag, in order; positions from the list and from the detail
     * screen index into it.
     */
    private List<ContentsInfo> mContentsInfos;
    /**
     * Counter of issued searches; only callbacks holding the latest value act.
     */
    private int mRequestId = 0;

    public InterestTagPresenter(@NonNull InterestTagContract.View view,
                                @NonNull InterestTagAdapterContract.Model tagAdapterModel,
                                @NonNull InterestTagAdapterContract.View tagAdapterView,
                                @NonNull InterestAdapterContract.Model adapterModel,
                                @NonNull InterestAdapterContract.View adapterView) {

        mView = view;
        mTagAdapterModel = tagAdapterModel;
        mTagAdapterView = tagAdapterView;
        mAdapterModel = adapterModel;
        mAdapterView = adapterView;
        // Registers for like taps in the list, which are handled by onClick below.
        mAdapterModel.setOnContentsLikeListener(this);

    }

    @Override
    public void getInterestTag(@NonNull Intent intent) {
        mInterestInfoDatas = intent.getParcelableArrayListExtra("intent_interest_info");
        int position = intent.getIntExtra("intent_position", 0);

        // Missing data or an out-of-range position does nothing; e.g. with 5 tags, position 5
        // selects no tag and starts no search.
        if (mInterestInfoDatas != null && mInterestInfoDatas.size() > position) {
            mSelectedTagName = mInterestInfoDatas.get(position).getTitle();
            mTagAdapterModel.setItems(mInterestInfoDatas);
            mTagAdapterModel.selectItem(position);
            mTagAdapterView.notifyDataChange();
            mView.setInitPosition(position);

            doSearch(mInterestInfoDatas.get(position).getCode());
            // Fills the selected tag name into the GA title format.
            ZumoApplication.sendGA(String.format(getContext().getString(R.string.ga_interest_tag_title), mSelectedTagName));
        }
    }

    @Override
    public void selectItem(@NonNull String tagName, @NonNull int position) {
        mTagAdapterModel.selectItem(position);
        mTagAdapterView.notifyDataChange();
        mSelectedTagName = tagName;
        doSearch(mInterestInfoDatas.get(position).getCode());
    }

    @Override
    public void doSearch(@NonNull String code) {
        // Resets paging for the new tag. Clearing mIsLoading lets the new search start even while
        // an older request runs; that request's callbacks are then ignored by id.
        mPage = 0;
        mEndOfList = false;
        mIsLoading = false;
        mSelectedCode = code;
        search();
    }

    @Override
    public void search() {
        if (!mIsLoading && !mEndOfList) {
            mPage++;
            mIsLoading = true;
            // Captured so the callbacks can tell whether a newer search has started since.
            final int requestId = ++mRequestId;

            if (mSearchDataRepository == null)
                mSearchDataRepository = SearchDataRepository.getInstance();

            mSearchDataRepository.search(getContext(), "태그 검색", mPage, "", mSelectedCode, "", "", new NetworkCallback<SearchRootData>() {
                @Override
                public void onSuccess(SearchRootData response) {
                    if (response != null && requestId == mRequestId) {
                        // The header gets the tag name and the total record count on every page.
                        mAdapterModel.setHeaderInformation(mSelectedTagName, response.getiTotalRecords());
                        if (response.getListContentsSearch() != null) {
                            // If DEFAULT_PAGE_SIZE is 20, a page of 12 items ends paging, while
                            // exactly 20 lets the next scroll ask for another page.
                            if (response.getListContentsSearch().size() < Constants.DEFAULT_PAGE_SIZE)
                                mEndOfList = true;
                            else
                                mEndOfList = false;

                            List<ContentsInfo> contentsInfos = CommonUtils.translateSearchToContentsData(response.getListContentsSearch());
                            // Page 1 starts a fresh list; later pages append.
                            if (mPage == 1 || mContentsInfos == null)
                                mContentsInfos = new ArrayList<>();
                            mContentsInfos.addAll(contentsInfos);

                            mAdapterModel.setItems(mContentsInfos);
                            mAdapterView.notifyDataChange();
                        } else {
                            mEndOfList = true;
                        }
                    }
                }

                @Override
                public void onError(int result, String error) {
                    if (requestId != mRequestId)
                        return;
                    // Steps the page back so the next search asks for the same page again.
                    mPage--;
                    if (mView != null)
                        mView.showSimpleAlert(error);
                }

                @Override
                public void onPreExecute() {
                    if (mView != null)
                        mView.showLoadingDialog(true);
                }

                @Override
                public void onPostExecute() {
                    // Stale requests return here, leaving mIsLoading and the dialog to the newest
                    // request.
                    if (requestId != mRequestId)
                        return;
                    if (mView != null)
                        mView.showLoadingDialog(false);
                    // Cleared here rather than in onSuccess or onError, so paging resumes when the
                    // current request finishes.
                    mIsLoading = false;
                }
            });
        }
    }

    @Override
    public void loadMore() {
        search();
    }

    @Override
    public void getUserInformation() {
        // The user's name goes to the list adapter; failures are ignored.
        AccountDataRepository.getInstance().getUserInformation(getContext(), new NetworkCallback<UserData>() {
            @Override
            public void onSuccess(UserData response) {
                if (response != null) {
                    mAdapterModel.setUserInformation(response.getName());
                    mAdapterView.notifyDataChange();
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

            }
        });
    }

    @Override
    public void detachView() {
        mView = null;
    }

    @Override
    public Activity getActivity() {
        return (Activity) mView;
    }

    @Override
    public Context getContext() {
        return getActivity().getApplicationContext();
    }

    /**
     * Sends the like change with the fixed argument "3" and with "1" for a like or "2" otherwise.
     * On success the item's Zum_YN becomes Y or N, the items are handed to the adapter again and
     * the view is marked updated, so finish returns RESULT_OK.
     */
    @Override
    public void onClick(@NonNull String contentsNo, @NonNull final boolean like, @NonNull final int position) {
        DetailDataRepository.getInstance().setLikeContents(getContext(), contentsNo, like, "3", like ? "1" : "2", new NetworkCallback() {
            @Override
            public void onSuccess(Object response) {
                mContentsInfos.get(position).setZum_YN(like ? "Y" : "N");
                mAdapterModel.setItems(mContentsInfos);
                if (mView != null)
                    mView.updateStatus();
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

    /**
     * Applies a like result from the detail screen; positions at or beyond the loaded size are
     * ignored. The refreshed adapter row is position + 1, e.g. item 0 refreshes row 1.
     */
    @Override
    public void updateLike(@NonNull int position, @NonNull boolean isLike) {
        if (mContentsInfos.size() > position) {
            mContentsInfos.get(position).setZum_YN(isLike ? "Y" : "N");
            mAdapterModel.setItems(mContentsInfos);
            mAdapterView.notifyDataChange(position + 1);
        }
    }
}
