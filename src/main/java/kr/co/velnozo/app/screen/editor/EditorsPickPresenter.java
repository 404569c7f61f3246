/*
 * Drives the editor-pick pager. It reads the list of editor entries and the start index from the
 * launch Intent, gives the list to the adapter model and refreshes the adapter view. When the
 * pager already sits at the start index, it sends the two exposure events itself. Otherwise it
 * moves the pager there and leaves the events to onPageSelected. Like updates go straight through
 * to the adapter model.
 */
package kr.co.velnozo.app.screen.editor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import java.util.List;

import kr.co.velnozo.app.R;
import kr.co.velnozo.app.ZumoApplication;
import kr.co.velnozo.app.adapter.contract.EditorsPickAdapterContract;
import kr.co.velnozo.app.data.jackson.DiscoverEditorsData;

/**
 * 에디터스픽 Presenter
 */

public class EditorsPickPresenter implements EditorsPickContract.Presenter {
    private EditorsPickContract.View mView;
    private EditorsPickAdapterContract.Model mAdapterModel;
    private EditorsPickAdapterContract.View mAdapterView;
    private List<DiscoverEditorsData> mDiscoverEditorsData;

    public EditorsPickPresenter(@NonNull EditorsPickContract.View view,
                                @NonNull EditorsPickAdapterContract.View adapterView,
                                @NonNull EditorsPickAdapterContract.Model adapterModel) {
        mView = view;
        mAdapterModel = adapterModel;
        mAdapterView = adapterView;
    }

    @Override
    public void detachView() {
        mView = null;
    }

    @Override
    public Activity getActivity() {
        return ((Activity)mView);
    }

    @Override
    public Context getContext() {
        return getActivity().getApplicationContext();
    }

    @Override
    public void getEditorsInfo(@NonNull Intent intent) {
        // The whole list is kept, because page selections later look up titles by index.
        mDiscoverEditorsData = intent.getParcelableArrayListExtra("intent_editors_data");
        int initPosition = intent.getIntExtra("intent_position", 0);

        mAdapterModel.setItems(mDiscoverEditorsData);
        mAdapterView.notifyDataChange();

        if(mView.getCurrentItemPosition() == initPosition) {
            // Events report a 1-based position; for example, index 2 is sent as 3, along with that
            // entry's title.
            ZumoApplication.sendGA(String.format(getContext().getString(R.string.ga_exposure_editors_pick_position), initPosition + 1));
            ZumoApplication.sendGA(String.format(getContext().getString(R.string.ga_exposure_editors_pick_title), mDiscoverEditorsData.get(initPosition).getTitle()));
        } else {
            // Moving the pager leads to onPageSelected, which sends the same events for this
            // index.
            mView.setInitPosition(initPosition);
        }
    }

    @Override
    public void updateLike(@NonNull int pagerPosition, @NonNull int position, @NonNull boolean isLike) {
        // The adapter model finds the page by pagerPosition and the item within it by position.
        mAdapterModel.updateLike(pagerPosition, position, isLike);
    }

    @Override
    public void onPageSelected(@NonNull int position) {
        ZumoApplication.sendGA(String.format(getContext().getString(R.string.ga_exposure_editors_pick_position), position + 1));
        // mDiscoverEditorsData must already be set by getEditorsInfo, and position must be within
        // it.
        ZumoApplication.sendGA(String.format(getContext().getString(R.string.ga_exposure_editors_pick_title), mDiscoverEditorsData.get(position).getTitle()));
    }
}
