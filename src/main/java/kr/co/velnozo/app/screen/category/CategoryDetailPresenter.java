/*
 * Loads the paged contents of one category for one area and feeds them to the list adapter and the
 * screen. The category comes from the launching intent, and the area starts at a default and can
 * be changed through the location picker. Each change restarts paging at page 1. loadMore asks for
 * the next page until a short or missing page marks the end. Every request gets a sequence number,
 * so callbacks from a superseded request are ignored. Like changes, made in the list or returned
 * from the detail screen, are written into the held item list and pushed back to the adapter.
 */
package kr.co.velnozo.app.screen.category;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import kr.co.velnozo.app.R;
import kr.co.velnozo.app.ZumoApplication;
import kr.co.velnozo.app.adapter.contract.CategoryDetailAdapterContract;
import kr.co.velnozo.app.callback.OnContentsLikeListener;
import kr.co.velnozo.app.common.ActivityUtils;
import kr.co.velnozo.app.common.Constants;
import kr.co.velnozo.app.common.StringUtils;
import kr.co.velnozo.app.data.jackson.ContentsInfo;
import kr.co.velnozo.app.data.jackson.ContentsInfoRootData;
import kr.co.velnozo.app.data.source.category.CategoryDataRepository;
import kr.co.velnozo.app.data.source.detail.DetailDataRepository;
import kr.co.velnozo.app.network.NetworkCallback;

public class CategoryDetailPresenter implements CateogryDetailContract.Presenter, OnContentsLikeListener {

    /**
     * These defaults apply until a location result supplies a replacement.
     */
    private final String defaultAreaNo = "0";
    private final String defaultAreaTitle = "전국";

    private String mAreaNo = defaultAreaNo;
    private String mAreaTitle = defaultAreaTitle;

    private String mCategoryNo;
    private String mCategoryTitle;

    private CateogryDetailContract.View mView;
    private CategoryDetailAdapterContract.Model mAdapterModel;
    private CategoryDetailAdapterContract.View mAdapterView;

    private List<ContentsInfo> mContentsInfoList;

    /**
     * The page counter holds the number of the last requested page, and it is incremented before
     * each request, so the first request asks for page 1.
     */
    private int mPage = 0; // 현재 page
    private boolean mIsLoading = false;
    private boolean mEndOfList = false; // 리스트의 끝에 도달했는지 체크
    /**
     * Only callbacks whose captured number matches this value may change state.
     */
    private int mRequestSeq = 0;

    public CategoryDetailPresenter(@NonNull CateogryDetailContract.View view,
                                   @NonNull CategoryDetailAdapterContract.View adapterView,
                                   @NonNull CategoryDetailAdapterContract.Model adapterModel) {
        this.mView = view;
        this.mAdapterModel = adapterModel;
        this.mAdapterView = adapterView;
        // Like toggles made in the list come back to onClick in this presenter.
        this.mAdapterModel.setOnContentsLikeListener(this);
    }

    @Override
    public void detachView() {
        this.mView = null;
    }

    @Override
    public Activity getActivity() {
        return (Activity)this.mView;
    }

    @Override
    public Context getContext() {
        return this.getActivity().getApplicationContext();
    }

    @Override
    public void getCategoryDetailInfo(@NonNull Intent intent) {
        String categoryTitle = intent.getStringExtra("intent_category_title");
        String categoryNo = intent.getStringExtra("intent_category_no");

        this.mCategoryTitle = categoryTitle;
        this.mCategoryNo = categoryNo;

        // Restarting at page 0 makes the next request page 1. That request replaces the held list
        // instead of appending to it.
        this.mPage = 0;
        this.mEndOfList = false;

        this.getCategoryDetailInfo();
    }

    @Override
    public void selectLocation() {
        ActivityUtils.startLocationSelectActivity(getActivity(), mAreaNo);
    }

    @Override
    public void getResultFromSelectLocation(@NonNull Intent intent) {
        String areaNo = intent.getStringExtra("intent_area_no");
        String areaTitle = intent.getStringExtra("intent_area_title");

        // The area number and title change only when StringUtils.checkEmpty accepts the new value.
        // Otherwise the previous choice stays.
        if (StringUtils.checkEmpty(areaNo)) {
            mAreaNo = areaNo;
        }

        if (StringUtils.checkEmpty(areaTitle)) {
            mAreaTitle = areaTitle;
        }

        this.mView.setCategoryInfo(this.mCategoryTitle, this.mAreaTitle);

        // Paging restarts for the new area. A request still in flight is disregarded so that
        // this load proceeds.
        this.mPage = 0;
        this.mIsLoading = false;
        this.mEndOfList = false;

        this.getCategoryDetailInfo();
    }

    /**
     * Nothing is requested while a load is running or after the last page has been seen, so
     * repeated scroll events cause no duplicate requests.
     */
    private void getCategoryDetailInfo() {
        if (this.mIsLoading) {
            return;
        }

        if (this.mEndOfList) {
            return;
        }

        // The analytics event is sent only for a fresh load, not for later pages.
        if (this.mPage == 0) {
            ZumoApplication.sendGA(String.format(getContext().getString(R.string.ga_category_title_area), mCategoryTitle, mAreaTitle));
        }
        // The page advances and loading is set before the request. Loading is cleared in
        // onPostExecute of the current request or when the area changes.
        this.mPage++;
        this.mIsLoading = true;
        // The number is captured by the callbacks. After an area change starts a newer request,
        // this one's callbacks return early.
        final int requestSeq = ++this.mRequestSeq;

        CategoryDataRepository.getInstance().getCategoryInfo(getContext(), mCategoryNo, mAreaNo, mPage, new NetworkCallback<ContentsInfoRootData>() {
            @Override
            public void onSuccess(ContentsInfoRootData response) {
                if (requestSeq != mRequestSeq || response == null) {
                    return;
                }

                List<ContentsInfo> contentsInfoList = response.getListContentsInfo();
                // A missing list on the first page counts as empty, so the screen shows its empty
                // state instead of keeping stale items.
                if (contentsInfoList == null && mPage == 1) {
                    contentsInfoList = new ArrayList<>();
                }

                // A missing list on a later page ends paging without touching the items already
                // shown.
                if (contentsInfoList == null) {
                    mEndOfList = true;
                } else {
                    // a page with fewer than 30 items is the last one
                    if (contentsInfoList.size() < Constants.DEFAULT_PAGE_SIZE) {
                        mEndOfList = true;
                    }

                    // Page 1 starts a new list, and every later page is appended to it.
                    if (mPage == 1) {
                        mContentsInfoList = new ArrayList<>();
                    }

                    mContentsInfoList.addAll(contentsInfoList);

                    mAdapterModel.setItems(mContentsInfoList);
                    mAdapterView.notifyDataChange();

                    mView.setCategoryInfo(mCategoryTitle, mAreaTitle);
                    // The empty layout appears only when the combined list has no items.
                    mView.showEmpty(mContentsInfoList == null || mContentsInfoList.size() <= 0);
                }

                // The total count is passed even when the page had no list.
                mAdapterModel.setTotalItemCount(response.getTotal_list_count());
            }

            @Override
            public void onError(int result, String error) {
                if (requestSeq != mRequestSeq) {
                    return;
                }
                // Stepping back lets the next attempt ask for the same page. If page 2 fails, the
                // counter returns to 1, and the next loadMore requests page 2 again.
                mPage--;
                mView.showSimpleAlert(error);
            }

            @Override
            public void onPreExecute() {
                mView.showLoadingDialog(true);
            }

            @Override
            public void onPostExecute() {
                if (requestSeq != mRequestSeq) {
                    return;
                }
                // The flag is cleared here, after success or error, so the next loadMore can
                // proceed.
                mView.showLoadingDialog(false);
                mIsLoading = false;
            }
        });
    }

    @Override
    public void onClick(@NonNull String contentsNo, @NonNull boolean like, @NonNull int position) {
        // Sends the new like state for the item. On success the matching item is updated to Y or N
        // and the list is passed to the adapter again. Errors are ignored.
        DetailDataRepository.getInstance().setLikeContents(this.getContext(), contentsNo, like, "3", like ? "1" : "2", new NetworkCallback() {

            @Override
            public void onSuccess(Object response) {
                // The position indexes the presenter's held list, which matches the adapter's item
                // order.
                mContentsInfoList.get(position).setZum_YN(like ? "Y" : "N");

                mAdapterModel.setItems(mContentsInfoList);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {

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
    public void loadMore() {
        this.getCategoryDetailInfo();
    }

    @Override
    public void updateLike(@NonNull int position, @NonNull boolean isLike) {
        // Positions beyond the held list are ignored.
        if (this.mContentsInfoList.size() > position) {
            this.mContentsInfoList.get(position).setZum_YN(isLike ? "Y" : "N");
            this.mAdapterModel.setItems(this.mContentsInfoList);
            // The adapter is told about position + 1, one above the list index, while the item
            // itself is read at position.
            this.mAdapterView.notifyDataChange(position + 1);
        }
    }

}
