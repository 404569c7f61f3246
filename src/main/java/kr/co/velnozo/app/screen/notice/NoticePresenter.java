/*
 * Loads notices one page at a time from NoticeDataRepository and feeds the growing list to the
 * list adapter. getNoticeInfo resets paging and loads page 1. loadMore requests the next page.
 * Both go through getNotice, whose mIsLoading and mEndOfList flags allow only one request at a
 * time and none after the last page. Responses arrive through a NetworkCallback that shows or
 * hides the view's loading dialog, reports errors with an alert, and updates the paging state.
 */
package kr.co.velnozo.app.screen.notice;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import kr.co.velnozo.app.adapter.contract.NoticeListAdapterContract;
import kr.co.velnozo.app.common.Constants;
import kr.co.velnozo.app.data.jackson.NoticeData;
import kr.co.velnozo.app.data.jackson.NoticeRootData;
import kr.co.velnozo.app.data.source.notice.NoticeDataRepository;
import kr.co.velnozo.app.network.NetworkCallback;

public class NoticePresenter implements NoticeContract.Presenter {
    private NoticeContract.View mView;
    private NoticeListAdapterContract.Model mAdapterModel;
    private NoticeListAdapterContract.View mAdapterView;

    /**
     * Holds the last requested page number; it is incremented before each request.
     */
    private int mPage = 0;
    private boolean mIsLoading = false;
    private boolean mEndOfList = false;

    private NoticeDataRepository mNoticeDataRepository;
    private List<NoticeData> mNoticeDataList;

    public NoticePresenter(@NonNull NoticeContract.View view, @NonNull NoticeListAdapterContract.View adapterView, NoticeListAdapterContract.Model adapterModel) {
        mView = view;
        mAdapterModel = adapterModel;
        mAdapterView = adapterView;
    }

    @Override
    public void detachView() {
        mView = null;
    }

    @Override
    public void getNoticeInfo() {
        // Resetting to 0 makes the next getNotice request page 1, which replaces the accumulated
        // list.
        mPage = 0;
        mEndOfList = false;

        getNotice();
    }

    private void getNotice() {
        if(!mIsLoading && !mEndOfList) {
            mPage++;
            mIsLoading = true;

            // The repository singleton is fetched on the first request and reused afterwards.
            if(mNoticeDataRepository == null)
                mNoticeDataRepository = NoticeDataRepository.getInstance();

            mNoticeDataRepository.getNoticeInfo(getContext(), mPage, new NetworkCallback<NoticeRootData>() {
                @Override
                public void onSuccess(NoticeRootData response) {
                    mIsLoading = false;
                    if(response != null && response.getListNoticeInfo() != null) {
                        // a page shorter than 30 items is the last one
                        if(response.getListNoticeInfo().size() < Constants.DEFAULT_PAGE_SIZE)
                            mEndOfList = true;
                        else
                            mEndOfList = false;

                        // Page 1 starts a fresh list; later pages append to it, and the full
                        // accumulated list is handed to the adapter each time.
                        if(mPage == 1 || mNoticeDataList == null)
                            mNoticeDataList = new ArrayList<>();

                        mNoticeDataList.addAll(response.getListNoticeInfo());
                        mAdapterModel.setItems(mNoticeDataList);
                        mAdapterView.notifyDataChange();
                    }
                    else {
                        // A null response or a null notice list is treated as the end, so no
                        // further pages are requested.
                        mEndOfList = true;
                    }
                }

                @Override
                public void onError(int result, String error) {
                    mIsLoading = false;
                    // The failed page is undone so the next loadMore asks for it again. For
                    // example, with pages 1 and 2 loaded, a failure on page 3 sets mPage back to
                    // 2, and the retry requests 3.
                    mPage--;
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
    }

    @Override
    public void loadMore() {
        this.getNotice();
    }

    @Override
    public Activity getActivity() {
        // The view is cast to Activity, so it must be one. getContext uses this cast to supply the
        // application context for repository calls.
        return (Activity) mView;
    }

    @Override
    public Context getContext() {
        return getActivity().getApplicationContext();
    }
}
